/*
 * Holds one shared UpdateSlot built from ComposerUpdate.DEFAULT when the class loads.
 */
package unnamed;

public abstract class ConstantsHolder {
    public static final UpdateSlot defaultInstance = new UpdateSlot(ComposerUpdate.DEFAULT);
}
