package lime.taxi.key.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import lime.taxi.key.id88.R;
import lime.taxi.stub.TaxiServer;

/**
 * Runs the app on the host under Robolectric as Android would: starts the taxi server's stand-in
 * where the app's server setting points, and brings up each activity the app starts, so that a
 * run or a test follows the app from screen to screen.
 */
public class HostRun {

    public final TaxiServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final LinkedList<Intent> starts = new LinkedList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each activity started for a result, with the activity waiting for it and the intent that started it. */
    private final Map<Activity, Object[]> results = new HashMap<>();

    public HostRun() throws IOException {
        // frames come only as the clock advances, so an endless animation (the searching screen's
        // pulse) leaves the looper idle between settle()'s steps
        ShadowChoreographer.setPaused(true);
        // the device plays every sound the app asks for (AlarmPlayer's ring)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new TaxiServer();
        server.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.config_server_url1)).getPort());
    }

    /** Creates, starts and resumes the activity, then follows the app until it settles. */
    public <T extends Activity> T launch(Class<T> activity) {
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        activities.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Lets the main looper and the app's background work run until nothing is left to do, bringing
     * up every activity and service the app starts on the way, and returns the activity on top.
     */
    public Activity settle() {
        int traffic = -1;
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            if (startServices() | returnResults() | closeFinished())
                quiet = 0;
            Intent next = nextStartedActivity();
            if (next != null) {
                quiet = 0;
                open(next);
                continue;
            }
            // quiet only while the stand-in is: an answer may still be on its way to the app
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && traffic == server.traffic.get() ? quiet + 1 : 0;
            traffic = server.traffic.get();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return current();
    }

    /** The starts not yet delivered, in the order the app made them. */
    private Intent nextStartedActivity() {
        // Robolectric hands out the latest start first: take them all, then deliver the oldest
        List<Intent> newer = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            newer.add(0, intent);
        starts.addAll(newer);
        return starts.poll();
    }

    /** Delivers the intent as Android would: to the running instance for SINGLE_TOP, else to a new one. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("Outside the app: " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> controller : activities)
            if (controller.get().getClass() == type && !controller.get().isFinishing() && !controller.get().isDestroyed())
                running = controller;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (running != null && (clearTop || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && running.get() == current())) {
            // CLEAR_TOP finishes the activities started above the running instance
            if (clearTop)
                for (ActivityController<? extends Activity> above : activities.subList(activities.indexOf(running) + 1, activities.size()))
                    if (!above.get().isDestroyed()) {
                        above.get().finish();
                        if (!stopped.remove(above))
                            above.pause().stop();
                        above.destroy();
                    }
            if (stopped.remove(running)) {
                running.newIntent(intent);
                running.restart().resume();
            } else {
                running.pause().newIntent(intent);
                running.resume();
            }
        } else {
            Activity caller = current();
            // the activity below pauses, and stops once the new one shows
            ActivityController<? extends Activity> below = controllerOf(caller);
            if (below != null)
                below.pause();
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent)
                shadowOf(caller).getNextStartedActivityForResult();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
            activities.add(started);
            if (below != null)
                stopped.add(below.stop());
            if (forResult != null && forResult.intent == intent)
                results.put(started.get(), new Object[]{caller, intent});
        }
    }

    /**
     * Creates each service the app started (once, as Android does) and hands it the start; a
     * service that stopped itself is destroyed. True when anything was started.
     */
    @SuppressWarnings("unchecked")
    private boolean startServices() {
        for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
            ServiceController<? extends Service> service = i.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                i.remove();
            }
        }
        boolean started = false;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null)
                continue; // another app's (Metrica's) service
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ServiceController<? extends Service> service = services.get(type);
            if (service == null)
                services.put(type, service = Robolectric.buildService(type, intent).create());
            service.withIntent(intent).startCommand(0, 1);
            started = true;
        }
        return started;
    }

    /** Destroys the activities that finished and brings the one now on top back, as Android does. */
    private boolean closeFinished() {
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : activities)
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                if (!stopped.remove(controller))
                    controller.pause().stop();
                controller.destroy();
                closed = true;
            }
        ActivityController<? extends Activity> top = controllerOf(current());
        if (top != null && stopped.remove(top)) {
            top.restart().resume();
            closed = true;
        }
        return closed;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities)
            if (controller.get() == activity)
                return controller;
        return null;
    }

    /** Hands the result of each finished activity to the activity that started it for one. */
    private boolean returnResults() {
        boolean returned = false;
        for (Iterator<Map.Entry<Activity, Object[]>> i = results.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Activity, Object[]> started = i.next();
            if (started.getKey().isFinishing()) {
                i.remove();
                shadowOf((Activity) started.getValue()[0]).receiveResult((Intent) started.getValue()[1],
                        shadowOf(started.getKey()).getResultCode(), shadowOf(started.getKey()).getResultIntent());
                returned = true;
            }
        }
        return returned;
    }

    /** The last started activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed())
                return activity;
        }
        return null;
    }

    /** The fragment the activity shows in its content area, if any. */
    public static Fragment contentFragment(Activity activity) {
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_content) : null;
    }

    /** Writes the activity's window as a PNG (needs Robolectric's native graphics mode). */
    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Stops the stand-in and forgets the app's singletons, so the next run starts as a fresh install. */
    public void close() {
        for (ActivityController<? extends Activity> controller : activities)
            if (!controller.get().isDestroyed())
                (stopped.contains(controller) ? controller : controller.pause().stop()).destroy();
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        server.stop();
        clearStatic("lime.taxi.key.lib.service.OrderController", "instance");
        clearStatic("lime.taxi.key.lib.service.task.TaskManager", "instance");
        clearStatic("de.greenrobot.event.EventBus", "defaultInstance");
        // the app's databases of this install
        clearStatic("lime.taxi.key.lib.dao.dbhelpers.RoomAddressDatabase", "instance");
        clearStatic("lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper", "instance");
        clearStatic("lime.taxi.key.lib.dao.dbhelpers.TripHistoryDBHelper", "instance");
        clearStatic("lime.taxi.key.lib.ngui.address.provider.HistoryManager", "instance");
    }

    private static void clearStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
