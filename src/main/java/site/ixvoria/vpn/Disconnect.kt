/*
 * Stops the tunnel through WgManager on the IO dispatcher, then clears the status message on
 * success or sets an error text on failure.
 */
package site.ixvoria.vpn

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Отключение: WgManager.down на IO, очистка сообщения об ошибке, busy=false. */
suspend fun disconnect(
    context: Context,
    statusMsg: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        try {
            withContext(Dispatchers.IO) { WgManager.down(context) }
            statusMsg.value = null
        } catch (e: Exception) {
            statusMsg.value = "Ошибка отключения: ${e.message}"
        }
    } finally {
        // Released in finally, so busy resets even on cancellation.
        busy.value = false
    }
}
