package a.f.d;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's notification builder: the fields the app sets are handed on
 * to the platform's Notification.Builder on its channel.
 */
public class f {
    public Notification N = new Notification();
    public RemoteViews F;
    public PendingIntent f;
    public Context context;
    public String channelId;

    public f(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Sets or clears a Notification flag, for example FLAG_ONLY_ALERT_ONCE (8). */
    public f a(int flag, boolean on) {
        N.flags = on ? N.flags | flag : N.flags & ~flag;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(N.icon)
                .setCustomContentView(F)
                .setContentIntent(f);
        Notification notification = builder.build();
        notification.flags |= N.flags;
        return notification;
    }
}
