package app.compat;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/** A notification builder on the given channel. */
public class NotificationBuilder extends NotificationCompat.Builder {

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }
}
