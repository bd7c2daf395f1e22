/*
 * Builds a new insertion-ordered set holding the given set's elements followed by one more
 * element; the input set is not modified.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetsKt extends StreamUtils2 {
    public static LinkedHashSet plus(Set set, Frame element) {
        LinkedHashSet result = new LinkedHashSet(CapacityUtils.mapCapacity(set.size() + 1));
        result.addAll(set);
        result.add(element);
        return result;
    }
}
