/*
 * Suspend wrapper returning whatever WgManager.currentState reports for the given context.
 */
package site.ixvoria.vpn

import android.content.Context

suspend fun currentTunnelState(context: Context) = WgManager.currentState(context)
