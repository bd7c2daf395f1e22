/*
 * Provides composable content that reads the theme colors from the composer and passes them, with
 * the stored content color, to a styled surface. The surface's content is a cached composable
 * lambda that wraps the stored navigation state and content function.
 */
package unnamed;

public final class DialogContentLambda implements SuspendFunction {
    public final long contentColor;
    public final NavState state;
    public final SuspendFunction3 content;

    public DialogContentLambda(long contentColor, NavState navState, SuspendFunction3 suspendFunction3) {
        this.contentColor = contentColor;
        this.state = navState;
        this.content = suspendFunction3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int flags = ((Number) obj2).intValue();
        // The low two flag bits are 2 only when nothing changed, so flags 2 or 6 allow skipping,
        // while 3 forces execution.
        if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            ThemeColors colors = ((LocalThemeHolder) composer.consume(LocalKeys.THEME)).colors;
            // The key 417635459 lets the composer find the same lambda instance again on later
            // recompositions.
            SurfaceComposables.provideStyle(this.contentColor, colors, ComposeLambdas.composableLambda(417635459, new ContentLambda(this.state, this.content), composer), composer, 384);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
