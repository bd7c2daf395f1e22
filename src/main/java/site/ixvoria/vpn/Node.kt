/*
 * Immutable node record in which only id is non-null; protocols and masked default to null when
 * omitted.
 */
package site.ixvoria.vpn

data class Node(
    val id: String,
    val code: String?,
    val name: String?,
    val flag_emoji: String?,
    val is_premium: Boolean?,
    val load_pct: Int?,
    val is_alive: Boolean?,
    val protocols: List<String>? = null,
    val masked: Boolean? = null,
)
