/*
 * Checks what happens when the activity is recreated. A stored language is applied to the default
 * locale and to the activity configuration only when it is supported, and the connectivity
 * callback is registered only once. On start, the diagnostic outbox posts queued reports. Reports
 * are queued per owner, the uid read from the access token, so a report whose token the backend no
 * longer knows stays queued while another account's is posted and removed. The last test builds a
 * report directly to see that it carries the install's device id.
 */
package site.ixvoria.vpn

import android.content.Context
import android.net.ConnectivityManager
import java.time.Instant
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import unnamed.AccountStore
import unnamed.DiagnosticOutbox
import unnamed.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTestSupport() {
    @Test
    fun storedLanguageAppliesOnlyWhenSupported() {
        val before = Locale.getDefault()
        try {
            // "xx" is unsupported, so the locale must stay what it was; "zh" must become
            // simplified Chinese, not a bare "zh".
            for ((lang, expected) in listOf("xx" to before, "zh" to Locale.SIMPLIFIED_CHINESE, "en" to Locale("en"))) {
                // commit, not apply, so the value is on disk before the restart reads it.
                host.app.getSharedPreferences("locale_prefs", Context.MODE_PRIVATE).edit().putString("app_lang", lang).commit()
                host.restart()
                assertEquals(lang, expected, Locale.getDefault())
                assertEquals(lang, expected, host.activity.resources.configuration.locales[0])
            }
        } finally {
            // Restores the JVM default so that later tests do not run in the last language tried.
            Locale.setDefault(before)
        }
    }

    @Test
    fun networkCallbackIsRegisteredOnceAcrossCreates() {
        val cm = shadowOf(host.app.getSystemService(ConnectivityManager::class.java))
        val before = cm.networkCallbacks.size
        // Clearing the locator's callback forces one fresh registration, so two restarts must add
        // exactly one callback.
        ServiceLocator.networkCallback = null
        host.restart()
        host.restart()
        assertEquals(before + 1, cm.networkCallbacks.size)
        assertEquals(host.app, ServiceLocator.appContext)
    }

    @Test
    fun queuedReportIsPostedAndRemovedButKeptWhenRefused() {
        val access = signIn()
        val uid = DiagnosticOutbox.extractUid(access)!!
        val report = DiagnosticReport(
            account_id = uid, device_id = null, node_id = "de-fra-1", measured_at = Instant.now().toString(),
            kind = "manual_check", network = "wifi", protocol = "awg", successful = 6, attempted = 6,
            https_ms = 120.0, ping_ms = 40.0, loss_percent = 0.0, download_mbps = null, downloaded_bytes = 0,
            connection_ms = 800, failure = "",
        )
        BackendStandIn.reset() // the token is no longer known: the post is refused
        DiagnosticOutbox.enqueueDiagnostic(host.app, QueuedDiagnostic(uid, report))
        rule.waitUntil(5_000) { DiagnosticOutbox.loadPending(host.app).isNotEmpty() }
        host.restart()
        // A fixed wait gives the refused post time to happen; the report must still be queued
        // afterwards.
        Thread.sleep(1_500)
        assertEquals(1, DiagnosticOutbox.loadPending(host.app).size)

        signIn("second@example.com")
        val uid2 = DiagnosticOutbox.extractUid(runBlockingToken())!!
        DiagnosticOutbox.enqueueDiagnostic(host.app, QueuedDiagnostic(uid2, report.copy(account_id = uid2)))
        rule.waitUntil(5_000) { DiagnosticOutbox.loadPending(host.app).size == 2 }
        host.restart()
        // After this restart the second account's report should be posted and dropped, while the
        // first, whose token is gone, stays.
        rule.waitUntil(10_000) { BackendStandIn.diagnostics.isNotEmpty() && DiagnosticOutbox.loadPending(host.app).size == 1 }
        assertEquals(report.id, BackendStandIn.diagnostics.single()["id"].asString)
        assertEquals(uid, DiagnosticOutbox.loadPending(host.app).single().owner)
    }

    @Test
    fun builtReportCarriesTheInstallsDeviceId() = kotlinx.coroutines.runBlocking {
        val access = signIn()
        AccountStore.saveSession(host.app, access, "refresh", "user@example.com")
        val deviceId = AccountStore.getOrCreateDeviceId(host.app)
        val item = DiagnosticOutbox.buildReport(host.app, "manual_check", "", "de-fra-1")!!
        assertEquals(deviceId, item.report.device_id)
        assertEquals(DiagnosticOutbox.extractUid(access), item.owner)
    }

    private fun runBlockingToken() = kotlinx.coroutines.runBlocking { readAccessToken(host.app)!! }
}
