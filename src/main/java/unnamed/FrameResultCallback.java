/*
 * Calls a producer block with each Choreographer frame time in nanoseconds and hands its return
 * value, or a Failure wrapping what it threw, to a consumer.
 */
package unnamed;

import android.view.Choreographer;

public final class FrameResultCallback implements Choreographer.FrameCallback {
    public final ResultConsumer consumer;
    public final FrameCallbackBlock producer;

    public FrameResultCallback(ResultConsumer resultConsumer, FrameSyncElement frameSyncElement, FrameCallbackBlock frameCallbackBlock) {
        this.consumer = resultConsumer;
        this.producer = frameCallbackBlock;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        Object result;
        try {
            result = this.producer.invoke(Long.valueOf(frameTimeNanos));
        } catch (Throwable error) {
            result = new Failure(error);
        }
        this.consumer.complete(result);
    }
}
