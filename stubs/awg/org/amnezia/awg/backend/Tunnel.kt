// Stand-in for the AmneziaWG tunnel library (no registry serves it): the members this app calls.
package org.amnezia.awg.backend

/** A tunnel as the app describes it to the backend. */
interface Tunnel {
    enum class State { DOWN, TOGGLE, UP }

    fun getName(): String
    fun onStateChange(newState: State)
    fun isIpv4ResolutionPreferred(): Boolean
    fun isMetered(): Boolean
}

/** Hook for the host's pre/post up and down actions; the app hands in one that does nothing. */
interface TunnelActionHandler
