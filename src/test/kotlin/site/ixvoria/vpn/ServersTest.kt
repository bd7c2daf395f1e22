package site.ixvoria.vpn

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ServersTest : AppTestSupport() {
    @Test
    fun pickingAServerStoresItTellsTheServerAndNamesIt() {
        signIn()
        tap("Сервер: авто")
        waitFor("Финляндия")
        // The list keeps an unavailable premium node, labelled with its load, tier and state.
        assertTrue(shown("🇺🇸 США · нагрузка 0% · Premium · недоступен"))
        tap("Финляндия")
        waitFor("Сервер: 🇫🇮 Финляндия")
        assertEquals("fi-hel-1", runBlocking { host.app.readSelectedNodeId() })
        assertEquals("fi-hel-1", BackendStandIn.deviceNode("user@example.com"))
        tap("Подключить")
        waitFor("fi-hel-1.vpn-service.example:51820")
    }

    @Test
    fun switchingWhileUpBringsTheTunnelUpOnTheNewNode() {
        signIn()
        tap("Подключить")
        waitFor("de-fra-1.vpn-service.example:51820")
        tap("Сервер: авто")
        waitFor("Нидерланды")
        tap("Нидерланды")
        waitFor("nl-ams-1.vpn-service.example:51820")
    }

    @Test
    fun backReturnsAndAFailedLoadShowsItsError() {
        signIn()
        tap("Сервер: авто")
        waitFor("Германия")
        tap("Назад")
        waitFor("Подключить")
        BackendStandIn.reset()
        tap("Сервер: авто")
        waitFor("Не удалось загрузить серверы: HTTP 401")
    }
}
