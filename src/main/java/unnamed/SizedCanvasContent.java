/*
 * Composable body that shows a Repository item with a remembered StateCallback and picks one of
 * two layouts by whether packedSize is specified. With a size, it wraps the item in a sized layout
 * node whose arrangement depends on selected; otherwise it passes the caller's modifier straight
 * to the item. Each branch has its own replace group, so switching branches replaces the slots
 * instead of reusing them.
 */
package unnamed;

public final class SizedCanvasContent implements Function2 {

    public final long packedSize;
    public final boolean selected;
    public final Modifier2 modifier;
    public final CanvasState state;

    public SizedCanvasContent(long packedSize, boolean selected, Modifier2 modifier, CanvasState state) {
        this.packedSize = packedSize;
        this.selected = selected;
        this.modifier = modifier;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int flags = ((Integer) obj2).intValue();
        // Bit 0 and whether the low two bits equal 2 let the composer decide whether to run the
        // body or skip to the group's end.
        if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            Object sentinel = ComposerSentinel.empty;
            long size = this.packedSize;
            boolean selected = this.selected;
            Modifier2 modifier = this.modifier;
            CanvasState canvasState = this.state;
            // This packed value marks an unspecified size.
            if (size != 9205357640488583168L) {
                // The distinct group keys keep each branch's remembered callback separate.
                composer.startReplaceGroup(3458246);
                mc alignment = selected ? ComposeLambdas.selectedArrangement : ComposeLambdas.defaultArrangement;
                // Width and height are both unpacked from the one packed long and applied to the
                // caller's modifier.
                Modifier2 sized = SpacingTokens.withSize(modifier, SizeUtils.width(size), SizeUtils.height(size), 0.0f, 0.0f, 12);
                PainterHolder policy = IconPainterFactory.create(alignment, ContextKeys.rowAlignment, composer, 0);
                int hashCode = Long.hashCode(composer.compoundKeyHash);
                k51 locals = composer.currentLocals();
                Modifier2 materialized = ModifierFactory.materialize(composer, sized);
                NodeApplierHolder.instance.getClass();
                ComposerUpdate composerUpdate = ComposeNodeKeys.factory;
                composer.startReusableNode();
                if (!composer.inserting) {
                    composer.useNode();
                } else {
                    composer.createNode(composerUpdate);
                }
                ComposeUpdater.set(composer, ComposeNodeKeys.setPolicy, policy);
                ComposeUpdater.set(composer, ComposeNodeKeys.setLocals, locals);
                ComposeUpdater.setCompoundHash(composer, hashCode, ComposeNodeKeys.setHash);
                ComposeUpdater.apply(composer, ComposeNodeKeys.onAttach);
                ComposeUpdater.set(composer, ComposeNodeKeys.setModifier, materialized);
                boolean changed = composer.changed(canvasState);
                Object remembered = composer.rememberedValue();
                // The callback is rebuilt when composer.changed reports a new canvasState or the
                // slot is still empty, so it does not hold an earlier state.
                if (changed || remembered == sentinel) {
                    remembered = new StateCallback(canvasState, 0);
                    composer.updateRememberedValue(remembered);
                }
                // The item gets the fixed modifier cs0.a here because the enclosing node already
                // carries the size and the caller's modifier.
                Repository.show(cs0.a, (VoidAction) remembered, selected, composer, 6);
                composer.endNode(true);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(4389176);
                boolean changed = composer.changed(canvasState);
                Object remembered = composer.rememberedValue();
                if (changed || remembered == sentinel) {
                    // Mode 1 marks the unsized branch's callback, unlike mode 0 in the sized
                    // branch.
                    remembered = new StateCallback(canvasState, 1);
                    composer.updateRememberedValue(remembered);
                }
                Repository.show(modifier, (VoidAction) remembered, selected, composer, 0);
                composer.endReplaceGroup();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.a;
    }
}
