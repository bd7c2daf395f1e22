/*
 * Carries one required code string, which cannot be null.
 */
package site.ixvoria.vpn

data class AppCodeRequest(
    val code: String,
)
