/*
 * Pairs an integer key with a two-argument content function; both are fixed at construction.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ComposableSlot {
    public final int key;
    public final Function2 content;

    public ComposableSlot(int i, Function2 function2) {
        this.key = i;
        this.content = function2;
    }
}
