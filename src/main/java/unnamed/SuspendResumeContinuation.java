/*
 * Continuation for SettingsStore.load: on resume it stores the result, sets the sign bit of label
 * and calls load again with itself.
 */
package unnamed;

public final class SuspendResumeContinuation extends BaseContinuation {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SettingsStore.load(null, this);
    }

    public SuspendResumeContinuation(Completion completion) {
        super(completion);
    }
}
