/*
 * Suspend helpers that copy saved account data and a fetched server list into Compose MutableState
 * holders owned by the caller, and that turn snapshot state reads and a system animation setting
 * into flow emissions. restoreCredentials and loadNodes read from AccountStore. loadNodes also
 * sets the loading flag through LoadingState around a Repository call on the IO dispatcher.
 * watchSelection and watchAnimatorScale keep running inside a flow collector until they are
 * cancelled, and each one releases its registered observer in a finally block.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.collection.MutableScatterSet
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import site.ixvoria.vpn.Node
import site.ixvoria.vpn.NodesResponse
import site.ixvoria.vpn.R

class NodesLoader {

    /** Read persisted credentials; if present, kick off auto-login exactly once. */
    suspend fun restoreCredentials(
        context: Context,
        serverSelector: ServerSelector,
        rememberCreds: MutableState<Boolean>,
        email: MutableState<String?>,
        password: MutableState<String?>,
        autoLoginStarted: MutableState<Boolean>,
    ) {
        val remember = AccountStore.getRememberCreds(context)
        rememberCreds.value = remember
        // Without saved credentials the method returns after updating only the remember flag, so
        // email and password keep whatever values they held before.
        val saved = AccountStore.getSavedCredentials(context) ?: return
        val (savedEmail, savedPassword) = saved
        email.value = savedEmail
        password.value = savedPassword
        // The flag is set before login is called, so any later call sees true and skips a second
        // login; nothing here resets it.
        if (!autoLoginStarted.value) {
            autoLoginStarted.value = true
            serverSelector.login(
                savedEmail,
                savedPassword,
                true,
            )
        }
    }

    /** Reload the server list. Restores the saved node id first, then toggles
     *  [loading] around the fetch. */
    suspend fun loadNodes(
        context: Context,
        resources: Resources,
        loading: MutableState<Boolean>,
        error: MutableState<String?>,
        selectedNodeId: MutableState<String?>,
        nodes: MutableState<List<Node>>,
    ) {
        LoadingState.set(loading, true)
        error.value = null
        // A null or blank stored id becomes null, so no selection is restored instead of an empty
        // id.
        selectedNodeId.value = AccountStore.getSelectedNodeId(context).takeIf { !it.isNullOrBlank() }
        try {
            val accessToken = AccountStore.getAccessToken(context)
            // This early return still runs the finally block, so loading is cleared on this path
            // too.
            if (accessToken.isNullOrBlank()) {
                error.value = resources.getString(R.string.error_relogin)
                return
            }
            val response: NodesResponse = withContext(Dispatchers.IO) {
                Repository.fetchNodes(accessToken)
            }
            // A null nodes field yields an empty list, which replaces any nodes shown before.
            val resolved: List<Node> = response.nodes ?: emptyList()
            nodes.value = resolved
        } catch (t: Exception) {
            // Cancellation is rethrown so that a cancelled caller ends normally instead of showing
            // a load error.
            if (t is CancellationException) throw t
            // Only the exception class name is logged, not its message.
            Log.w("IxvoriaApi", "servers: " + t.javaClass.simpleName)
            error.value = resources.getString(R.string.servers_load_failed)
        } finally {
            LoadingState.set(loading, false)
        }
    }

    /** Emits the value of [block], then evaluates it again whenever an applied snapshot
     *  changes a state object read by the last evaluation, emitting only changed values. */
    suspend fun <T> watchSelection(
        collector: FlowCollector<T>,
        block: () -> T,
    ) {
        val readSet = MutableScatterSet<Any>()
        val readObserver: (Any) -> Unit = { readSet.add(it) }
        // With unlimited capacity, trySend from the apply observer, which runs outside this
        // coroutine, never fails for lack of space and never suspends.
        val appliedChanges = Channel<Set<Any>>(Channel.UNLIMITED)
        val unregisterApplyObserver = Snapshot.registerApplyObserver { changed, _ ->
            appliedChanges.trySend(changed)
        }
        try {
            // The read observer records every state object that block reads inside this read-only
            // snapshot, which gives the set of dependencies checked against later change sets.
            var lastValue = Snapshot.takeSnapshot(readObserver).run {
                try {
                    enter(block)
                } finally {
                    dispose()
                }
            }
            collector.emit(lastValue)
            while (true) {
                var found = false
                var changedObjects = appliedChanges.receive()
                // Drain every pending change set before re-evaluating.
                while (true) {
                    // found latches once any drained set touches a recorded object; for example,
                    // if three sets are queued and only the second matches, block is still
                    // evaluated once.
                    found = found || readSet.any { it in changedObjects }
                    changedObjects = appliedChanges.tryReceive().getOrNull() ?: break
                }
                if (found) {
                    // Clearing before the next evaluation means the read set holds only what that
                    // evaluation reads, so state read only in branches no longer taken stops
                    // causing evaluations.
                    readSet.clear()
                    val newValue = Snapshot.takeSnapshot(readObserver).run {
                        try {
                            enter(block)
                        } finally {
                            dispose()
                        }
                    }
                    // Equality suppresses an emission when a dependency changed but the result did
                    // not.
                    if (newValue != lastValue) {
                        lastValue = newValue
                        collector.emit(newValue)
                    }
                }
            }
        } finally {
            // The infinite loop leaves only through an exception such as cancellation, and this
            // then detaches the global apply observer.
            unregisterApplyObserver.dispose()
        }
    }

    /** Emits the current animator duration scale each time [changes] receives a signal,
     *  keeping [observer] registered for [uri] meanwhile. */
    suspend fun watchAnimatorScale(
        collector: FlowCollector<Float>,
        contentResolver: ContentResolver,
        context: android.content.Context,
        observer: SettingsContentObserver,
        uri: Uri,
        changes: Channel<Unit>,
    ) {
        // The observer is registered before the loop starts. The loop ends when changes is closed
        // or the coroutine is cancelled, and the finally block unregisters in both cases.
        contentResolver.registerContentObserver(uri, /* notifyDescendants = */ false, observer)
        try {
            for (event in changes) {
                // Falls back to 1.0f when the setting is absent; nothing is emitted until the
                // first signal arrives on changes.
                val scale = Settings.Global.getFloat(
                    context.contentResolver,
                    Settings.Global.ANIMATOR_DURATION_SCALE,
                    /* def = */ 1.0f,
                )
                collector.emit(scale)
            }
        } finally {
            contentResolver.unregisterContentObserver(observer)
        }
    }
}
