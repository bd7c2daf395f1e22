/*
 * Composable body of one selectable row: it remembers a provider result, a display choice, a
 * per-row ItemState, a modifier factory and two callbacks in the composer, then passes them with a
 * composable row body to DeviceMatcher.render. The row counts as selected when its value equals
 * the shared state's value, and each remembered item is rebuilt only when the inputs it depends on
 * change.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateList;

public final class SelectionRowContent extends Lambda implements Function2 {
    public final AnimatableValue stateHolder;
    public final Object value;
    public final FrameCallbackBlock factory;
    public final Provider provider;
    public final SnapshotStateList items;
    public final ComposableLambda content;

    public SelectionRowContent(AnimatableValue stateHolder, Object value, FrameCallbackBlock factory, Provider provider, SnapshotStateList items, ComposableLambda content) {
        super(2);
        this.stateHolder = stateHolder;
        this.value = value;
        this.factory = factory;
        this.provider = provider;
        this.items = items;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changedFlags = ((Number) changedArg).intValue();
        // The body runs only when composer.shouldExecute agrees, given the low bit of the flags
        // and whether the low two bits differ from 2; otherwise skipToGroupEnd keeps the previous
        // output.
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
            // Each rememberedValue call reads the next slot, so the remember steps must keep this
            // order on every composition or values would be read into the wrong places.
            Object rememberedResult = composer.rememberedValue();
            FrameCallbackBlock factory = this.factory;
            Provider provider = this.provider;
            EmptyMarker empty = ComposerConstants.EMPTY;
            if (rememberedResult == empty) {
                rememberedResult = (ProviderResult) factory.create(provider);
                composer.updateRememberedValue(rememberedResult);
            }
            ProviderResult providerResult = (ProviderResult) rememberedResult;
            AnimatableValue stateHolder = this.stateHolder;
            CurrentState current = stateHolder.getState();
            MutableState state = stateHolder.state;
            Object currentValue = current.value();
            Object value = this.value;
            // changedBoolean tracks whether the row's value matches the current state, so the
            // choice is recomputed only when that match flips; a matching row gets Choice.DEFAULT
            // and any other row gets the provider's choice.
            boolean currentChanged = composer.changedBoolean(VersionUtils.areEqual(currentValue, value));
            Object rememberedChoice = composer.rememberedValue();
            if (currentChanged || rememberedChoice == empty) {
                rememberedChoice = VersionUtils.areEqual(stateHolder.getState().value(), value) ? Choice.DEFAULT : ((ProviderResult) factory.create(provider)).choice;
                composer.updateRememberedValue(rememberedChoice);
            }
            Choice choice = (Choice) rememberedChoice;
            Object rememberedItemState = composer.rememberedValue();
            // ItemState is created once with the selection at that moment; its selected state is
            // rewritten on every run below so it follows later changes.
            if (rememberedItemState == empty) {
                rememberedItemState = new ItemState(VersionUtils.areEqual(value, ((MutableStateSetter) state).getValue()));
                composer.updateRememberedValue(rememberedItemState);
            }
            ItemState itemState = (ItemState) rememberedItemState;
            ItemStyle style = providerResult.style;
            boolean resultChanged = composer.changedInstance(providerResult);
            Object rememberedModifierFactory = composer.rememberedValue();
            if (resultChanged || rememberedModifierFactory == empty) {
                rememberedModifierFactory = new ResultModifierFactory(providerResult);
                composer.updateRememberedValue(rememberedModifierFactory);
            }
            SuspendFunction3 modifierFactory = (SuspendFunction3) rememberedModifierFactory;
            Modifier baseModifier = CoroutineBuilders.rowModifier(Arrangement.INSTANCE, modifierFactory);
            boolean isSelected = VersionUtils.areEqual(value, ((MutableStateSetter) state).getValue());
            MutableState selectedState = itemState.selected;
            ((MutableStateSetter) selectedState).setValue(isSelected);
            Modifier modifier = baseModifier.then(itemState);
            boolean valueChanged = composer.changedInstance(value);
            Object rememberedOnSelect = composer.rememberedValue();
            // The select and choice callbacks are rebuilt only when value or choice changes, so
            // otherwise render receives the same instances across recompositions.
            if (valueChanged || rememberedOnSelect == empty) {
                rememberedOnSelect = new SelectValueCallback(value, 6);
                composer.updateRememberedValue(rememberedOnSelect);
            }
            FrameCallbackBlock onSelect = (FrameCallbackBlock) rememberedOnSelect;
            boolean choiceChanged = composer.changed(choice);
            Object rememberedChoiceContent = composer.rememberedValue();
            if (choiceChanged || rememberedChoiceContent == empty) {
                rememberedChoiceContent = new ChoiceCallback(choice, 2);
                composer.updateRememberedValue(rememberedChoiceContent);
            }
            Function2 choiceContent = (Function2) rememberedChoiceContent;
            // The row body captures items, value, provider and content, and the fixed key keeps
            // the identity of its group stable.
            ComposableLambda rowBody = ComposeLambdas.composableLambda(-143346359, new RowBody(this.items, value, provider, this.content), composer);
            DeviceMatcher.render(this.stateHolder, onSelect, modifier, style, choice, choiceContent, rowBody, composer, 12582912);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
