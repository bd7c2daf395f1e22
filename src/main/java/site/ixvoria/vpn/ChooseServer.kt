/*
 * Suspending entry point that passes the chosen node straight to switchServer.
 */
package site.ixvoria.vpn

import android.content.Context

suspend fun chooseServer(context: Context, node: Node) {
    switchServer(context, node)
}
