/*
 * Wraps a non-null Throwable as a serializable value whose equality and hash follow the wrapped
 * exception.
 */
package unnamed;

import java.io.Serializable;

import java.util.Objects;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        // A null argument throws NullPointerException, so hashCode can call exception.hashCode()
        // unguarded.
        Objects.requireNonNull(exception);
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object o) {
        // Equal only to another Failure whose exception matches under Objects.equals; for a
        // Throwable that does not override equals, that means the same instance.
        if (o instanceof Failure) {
            Throwable other = ((Failure) o).exception;
            if (Objects.equals(this.exception, other)) {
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
