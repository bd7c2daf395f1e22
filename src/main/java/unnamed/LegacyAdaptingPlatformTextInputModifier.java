/*
 * Modifier element that creates a Mapper node holding a text input adapter, a text field state and
 * a selection manager, and on update moves an existing node over to this element's values. When
 * the node is attached, update unregisters it from its old adapter and registers it in the new
 * adapter's textInputModifierNode slot, which must be empty. Equality compares the adapters with
 * DelayKt.areEqual and the other two fields by reference.
 */
package unnamed;

final class LegacyAdaptingPlatformTextInputModifier extends ModifierElement {
    public final RequestHelper serviceAdapter;
    public final TextFieldStateHolder legacyTextFieldState;
    public final FieldSelectionManager textFieldSelectionManager;

    public LegacyAdaptingPlatformTextInputModifier(
            RequestHelper serviceAdapter,
            TextFieldStateHolder legacyTextFieldState,
            FieldSelectionManager textFieldSelectionManager
    ) {
        this.serviceAdapter = serviceAdapter;
        this.legacyTextFieldState = legacyTextFieldState;
        this.textFieldSelectionManager = textFieldSelectionManager;
    }

    @Override
    public final LayoutModifierNode create() {
        return new Mapper(serviceAdapter, legacyTextFieldState, textFieldSelectionManager);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LegacyAdaptingPlatformTextInputModifier)) return false;
        LegacyAdaptingPlatformTextInputModifier o = (LegacyAdaptingPlatformTextInputModifier) other;
        return DelayKt.areEqual(this.serviceAdapter, o.serviceAdapter)
                && this.legacyTextFieldState == o.legacyTextFieldState
                && this.textFieldSelectionManager == o.textFieldSelectionManager;
    }

    @Override
    public final void update(LayoutModifierNode node) {
        Mapper n = (Mapper) node;
        // Detach the node from the previous adapter before switching to the new one
        if (n.attached) {
            n.serviceAdapter.stopInput();
            n.serviceAdapter.releaseNode(n);
        }
        RequestHelper adapter = this.serviceAdapter;
        n.serviceAdapter = adapter;
        if (n.attached) {
            // Fails if another node already occupies the new adapter's slot.
            if (adapter.textInputModifierNode != null) StateChecks.fail("Expected textInputModifierNode to be null");
            adapter.textInputModifierNode = n;
        }
        n.legacyTextFieldState = this.legacyTextFieldState;
        n.textFieldSelectionManager = this.textFieldSelectionManager;
    }

    @Override
    public final int hashCode() {
        int result = serviceAdapter.hashCode();
        result = result * 31 + legacyTextFieldState.hashCode();
        result = result * 31 + textFieldSelectionManager.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "LegacyAdaptingPlatformTextInputModifier(serviceAdapter=" + serviceAdapter
                + ", legacyTextFieldState=" + legacyTextFieldState
                + ", textFieldSelectionManager=" + textFieldSelectionManager + ")";
    }
}
