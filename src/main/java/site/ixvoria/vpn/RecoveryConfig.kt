/*
 * Carries nullable recovery fields; only preshared_key defaults to null when omitted.
 */
package site.ixvoria.vpn

data class RecoveryConfig(
    val anchor_id: String?,
    val private_key: String?,
    val assigned_ip: String?,
    val preshared_key: String? = null,
)
