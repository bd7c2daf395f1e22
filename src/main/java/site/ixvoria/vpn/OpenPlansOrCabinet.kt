/*
 * Picks a page for the browser: with a stored token, it requests an app ticket and opens the plans
 * page with the ticket code; otherwise, it opens the cabinet.
 */
package site.ixvoria.vpn

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Открыть страницу тарифов с тикетом приложения; без токена или при ошибке — личный кабинет. */
suspend fun openPlansOrCabinet(context: Context, renewBusy: MutableState<Boolean>) {
    val cabinet = "https://vpn-service.example/cabinet/"
    val url = try {
        val bearer = readAccessToken(context)
        if (bearer.isNullOrBlank()) {
            cabinet
        } else {
            try {
                val ticket = withContext(Dispatchers.IO) {
                    ApiClient.api.appTicket("Bearer $bearer")
                }
                "https://vpn-service.example/plans?ticket=${ticket.code}"
            } catch (e: Exception) {
                // A failed ticket request falls back to the cabinet, so a page still opens.
                cabinet
            }
        }
    } catch (e: Exception) {
        cabinet
    } finally {
        // Runs on every path, so the busy flag resets before the activity starts.
        renewBusy.value = false
    }
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
