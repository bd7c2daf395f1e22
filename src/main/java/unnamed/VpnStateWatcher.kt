/*
 * Runs one of three coroutine jobs chosen by the constructor: emitting a press after a tap delay
 * and recording it on a PressHolder, finishing a pending press held in a MutableValue by emitting
 * a released or cancelled event, or a loop that checks VPN reachability and reconnects. The loop
 * shares its state through VpnSession and VpnMonitor: it reads the tunnel state and config, and
 * writes connected, reconnecting and firstCheckPending.
 */
package unnamed

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import site.ixvoria.vpn.ConnectPlan

class VpnStateWatcher : suspend (CoroutineScope) -> Unit {
    /**
     * Picks the invoke branch; target is cast to PressHolder, MutableValue or Context to match the
     * constructor that set it.
     */
    val kind: Int
    val target: Any
    val flag: Boolean
    val action: SuspendAction?
    val press: PressEvent?

    constructor(pressState: MutableValue, released: Boolean, action: SuspendAction?) {
        kind = 1
        target = pressState
        flag = released
        this.action = action
        press = null
    }

    constructor(context: Context) {
        kind = 2
        target = context
        flag = false
        action = null
        press = null
    }

    constructor(action: SuspendAction, press: PressEvent, flag: Boolean, holder: PressHolder) {
        kind = 0
        this.action = action
        this.press = press
        this.flag = flag
        target = holder
    }

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> emitPress(action!!, press, target as PressHolder)
            1 -> finishPress(target as MutableValue)
            else -> watch(scope, target as Context)
        }
    }

    private suspend fun emitPress(action: SuspendAction, press: PressEvent?, holder: PressHolder) {
        delay(PressTiming.tapDelay)
        action.emit(press)
        if (flag) {
            holder.heldPress = press
        } else {
            holder.activePress = press
        }
    }

    private suspend fun finishPress(pressState: MutableValue) {
        val pending = pressState.value as PressEvent?
        if (pending != null) {
            // The flag tells whether the press ended normally or was aborted.
            val event: InteractionEvent = if (flag) ReleasedEvent(pending) else CancelledEvent(pending)
            action?.emit(event)
            pressState.value = null
        }
    }

    private suspend fun watch(scope: CoroutineScope, context: Context) {
        // Consecutive failed checks outside the first check; reset whenever a check succeeds,
        // gives no answer, or a reconnect attempt ends.
        var failures = 0
        try {
            while (scope.isActive) {
                // Each pass first waits up to 30000 ms in ReconnectTrigger; on timeout
                // withTimeoutOrNull returns null and the check goes ahead anyway.
                withTimeoutOrNull(30000L, ReconnectTrigger(2, null, 3))
                if (VpnSession.tunnel.state.value == TunnelState.CONNECTING) {
                    continue
                }
                val config = VpnSession.config ?: continue
                val wasPending = VpnMonitor.firstCheckPending
                VpnMonitor.firstCheckPending = false
                // Reachability is probed on IoDispatcher only while the tunnel is UP and may come
                // back null; any other state that is not CONNECTING counts as a failed check.
                val reachable: Boolean? = if (VpnSession.tunnel.state.value == TunnelState.UP) {
                    withContext(IoDispatcher.INSTANCE, BackgroundCall(VpnTask(16, context, config), null, 2)) as Boolean?
                } else {
                    false
                }
                if (wasPending) {
                    // First check after connecting: no answer keeps the check pending, a failure reconnects at once.
                    if (reachable == null) {
                        VpnMonitor.firstCheckPending = true
                        continue
                    }
                    if (reachable == true) {
                        VpnMonitor.connected.value = true
                        failures = 0
                        continue
                    }
                } else {
                    if (reachable == null) {
                        failures = 0
                        continue
                    }
                    if (reachable) {
                        VpnMonitor.connected.value = true
                    }
                    // Example: results false, false give failures 1 then 2, which reaches the
                    // reconnect; false, true, false give 1, 0, 1 and keep waiting.
                    failures = if (reachable) 0 else failures + 1
                    // Reconnect only after two failed checks in a row.
                    if (failures < 2) {
                        continue
                    }
                }
                VpnMonitor.connected.value = false
                // Without a plan the loop tries again on the next pass, leaving connected false.
                val plan: ConnectPlan = ConnectPlanner.findPlan(context) ?: continue
                VpnMonitor.reconnecting.value = true
                try {
                    val result = withContext(IoDispatcher.INSTANCE, BackgroundCall(VpnTask(17, context, plan), null, 2)) as ConnectResult
                    VpnMonitor.connected.value = result.succeeded()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    VpnMonitor.connected.value = false
                } finally {
                    VpnMonitor.reconnecting.value = false
                    failures = 0
                }
            }
        } finally {
            // Clears reconnecting even when the loop ends through cancellation or an exception.
            VpnMonitor.reconnecting.value = false
        }
    }
}
