/*
 * Publishes the stored node label into labelState, and can run a ConnectionWatcher inside the
 * runInLifecycle block of MainActivity's result launcher. The two-argument constructor passes a
 * null connectionState. run works with either constructor, but watch then hands the watcher null.
 */
package unnamed

import android.content.Context
import site.ixvoria.vpn.MainActivity

class LoadNodeLabelTask(
    private val context: Context,
    private val connectionState: MutableValue<Any?>?,
    private val labelState: MutableValue<String?>
) {
    constructor(context: Context, labelState: MutableValue<String?>) : this(context, null, labelState)

    suspend fun run() {
        val label = AccountStore.getSelectedNodeLabel(context)
        // A missing or blank label is stored as null, so readers only need a null check.
        labelState.value = if (label.isNullOrBlank()) null else label
    }

    suspend fun watch() {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        val launcher = (context as MainActivity).activityResultLauncher

        launcher.runInLifecycle {
            ConnectionWatcher(connectionState, context, labelState).run()
        }
    }
}
