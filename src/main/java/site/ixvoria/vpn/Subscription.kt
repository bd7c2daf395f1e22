/*
 * Subscription record whose every field, including device_limit, may be null.
 */
package site.ixvoria.vpn

data class Subscription(
    val id: String?,
    val plan_code: String?,
    val device_limit: Int?,
    val status: String?,
    val starts_at: String?,
    val expires_at: String?,
)
