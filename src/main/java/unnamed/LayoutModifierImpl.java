/*
 * Implements a layout modifier node whose measurement is delegated entirely to a replaceable
 * three-argument function.
 */
package unnamed;

public final class LayoutModifierImpl extends LayoutModifierNode implements LayoutModifier {
    public SuspendFunction3 measureBlock;

    @Override
    public final MeasureResult measure(MeasureScope measureScope, DensityScope densityScope, long constraints) {
        // measureBlock must be set before measuring, or this throws NullPointerException; the raw
        // long constraints are boxed into Constraints, and a non-MeasureResult return fails the
        // cast.
        return (MeasureResult) this.measureBlock.invoke(measureScope, densityScope, new Constraints(constraints));
    }

    @Override
    public final String toString() {
        return "LayoutModifierImpl(measureBlock=" + this.measureBlock + ")";
    }
}
