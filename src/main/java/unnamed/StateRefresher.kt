package unnamed

import site.ixvoria.vpn.engine.SingboxVpnService

/**
 * Republishes the service state every 500 ms and stops rescheduling
 * once [SingboxVpnService.liveState] is [VpnStatus.DOWN].
 */
class StateRefresher(val service: SingboxVpnService) : Runnable {
    override fun run() {
        val current = SingboxVpnService.liveState
        // Checked before publishing, so DOWN ends the loop with no extra publish.
        if (current == VpnStatus.DOWN) return
        service.publishState()
        service.stateHandler.postDelayed(this, 500L)
    }
}
