/*
 * Every field defaults to null, so CreateDeviceRequest() with no arguments is valid.
 */
package site.ixvoria.vpn

data class CreateDeviceRequest(
    val name: String? = null,
    val platform: String? = null,
    val node_id: String? = null,
    val install_id: String? = null,
)
