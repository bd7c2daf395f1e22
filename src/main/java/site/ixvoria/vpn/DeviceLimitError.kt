/*
 * Device-limit error carrying an optional code and device list, both null unless given.
 */
package site.ixvoria.vpn

data class DeviceLimitError(
    val code: String? = null,
    val devices: List<Device>? = null
)
