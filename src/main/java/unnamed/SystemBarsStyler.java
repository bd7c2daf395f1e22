package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemBarsStyler implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarLeaf, SystemBarStyle navBarLeaf, Window window, View view, boolean leafMapIsEmpty, boolean leafMap2IsEmpty) {
        StreamUtils2.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        WindowUtils.configureContrast(window);
        WindowUtils.configureCutout(window);
        SurfaceComposables controller = Build.VERSION.SDK_INT >= 35 ? new EdgeToEdgeApi35(window) : Build.VERSION.SDK_INT >= 30 ? new EdgeToEdgeApi30(window) : new EdgeToEdgeLegacy(window);
        controller.setLightStatusBars(true ^ leafMapIsEmpty);
        controller.setLightNavigationBars(true ^ leafMap2IsEmpty);
    }
}
