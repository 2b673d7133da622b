/*
 * Keeps the process-wide application object in a static field for code that has no Context. At
 * start it sets up notification channels, analytics and OrderController, and it counts started
 * activities to tell whether the app is in the foreground.
 */
package lime.taxi.key.lib.ngui;

import android.app.Application;
import android.content.Context;

import lime.taxi.key.lib.helpers.NotificationChannels;
import lime.taxi.key.lib.service.AnalyticsReporter;
import lime.taxi.key.lib.service.OrderController;

public class ClientApplication extends Application {

    private static ClientApplication instance;

    /**
     * Activities between onStart and onStop, counted by BaseActivity.
     */
    private int startedActivities = 0;

    public static ClientApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws a NullPointerException if called before onCreate has set the instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        // Set first: the logger and OrderController read resources through getInstance().
        instance = this;
        super.onCreate();
        NotificationChannels.createChannels(this);
        AnalyticsReporter.Companion.activate(this);
        OrderController.getInstance().init(this);
    }

    public void activityStarted() {
        // Unsynchronized counter; activity lifecycle calls arrive on the main thread.
        startedActivities++;
    }

    public void activityStopped() {
        startedActivities--;
    }

    public boolean isInForeground() {
        // Example: A starts (1), B starts (2), A stops (1); the app stays in the foreground until
        // B stops too (0).
        return startedActivities > 0;
    }
}
