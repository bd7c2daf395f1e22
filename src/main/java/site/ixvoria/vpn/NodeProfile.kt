/*
 * Immutable profile record for a node, with node_id as the only field lacking a default.
 */
package site.ixvoria.vpn

/**
 * priority defaults to Int.MAX_VALUE, so an unset priority is the largest possible value.
 */
data class NodeProfile(
    val node_id: String?,
    val role: String? = null,
    val priority: Int = Int.MAX_VALUE,
    val node: ConnectNode? = null,
    val candidates: List<Candidate>? = null,
    val ready: Boolean? = null,
)
