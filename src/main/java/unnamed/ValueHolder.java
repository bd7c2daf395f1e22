/*
 * Mutable box for a single value of any type, shown through String.valueOf, so a null value prints
 * as "null".
 */
package unnamed;

import java.io.Serializable;

public final class ValueHolder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
