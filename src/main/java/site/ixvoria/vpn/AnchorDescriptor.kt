/*
 * Holds an anchor's id, endpoint and server public key as strings, plus an optional DNS value and
 * awg map.
 */
package site.ixvoria.vpn

data class AnchorDescriptor(
    val anchor_id: String = "", val endpoint: String = "",
    val server_pubkey: String = "", val dns: String? = null,
    val awg: Map<String, Any?>? = null)
