/*
 * Holds payload, sig and key_id strings, each nullable and null by default.
 */
package site.ixvoria.vpn.bootstrap

data class Envelope(
    val payload: String? = null,
    val sig: String? = null,
    val key_id: String? = null
)
