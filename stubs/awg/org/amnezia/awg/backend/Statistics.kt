// Stand-in for the AmneziaWG tunnel library (no registry serves it): the members this app calls.
package org.amnezia.awg.backend

/** Traffic counters of a running tunnel, per peer public key. */
class Statistics(private val peers: Map<String, PeerStats>) {
    class PeerStats(
        private val rxBytes: Long,
        private val txBytes: Long,
        private val latestHandshakeEpochMillis: Long,
        private val resolvedEndpoint: String?,
    ) {
        fun rxBytes() = rxBytes
        fun txBytes() = txBytes
        fun latestHandshakeEpochMillis() = latestHandshakeEpochMillis
        fun resolvedEndpoint() = resolvedEndpoint
    }

    fun peers(): Array<String> = peers.keys.toTypedArray()
    fun peer(publicKey: String): PeerStats? = peers[publicKey]
    fun totalRx(): Long = peers.values.sumOf { it.rxBytes() }
    fun totalTx(): Long = peers.values.sumOf { it.txBytes() }
}
