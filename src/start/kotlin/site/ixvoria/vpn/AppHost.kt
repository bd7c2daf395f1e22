// The host's part that Robolectric leaves undone, for the README's start and the tests: it starts
// the backend stand-in, launches MainActivity (again on restart), runs the services that the app
// starts or stops, and lists the URLs it opens and the notifications it posts.
package site.ixvoria.vpn

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ComposeUiTestConfig
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.backend.BackendStandIn

/**
 * The compose rule of createAndroidComposeRule (v2: effects on a standard test dispatcher) around
 * [host], whose activity may be relaunched; that constructor is internal, so it is called here.
 */
@Suppress("UNCHECKED_CAST")
fun composeRule(host: AppHost, config: ComposeUiTestConfig = ComposeUiTestConfig()): AndroidComposeTestRule<AppHost, ComponentActivity> =
    AndroidComposeTestRule::class.java.getConstructor(
        TestRule::class.java, ComposeUiTestConfig::class.java, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Function1::class.java, Int::class.javaPrimitiveType,
        DefaultConstructorMarker::class.java,
    ).newInstance(host, config, false, false, { h: AppHost -> h.activity }, 12, null)
        as AndroidComposeTestRule<AppHost, ComponentActivity>

/**
 * A JUnit rule that owns the activity scenario and carries out the service and activity launches
 * that Robolectric only records.
 */
class AppHost : TestRule {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    // One controller per service class name, so a second start of a running service reuses it and
    // delivers onStartCommand again instead of creating a new instance.
    private val services = mutableMapOf<String, ServiceController<VpnConnectionService>>()

    /** URLs the app opened, oldest first. */
    val openedUrls = mutableListOf<String>()

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            BackendStandIn.start()
            BackendStandIn.reset()
            runBlocking { clearSession(app) }
            SessionEvents.reset()
            WgManager.down(app)
            scenario = ActivityScenario.launch(MainActivity::class.java)
            try {
                base.evaluate()
            } finally {
                // Runs in finally, so the scenario is closed and the tunnel taken down even when
                // the test fails.
                scenario?.close()
                WgManager.down(app)
            }
        }
    }

    /** The app started again: the activity closes and a new one launches. */
    fun restart() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    val activity: MainActivity
        get() {
            var a: MainActivity? = null
            // onActivity passes the current instance, which is copied into a local. The non-null
            // assertion throws if nothing has been launched.
            scenario!!.onActivity { a = it }
            return a!!
        }

    fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Runs started services, stops stopped ones and records opened URLs; says what it did. */
    fun step(): List<String> {
        val done = mutableListOf<String>()
        val shadow = shadowOf(app)
        while (true) {
            // Drains the recorded starts and delivers each one with flags 0 and startId 1.
            val started = shadow.nextStartedService ?: break
            val running = services[started.component!!.className]
            val c = running ?: Robolectric.buildService(VpnConnectionService::class.java, started).create()
            services[started.component!!.className] = c
            c.withIntent(started).startCommand(0, 1)
            done += "service started: ${started.component!!.shortClassName} ${started.action ?: ""}".trim()
        }
        while (true) {
            val stopped = shadow.nextStoppedService ?: break
            // A stop for a service that is not held does nothing and is not reported.
            services.remove(stopped.component!!.className)?.destroy()?.also { done += "service stopped: ${stopped.component!!.shortClassName}" }
        }
        // Services that called stopSelf are destroyed and dropped here, because Robolectric only
        // flags them.
        services.entries.removeIf { (name, c) ->
            shadowOf(c.get()).isStoppedBySelf.also { if (it) { c.destroy(); done += "service stopped itself: $name" } }
        }
        while (true) {
            val opened = shadow.nextStartedActivity ?: break
            // Only ACTION_VIEW launches count as URLs; other started activities are drained and
            // dropped.
            if (opened.action == Intent.ACTION_VIEW) {
                openedUrls += opened.dataString!!
                done += "opened URL: ${opened.dataString}"
            }
        }
        return done
    }

    // Lists what is currently posted to the shadow NotificationManager.
    fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Taps a notification's action by its title: its PendingIntent is sent. */
    fun tapNotificationAction(title: String) {
        // Steps first, so notifications from pending service starts are present. first throws
        // NoSuchElementException when no action has that title. Sending the PendingIntent records
        // what it starts, which the next step then handles.
        step()
        notifications().flatMap { it.actions.orEmpty().toList() }.first { it.title.toString() == title }.actionIntent.send()
    }
}
