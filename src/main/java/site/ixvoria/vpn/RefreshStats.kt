/*
 * Queries WgManager's current state and discards the result, then writes WgManager.stats into the
 * shared stats holder.
 */
package site.ixvoria.vpn

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun refreshStats(context: Context, stats: MutableState<WgManager.TunnelStats?>) {
    WgManager.currentState(context)
    stats.value = WgManager.stats(context)
}
