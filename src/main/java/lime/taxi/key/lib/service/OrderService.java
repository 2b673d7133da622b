/*
 * Android service whose lifetime is tied to OrderController: it registers itself on creation and
 * clears that reference on destruction. Each start command tries to move the service to the
 * foreground with a notification that describes the current order. stopOrderService lets the
 * controller end the service.
 */
package lime.taxi.key.lib.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.service.state.OrderState;
import lime.taxi.key.lib.service.state.ApplicationState;

public class OrderService extends Service {
    ErrorLogger logger = ErrorLogger.getInstance();

    private final IBinder binder =  new LocalBinder();


    /**
     * Declares no methods, so a bound client gets only the connection itself.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // OrderController keeps a reference to this service only between onCreate and onDestroy.
        OrderController.getInstance().setOrderService(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        OrderController.getInstance().setOrderService(null);
    }

    public void stopOrderService() {
        logger.log(true, "OrderService stop Service");
        this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.log(true, "OrderService onStartCommand, flags=" + flags + ", startId=" + startId);

        showForegroundNotification();

        return START_NOT_STICKY;
    }

    // the foreground notification is shown only while an order is active
    public void showForegroundNotification() {
        ApplicationState st = OrderController.getInstance().getOrderState().getCurrentState();
        OrderController.getInstance();
        if (st instanceof OrderState) {
            String notifText = ((OrderState)st).getDescription();

            Intent notificationIntent = new Intent(this, frmRedirect.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // On Android 8 and later, the notification appears only if a channel with this id has
            // been created.
            Notification notification =
                    new NotificationCompat.Builder(this, "limetaxi_notification_channel_id88")
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.icon_notification)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(getString(R.string.config_app_name))
                            .setContentText(notifText)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notifText))
                            .build();

            startForeground(100, notification);
        }
    }
}
