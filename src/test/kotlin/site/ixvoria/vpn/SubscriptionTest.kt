package site.ixvoria.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest : AppTestSupport() {
    @Test
    fun showsNoneThenTheSetSubscription() {
        signIn()
        waitFor("Подписки нет")
        BackendStandIn.setSubscription("user@example.com", "single_month", "active", "2027-01-16T00:00:00Z")
        host.restart()
        waitFor("Подписка: single_month · active · до 2027-01-16T00:00:00Z")
    }

    @Test
    fun renewOpensPlansWithTicketOrTheCabinet() {
        signIn()
        tap("Продлить подписку")
        rule.waitUntil(10_000) { host.step(); host.openedUrls.isNotEmpty() }
        assertTrue(host.openedUrls[0].startsWith("https://vpn-service.example/plans?ticket="))
        BackendStandIn.reset()
        tap("Продлить подписку")
        rule.waitUntil(10_000) { host.step(); host.openedUrls.size == 2 }
        assertEquals("https://vpn-service.example/cabinet/", host.openedUrls[1])
    }

    @Test
    fun updateDialogOnlyForNewerVersion() {
        signIn()
        waitFor("Подписки нет")
        assertFalse(shown("Доступно обновление"))
        // Serves 158 against the 157 that reset() writes, so this version is newer than the
        // running app.
        BackendStandIn.versionFile.writeText(
            """{"version_code": 158, "version_name": "1.58", "apk_url": "https://vpn-updates.example/app-1.58.apk",
               "notes": "Исправления", "notes_en": "Fixes"}""",
        )
        host.restart()
        waitFor("Доступно обновление")
        assertTrue(shown("Fixes")) // the process locale here is en-US
        tap("Обновить")
        rule.waitUntil(10_000) { host.step(); host.openedUrls.isNotEmpty() }
        assertEquals("https://vpn-updates.example/app-1.58.apk", host.openedUrls[0])
        // After Обновить the dialog returns on the next start, so opening the link stores no
        // dismissal.
        host.restart()
        waitFor("Доступно обновление")
        tap("Позже")
        rule.waitForIdle()
        assertFalse(shown("Доступно обновление"))
    }
}
