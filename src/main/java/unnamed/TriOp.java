/*
 * VectorOp whose execute moves the painter to the vector's first three int values; DEFAULT is
 * built with 3, 0, 2.
 */
package unnamed;

public final class TriOp extends VectorOp {
    public static final TriOp DEFAULT = new TriOp(3, 0, 2);

    @Override
    public final void execute(Vector vector, Painter painter, Stroke stroke, Paint paint, Canvas canvas) {
        painter.move(vector.getInt(0), vector.getInt(1), vector.getInt(2));
    }

    public TriOp(int first, int second, int third) {
        super(first, second, third);
    }
}
