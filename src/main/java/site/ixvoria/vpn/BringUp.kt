/*
 * Hands a tunnel config text to WgManager.up to start the tunnel.
 */
package site.ixvoria.vpn

import android.content.Context

suspend fun bringUp(context: Context, conf: String) {
    WgManager.up(context, conf)
}
