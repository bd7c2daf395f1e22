/*
 * Routes each emitted value to one of several handlers. The handler is picked by the kind code
 * fixed at construction, and target is cast to a different type for each kind. The kinds start
 * stylus handwriting, add or remove entries in a snapshot list, forward an unwrapped state to
 * another collector, store or pass on values, or hand a float to a receiver.
 */
package unnamed

import android.os.Build
import android.view.View
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.FlowCollector

class SuspendDispatch(
    private val target: Any?,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val manager = target as cf0
                // startStylusHandwriting exists only on API 34 and up, so older devices do nothing
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    manager.p().startStylusHandwriting(manager.g as View)
                }
                return
            }
            1 -> {
                val interaction = value as dg0
                val list = target as SnapshotStateList<Any>
                // Three types are added as themselves, and four others remove the entry held in
                // their a field. Any other value is ignored.
                when (interaction) {
                    is e91 -> list.add(interaction)
                    is ib0 -> list.add(interaction)
                    is k50 -> list.add(interaction)
                    is l50 -> list.remove(interaction.a)
                    is jb0 -> list.remove(interaction.a)
                    is f91 -> list.remove(interaction.a)
                    is d91 -> list.remove(interaction.a)
                    else -> {}
                }
                return
            }
            2 -> {
                val owner = target as n91
                owner.k.a(value)
                return
            }
            3 -> {
                val state = value as sq1
                // A wa1 state rethrows its b exception, and an ft state forwards its b to the
                // target collector.
                if (state is wa1) {
                    throw state.b
                }
                if (state is ft) {
                    @Suppress("UNCHECKED_CAST")
                    val collector = target as FlowCollector<Any?>
                    collector.emit(state.b)
                    return
                }
                if (state is z30 || state is s02) {
                    throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                nb0.j()
                return
            }
            4 -> {
                val store = target as fu
                if (store.l.p() !is z30) {
                    fu.b(store, true)
                }
                return
            }
            5 -> {
                val holder = target as fc1
                holder.f = value
                // The value is stored before the throw, so the holder keeps it even though
                // collection ends here.
                throw g(this)
            }
            else -> {
                // Kinds above 5 or below 0 all land here, and the value must be a Number.
                val floatValue = (value as Number).toFloat()
                val receiver = target as ns0
                receiver.f.h(floatValue)
                return
            }
        }
    }
}
