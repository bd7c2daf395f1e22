/*
 * Both the message list and the count default to null, and count is stored separately from the
 * list size.
 */
package site.ixvoria.vpn

data class AppMessagesResponse(
    val messages: List<AppMessage>? = null,
    val count: Int? = null,
)
