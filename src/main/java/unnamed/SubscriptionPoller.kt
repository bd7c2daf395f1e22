/*
 * Polls the subscription while a payment is pending and sets the payment state to SUCCESS once the
 * server shows a paid change. poll exits at once unless the status is WAITING and an access token
 * exists. Each fetched subscription in active or grace status is compared with the plan code and
 * expiry flows, which are only read. A new non-trial plan, a later expiry or a first non-trial
 * plan logs the paid event and stops polling.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.ixvoria.vpn.Subscription

class SubscriptionPoller(
    private val context: Context,
    private val statusFlow: ou0<PaymentState>,
    private val planCodeFlow: ou0<String?>,
    private val expiresFlow: ou0<String?>
) {
    suspend fun poll() {
        if (statusFlow.value != PaymentState.WAITING) return
        
        val token = AccountStore.getAccessToken(context) ?: return
        
        // After 100 tries of 3 seconds each, about five minutes, it gives up and leaves the state
        // WAITING.
        repeat(100) {
            kotlinx.coroutines.delay(3000)
            
            val s = try {
                withContext(Dispatchers.IO) {
                    Repository.fetchSubscription(token)
                } as Subscription?
            } catch (e: Exception) {
                // A failed fetch counts as a miss, and the loop keeps waiting.
                null
            }
            
            if (s != null) {
                val prevCode = planCodeFlow.value
                val prevExp = expiresFlow.value
                
                if (s.status == "active" || s.status == "grace") {
                    val codeChanged = s.plan_code != null && s.plan_code != "trial_3d" && s.plan_code != prevCode
                    val expChanged = prevExp != null && s.expires_at != null && s.expires_at!! > prevExp
                    val firstPaidPlan = prevCode == null && s.plan_code != "trial_3d"
                    
                    if (codeChanged || expChanged || firstPaidPlan) {
                        Analytics.logEvent(AnalyticsEvent.PAYMENT_PAID)
                        statusFlow.value = PaymentState.SUCCESS
                        return
                    }
                }
            }
        }
    }
}
