/*
 * Immutable plan record in which code is the only field that is non-nullable and has no default.
 */
package site.ixvoria.vpn

/**
 * price_minor and price_usd_cents are separate optional Longs, and nothing here keeps them in
 * agreement.
 */
data class Plan(
    val id: String? = null, val code: String, val name: String? = null,
    val description: String? = null,
    val duration_days: Int? = null, val price_minor: Long? = null,
    val price_usd_cents: Long? = null, val currency: String? = null,
    val device_limit: Int? = null, val family_seats: Int? = null,
)
