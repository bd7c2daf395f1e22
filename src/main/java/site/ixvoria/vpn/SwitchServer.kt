/*
 * Moves the device to another node: the node is set on the server for the stored or newly created
 * device, and the choice is saved locally. Only when the tunnel is already up is a fresh config
 * built and brought up on the IO dispatcher; a down tunnel stays down.
 */
package site.ixvoria.vpn

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.amnezia.awg.backend.Tunnel

/**
 * Sets the node for the device, stores the choice, and brings an up tunnel up again on the new
 * node's config.
 */
suspend fun switchServer(context: Context, node: Node) {
    val bearer = "Bearer ${readAccessToken(context).orEmpty()}"
    ApiClient.api.setNode(bearer, obtainDeviceId(context, bearer), SetNodeRequest(node.id))
    context.saveSelectedNode(node.id, node.label())
    if (WgManager.state.value == Tunnel.State.UP) {
        val conf = buildConfig(context, bearer)
        withContext(Dispatchers.IO) { bringUp(context, conf) }
    }
}

/** How the app names a node: its flag and name, else its code or id. */
internal fun Node.label(): String = listOfNotNull(flag_emoji, name ?: code ?: id).joinToString(" ")
