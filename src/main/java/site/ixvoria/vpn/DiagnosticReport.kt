/*
 * Holds one network diagnostic measurement for submission: counts of successful and attempted
 * checks, optional timings and a failure text.
 */
package site.ixvoria.vpn

import java.util.UUID

/**
 * Each instance built without an explicit id gets a fresh random UUID.
 */
data class DiagnosticReport(
    val account_id: String,
    val id: String = UUID.randomUUID().toString(),
    val device_id: String?,
    val node_id: String?,
    val measured_at: String,
    val version: String = "1.57",
    val platform: String = "android",
    val kind: String,
    val network: String,
    val protocol: String,
    val successful: Int,
    val attempted: Int,
    val https_ms: Double?,
    val ping_ms: Double?,
    val loss_percent: Double?,
    val download_mbps: Double?,
    val downloaded_bytes: Long,
    val connection_ms: Long?,
    val failure: String,
)
