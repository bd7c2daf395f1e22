/*
 * Sets up the sing-box library once and starts the VPN foreground service. ensureLibboxSetup uses
 * double-checked locking on the SingboxVpnService class and its libboxSetupDone flag, so only the
 * first caller runs Libbox.setup with the files, working and cache paths. startVpnService marks
 * the shared tracker as connecting and sends a START intent carrying the config, the protocol name
 * and the diagnostic password. If the start throws, it sets the status back to DOWN.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;

import site.ixvoria.vpn.engine.SingboxVpnService;

public final class SingboxLauncher {

    public static final void ensureLibboxSetup(SingboxLauncher launcher, Context context) throws Exception {
        if (SingboxVpnService.libboxSetupDone) return;
        synchronized (SingboxVpnService.class) {
            if (SingboxVpnService.libboxSetupDone) return;
            File base = context.getFilesDir();
            File external = context.getExternalFilesDir(null);
            // The working path uses the external files directory and falls back to the internal
            // one when getExternalFilesDir returns null.
            File work = external != null ? external : base;
            File temp = new File(context.getCacheDir(), "sing-box");
            //noinspection ResultOfMethodCallIgnored
            temp.mkdirs();

            SetupOptions opts = new SetupOptions();
            opts.setBasePath(base.getAbsolutePath());
            opts.setWorkingPath(work.getAbsolutePath());
            opts.setTempPath(temp.getAbsolutePath());
            opts.setFixAndroidStack(true);
            opts.setLogMaxLines(1000L);
            opts.setDebug(false);

            Libbox.setup(opts);
            // The flag is set only after setup returns, so if setup throws, the next call tries
            // again.
            SingboxVpnService.libboxSetupDone = true;
        }
    }

    public static boolean startVpnService(Context context, String configJson, TunnelType proto) {
        VpnStateTracker state = VpnStateTracker.INSTANCE;
        try {
            VpnStateTracker.status = VpnStatus.CONNECTING;
            VpnStateTracker.statusDetail = null;

            Intent intent = VpnStateTracker.serviceIntent(context, "site.ixvoria.vpn.singbox.action.START")
                    .putExtra("config_json", configJson)
                    .putExtra("proto", proto.name())
                    .putExtra("diagnostic_password", DiagnosticConfig.password);
            context.startForegroundService(intent);
            state.updateState(context, true);
            // Logs only the config length in bytes, not its contents.
            Log.w("ExampleSingbox", "startForegroundService issued, proto=" + proto.name() + ", cfg=" + configJson.length() + "B");
            return true;
        } catch (Throwable t) {
            Log.e("ExampleSingbox", "startForegroundService FAILED: " + t.getClass().getName() + ": " + t.getMessage(), t);
            // Sets the status to DOWN and publishes it; statusDetail keeps the null set before the
            // attempt.
            VpnStateTracker.status = VpnStatus.DOWN;
            state.publish();
            return false;
        }
    }
}
