/*
 * Non-null anchor, endpoint, keys and address, plus nullable preshared key, DNS and awg map.
 */
package site.ixvoria.vpn

data class RecoveryTunnel(
    val anchorId: String,
    val endpoint: String,
    val serverPublicKey: String,
    val privateKey: String,
    val assignedIp: String,
    val presharedKey: String?,
    val dns: String?,
    val awg: Map<String, Any>?,
)
