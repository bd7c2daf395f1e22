/*
 * A process-wide event flow that buffers up to 16 events beyond its subscribers, plus one settable
 * listener.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow

/** App-wide state MainActivity touches at start: its event flow and its listener. */
object AppState {
    @JvmField
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 16)

    @JvmField
    var listener: StateListener? = null
}
