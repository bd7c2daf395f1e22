/*
 * Drives connecting and disconnecting through the UI and directly through connectVpn and
 * reconnectLoop, checking the tunnel state in WgManager, the foreground notification and its stop
 * action. The first two tests tap and wait for exact Russian labels, so those strings must match
 * the app's text. The third calls connectVpn with its own Compose state holders to read the
 * messages for a missing token and for a config the parser rejects. The last runs reconnectLoop
 * under the test scheduler and advances virtual time between polls, to show that a node change
 * made after the first reconnect does not trigger a second one.
 */
package site.ixvoria.vpn

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.amnezia.awg.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ConnectTest : AppTestSupport() {
    @Test
    fun connectPostsNotificationAndDisconnectStopsService() {
        signIn()
        tap("Подключить")
        waitFor("Рукопожатие")
        assertEquals(Tunnel.State.UP, WgManager.state.value)
        assertTrue(shown("de-fra-1.vpn-service.example:51820"))
        val n = host.notifications().single()
        assertEquals("VPN подключён", n.extras.getCharSequence("android.text").toString())
        assertEquals("Отключить", n.actions.single().title.toString())
        tap("Отключить")
        waitFor("Подключить")
        // The button label alone is not taken as proof that the tunnel is down: host.step() runs
        // once more before the state and the now-empty notification list are read.
        host.step()
        assertEquals(Tunnel.State.DOWN, WgManager.state.value)
        assertTrue(host.notifications().isEmpty())
    }

    @Test
    fun notificationStopActionTakesTunnelDown() {
        signIn()
        tap("Подключить")
        waitFor("Рукопожатие")
        host.tapNotificationAction("Отключить")
        waitFor("Подключить")
        assertEquals(Tunnel.State.DOWN, WgManager.state.value)
    }

    @Test
    fun noTokenAndMalformedConfigShowTheirMessages() = runBlocking {
        val status = mutableStateOf<String?>(null)
        val busy = mutableStateOf(true)
        // No one is signed in yet, so connectVpn must stop early, set the token message and clear
        // busy; busy starts true so that the reset can be seen.
        connectVpn(host.app, status, busy)
        assertEquals("Нет токена — войдите заново", status.value)
        assertEquals(false, busy.value)

        signIn("bad@example.com")
        // This node's endpoint has no port, so the config served for it fails the Endpoint check
        // ("Bad Endpoint: …") and the tunnel stays DOWN.
        BackendStandIn.addNode(BackendStandIn.Node("xx-1", "xx", "Broken", "", false, 0, true, "no-port.example"))
        chooseServer(host.app, Node("xx-1", "xx", "Broken", null, false, 0, true))
        connectVpn(host.app, status, busy)
        assertEquals("Ошибка: Bad Endpoint: no-port.example", status.value)
        assertEquals(Tunnel.State.DOWN, WgManager.state.value)
    }

    @Test
    fun staleHandshakeReconnectsOnceWithin15Seconds() = runTest {
        val access = signIn()
        val status = mutableStateOf<String?>(null)
        val busy = mutableStateOf(true)
        runBlocking { connectVpn(host.app, status, busy) }
        val deviceId = runBlocking { host.app.readDeviceId()!! }
        val stats = mutableStateOf<WgManager.TunnelStats?>(null)
        val reconnecting = mutableStateOf(false)
        val last = Ref.LongRef()
        // The server moves the device; only a reconnect brings its new endpoint into the tunnel.
        runBlocking { ApiClient.api.setNode("Bearer $access", deviceId, SetNodeRequest("nl-ams-1")) }
        // busy is set to false before the loop starts.
        val loop = launch { reconnectLoop(-1, last, host.app, stats, busy.also { it.value = false }, reconnecting) }
        // Waits in real time until the loop has stamped last and is no longer reconnecting;
        // runCurrent runs due coroutines without moving virtual time.
        until { runCurrent(); last.element != 0L && !reconnecting.value }
        val stamp = last.element
        runBlocking { ApiClient.api.setNode("Bearer $access", deviceId, SetNodeRequest("fi-hel-1")) }
        // Three 3-second steps give 9 s of virtual time. Each round clears stats and waits for
        // fresh ones, which shows the loop really polled.
        repeat(3) {
            stats.value = null
            testScheduler.advanceTimeBy(3_000)
            until { runCurrent(); stats.value != null }
        }
        // An unchanged last means no second reconnect, and the endpoint still being nl-ams-1 means
        // the move to fi-hel-1 was not picked up.
        assertEquals(stamp, last.element)
        assertEquals("nl-ams-1.vpn-service.example:51820", stats.value?.endpoint)
        loop.cancel()
    }

    /**
     * Re-evaluates check every 20 ms of wall time and fails with "timed out" after 10 s. It blocks
     * the thread, so inside runTest coroutines only advance through the runCurrent that the check
     * itself calls.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
