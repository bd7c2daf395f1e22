/*
 * Auth reply whose tokens may be null and whose user is optional.
 */
package site.ixvoria.vpn

data class LoginResponse(
    val tokens: Tokens?,
    val user: LoginUser? = null,
)
