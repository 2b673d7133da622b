/*
 * Checks where the app lands at start, for a fresh install and for a user who signed in on an
 * earlier run. It also checks how TaskManager holds a finished task's result for an owner with no
 * listener. The start tests read the activity, its content fragment and AppStateManager's current
 * state once HostRun.launch has settled.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import lime.taxi.key.lib.ngui.FirstRunActivity;
import lime.taxi.key.lib.ngui.frmFromMap;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.DistrictSearchTask;
import lime.taxi.key.lib.service.task.TaskManager;
import lime.taxi.key.start.HostRun;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnTheDistrictChoice() {
        run.launch(frmTop.class);

        assertEquals(FirstRunActivity.class, run.current().getClass());
        // A fresh install is in the district state and shows FirstRunActivity.
        assertEquals(OrderController.getInstance().getOrderState().districtState,
                OrderController.getInstance().getOrderState().getCurrentState());
    }

    @Test
    public void userSignedInOnAnEarlierRunLandsOnTheOrderScreen() {
        signedIn("+79161234567");

        run.launch(frmTop.class);

        assertEquals(frmRedirect.class, run.current().getClass());
        assertEquals(frmFromMap.class, HostRun.contentFragment(run.current()).getClass());
        assertEquals(OrderController.getInstance().getOrderState().composing,
                OrderController.getInstance().getOrderState().getCurrentState());

        // with the districts out of reach, the district search ends without one
        run.server.stop();
        DistrictSearchTask search = new DistrictSearchTask();
        search.run();
        // With the server stopped, the search returns with no district instead of throwing.
        assertNull(search.getNearestDistrict());
    }

    /** An activity being recreated has no listener for a while; its task's result waits for the new one. */
    @Test
    public void taskDoneWhileItsOwnerHasNoListenerIsDeliveredOnceTheOwnerListensAgain() {
        TaskManager tasks = TaskManager.getInstance();
        final List<Runnable> done = new ArrayList<>();
        TaskManager.TaskListener listener = new TaskManager.TaskListener() {
            @Override
            public void onTaskDone(int taskId, Runnable task) {
                done.add(task);
            }
        };
        // The owner id is taken but not registered, so the task finishes while nobody listens for
        // it.
        int owner = tasks.newOwnerId();
        Runnable task = new Runnable() {
            @Override
            public void run() {
            }
        };
        tasks.execute(owner, task);
        run.settle();
        tasks.registerOwner(tasks.newOwnerId(), listener);
        // A listener registered under another owner id gets nothing: results are kept per owner.
        assertTrue(done.isEmpty());

        tasks.registerOwner(owner, listener);
        tasks.unregisterOwner(owner);
        // The result is delivered on the first registration only; unregistering and registering
        // again delivers nothing more, so the list holds the task once.
        tasks.registerOwner(owner, listener);

        assertEquals(Collections.singletonList(task), done);
    }
}
