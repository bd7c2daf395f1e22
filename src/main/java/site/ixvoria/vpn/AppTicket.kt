/*
 * Pairs a required code with an optional expiry string that defaults to null.
 */
package site.ixvoria.vpn

data class AppTicket(
    val code: String,
    val expires_at: String? = null,
)
