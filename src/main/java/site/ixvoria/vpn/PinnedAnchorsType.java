/*
 * Captures List<? extends AnchorDescriptor> as a reflectable supertype, so Gson can deserialize
 * that typed list.
 */
package site.ixvoria.vpn;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class PinnedAnchorsType extends TypeToken<List<? extends AnchorDescriptor>> {
}
