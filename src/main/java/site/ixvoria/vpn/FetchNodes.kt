/*
 * Lists nodes by calling the API with the token sent as a Bearer header.
 */
package site.ixvoria.vpn

suspend fun fetchNodes(token: String): NodesResponse =
    ApiClient.api.listNodes("Bearer $token")
