/*
 * Device record in which every field except id may be null, including its nested DevicePeer.
 */
package site.ixvoria.vpn

data class Device(
    val id: String,
    val name: String?,
    val platform: String?,
    val wg_public_key: String?,
    val is_active: Boolean?,
    val peer: DevicePeer?,
)
