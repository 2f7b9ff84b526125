// Stand-in for androidx.core's NotificationCompat (AAR-only) under its shrunk name; d_2 is its
// Builder: j = setContentTitle, q = setSmallIcon, k = setCustomBigContentView,
// l = setCustomContentView, o = setOngoing, f = setChannelId, h = setContentIntent, b = build.
// It hands everything to the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class h_2 {
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public d_2 j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d_2 q(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d_2 k(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        public d_2 l(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public d_2 o(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public d_2 f(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public d_2 h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
