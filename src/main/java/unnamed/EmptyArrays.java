/*
 * Holds one shared zero-length int array for wherever an empty one is needed.
 */
package unnamed;

public abstract class EmptyArrays {
    public static final int[] EMPTY_INTS;

    static {
        EMPTY_INTS = new int[0];
    }
}
