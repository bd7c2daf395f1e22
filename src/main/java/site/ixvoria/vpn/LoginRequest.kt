/*
 * Holds an email and password, plus an optional partner code that defaults to null.
 */
package site.ixvoria.vpn

data class LoginRequest(val email: String, val password: String, val partner_code: String? = null)
