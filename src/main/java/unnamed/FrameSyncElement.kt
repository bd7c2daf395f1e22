/*
 * Suspends a coroutine until the next frame and runs a frame callback block, in one of three ways
 * chosen by the constructor: through an Android Choreographer, through a FrameRequestQueue fed by
 * a FrameSource, or by waiting on a FrameLatch and then handing the request to another
 * FrameSyncElement. The delegate and state fields are untyped and are cast back in awaitFrame
 * according to kind, so the pairing each constructor sets must match the branch that reads it.
 * Every branch that suspends registers a cancellation handler so that a cancelled wait removes its
 * pending callback or awaiter.
 */
package unnamed

import android.view.Choreographer
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

class FrameSyncElement : ContextElement {

    /**
     * Selects the awaitFrame branch: 0 for the Choreographer constructor, 1 for the FrameSource
     * one, 2 for the latch-gated delegate.
     */
    val kind: Int
    val delegate: Any
    val state: Any

    override val key: CoroutineContext.Key<*>
        get() = ContextKeys.frameClock

    constructor(delegate: FrameSyncElement) {
        this.kind = 2
        this.delegate = delegate
        this.state = FrameLatch()
    }

    constructor(
        choreographer: Choreographer,
        scheduler: FrameHolder
    ) {
        this.kind = 0
        this.delegate = choreographer
        this.state = scheduler
    }

    constructor(frameSource: FrameSource) {
        this.kind = 1
        this.delegate = frameSource
        this.state = FrameRequestQueue(0)
    }

    suspend fun awaitFrame(block: FrameCallbackBlock): Any? {
        when (kind) {
            0 -> {
                val scheduler = this.state as FrameHolder
                val choreographer = this.delegate as Choreographer
                return suspendCancellableCoroutine<Any?> { cont ->
                    val callback = FrameResultCallback(cont, this, block)
                    // When the holder drives this same Choreographer, callbacks are batched: each
                    // is added to the holder's shared list, and only a caller that finds
                    // frameScheduled false posts the holder's single frameCallback, so one frame
                    // serves every queued wait.
                    if (scheduler.choreographer == choreographer) {
                        synchronized(scheduler.lock) {
                            scheduler.callbacks.add(callback)
                            if (!scheduler.frameScheduled) {
                                scheduler.frameScheduled = true
                                scheduler.choreographer.postFrameCallback(scheduler.frameCallback)
                            }
                        }
                        cont.invokeOnCancellation(CallbackRemover(5, scheduler, callback))
                    } else {
                        choreographer.postFrameCallback(callback)
                        cont.invokeOnCancellation(CallbackRemover(6, this, callback))
                    }
                }
            }
            1 -> {
                return suspendCancellableCoroutine<Any?> { cont ->
                    val queue = this.state as FrameRequestQueue
                    val request = FrameRequest()
                    request.continuation = cont
                    request.action = block
                    val handle = queue.enqueue(request, this.delegate as FrameSource)
                    cont.invokeOnCancellation(FrameCancelHandler(handle, 0))
                }
            }
            else -> {
                // Wait until the latch opens before handing the frame request on.
                val latch = this.state as FrameLatch
                val open = synchronized(latch.lock) {
                    latch.isOpen
                }
                if (!open) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        // Checked again under the lock: a latch opened since the first check
                        // has already resumed its awaiters.
                        val added = synchronized(latch.lock) {
                            !latch.isOpen && latch.awaiters.add(cont)
                        }
                        if (!added) cont.resume(Unit)
                        cont.invokeOnCancellation(AwaiterRemover(2, latch, cont))
                    }
                }
                // Once the latch is open, whether at the first check or after waiting, the request
                // goes through the wrapped element's own awaitFrame, so that element's kind
                // decides how the frame is awaited.
                return (this.delegate as FrameSyncElement).awaitFrame(block)
            }
        }
    }
}
