/*
 * Signs in by sending the trimmed email and the untrimmed password to the API, then saves the
 * returned access token with the response and the email. It then either saves the credentials or
 * calls AccountStore.clearStore, depending on rememberCredentials. Each outcome except
 * cancellation ends by writing a LoginState into resultWork.state: success has no message and code
 * 3, and failures carry a localized message and code 5.
 */
package unnamed

import android.app.Application
import site.ixvoria.vpn.LoginRequest
import site.ixvoria.vpn.R
import kotlin.coroutines.cancellation.CancellationException

class LoginTask(
    private val email: String,
    private val password: String,
    private val resultWork: LoginResultWork,
    private val app: Application,
    private val rememberCredentials: Boolean
) {
    suspend fun run() {
        val contextRepository = resultWork.state

        try {
            val api = ServiceLocator.api()
            val req = LoginRequest(email.trim(), password)
            val resp = api.login(req)
            val accessToken = resp.tokens?.access_token
            // A missing tokens object and a blank token are handled the same way, and nothing is
            // saved.
            if (accessToken.isNullOrBlank()) {
                contextRepository.replaceState(null, LoginState(app.getString(R.string.error_no_token_from_server), 5))
                return
            }

            applyContext(AccountStore.getDataStore2(app), SaveTokensWork(accessToken, resp, email))
            if (rememberCredentials) {
                applyContext(AccountStore.getDataStore2(app), SaveCredentialsWork(email, password))
            } else {
                AccountStore.clearStore(app)
            }
            Analytics.track(AnalyticsEvent.LOGIN_OK)
            contextRepository.replaceState(null, LoginState(null, 3))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            contextRepository.replaceState(
                null,
                LoginState(app.getString(R.string.error_login_format, e.message ?: app.getString(R.string.common_unknown)), 5)
            )
        }
    }
}
