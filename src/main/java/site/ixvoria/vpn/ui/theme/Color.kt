/*
 * Defines the fixed ARGB colors that the theme maps onto Material 3 color roles.
 */
package site.ixvoria.vpn.ui.theme

import androidx.compose.ui.graphics.Color

val SpaceBlack = Color(0xFF05060F)
val SpaceElevated = Color(0xFF0E1018)
val Cyan = Color(0xFF28C8FF)
val Purple = Color(0xFF7B48FF)
val TextWhite = Color(0xFFF2F4FF)
val TextMuted = Color(0xFF9AA0BD)
/**
 * Alpha byte 0x1A is 26 of 255, so this white is about 10% opaque.
 */
val GlassBorder = Color(0x1AFFFFFF)
val SuccessGreen = Color(0xFF34D399)
val ErrorRed = Color(0xFFF87171)
