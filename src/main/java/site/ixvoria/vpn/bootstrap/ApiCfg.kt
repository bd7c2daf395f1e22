/*
 * Holds a primary API address string and an optional list of fallback strings.
 */
package site.ixvoria.vpn.bootstrap

data class ApiCfg(val primary: String? = null, val fallbacks: List<String>? = emptyList())
