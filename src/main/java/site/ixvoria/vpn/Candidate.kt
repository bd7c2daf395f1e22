/*
 * A protocol candidate whose priority defaults to Int.MAX_VALUE, with an untyped params map.
 */
package site.ixvoria.vpn

data class Candidate(
    val proto: String,
    val priority: Int = Int.MAX_VALUE,
    val params: Map<String, Any?>? = null,
) {
    /**
     * Gives null if params is null or the key is missing or null; any other value is returned
     * through toString.
     */
    fun str(k: String): String? = params?.get(k)?.toString()
    val wgConf: String? get() = str("wg_conf")
}
