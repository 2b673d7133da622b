package lime.taxi.key.lib;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.TaskManager;
import lime.taxi.key.start.HostRun;

/**
 * A test of the app as it runs: a fresh install each time, with the taxi server's stand-in where
 * the app's setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected HostRun run;

    @Before
    public void startRun() throws Exception {
        run = new HostRun();
    }

    @After
    public void closeRun() {
        run.close();
    }

    /** Settles the app, again while one of its tasks is still running in the background. */
    protected void settle() throws Exception {
        Field executor = TaskManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        do {
            run.settle();
        } while (((ThreadPoolExecutor) executor.get(TaskManager.getInstance())).getActiveCount() > 0);
    }

    /**
     * Saves the first district's config and a user signed in with the PIN the stand-in sent, as
     * the sign-in screens do, so the app starts as it would for a user who signed in before.
     */
    protected void signedIn(String phone) {
        OrderController controller = OrderController.getInstance();
        controller.checkDistrict(controller.loadDistricts().getDistrictList().get(0));
        controller.requestPin(phone);
        String pin = run.server.getPin(phone);
        controller.registerUser(phone, pin);
        Settings settings = controller.getSettings();
        UserInfo user = new UserInfo(phone, pin, null, 1, null);
        settings.setAndSaveUserInfo(user);
        user.setUserProfile(controller.getUserPreferences(settings.getAuthRec()).getUserProfile());
        settings.setAndSaveUserInfo(user);
    }
}
