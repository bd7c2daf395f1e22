/*
 * Node id, code, name and endpoint host are all nullable and have no defaults.
 */
package site.ixvoria.vpn

data class ConnectNode(
    val id: String?,
    val code: String?,
    val name: String?,
    val endpoint_host: String?,
)
