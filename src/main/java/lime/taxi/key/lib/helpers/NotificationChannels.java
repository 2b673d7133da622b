/*
 * Registers two notification channels on Android 8.0 (API 26) and later: a low-importance channel
 * for order progress under a fixed ID, and a default-importance channel whose ID comes from
 * resources. Earlier versions skip both, since channels do not exist there.
 */
package lime.taxi.key.lib.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import lime.taxi.key.id88.R;

/**
 * Работа с notification channels.
 */

public class NotificationChannels {


    /**
     * Registering an ID that already exists does not add a second channel; the system keeps one
     * channel per ID.
     */
    public static void createChannels(Context context) {
        createOrderChannel(context);
        createDefaultChannel(context);
    }

    private static void createOrderChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications meant for this channel must be posted with this same ID string.
            NotificationChannel channel = new NotificationChannel(
                    "limetaxi_notification_channel_id88",
                    context.getString(R.string.channel_order_progress_name),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(context.getString(R.string.channel_order_progress_description));
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The ID is read from resources, so notifications for this channel must use that same
            // resource string.
            NotificationChannel channel = new NotificationChannel(
                    context.getString(R.string.notification_channel_default_id),
                    context.getString(R.string.channel_default_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(context.getString(R.string.channel_default_description));
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }
}
