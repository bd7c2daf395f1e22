/*
 * Wraps Compose content in MaterialTheme with one fixed dark color scheme and the shared
 * Typography, so descendants read these values through MaterialTheme.
 */
package site.ixvoria.vpn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep the darkColorScheme defaults.
 */
private val IxvoriaColorScheme = darkColorScheme(
    primary = Cyan,
    onPrimary = SpaceBlack,
    secondary = Purple,
    onSecondary = TextWhite,
    background = SpaceBlack,
    onBackground = TextWhite,
    surface = SpaceElevated,
    onSurface = TextWhite,
    surfaceVariant = SpaceElevated,
    onSurfaceVariant = TextMuted,
    error = ErrorRed,
    onError = SpaceBlack,
    outline = GlassBorder
)

@Composable
fun IxvoriaVPNTheme(
    content: @Composable () -> Unit
) {
    // The scheme never changes with the system dark-mode setting, so every caller gets the same
    // colors.
    MaterialTheme(
        colorScheme = IxvoriaColorScheme,
        typography = Typography,
        content = content
    )
}
