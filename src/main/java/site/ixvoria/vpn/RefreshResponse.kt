/*
 * Access and refresh token pair; either value may be null.
 */
package site.ixvoria.vpn

data class RefreshResponse(
    val access_token: String?,
    val refresh_token: String?,
)
