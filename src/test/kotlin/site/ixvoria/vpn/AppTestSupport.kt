/*
 * Base for UI tests in which each test gets a fresh host and compose rule and finds nodes by
 * substring text. waitFor polls for up to 15 s and steps the host between checks, so service
 * starts and URL launches are handled. signIn registers over the API directly, saves the tokens
 * and restarts the activity, which skips the login screen.
 */
package site.ixvoria.vpn

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Rule

/** MainActivity in the host, against the backend stand-in, with the user's gestures. */
abstract class AppTestSupport {
    val host = AppHost()

    @get:Rule
    val rule = composeRule(host)

    fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) {
        rule.waitUntil(15_000) { host.step(); shown(text) }
        host.step()
    }

    /**
     * Always taps the first match, so ambiguous text picks the first node in tree order.
     */
    fun tap(text: String) = rule.onAllNodes(hasClickAction() and hasText(text, substring = true))[0].performClick()

    fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)

    /** A user registered at the server with tokens stored, and the app started again on connect. */
    fun signIn(email: String = "user@example.com"): String {
        val access = runBlocking {
            val tokens = ApiClient.api.register(LoginRequest(email, "password123")).tokens!!
            host.app.saveTokens(tokens.access_token!!, tokens.refresh_token)
            tokens.access_token!!
        }
        host.restart()
        waitFor("Подключить")
        return access
    }
}
