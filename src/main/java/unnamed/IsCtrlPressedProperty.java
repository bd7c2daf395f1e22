/*
 * Exposes the Ctrl-pressed state of a wrapped key event as a property reference, reading it from
 * the underlying Android KeyEvent.
 */
package unnamed;

public final class IsCtrlPressedProperty extends PropertyReference {
    public static final int $stable;

    static {
        $stable = 0;
        // This instance is created and discarded during class initialization.
        new IsCtrlPressedProperty(PlatformKeyEvents.class, "isCtrlPressed", "isCtrlPressed-ZmokQxo(Landroid/view/KeyEvent;)Z");
    }

    public IsCtrlPressedProperty(Class owner, String name, String signature) {
        super(owner, name, signature);
    }

    @Override
    public final Object get(Object obj) {
        // Reads the native event's state on every call, so nothing is cached between calls.
        return Boolean.valueOf(((KeyEventWrapper) obj).nativeKeyEvent.isCtrlPressed());
    }
}
