/*
 * Device list paired with a count, both nullable; nothing here keeps count equal to the list's
 * size.
 */
package site.ixvoria.vpn

data class DevicesResponse(
    val devices: List<Device>?,
    val count: Int?
)
