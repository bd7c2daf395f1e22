/*
 * Applies the language saved in locale_prefs before the context attaches, then on each create
 * registers one process-wide default-network callback, gives ServiceLocator the application
 * context, starts diagnostic sync, a background thread, the state listener and AppInitializer,
 * requests notification permission where needed and sets the Compose content. A fresh launch calls
 * DiagnosticOutbox.startSync twice, from onCreate and then from onResume.
 */
package site.ixvoria.vpn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.compose.ComponentActivityKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.runtime.MutableState;

import java.util.Locale;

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

public final class MainActivity extends ComponentActivity {

    public MutableState<String> localeHolder;
    /**
     * Registered in the constructor because the Activity Result API throws once the activity is
     * STARTED; its results go to Job.
     */
    public final ActivityResultLauncher<Intent> activityResultLauncher;
    public final ActivityResultLauncher<String> permissionLauncher;

    public MainActivity() {
        this.activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new Job(this)
        );
        this.permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), new ResultCallback()
        );
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        Context context = newBase;

        SharedPreferences sp = context.getSharedPreferences("locale_prefs", Context.MODE_PRIVATE);
        String lang = sp.getString("app_lang", "system");

        if (lang == null) {
            lang = "system";
        }

        if (!lang.equals("system") && LocaleConfig.SUPPORTED_LANGUAGES.contains(lang)) {
            Locale locale;
            // zh maps to Locale.SIMPLIFIED_CHINESE, with region CN included; any other supported
            // code, say de, becomes a language-only Locale.
            if (lang.equals("zh")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                locale = new Locale(lang);
            }

            // Changes the process-wide default, so formatting elsewhere that takes no explicit
            // locale follows this language too.
            Locale.setDefault(locale);

            final Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);

            // createConfigurationContext returns a new context, so only this wrapped one carries
            // the locale into super.
            context = context.createConfigurationContext(configuration);
        }

        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context applicationContext = this.getApplicationContext();

        // With the lock held, a set field skips registration, so recreating the activity, for
        // example on rotation, adds no second callback.
        synchronized (ServiceLocator.INSTANCE) {
            if (ServiceLocator.networkCallback == null) {
                final Object systemService = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager manager;
                if (systemService instanceof ConnectivityManager) {
                    manager = (ConnectivityManager) systemService;
                } else {
                    manager = null;
                }

                // With no manager the field stays null, and the next onCreate tries again.
                if (manager != null) {
                    final DefaultNetworkCallback callback = new DefaultNetworkCallback();
                    manager.registerDefaultNetworkCallback(callback);
                    ServiceLocator.networkCallback = callback;
                }
            }

        }

        // The application context, not this activity, so the locator keeps no destroyed activity
        // reachable.
        ServiceLocator.appContext = applicationContext;

        DiagnosticOutbox.startSync(applicationContext);

        // Each create, including a recreation, starts another thread that holds that activity
        // instance.
        new Thread(new BackgroundTask(this)).start();
        AppState.listener = new StateListener();
        AppInitializer.INSTANCE.init(applicationContext, false);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU).
        // The request repeats on each create until granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && this.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            this.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        // Edge-to-edge with the default light and dark scrims; bar icons follow dark mode.
        EdgeToEdge.enable(this);
        // setContent reuses a ComposeView already in the content root, so a second view is never
        // stacked, and sets the view-tree owners before attaching it.
        ComponentActivityKt.setContent(this, null, ComposableSingletonsMainActivityKt.getMainThemedContent());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs again on every return to the foreground, not only on create.
        DiagnosticOutbox.startSync(this.getApplicationContext());
    }
}
