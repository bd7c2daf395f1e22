package site.ixvoria.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import unnamed.ServiceTask;

/**
 * Foreground service that shows the connected notification. A STOP intent tears it down.
 */
public final class VpnConnectionService extends Service {

    /** Starts the service in the foreground with the connected notification. */
    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, VpnConnectionService.class));
    }

    /** Stops the service. It sends no STOP intent: the STOP work calls this through WgManager.down. */
    public static void stop(Context context) {
        context.stopService(new Intent(context, VpnConnectionService.class));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Not bindable. Clients talk to it only through start intents.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system restarts the service after START_STICKY. That case counts
        // as a normal start.
        final boolean isStopAction = Objects.equals(
            (intent != null) ? intent.getAction() : null, "site.ixvoria.vpn.action.STOP"
        );

        if (isStopAction) {
            // Stop work runs asynchronously on the IO scope. The service stops right away without
            // waiting for it.
            BuildersKt.launch(
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ServiceTask(this)
            );

            // STOP_FOREGROUND_REMOVE also removes the notification. START_NOT_STICKY keeps the
            // system from recreating a deliberately stopped service.
            this.stopForeground(STOP_FOREGROUND_REMOVE);
            this.stopSelf();
            return START_NOT_STICKY;
        }

        final NotificationManager manager = this.getSystemService(NotificationManager.class);

        // IMPORTANCE_LOW: shown without sound.
        if (manager != null) {
            NotificationChannel channel = new NotificationChannel(
                "vpn_status",
                this.getString(R$string.channel_vpn_name),
                NotificationManager.IMPORTANCE_LOW
            );

            channel.setDescription(
                this.getString(R$string.channel_vpn_desc)
            );
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }

        // FLAG_IMMUTABLE is mandatory when targeting API 31 and up. The request codes 0 and 1 keep
        // the two PendingIntents distinct.
        PendingIntent activity = PendingIntent.getActivity(
            this, 0,
            new Intent(this, MainActivity.class),
            PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE
        );

        // The disconnect action sends STOP back to this service, where the branch above handles
        // it.
        final PendingIntent service = PendingIntent.getService(
            this, 1,
            new Intent(this, VpnConnectionService.class)
                .setAction("site.ixvoria.vpn.action.STOP"),
            PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE
        );

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "vpn_status");
        builder.setContentTitle("IxvoriaVPN");
        builder.setContentText(this.getString(R$string.notif_vpn_connected));
        builder.setSmallIcon(R$drawable.ic_launcher_foreground);
        // Ongoing (FLAG_ONGOING_EVENT), so the user cannot swipe the notification away.
        builder.setOngoing(true);
        builder.setContentIntent(activity);
        builder.addAction(
            0,
            this.getString(R$string.common_disconnect),
            service
        );

        // PRIORITY_LOW, the equivalent of the channel importance on versions that ignore channels.
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        final Notification notification = builder.build();

        // API 34 and up start with a foreground service type. Below that, startForeground is called
        // directly, and its id must be nonzero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(this, 1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            this.startForeground(1001, notification);
        }

        // If the process is killed, the system restarts the service with a null intent.
        return START_STICKY;
    }
}
