/*
 * device_id and node must be passed explicitly though they may be null; the candidate, profile and
 * recovery lists and protocol_mode default to null.
 */
package site.ixvoria.vpn

data class ConnectPlan(
    val device_id: String?,
    val node: ConnectNode?,
    val candidates: List<Candidate>? = null,
    val profiles: List<NodeProfile>? = null,
    val recovery: List<RecoveryConfig>? = null,
    val protocol_mode: String? = null,
)
