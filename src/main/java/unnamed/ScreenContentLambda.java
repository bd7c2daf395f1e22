/*
 * Packs many small two-argument functions into one class, with the case fixed by kind at
 * construction. Most cases are composable bodies that take a Composer and change flags, then
 * either emit content or skip their group. Other cases merge coroutine contexts, mirror a
 * horizontal offset by layout direction, join a string with a context element, or forward
 * intrinsic size queries to a density scope. Callers must pass arguments of the types the chosen
 * case casts to, or a ClassCastException follows.
 */
package unnamed;

import site.ixvoria.vpn.R;

public final class ScreenContentLambda implements SuspendFunction {
    /**
     * Each value from 0 to 28 has its own case, and any other value reaches the default, which
     * measures max intrinsic height.
     */
    public final int kind;

    public ScreenContentLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                // Execution is skipped only when the low two flag bits equal 2 and the composer
                // permits skipping; flags 0 or 3 always run the body.
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    ButtonComposables.button(SpacingTokens.FILL, null, null, null, null, 0, 0L, 0L, null, composer, 805306374);
                } else {
                    // skipToGroupEnd keeps the composer's slot table in step when the body is not
                    // run, so every skip branch needs it.
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                int width = (Integer) obj;
                // The factor is 0 for Ltr and 2 otherwise, so width 101 gives 0 in Ltr and
                // round(2.0 × 50.5) = 101 in Rtl.
                return Math.round((1.0F + ((Direction) obj2 == Direction.Ltr ? -1.0F : 1.0F)) * (width / 2.0F));
            }
            case 2: {
                String str = (String) obj;
                ContextElement element = (ContextElement) obj2;
                // getClass forces a NullPointerException on a null argument before any work is
                // done.
                str.getClass();
                element.getClass();
                // An empty string gives just the element's text, while "a" and an element printing
                // "b" give "a, b".
                return str.length() == 0 ? element.toString() : str + ", " + element;
            }
            case 3: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.diagnostics_title, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 4: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    IconComposables.icon(6, composer);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 5: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                // Cases 5, 10, 18, 20 and 22 emit nothing when they run; they only skip when
                // allowed.
                if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 6: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.payment_method_title, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 7: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.login_tg_code_label, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 8: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.language_button, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 9: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.login_email_label, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 10: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 11: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.update_available_title, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 12: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    // Row with a progress indicator, a spacer and the downloading label.
                    RowAlignment alignment = ContextKeys.CENTER_VERTICALLY;
                    RowPolicy policy = IconPainterFactory.create(Closeables.START, alignment, composer, 48);
                    // The compound key hash is stored on the node so that saved state can be tied
                    // to this position in the composition.
                    int hashCode = Long.hashCode(composer.compoundKeyHash);
                    SavedStateRegistry locals = composer.currentLocals();
                    Arrangement emptyModifier = Arrangement.EMPTY;
                    UiModifier modifier = ModifierFactory.materialize(composer, emptyModifier);
                    NodeApplierHolder.INSTANCE.getClass();
                    ComposerUpdate composerUpdate = ComposeNodeKeys.CREATE;
                    // The node is created while inserting and reused otherwise, so its setters
                    // below run in both cases.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(composerUpdate);
                    } else {
                        composer.useNode();
                    }
                    // These setters and the attach step must follow node start and come before the
                    // children, so the row is configured before its content is emitted.
                    ComposeUpdater.set(composer, ComposeNodeKeys.SET_POLICY, policy);
                    ComposeUpdater.set(composer, ComposeNodeKeys.SET_LOCALS, locals);
                    ComposeUpdater.setKeyHash(composer, hashCode, ComposeNodeKeys.SET_KEY_HASH);
                    ComposeUpdater.runUpdate(composer, ComposeNodeKeys.ATTACH);
                    ComposeUpdater.set(composer, ComposeNodeKeys.SET_MODIFIER, modifier);
                    // The indicator is sized 20 with stroke width 2, and the spacer comes between
                    // it and the label.
                    ProgressIndicatorFactory.indicator(SpacingTokens.size(emptyModifier, 20.0F), 0L, 2.0F, 0L, 0, 0.0F, composer, 390, 58);
                    SurfaceComposables.spacer(composer, new VerticalSpacing(0.0F, 0.0F, 10));
                    TextComposables.text(StringResources.stringResource(R.string.update_downloading, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    // Closing the node makes the indicator, spacer and label the row's children; a
                    // missing endNode would leave the composer's node stack unbalanced.
                    composer.endNode(true);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 13: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    // This case shows the same title as case 11; likewise cases 9 and 15 show the
                    // same email label.
                    TextComposables.text(StringResources.stringResource(R.string.update_available_title, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 14: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.login_password_label, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 15: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.login_email_label, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 16: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.register_password_label, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 17: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.register_partner_code_label, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 18: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 19: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.device_limit_dialog_title, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 20: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 21: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    TextComposables.text(StringResources.stringResource(R.string.protocol_title, composer), null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 22: {
                Composer composer = (Composer) obj;
                int flags = (Integer) obj2;
                if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 23: {
                // Adds the element to the context, keeping the interceptor at the end.
                CoroutineContext context = (CoroutineContext) obj;
                ContextElement element = (ContextElement) obj2;
                CoroutineContext result = element;
                context.getClass();
                result.getClass();
                // Removing the element's key first means an existing element with the same key is
                // replaced rather than duplicated.
                CoroutineContext remaining = context.minusKey(element.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                // If nothing remains, the result is the element alone.
                if (remaining != empty) {
                    ContextKeys interceptorKey = ContextKeys.INTERCEPTOR;
                    Interceptor interceptor = (Interceptor) remaining.get(interceptorKey);
                    if (interceptor == null) {
                        result = new CombinedContext(element, remaining);
                    } else {
                        CoroutineContext rest = remaining.minusKey(interceptorKey);
                        // With only the interceptor left, the result is (interceptor, element);
                        // with other elements too, it is (interceptor, (element, rest)).
                        if (rest == empty) {
                            result = new CombinedContext(interceptor, result);
                        } else {
                            result = new CombinedContext(interceptor, new CombinedContext(element, rest));
                        }
                    }
                }
                return result;
            }
            case 24:
                // Cases 24 and 25 both use the context's own plus, with no special ordering.
                return ((CoroutineContext) obj).plus((ContextElement) obj2);
            case 25:
                return ((CoroutineContext) obj).plus((ContextElement) obj2);
            case 26: {
                Boolean flag = (Boolean) obj;
                flag.booleanValue();
                ContextElement element = (ContextElement) obj2;
                // The flag is returned unchanged, and the element is not consulted.
                return flag;
            }
            case 27:
                // Cases 27 to 29 differ only in the intrinsic query forwarded, and the Integer
                // argument is passed as given.
                return ((DensityScope) obj).maxIntrinsicWidth((Integer) obj2);
            case 28:
                return ((DensityScope) obj).minIntrinsicHeight((Integer) obj2);
            default:
                return ((DensityScope) obj).maxIntrinsicHeight((Integer) obj2);
        }
    }
}
