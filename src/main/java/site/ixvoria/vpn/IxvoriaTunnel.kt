/*
 * Implements the backend Tunnel with a fixed name and fixed flags, passing each state change to
 * the onState callback.
 */
package site.ixvoria.vpn

import org.amnezia.awg.backend.Tunnel

internal class IxvoriaTunnel(
    private val onState: (Tunnel.State) -> Unit
) : Tunnel {
    override fun getName() = TUNNEL_NAME
    override fun onStateChange(newState: Tunnel.State) { onState(newState) }
    override fun isIpv4ResolutionPreferred() = true
    override fun isMetered() = false
}
