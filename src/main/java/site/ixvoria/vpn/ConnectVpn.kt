/*
 * Connects the VPN by reading the stored access token, fetching a config with it as a Bearer
 * header, and then bringing the tunnel up, showing progress in statusMsg.
 */
package site.ixvoria.vpn

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectVpn(context: Context, statusMsg: MutableState<String?>, busy: MutableState<Boolean>) {
    try {
        val access = readAccessToken(context)
        if (access.isNullOrBlank()) {
            statusMsg.value = "Нет токена — войдите заново"
            busy.value = false
            return
        }
        val bearer = "Bearer $access"

        statusMsg.value = "Получаю конфиг…"
        // Fetching the config and starting the tunnel run on the IO dispatcher, while status
        // updates stay on the caller's context.
        val conf = withContext(Dispatchers.IO) { buildConfig(context, bearer) }

        statusMsg.value = "Поднимаю туннель…"
        withContext(Dispatchers.IO) { bringUp(context, conf) }
        statusMsg.value = null
    } catch (e: Exception) {
        statusMsg.value = "Ошибка: ${e.message ?: "неизвестно"}"
    } finally {
        // Clears busy on every path, including thrown errors.
        busy.value = false
    }
}
