/*
 * Profile fields returned at login, each nullable and null by default.
 */
package site.ixvoria.vpn

data class LoginUser(
    val email: String? = null,
    val telegram_username: String? = null,
    val telegram_first_name: String? = null,
)
