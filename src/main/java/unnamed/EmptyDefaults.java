/*
 * Holds a single zero constant for use as a default value.
 */
package unnamed;

public abstract class EmptyDefaults {
    public static final int zero = 0;
}
