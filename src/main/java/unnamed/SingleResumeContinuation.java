/*
 * Provides a cancellable continuation that reports cancellation to an exception handler at most
 * once. An atomic field updater flips a volatile flag from 0 to 1, so concurrent or repeated
 * cancel calls cannot run the handler twice.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SingleResumeContinuation extends CancellableContinuation {
    /**
     * The field name string must match the volatile field exactly, or newUpdater throws when the
     * class initializes.
     */
    public static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(SingleResumeContinuation.class, "_invoked$volatile");
    public final ExceptionHandler handler;
    private volatile int _invoked$volatile = 0;

    @Override
    public final boolean isCancellable() {
        return true;
    }

    public SingleResumeContinuation(ExceptionHandler exceptionHandler) {
        this.handler = exceptionHandler;
    }

    // Forwards the cause to the handler only on the first call.
    @Override
    public final void onCancel(Throwable cause) {
        // Only the caller whose compare-and-set succeeds runs the handler; later calls see 1 and
        // do nothing.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            this.handler.handle(cause);
        }
    }
}
