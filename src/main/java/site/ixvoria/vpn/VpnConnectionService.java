package site.ixvoria.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import unnamed.DelayKt;
import unnamed.DispatcherHolder;
import unnamed.Dispatchers;
import unnamed.ForegroundStarter;
import unnamed.IoDispatcher;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.Repository;
import unnamed.ScopeFactory;
import unnamed.ServiceTask;

/**
 * Foreground service that shows the connected notification. A STOP intent tears it down.
 */
public final class VpnConnectionService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        // Not bindable. Clients talk to it only through start intents.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final Intent intent2 = intent;
        // intent is null when the system restarts the service after START_STICKY. That case counts
        // as a normal start.
        final boolean isStopAction = DelayKt.areEqual(
            (intent2 != null) ? intent2.getAction() : null, "site.ixvoria.vpn.action.STOP"
        );

        if (isStopAction) {
            final Dispatchers dispatcher = DispatcherHolder.dispatchers;

            // Stop work runs asynchronously on the IO scope. The service stops right away without
            // waiting for it.
            Repository.launch(
                ScopeFactory.create(IoDispatcher.INSTANCE),
                null, null,
                new ServiceTask(this, null, 2),
                3
            );

            // 1 is STOP_FOREGROUND_REMOVE, which also removes the notification. Returning 2
            // (START_NOT_STICKY) keeps the system from recreating a deliberately stopped service.
            this.stopForeground(1);
            this.stopSelf();
            return 2;
        }

        final NotificationManager notMan = this.getSystemService(NotificationManager.class);

        // Importance 2 is IMPORTANCE_LOW: shown without sound.
        if (notMan != null) {
            NotificationChannel notification = new NotificationChannel(
                "vpn_status",
                this.getString(R$string.channel_vpn_name),
                2
            );

            notification.setDescription(
                this.getString(R$string.channel_vpn_desc)
            );
            notification.setShowBadge(false);
            notMan.createNotificationChannel(notification);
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

        final NotificationBuilder builder = new NotificationBuilder(this, "vpn_status");
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength("IxvoriaVPN");
        builder.contentText = NotificationBuilder.limitCharSequenceLength(this.getString(R$string.notif_vpn_connected));
        Notification notif = builder.notification;
        notif.icon = R$drawable.ic_launcher_foreground;
        // 1 << 1 is FLAG_ONGOING_EVENT, so the user cannot swipe the notification away.
        notif.flags |= (1 << 1);
        builder.contentIntent = activity;
        builder.actions.add(
            new NotificationAction(
                this.getString(R$string.common_disconnect),
                service
            )
        );

        // -1 is PRIORITY_LOW, the equivalent of the channel importance on versions that ignore
        // channels.
        builder.priority = -1;
        builder.category = "service";
        final Notification build = builder.build();
        build.getClass();

        // API 34 and up start through ForegroundStarter. Below that, startForeground is called
        // directly, and its id must be nonzero.
        if (Build.VERSION.SDK_INT >= 34) {
            ForegroundStarter.start(this, build);
        } else {
            this.startForeground(1001, build);
        }

        // 1 is START_STICKY. If the process is killed, the system restarts the service with a null
        // intent.
        return 1;
    }
}
