package unnamed;

public abstract class EmptyDefaults {
    public static final int zero = 0;

    static {
        // The results are discarded; these calls only run once, during class initialisation.
        Float.floatToRawIntBits(Float.NaN);
        Float.floatToRawIntBits(Float.NaN);
    }
}
