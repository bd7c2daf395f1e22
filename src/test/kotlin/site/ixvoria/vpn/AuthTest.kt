package site.ixvoria.vpn

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest : AppTestSupport() {
    @Test
    fun registerThenLogInAgainReachesConnect() {
        tap("Нет аккаунта")
        type("Email", "new@example.com")
        type("Пароль", "password123")
        tap("Зарегистрироваться")
        waitFor("Подключить")
        tap("Выйти")
        waitFor("Войти")
        // The spaces around the email check that a padded address still signs in; the test passes
        // only if the connect screen appears.
        type("Email", " new@example.com ")
        type("Пароль", "password123")
        tap("Войти")
        waitFor("Подключить")
        assertTrue(runBlocking { readAccessToken(host.app) }!!.isNotBlank())
    }

    @Test
    fun storedTokenBootsToConnect() {
        signIn()
        assertTrue(shown("Сервер: авто"))
    }

    @Test
    fun logoutClearsSessionAndLeavesNothingBehindLogin() {
        signIn()
        runBlocking { host.app.saveSelectedNode("de-fra-1", "Германия") }
        tap("Выйти")
        waitFor("Войти")
        runBlocking {
            assertNull(readAccessToken(host.app))
            assertNull(host.app.readSelectedNodeId())
        }
        // With the session cleared, back on the login screen finishes the activity, so nothing
        // from before the logout can be reached.
        host.back()
        assertTrue(host.activity.isFinishing)
    }

    @Test
    fun loginErrorsAreShown() {
        tap("Войти")
        waitFor("Введите email и пароль")
        type("Email", "nobody@example.com")
        // Editing a field clears the shown error; the check runs once the UI is idle.
        rule.waitForIdle()
        assertFalse(shown("Введите email и пароль"))
        type("Пароль", "wrong-password")
        tap("Войти")
        waitFor("Ошибка входа: HTTP 401")
        type("Пароль", "wrong-password2")
        rule.waitForIdle()
        assertFalse(shown("Ошибка входа"))
        assertNull(runBlocking { readAccessToken(host.app) })
    }

    @Test
    fun registerRefusesShortPasswordAndTakenEmail() {
        tap("Нет аккаунта")
        type("Email", "short@example.com")
        // Seven characters, one fewer than the minimum the message names.
        type("Пароль", "1234567")
        tap("Зарегистрироваться")
        waitFor("Пароль не короче 8 символов")
        // Registers the email over the API first, so the form's own attempt gets the 409 conflict.
        runBlocking { ApiClient.api.register(LoginRequest("taken@example.com", "password123")) }
        type("Email", "taken@example.com")
        type("Пароль", "password123")
        tap("Зарегистрироваться")
        waitFor("Ошибка регистрации: HTTP 409")
        assertEquals(null, runBlocking { readAccessToken(host.app) })
    }
}
