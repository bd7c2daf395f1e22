/*
 * CancellationException for a timeout given in milliseconds; for example 500 gives "Timed out
 * waiting for 500 ms", and no stack trace is captured.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class TimeoutCancellationException extends CancellationException {

    public TimeoutCancellationException(long millis) {
        super("Timed out waiting for " + millis + " ms");
    }

    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
