/*
 * Holds relay endpoint strings plus an allowlist; both default to empty lists yet accept null.
 */
package site.ixvoria.vpn.bootstrap

data class CriticalRelay(val endpoints: List<String>? = emptyList(), val allowlist: List<String>? = emptyList())
