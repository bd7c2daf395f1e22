/*
 * Holds the main screen content as a chain of composable lambdas. The themed lambda passes the
 * Scaffold lambda to IxvoriaVPNTheme, and the Scaffold's content lambda places AppNav inside the
 * Scaffold's inner padding.
 */
package site.ixvoria.vpn

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import site.ixvoria.vpn.ui.theme.IxvoriaVPNTheme

/**
 * Applying innerPadding keeps AppNav inside the space that the Scaffold reports as free.
 */
internal var mainScaffoldContent: @Composable ((PaddingValues) -> Unit) = @Composable { innerPadding: PaddingValues ->
    AppNav(modifier = Modifier.padding(innerPadding))
}

internal var mainScaffold: @Composable (() -> Unit) = @Composable {
    Scaffold(modifier = Modifier.fillMaxSize(), content = mainScaffoldContent)
}

/**
 * The theme wraps the Scaffold, so AppNav is composed inside IxvoriaVPNTheme.
 */
internal var mainThemedContent: @Composable (() -> Unit) = @Composable {
    IxvoriaVPNTheme(content = mainScaffold)
}
