package site.ixvoria.vpn

import android.content.Context

/** Получение конфига для подключения через obtainConfig. */
suspend fun loadConfig(context: Context, bearer: String?): String {
    // The bearer is passed through unchecked and may be null.
    return obtainConfig(context, bearer)
}
