/*
 * Wraps a nullable list of Node records, so an absent list stays null rather than empty.
 */
package site.ixvoria.vpn

data class NodesResponse(
    val nodes: List<Node>?,
)
