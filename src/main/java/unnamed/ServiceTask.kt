/*
 * A suspend function object that takes a CoroutineScope. Invoking it ignores the scope and calls
 * WgManager.down with the held context.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import site.ixvoria.vpn.WgManager

/** The STOP work of VpnConnectionService: takes the tunnel down (launched on the IO dispatcher). */
class ServiceTask(private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        WgManager.down(context)
    }
}
