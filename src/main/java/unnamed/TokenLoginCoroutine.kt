package unnamed

import android.content.Context
import android.os.Looper
import android.view.ActionMode
import site.ixvoria.vpn.R

/** Shows the floating action mode for [holder], waits until it is dismissed, then tears it down. */
private suspend fun loginWithHolder(holder: LoginHolder, request: AuthRequest) {
    val binding = holder.binding
    val view = holder.view
    val callbacks = ActionCallbacks()
    var wrapper = CallbackWrapper(
        callbacks,
        { holder.onSuccess(request) },
        { holder.onFailure(request) },
        view
    )
    // onResult may replace the wrapper, and the replacement is the one handed to the action mode.
    holder.onResult?.invoke(wrapper)?.let { wrapper = it }

    // startActionMode must run on the view's looper, so from any other thread the start is posted
    // instead; each call posts a poster with its own callbacks, kept so teardown can drop it.
    if (Looper.myLooper() != view.handler?.looper) {
        val runnable = PosterRunnable(holder, wrapper, callbacks, 0).also { holder.poster = it }
        view.post(runnable)
    } else {
        // If no action mode is started, this returns at once without waiting on the job.
        val actionMode = view.startActionMode(
            ActionCallbackWrapper(wrapper),
            ActionMode.TYPE_FLOATING
        ) ?: return
        holder.actionMode = actionMode
    }

    try {
        // Suspends until the callbacks' job completes; cancellation also reaches the finally
        // block.
        callbacks.job.join()
    } finally {
        binding.close()
        if (Looper.myLooper() != view.handler?.looper) {
            val finishRunnable = holder.cleanup ?: CleanupRunnable(holder, 2).also { holder.cleanup = it }
            view.post(finishRunnable)
        } else {
            holder.actionMode?.finish()
        }
        // Drops a start that is still queued so no mode appears after teardown.
        holder.poster?.let { view.removeCallbacks(it) }
        holder.actionMode = null
    }
}

/** Publishes [session] in [holder]'s state until its binding completes. */
private suspend fun applySession(holder: SessionHolder, session: SessionData) {
    val state = holder.state
    try {
        state.value = session
        session.binding.join()
    } finally {
        state.value = null
    }
}

/** Refreshes and returns PairResult(result, true); a failure carries the retry count. */
suspend fun refreshAuth(client: AuthRepository): PairResult = try {
    val result = client.refresh(true)
    PairResult(result, true)
} catch (e: Throwable) {
    PairResult(
        FailureResult(e, client.retryPolicy().count()),
        true
    )
}

/** Retries with the stored access token as bearer header; fails when no token is stored. */
private suspend fun loginWithStoredToken(ctx: Context, deviceId: String) =
    when (val token = AccountStore.getAccessToken(ctx)) {
        // error() throws IllegalStateException carrying the localized message.
        null -> error(ctx.getString(R.string.error_no_token_relogin))
        else -> ModifierFactory.retryWithToken(ctx, "Bearer $token", deviceId)
    }
