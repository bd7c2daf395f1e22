/*
 * Runs the user-triggered flows for measuring the selected endpoint and for switching servers, and
 * writes their outcomes into MutableValue holders supplied by the caller. ManualCheckTask queues a
 * diagnostic, measures on the IO dispatcher only when the tunnel is up, and reports the result
 * against that diagnostic. SelectServerTask stops the VPN, runs the switch work on IO, saves the
 * server and then updates the shared values. ManualCheckTask clears running on every exit through
 * finally. SelectServerTask clears busy only on success or on an ordinary failure, and leaves it
 * set when cancelled.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import java.util.concurrent.CancellationException
import site.ixvoria.vpn.QueuedDiagnostic
import site.ixvoria.vpn.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ManualCheckTask(
    private val context: Context,
    private val isSpeedTest: Boolean,
    private val endpointName: MutableValue<String>,
    private val resultState: MutableValue<MeasureResult2?>,
    private val running: MutableValue<Boolean>
) {
    suspend fun run() {
        try {
            val ep = AppState.selectedEndpoint
            endpointName.value = ep?.name ?: ""
            // The diagnostic is queued before measuring so that a cancelled run can still be
            // reported against it. Its tag depends on isSpeedTest.
            val diagnostic: QueuedDiagnostic = Diagnostics.queue(
                context,
                if (isSpeedTest) "manual_speed" else "manual_check",
                endpointName.value,
                DiagnosticOptions.DEFAULT
            )

            // A measurement runs only with a selected endpoint and an UP tunnel. With no endpoint,
            // for example, the result is MeasureResult2("vpn_unavailable", 0, 0).
            val result = if (ep != null && AppState.tunnel.status.value == VpnStatus.UP) {
                try {
                    withContext(Dispatchers.IO) {
                        MeasureCall(context, ep, isSpeedTest).run()
                    }
                } catch (cancelled: CancellationException) {
                    // A cancelled run is reported here and the exception is rethrown, so the
                    // normal report below is skipped.
                    Diagnostics.report(context, diagnostic, MeasureResult2("measurement_cancelled", 0, 0), null)
                    throw cancelled
                } catch (error: Exception) {
                    // Other failures become a measurement_error result, which is still stored and
                    // reported below.
                    MeasureResult2("measurement_error", 0, 0)
                }
            } else MeasureResult2("vpn_unavailable", 0, 0)
            resultState.value = result
            val value = resultState.value
            if (value != null) {
                Diagnostics.report(context, diagnostic, value, null)
            }
        } finally {
            running.value = false
        }
    }
}

class SelectServerTask(
    private val context: Context,
    private val server: ServerEntry,
    private val notifyDone: Boolean,
    private val onDone: () -> Unit,
    private val resources: Resources,
    private val selectedServer: MutableValue<ServerEntry?>,
    private val pendingServer: MutableValue<Any?>,
    private val errorMessage: MutableValue<String?>,
    private val busy: MutableValue<Boolean>
) {
    suspend fun run() {
        try {
            VpnController.stop()
            withContext(Dispatchers.IO) {
                ServerSwitchWork(context).run()
            }
            // The shared values are updated only after the server is saved. A failure in any
            // earlier step leaves selectedServer unchanged and pendingServer still set.
            applyContext(AccountStore.getDataStore2(context), SaveServerWork(server))
            selectedServer.value = server
            pendingServer.value = null
            errorMessage.value = null
            busy.value = false
            if (notifyDone) {
                onDone()
            }
        } catch (e: Exception) {
            // Rethrowing cancellation skips the busy reset below.
            if (e is CancellationException) {
                throw e
            }
            errorMessage.value = resources.getString(R.string.error_generic_format, e.message ?: "")
            busy.value = false
        }
    }
}
