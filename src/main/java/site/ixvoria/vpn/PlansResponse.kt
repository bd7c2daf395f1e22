/*
 * Holds optional plan and provider lists, each null when absent.
 */
package site.ixvoria.vpn

data class PlansResponse(
    val plans: List<Plan>? = null,
    val providers: List<String>? = null,
)
