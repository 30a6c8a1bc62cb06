/*
 * Foreground service that keeps the CPU awake while it runs and shows a custom notification.
 * onCreate takes a partial wake lock, creates the notification channel on Android O and later, and
 * builds a notification from a layout whose tap opens MapsActivity. It then promotes the service
 * to the foreground. onDestroy releases the lock, so the lock is held exactly as long as the
 * service instance lives.
 */
package dorletor.bussleep;

import a.f.d.f;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

public class NotificationService extends Service {
    public Notification notification;
    public PowerManager.WakeLock wakeLock;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag.server");
        wakeLock.acquire(); //prevent phone sleep
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the notification builder below.
            notificationManager.createNotificationChannel(new NotificationChannel("channel-busSleep", "ChannelName-busSleep", NotificationManager.IMPORTANCE_HIGH));
        }
        //intent onClick
        Intent intent = new Intent(this,MapsActivity.class);
        PendingIntent pendingIntent =  PendingIntent.getActivity(this, 0, intent, 0);

        //Instantiate view
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        //Instantiate Notification
        f builder = new f(this,"channel-busSleep");
        builder.N.icon = R.drawable.ic_notification;
        builder.F = remoteViews;
        builder.f = pendingIntent;
        builder.a(Notification.FLAG_ONLY_ALERT_ONCE,true);

        notification =  builder.a();

        // The first argument is the notification id, and the notification stays shown while the
        // service is in the foreground.
        startForeground(26041994,notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated until it is started again.
        return START_NOT_STICKY;
    }
}
