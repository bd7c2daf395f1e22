/*
 * Wraps a single non-null node_id string, with no default value.
 */
package site.ixvoria.vpn

data class SetNodeRequest(
    val node_id: String,
)
