package site.ixvoria.vpn

import android.content.Context

/**
 * Adds the Bearer prefix itself, so callers pass only the bare token.
 */
suspend fun loadConfig(context: Context, token: String): String = obtainConfig(context, "Bearer $token")
