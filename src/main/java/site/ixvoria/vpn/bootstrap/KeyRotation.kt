/*
 * Carries a key rotation record: new key id, public key, signer and signature, each nullable and
 * null by default.
 */
package site.ixvoria.vpn.bootstrap

data class KeyRotation(
    val new_key_id: String? = null,
    val new_pub: String? = null,
    val signed_by: String? = null,
    val sig: String? = null
)
