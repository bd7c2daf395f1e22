package site.ixvoria.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;
import java.util.Locale;

import unnamed.AppComposeView;
import unnamed.AppInitializer;
import unnamed.AppState;
import unnamed.BackgroundTask;
import unnamed.BaseComposeActivity;
import unnamed.ComposableLambda;
import unnamed.ComposeSupportKt;
import unnamed.ContentDefaults;
import unnamed.DarkModeDetector;
import unnamed.DefaultNetworkCallback;
import unnamed.DiagnosticOutbox;
import unnamed.EventFlow;
import unnamed.Job;
import unnamed.LegacyBarsStyler;
import unnamed.LifecycleOwners;
import unnamed.LocaleConfig;
import unnamed.MatchResult;
import unnamed.Repository;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.SavedStateOwners;
import unnamed.ScrimColors;
import unnamed.ServiceLocator;
import unnamed.StateHolder;
import unnamed.StateListener;
import unnamed.StatusBarStyler;
import unnamed.SystemBarsStyler;
import unnamed.ThemeState;

/**
 * Main screen. It applies the saved app language before any resources load, starts process-wide
 * services once, and hosts the Compose content.
 */
public final class MainActivity extends BaseComposeActivity {

    public StateHolder localeHolder;
    public final MatchResult activityResultLauncher;
    public final MatchResult permissionLauncher;

    /**
     * Both launchers are registered in the constructor because activity-result registration must
     * happen before the activity reaches STARTED.
     */
    public MainActivity() {
        ResultContract connectionContract = new ResultContract(1);
        this.activityResultLauncher = registerForResult(new Job(this), connectionContract);
        ResultContract permissionContract = new ResultContract(0);
        this.permissionLauncher = registerForResult(
                new ResultCallback(27), permissionContract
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
        final EventFlow events = AppState.events;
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

        // This is the starting state, with both colors 0. themeState below carries the light and
        // dark scrim colors.
        ThemeState from = new ThemeState(0, 0, DarkModeDetector.DEFAULT);

        final int defaultValue = ScrimColors.LIGHT;
        final int value = ScrimColors.DARK;
        final ThemeState themeState = new ThemeState(defaultValue, value, DarkModeDetector.DEFAULT);

        final View window = this.getWindow().getDecorView();
        window.getClass();

        Resources resources = window.getResources();
        resources.getClass();

        boolean isDark = (Boolean) DarkModeDetector.DEFAULT.invoke(resources);

        Resources resources2 = window.getResources();
        resources2.getClass();

        final boolean isDarkNavigation = (Boolean) DarkModeDetector.DEFAULT.invoke(resources2);

        // API 29 and up use SystemBarsStyler. Older versions use LegacyBarsStyler.
        final StatusBarStyler styler = (Build.VERSION.SDK_INT >= 29) ? new SystemBarsStyler() : new LegacyBarsStyler();

        Window resultWindow = this.getWindow();
        resultWindow.getClass();

        styler.apply(from, themeState, resultWindow, window, isDark, isDarkNavigation);
        final ComposableLambda content = Repository.mainContent;
        final ViewGroup.LayoutParams default_LAYOUT_PARAMS = ContentDefaults.LAYOUT_PARAMS;
        final Window window2 = this.getWindow();

        final View decorView = window2.getDecorView();

        // If the content root already holds an AppComposeView, only its content is replaced, so a
        // second view is never stacked.
        ViewGroup contentRoot = (ViewGroup) decorView.findViewById(android.R.id.content);
        View outerView = contentRoot.getChildAt(0);

        final AppComposeView existing =
                (outerView instanceof AppComposeView) ? (AppComposeView) outerView : null;

        if (existing != null) {
            existing.setParentCompositionContext(null);
            existing.setContent(content);
        } else {
            final AppComposeView composeView = new AppComposeView(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);

            final View rootView = this.getWindow().getDecorView();

            // Tree owners are set on the decor view only where none exist yet. They must be in
            // place before setContentView attaches the Compose view.
            if (LifecycleOwners.find(rootView) == null) {
                rootView.setTag(R.id.view_tree_lifecycle_owner, this);
            }

            if (ComposeSupportKt.findViewModelStoreOwner(rootView) == null) {
                rootView.setTag(R.id.view_tree_view_model_store_owner, this);
            }

            if (SavedStateOwners.find(rootView) == null) {
                rootView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }

            this.setContentView(composeView, default_LAYOUT_PARAMS);
        }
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
