package lime.taxi.key.lib.service.task;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on background threads and reports each finished task on the main thread to the
 * listener of the owner that started it. A task that finishes while its owner has no listener
 * (an activity or fragment view being recreated) is kept and reported when a listener is added
 * again under the same owner id.
 */
public class TaskManager {

    public interface TaskListener {
        void onTaskDone(int taskId, Runnable task);
    }

    private static TaskManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastOwnerId = new AtomicInteger();
    private final AtomicInteger lastTaskId = new AtomicInteger();
    // both touched on the main thread only
    private final SparseArray<TaskListener> listeners = new SparseArray<>();
    private final SparseArray<List<Object[]>> undelivered = new SparseArray<>();

    public static synchronized TaskManager getInstance() {
        if (instance == null) instance = new TaskManager();
        return instance;
    }

    public int newOwnerId() {
        return lastOwnerId.incrementAndGet();
    }

    public void registerOwner(int ownerId, TaskListener listener) {
        addListener(ownerId, listener);
    }

    public void unregisterOwner(int ownerId) {
        removeListener(ownerId);
    }

    public void addListener(int ownerId, TaskListener listener) {
        listeners.put(ownerId, listener);
        List<Object[]> done = undelivered.get(ownerId);
        undelivered.remove(ownerId);
        if (done != null) {
            for (Object[] task : done) deliver(ownerId, (Integer) task[0], (Runnable) task[1]);
        }
    }

    public void removeListener(int ownerId) {
        listeners.remove(ownerId);
    }

    public int execute(int ownerId, Runnable task) {
        return runTask(ownerId, task);
    }

    public int runTask(final int ownerId, final Runnable task) {
        final int taskId = lastTaskId.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(ownerId, taskId, task);
                    }
                });
            }
        });
        return taskId;
    }

    private void deliver(int ownerId, int taskId, Runnable task) {
        TaskListener listener = listeners.get(ownerId);
        if (listener != null) {
            listener.onTaskDone(taskId, task);
            return;
        }
        List<Object[]> done = undelivered.get(ownerId);
        if (done == null) undelivered.put(ownerId, done = new ArrayList<>());
        done.add(new Object[]{taskId, task});
    }
}
