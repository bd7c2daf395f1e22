/*
 * Shares an id counter starting at zero and chains a frame-callback element onto a modifier.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ModifierHelper {
    public static final AtomicInteger idCounter = new AtomicInteger(0);

    public static UiModifier wrapModifier(UiModifier modifier, FrameCallbackBlock frameCallbackBlock) {
        // The new element goes after the existing modifier chain, and its second argument is
        // always false here.
        return modifier.then(new ModifierNodeElement(frameCallbackBlock, false));
    }
}
