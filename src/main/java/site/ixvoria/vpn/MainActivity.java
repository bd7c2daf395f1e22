package site.ixvoria.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.compose.ComponentActivityKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.runtime.MutableState;

import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.flow.MutableSharedFlow;
import unnamed.AppInitializer;
import unnamed.AppState;
import unnamed.BackgroundTask;
import unnamed.DefaultNetworkCallback;
import unnamed.DiagnosticOutbox;
import unnamed.Job;
import unnamed.LocaleConfig;
import unnamed.ResultCallback;
import unnamed.ServiceLocator;
import unnamed.StateListener;

/**
 * Main screen. It applies the saved app language before any resources load, starts process-wide
 * services once, and hosts the Compose content.
 */
public final class MainActivity extends ComponentActivity {

    public MutableState<String> localeHolder;
    public final ActivityResultLauncher<Intent> activityResultLauncher;
    public final ActivityResultLauncher<String> permissionLauncher;

    /**
     * Both launchers are registered in the constructor because activity-result registration must
     * happen before the activity reaches STARTED.
     */
    public MainActivity() {
        ActivityResultContracts.StartActivityForResult connectionContract = new ActivityResultContracts.StartActivityForResult();
        this.activityResultLauncher = registerForActivityResult(connectionContract, new Job(this));
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        this.permissionLauncher = registerForActivityResult(
                permissionContract, new ResultCallback(27)
        );
    }

    /**
     * Runs before onCreate, so the chosen locale applies to every resource lookup this activity
     * makes.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        Context cfg = newBase;
        cfg.getClass();

        List supportedLanguages = LocaleConfig.SUPPORTED_LANGUAGES;
        SharedPreferences sp = cfg.getSharedPreferences("locale_prefs", 0);
        // "system" means follow the device locale. Any stored code not in SUPPORTED_LANGUAGES also
        // leaves the base context unchanged.
        String string = sp.getString("app_lang", "system");

        String str = string;
        // A stored null is treated the same as "system".
        if (string == null) {
            str = "system";
        }

        if (!str.equals("system") && LocaleConfig.SUPPORTED_LANGUAGES.contains(str)) {
            Locale locale;
            // "zh" maps to Simplified Chinese so a region-specific variant is chosen. Other codes
            // become language-only locales, e.g. "de" gives German with no region.
            if (str.equals("zh")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                locale = new Locale(str);
            }

            // setDefault is process-wide, so formatting outside this context also uses the chosen
            // language.
            Locale.setDefault(locale);

            Configuration resource = cfg.getResources().getConfiguration();

            // Works on a copy so the configuration owned by the original resources is not mutated.
            final Configuration configuration = new Configuration(resource);
            configuration.setLocale(locale);

            // super receives the localized context, and later getResources() calls resolve against
            // it.
            cfg = cfg.createConfigurationContext(configuration);
            cfg.getClass();
        }

        super.attachBaseContext(cfg);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        final Context applicationContext = this.getApplicationContext();
        applicationContext.getClass();

        // The lock plus the null check ensure only one default-network callback is registered,
        // even when onCreate runs again after recreation. It is registered through the application
        // context and held statically, so it outlives this activity.
        synchronized (serviceLocator) {
            if (ServiceLocator.networkCallback == null) {
                final Object systemService = applicationContext.getSystemService("connectivity");
                ConnectivityManager manager;
                // If the connectivity service is unavailable, nothing is registered and the field
                // stays null, so the next onCreate tries again.
                if (systemService instanceof ConnectivityManager) {
                    manager = (ConnectivityManager) systemService;
                } else {
                    manager = null;
                }

                if (manager != null) {
                    final DefaultNetworkCallback callback = new DefaultNetworkCallback(0);
                    manager.registerDefaultNetworkCallback(callback);
                    ServiceLocator.networkCallback = callback;
                }
            }

        }

        // Stores the application context rather than the activity, so the static field never keeps
        // this activity alive.
        ServiceLocator.appContext = this.getApplicationContext();

        final DiagnosticOutbox diagnosticOutbox = DiagnosticOutbox.INSTANCE;
        Context applicationContext2 = this.getApplicationContext();
        applicationContext2.getClass();
        // Called here and again in every onResume.
        DiagnosticOutbox.startSync(applicationContext2);

        new Thread(new BackgroundTask(this, 8)).start();
        final MutableSharedFlow<Object> events = AppState.events;
        AppState.listener = new StateListener(15);
        final AppInitializer initializer = AppInitializer.INSTANCE;
        Context applicationContext3 = this.getApplicationContext();
        applicationContext3.getClass();
        initializer.init(applicationContext3, false);
        // POST_NOTIFICATIONS is a runtime permission only from API 33. 0 is PERMISSION_GRANTED.
        // The request repeats on each create until granted.
        if (Build.VERSION.SDK_INT >= 33 && this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }

        // Edge-to-edge with the default light and dark scrims; bar icons follow dark mode.
        EdgeToEdge.enable(this);
        // setContent reuses a ComposeView already in the content root, so a second view is never
        // stacked, and sets the view-tree owners before attaching it.
        ComponentActivityKt.setContent(this, null, ComposableSingletonsMainActivityKt.getMainThemedContent());
    }

    /**
     * Sync is restarted every time the activity returns to the foreground.
     */
    @Override
    public final void onResume() {
        super.onResume();
        final DiagnosticOutbox diagnosticOutbox = DiagnosticOutbox.INSTANCE;
        Context applicationContext = this.getApplicationContext();
        applicationContext.getClass();
        DiagnosticOutbox.startSync(applicationContext);
    }
}
