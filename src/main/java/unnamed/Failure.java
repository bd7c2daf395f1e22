package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable wrapper holding the throwable of a failed result; the exception is never null.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        // getClass() throws NullPointerException on a null argument, so hashCode can call
        // exception.hashCode() unguarded.
        exception.getClass();
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Failure) {
            Throwable other = ((Failure) o).exception;
            if (Intrinsics.areEqual(this.exception, other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ")";
    }
}
