/*
 * Requests the subscription through ApiClient, passing the token prefixed with "Bearer ".
 */
package site.ixvoria.vpn

suspend fun fetchSubscription(token: String): SubscriptionResponse =
    ApiClient.api.getSubscription("Bearer $token")
