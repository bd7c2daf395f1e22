/*
 * Two routes into obtainConfig: loadConfig builds the Bearer string from a raw token, while
 * buildConfig passes a ready, nullable bearer unchanged.
 */
package site.ixvoria.vpn

import android.content.Context

suspend fun loadConfig(context: Context, token: String): String = obtainConfig(context, "Bearer $token")

/** Получение конфига для подключения через obtainConfig. */
suspend fun buildConfig(context: Context, bearer: String?): String {
    return obtainConfig(context, bearer)
}
