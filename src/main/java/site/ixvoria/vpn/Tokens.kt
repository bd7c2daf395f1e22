/*
 * Access and refresh token pair, both nullable, shaped like RefreshResponse.
 */
package site.ixvoria.vpn

data class Tokens(val access_token: String?, val refresh_token: String?)
