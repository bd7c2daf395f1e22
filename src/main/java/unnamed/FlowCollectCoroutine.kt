package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Hands [value] to [collector] through [host]'s action. */
private suspend fun flowCollect(host: FlowHost, collector: FlowBinding, value: Any?) {
    host.action(collector, value)
}

/** Collects [host]'s upstream within [lifecycleScope]. */
suspend fun flowStart(host: FlowHost, lifecycleScope: CoroutineScope, collector: FlowBinding) {
    val latest = ValueHolder()
    // Each value cancels the previous job and launches a new one; latest keeps only the newest.
    host.starter.start { value ->
        (latest.value as Job?)?.cancel()
        latest.value = lifecycleScope.launch { flowCollect(host, collector, value) }
    }
}
