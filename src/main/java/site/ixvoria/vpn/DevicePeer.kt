/*
 * Peer details attached to a Device; every field is nullable, so callers must check each one.
 */
package site.ixvoria.vpn

data class DevicePeer(
    val node_endpoint: String?,
    val assigned_ip_v4: String?,
    val state: String?
)
