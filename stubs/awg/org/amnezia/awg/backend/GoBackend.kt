// Stand-in for the AmneziaWG tunnel library (no registry serves it). It moves no packets: it holds
// each tunnel's state and config, counts the bring-up as the peers' handshake, and reports that.
package org.amnezia.awg.backend

import android.content.Context
import org.amnezia.awg.config.Config

class GoBackend(context: Context, private val actionHandler: TunnelActionHandler) : Backend {
    private class Running(val config: Config, val handshakeAt: Long)

    private val running = LinkedHashMap<String, Running>()

    override val runningTunnelNames: Set<String>
        @Synchronized get() = running.keys.toSet()

    @Synchronized
    override fun getState(tunnel: Tunnel) =
        if (tunnel.getName() in running) Tunnel.State.UP else Tunnel.State.DOWN

    @Synchronized
    override fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val target = if (state == Tunnel.State.TOGGLE) {
            if (getState(tunnel) == Tunnel.State.UP) Tunnel.State.DOWN else Tunnel.State.UP
        } else state
        if (target == Tunnel.State.UP) {
            val cfg = config ?: running[tunnel.getName()]?.config
                ?: throw IllegalStateException("No config for tunnel ${tunnel.getName()}")
            // Several tunnels can be UP at once here, while the real GoBackend keeps one current
            // tunnel.
            running[tunnel.getName()] = Running(cfg, System.currentTimeMillis())
        } else {
            running.remove(tunnel.getName())
        }
        tunnel.onStateChange(target)
        return target
    }

    @Synchronized
    override fun getStatistics(tunnel: Tunnel): Statistics {
        val r = running[tunnel.getName()] ?: return Statistics(emptyMap())
        return Statistics(r.config.peers.associate {
            // Traffic counters are always 0 here, unlike the real backend.
            it.publicKey to Statistics.PeerStats(0, 0, r.handshakeAt, it.endpoint)
        })
    }
}
