/*
 * Listener whose onUpdate ignores every event it receives.
 */
package unnamed;

public final class NoOpListener extends LayoutModifierNode implements Listener {
    @Override // unnamed.Listener
    public final void onUpdate(Event2 event) {}
}
