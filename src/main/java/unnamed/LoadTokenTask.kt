package unnamed

import android.content.Context
import site.ixvoria.vpn.MainActivity

class LoadTokenTask(
    private val context: Context,
    private val connectionState: MutableValue<Any?>?,
    private val labelState: MutableValue<String?>
) {
    constructor(context: Context, labelState: MutableValue<String?>) : this(context, null, labelState)

    suspend fun run() {
        val t = AccountStore.getSelectedNodeLabel(context)
        // A missing or blank label is stored as null, so readers only need a null check.
        labelState.value = if (t.isNullOrBlank()) null else t
    }

    suspend fun watch() {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        val me = (context as MainActivity).activityResultLauncher

        me.runInLifecycle {
            ConnectionWatcher(connectionState, context, labelState).run()
        }
    }
}
