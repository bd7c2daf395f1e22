/*
 * A message with a required numeric id; its subject, body and creation-time string may be null.
 */
package site.ixvoria.vpn

data class AppMessage(
    val id: Long,
    val subject: String? = null,
    val body: String? = null,
    val created_at: String? = null,
)
