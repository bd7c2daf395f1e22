/*
 * Runs one of two background jobs, chosen by which constructor built it (the two differ only in
 * parameter order): a one-shot load that stores the init task result in statusHolder and then sets
 * readyFlag to true, or a loop that every 3000 ms reads the VPN status on the IO dispatcher and
 * publishes the connection info, or null when the status is not UP, into readyFlag.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ConnectionWatcher private constructor(
    private val mode: Int,
    private val statusHolder: MutableState<Any?>,
    private val context: Context,
    private val readyFlag: MutableState<Any?>
) {
    constructor(context: Context, statusHolder: MutableState<Any?>, readyFlag: MutableState<Any?>) :
        this(0, statusHolder, context, readyFlag)

    constructor(
        statusHolder: MutableState<Any?>,
        context: Context,
        readyFlag: MutableState<Any?>
    ) : this(1, statusHolder, context, readyFlag)

    suspend fun run() {
        when (mode) {
            0 -> {
                val planId = getInitTask(context)
                statusHolder.value = planId
                readyFlag.value = true
            }
            else -> {
                while (true) {
                    // Skips the read while statusHolder reads as true or the app is connecting;
                    // the delay below still runs, and the loop only ends through cancellation.
                    if (!BooleanStates.isTrue(statusHolder) &&
                        AppState.instance.status.value != VpnStatus.CONNECTING
                    ) {
                        val status = withContext(Dispatchers.IO) {
                            readVpnStatus(context)
                        }
                        val connectionInfo = if (status == VpnStatus.UP) {
                            withContext(Dispatchers.IO) {
                                readConnectionInfo(context)
                            }
                        } else {
                            null
                        }
                        readyFlag.value = connectionInfo
                    }
                    delay(3000)
                }
            }
        }
    }
}
