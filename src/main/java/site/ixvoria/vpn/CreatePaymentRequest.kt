/*
 * Payment creation request with a required plan_code and four optional fields that default to
 * null.
 */
package site.ixvoria.vpn

data class CreatePaymentRequest(
    val plan_code: String,
    val provider: String? = null,
    val promo_code: String? = null,
    val currency: String? = null,
    val method: String? = null,
)
