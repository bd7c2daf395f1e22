/*
 * Owns a single AmneziaWG tunnel on a lazily created GoBackend and publishes its state as a
 * StateFlow. up parses the config text, sets the tunnel UP, and starts the connection service only
 * if the backend then reports UP. down sets the tunnel DOWN and always stops the service. stats
 * and currentState read from the backend under the same lock. currentState also adopts a tunnel
 * that the backend already runs under TUNNEL_NAME.
 */
package site.ixvoria.vpn

import android.content.Context
import java.io.BufferedReader
import java.io.StringReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.amnezia.awg.backend.Backend
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config

/**
 * Управляет единственным туннелем AmneziaWG; операции над бэкендом
 * сериализуются через [lock].
 */
object WgManager {
    private val lock = Any()

    @Volatile
    private var backend: Backend? = null

    @Volatile
    private var tunnel: IxvoriaTunnel? = null


    private val _state = MutableStateFlow(Tunnel.State.DOWN)
    val state: StateFlow<Tunnel.State> = _state.asStateFlow()

    /**
     * Uses double-checked lazy init: the volatile read skips the lock once the backend is set, and
     * the recheck inside the lock means only one GoBackend is ever created. It is bound to the
     * application context rather than the caller's.
     */
    private fun backend(context: Context): Backend {
        backend?.let { return it }
        synchronized(lock) {
            return backend ?: GoBackend(context.applicationContext, NoopTunnelActionHandler).also {
                backend = it
            }
        }
    }

    /**
     * The caller must hold lock. The tunnel's callback copies each state change it receives into
     * _state.
     */
    private fun ensureTunnelLocked(): IxvoriaTunnel {
        tunnel?.let { return it }
        return IxvoriaTunnel { s -> _state.value = s }.also { tunnel = it }
    }

    fun up(context: Context, confText: String) {
        // Parsing happens before the lock is taken, so a malformed config throws without touching
        // the tunnel.
        val cfg: Config = Config.parse(BufferedReader(StringReader(confText)))
        val b = backend(context)
        synchronized(lock) {
            val t = ensureTunnelLocked()
            b.setState(t, Tunnel.State.UP, cfg)
            _state.value = b.getState(t)
        }
        if (_state.value == Tunnel.State.UP) {
            // Failures to start the service are swallowed, and the tunnel stays up regardless.
            try { VpnConnectionService.start(context) } catch (_: Exception) {}
        }
    }

    fun down(context: Context) {
        val b = backend(context)
        synchronized(lock) {
            val t = tunnel
            if (t != null) {
                b.setState(t, Tunnel.State.DOWN, null)
                _state.value = b.getState(t)
            }
        }
        // Runs even when no tunnel exists, so the service is stopped on every call.
        try { VpnConnectionService.stop(context) } catch (_: Exception) {}
    }

    fun stats(context: Context): TunnelStats? {
        val b = backend(context)
        synchronized(lock) {
            val t = tunnel ?: return null
            // Any backend failure yields null instead of an exception.
            return try {
                val st = b.getStatistics(t)
                var lastHandshakeTs = 0L
                var endpoint: String? = null
                // Keeps the endpoint of the peer with the newest handshake. Peers whose handshake
                // time is 0 never win.
                for (pk in st.peers()) {
                    val ps = st.peer(pk)
                    if (ps != null && ps.latestHandshakeEpochMillis() > lastHandshakeTs) {
                        lastHandshakeTs = ps.latestHandshakeEpochMillis()
                        endpoint = ps.resolvedEndpoint()
                    }
                }
                // For example, a handshake 4500 ms ago gives 4 seconds, clock skew into the future
                // clamps to 0, and no handshake at all gives null.
                val hsAgeSec = if (lastHandshakeTs > 0) ((System.currentTimeMillis() - lastHandshakeTs) / 1000).coerceAtLeast(0) else null
                TunnelStats(hsAgeSec, st.totalRx(), st.totalTx(), endpoint)
            } catch (_: Exception) { null }
        }
    }

    fun currentState(context: Context): Tunnel.State {
        val b = backend(context)
        synchronized(lock) {
            // Если бэкенд уже держит туннель с этим именем, создаём для него объект.
            if (tunnel == null && TUNNEL_NAME in b.runningTunnelNames) {
                ensureTunnelLocked()
            }
            // With no tunnel, the state is forced to DOWN so the flow does not keep a stale value.
            val t = tunnel ?: return Tunnel.State.DOWN.also { _state.value = it }
            return b.getState(t).also { _state.value = it }
        }
    }

    /** Снимок статистики туннеля: возраст последнего рукопожатия, трафик и адрес пира. */
    data class TunnelStats(
        val handshakeAgeSec: Long?,
        val rxBytes: Long,
        val txBytes: Long,
        val endpoint: String?,
    )
}
