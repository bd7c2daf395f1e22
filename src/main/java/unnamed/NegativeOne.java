/*
 * Holds one shared NumberBase instance whose value is -1.
 */
package unnamed;

public final class NegativeOne extends NumberBase {
    public static final NegativeOne INSTANCE = new NegativeOne(-1);

    public NegativeOne(int value) {
        super(value);
    }
}
