/*
 * Undoes a callback registration: dispose removes the stored callback from the host's handler, so
 * a pending post of that callback is dropped.
 */
package unnamed;

public final class RemoveCallbackDisposable implements Disposable {
    public final HandlerHost host;
    public final Callback callback;

    public RemoveCallbackDisposable(HandlerHost handlerHost, Callback callback) {
        this.host = handlerHost;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        this.host.handler.removeCallbacks(this.callback);
    }
}
