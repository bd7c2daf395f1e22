/*
 * Sets a window to draw edge to edge. Content is not fitted to system windows, both bars become
 * transparent, and contrast and cutout are configured. A bar controller chosen by SDK level (35+,
 * 30+, older) then sets light bars only when the matching flag says that bar is not dark.
 */
package unnamed;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemBarsStyler implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navBarStyle, Window window, View view, boolean statusBarIsDark, boolean navBarIsDark) {
        StreamUtils2.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowUtils.configureContrast(window);
        WindowUtils.configureCutout(window);
        SurfaceComposables controller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new EdgeToEdgeApi35(window) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new EdgeToEdgeApi30(window) : new EdgeToEdgeLegacy(window);
        controller.setLightStatusBars(!statusBarIsDark);
        controller.setLightNavigationBars(!navBarIsDark);
    }
}
