/*
 * Keeps the state of a suspending function between suspensions and, when resumed, stores the
 * result and re-enters the helper with itself.
 */
package unnamed;

public final class SuspendLambdaContinuation extends BaseContinuation {
    public Animator animator;
    public PendingResult pendingResult;
    public Object result;
    public int label;

    public SuspendLambdaContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the other bits, so label 1 becomes Integer.MIN_VALUE + 1.
        this.label |= Integer.MIN_VALUE;
        return SuspendHelpers.execute(null, 0L, this);
    }
}
