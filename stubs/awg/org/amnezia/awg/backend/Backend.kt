// Stand-in for the AmneziaWG tunnel library (no registry serves it): the members this app calls.
package org.amnezia.awg.backend

import org.amnezia.awg.config.Config

interface Backend {
    val runningTunnelNames: Set<String>
    fun getState(tunnel: Tunnel): Tunnel.State
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State
    fun getStatistics(tunnel: Tunnel): Statistics
}
