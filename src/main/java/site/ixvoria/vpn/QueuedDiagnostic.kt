/*
 * Pairs a diagnostic report with the owner string it belongs to.
 */
package site.ixvoria.vpn

data class QueuedDiagnostic(
    val owner: String,
    val report: DiagnosticReport,
)
