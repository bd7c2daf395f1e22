/*
 * Immutable payment record in which id is the only required field and every other field defaults
 * to null.
 */
package site.ixvoria.vpn

/**
 * amount_minor is a whole Long, so the amount never carries a fractional part.
 */
data class PaymentResponse(
    val id: String,
    val provider: String? = null,
    val provider_payment_id: String? = null,
    val amount_minor: Long? = null,
    val currency: String? = null,
    val status: String? = null,
    val plan_code: String? = null,
    val description: String? = null,
    val pay_url: String? = null,
    val paid_at: String? = null,
)
