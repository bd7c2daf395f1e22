/*
 * Links cancellation to an HTTP call: when this handler's onCancel runs, it cancels the wrapped
 * RealCall.
 */
package unnamed;

public final class CallCancelHandler extends CancelHandler {
    public final RealCall call;

    public CallCancelHandler(RealCall realCall) {
        this.call = realCall;
    }

    @Override
    public final void onCancel() {
        this.call.cancel();
    }
}
