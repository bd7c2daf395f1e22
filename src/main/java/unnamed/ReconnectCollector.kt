/*
 * Launches ReconnectCollectorBlock with the duration's delay, then waits for the session's
 * released result and launches VpnStateWatcher to finish the press in stateFlow with it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReconnectCollector(val scope: CoroutineScope, val stateFlow: MutableValue, val block: SuspendAction?) : suspend (ContextKey, DelayDuration) -> Unit {

    override suspend fun invoke(session: ContextKey, duration: DelayDuration) {
        val delayMillis = duration.value
        scope.launch(block = ReconnectCollectorBlock(stateFlow, delayMillis, block, null, 4))
        val released = session.await()
        scope.launch(block = VpnStateWatcher(stateFlow, released, block))
    }
}
