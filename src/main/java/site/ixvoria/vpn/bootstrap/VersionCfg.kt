/*
 * Holds one optional endpoint string, null unless given at construction.
 */
package site.ixvoria.vpn.bootstrap

data class VersionCfg(
    val endpoint: String? = null
)
