/*
 * Creates a payment for the chosen plan and opens its pay URL in a browser, reporting progress
 * through Compose state. start first requires an access token, then fetches the current
 * subscription to refresh planCode and expiresAt, creates the payment, and publishes its URL with
 * a WAITING status before launching the browser. Each failure sets errorMessage from a string
 * resource, and the finally block turns loading off on every exit, the early returns included.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.ixvoria.vpn.PaymentResponse
import site.ixvoria.vpn.Plan
import site.ixvoria.vpn.R
import site.ixvoria.vpn.Subscription

class PaymentStarter(
    private val context: Context,
    private val resources: Resources,
    private val errorMessage: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val planCode: MutableState<String?>,
    private val expiresAt: MutableState<String?>,
    private val plan: Plan,
    private val paymentMethod: String,
    private val currency: String,
    private val paymentUrl: MutableState<String?>,
    private val paymentStatus: MutableState<PaymentStatus?>
) {
    suspend fun start() {
        try {
            val token = getAccessToken(context)
            if (token.isNullOrBlank()) {
                errorMessage.value = resources.getString(R.string.error_relogin)
                loadingState.value = false
                return
            }

            val me: Subscription? = withContext(Dispatchers.IO) {
                ServiceLocator.api().getSubscription(token)
            }
            // A null subscription sets both fields to null instead of keeping their earlier
            // values.
            planCode.value = me?.plan_code
            expiresAt.value = me?.expires_at

            val payment: PaymentResponse = withContext(Dispatchers.IO) {
                ServiceLocator.api().createPayment(token, plan, paymentMethod, currency)
            }
            Analytics.track(AnalyticsEvent.PAYMENT_CREATED)
            val payUrl = payment.pay_url
            if (payUrl.isNullOrBlank()) {
                errorMessage.value = resources.getString(R.string.payment_not_created)
                loadingState.value = false
                return
            }

            paymentUrl.value = payUrl
            // The URL and the WAITING status are set before the launch, so they stay set even when
            // no browser opens and only the error message is added.
            paymentStatus.value = PaymentStatus.WAITING
            val browserOpened = startPaymentBrowser(payUrl)
            if (!browserOpened) {
                errorMessage.value = resources.getString(R.string.payment_no_browser)
            }
        } catch (e: Exception) {
            // Any exception from the token read, either API call or the analytics call ends up
            // here, and a null message is formatted as an empty string.
            errorMessage.value = resources.getString(R.string.payment_create_failed_format, e.message ?: "")
        } finally {
            StateFlowHolder.setLoading(loadingState, false)
        }
    }

    private fun startPaymentBrowser(url: String): Boolean {
        return try {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity; any
            // exception, such as no app handling the URL, returns false.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }
}
