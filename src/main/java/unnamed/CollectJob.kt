package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * If the action throws, nothing is emitted and the exception propagates.
 */
class CollectJob(private val action: ReplaceDeviceAction) {
    // Transforms each value and passes the result on to the collector.
    suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) = collector.emit(action.invoke(value))
}
