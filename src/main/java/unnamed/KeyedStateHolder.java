/*
 * Pairs an insertion-ordered map of entries with a FrameDispatcher built from either a given
 * context or the default values.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class KeyedStateHolder {
    public final LinkedHashMap entries = new LinkedHashMap();
    public final FrameDispatcher store;

    public KeyedStateHolder(AppContext appContext) {
        // The two constructors differ only in what the dispatcher receives.
        this.store = new FrameDispatcher(appContext);
    }

    public KeyedStateHolder() {
        this.store = new FrameDispatcher(DefaultValues.INSTANCE);
    }
}
