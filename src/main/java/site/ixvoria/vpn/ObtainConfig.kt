/*
 * Fetches the device's config text. The device id comes from storage; if none is stored or it is
 * blank, a device is created with the model name and the selected node, and its id is saved before
 * the config call.
 */
package site.ixvoria.vpn

import android.content.Context
import android.os.Build

/** The device's config from the server; the device is created on first use and its id stored. */
suspend fun obtainConfig(context: Context, bearer: String?): String {
    val auth = bearer.orEmpty()
    return ApiClient.api.getConfig(auth, obtainDeviceId(context, auth))
}

/** The stored device id, or the id of a device created now on the selected node. */
internal suspend fun obtainDeviceId(context: Context, auth: String): String =
    context.readDeviceId()?.takeIf { it.isNotBlank() }
        ?: ApiClient.api.createDevice(
            auth,
            CreateDeviceRequest(name = Build.MODEL, platform = "android", node_id = context.readSelectedNodeId()),
        ).id.also { context.saveDeviceId(it) }
