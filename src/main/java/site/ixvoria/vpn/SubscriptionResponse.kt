/*
 * Wraps one nullable Subscription, so readers must handle its absence.
 */
package site.ixvoria.vpn

data class SubscriptionResponse(
    val subscription: Subscription?,
)
