/*
 * Feature flags whose defaults leave only supportsReality true and the other three false.
 */
package site.ixvoria.vpn.bootstrap

data class Capabilities(
    val supportsReality: Boolean = true,
    val supportsHysteria: Boolean = false,
    val supportsInAppPayment: Boolean = false,
    val supportsRegistration: Boolean = false
)
