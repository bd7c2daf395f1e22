package unnamed;

import androidx.collection.MutableIntList;

public abstract class EmptyArrays {
    public static final int[] EMPTY_INTS;

    static {
        new MutableIntList(0);
        // Zero length, so one shared instance holds no data to overwrite.
        EMPTY_INTS = new int[0];
    }
}
