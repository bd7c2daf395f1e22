package site.ixvoria.vpn

import org.amnezia.awg.backend.TunnelActionHandler

/** The tunnel runs no host actions around up and down. */
object NoopTunnelActionHandler : TunnelActionHandler
