/*
 * Captures every argument of one SurfaceComposables.render call, so invoking it with a Composer
 * repeats that call and returns Unit.
 */
package unnamed;

public final class ThemeContentWrapper implements Function2 {
    public final Function2 content;
    public final SuspendFunction3 provider;
    public final Function2 background;
    public final Function2 header;
    public final Function2 footer;
    public final Function2 dialog;
    public final Function2 snackbar;
    public final boolean enabled;
    public final ShapeSpec shape;
    public final ColorScheme colors;
    public final FrameCallbackBlock typography;
    public final ComposableLambda scope;
    public final Function2 toolbar;
    public final NavState navState;
    /**
     * flags and changed are raw bit sets, and both pass through Bits.updateChangedFlags before
     * each replay.
     */
    public final int flags;
    public final int changed;

    public ThemeContentWrapper(Function2 content, SuspendFunction3 provider, Function2 background, Function2 header, Function2 footer, Function2 dialog, Function2 snackbar, boolean enabled, ShapeSpec shapeSpec, ColorScheme colorScheme, FrameCallbackBlock frameCallbackBlock, ComposableLambda composableLambda, Function2 toolbar, NavState navState, int flags, int changed) {
        this.content = content;
        this.provider = provider;
        this.background = background;
        this.header = header;
        this.footer = footer;
        this.dialog = dialog;
        this.snackbar = snackbar;
        this.enabled = enabled;
        this.shape = shapeSpec;
        this.colors = colorScheme;
        this.typography = frameCallbackBlock;
        this.scope = composableLambda;
        this.toolbar = toolbar;
        this.navState = navState;
        this.flags = flags;
        this.changed = changed;
    }

    /**
     * The first argument must be a Composer and the second an Integer. The Integer is unboxed,
     * which throws on null, but its value is not used.
     */
    @Override // unnamed.Function2
    public final Object invoke(Object composerArg, Object obj) {
        Composer composer = (Composer) composerArg;
        ((Integer) obj).intValue();
        // Bit 0 is forced on in flags before conversion, while changed is converted as it is. The
        // fields are final, so every invocation passes the same captured values.
        SurfaceComposables.render(content, provider, background, header, footer, dialog, snackbar, enabled, shape, colors, typography, scope, toolbar, navState, composer, Bits.updateChangedFlags(flags | 1), Bits.updateChangedFlags(changed));
        return Unit.INSTANCE;
    }
}
