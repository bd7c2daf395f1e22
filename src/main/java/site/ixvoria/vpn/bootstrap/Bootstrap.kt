/*
 * Holds top-level bootstrap settings. Fields that are left out take defaults, such as a ttl of
 * 3600 and a default Capabilities.
 */
package site.ixvoria.vpn.bootstrap

data class Bootstrap(
    val schema_version: Int = 0,
    val bootstrap_version: Long = 0,
    val ttl: Long = 3600,
    val api: ApiCfg? = null,
    val critical_relay: CriticalRelay? = null,
    val version: VersionCfg? = null,
    val capabilities: Capabilities = Capabilities(),
    val key_rotation: List<KeyRotation>? = emptyList()
)
