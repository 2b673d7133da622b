/*
 * Base for the app's activities. It ties each activity to a task owner id in TaskManager, to the
 * EventBus, and to analytics and lifecycle logging. Tasks run through execute, executeWithProgress
 * or executeSilently under ownerId. When TaskManager reports a task done, taskListener hides its
 * progress dialog and then calls onTaskFinished. The owner id is saved in the instance state, so a
 * recreated activity re-registers under the same id and still receives results of tasks started
 * before recreation.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;
import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.service.AnalyticsReporter;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.TaskManager;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    protected ErrorLogger logger = ErrorLogger.getInstance();

    private boolean destroyed = false;
    // owner of all tasks started from this Activity
    protected int ownerId = 0;
    /**
     * Set during construction, before onCreate, so the OrderController singleton must already be
     * available when any activity is created.
     */
    protected AnalyticsReporter activityTracker = getServiceManager().getAnalyticsReporter();

    protected OrderController getServiceManager() {
        return OrderController.getInstance();
    }

    private TaskManager.TaskListener taskListener = new TaskManager.TaskListener() {
        @Override
        public void onTaskDone(int taskId, Runnable action) {
            hideProgress(taskId);
            onTaskFinished(taskId, action);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.info(getClass().getSimpleName() + " onCreate");
        // An ownerId of 0 means no owner yet. A fresh activity asks TaskManager for a new id,
        // while a recreated one keeps its saved id.
        if (savedInstanceState != null) {
            ownerId = savedInstanceState.getInt("owner_id", 0);
        }
        if (ownerId == 0) {
            ownerId = TaskManager.getInstance().newOwnerId();
        }
        // Both registrations happen before super.onCreate, so they are in place before restored
        // state and subclass setup run.
        TaskManager.getInstance().registerOwner(ownerId, taskListener);
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.info(getClass().getSimpleName() + " onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Set first, so code running during teardown already sees isActivityDestroyed() as true.
        // Unregistering the owner here pairs with registerOwner in onCreate.
        destroyed = true;
        logger.info(getClass().getSimpleName() + " onDestroy");
        TaskManager.getInstance().unregisterOwner(ownerId);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        logger.info(getClass().getSimpleName() + " onStart");
        super.onStart();
        // Pairs with activityStopped in onStop. Each start is reported both to the application and
        // to the analytics tracker.
        ClientApplication.getInstance().activityStarted();
        activityTracker.trackView(this);
    }

    @Override
    protected void onStop() {
        logger.info(getClass().getSimpleName() + " onStop");
        super.onStop();
        ClientApplication.getInstance().activityStopped();
    }

    @Override
    protected void onResume() {
        logger.info(getClass().getSimpleName() + " onResume");
        activityTracker.onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.info(getClass().getSimpleName() + " onPause");
        activityTracker.onActivityPaused(this);
        super.onPause();
    }

    /**
     * Whether onDestroy() has already been called for this Activity.
     */
    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //HACK
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // Saved so that onCreate of the recreated activity reuses this owner id instead of taking
        // a new one.
        outState.putInt("owner_id", ownerId);
        super.onSaveInstanceState(outState);
    }


    protected int execute(Runnable action) {
        return executeWithProgress(action, null);
    }

    /**
     * The dialog is shown after the task is queued and is keyed by the task id, so hideProgress
     * can find it when the task is done. A null message falls back to the default text in
     * showProgress.
     */
    protected int executeWithProgress(Runnable action, String message) {
        int taskId = TaskManager.getInstance().execute(ownerId, action);
        showProgress(taskId, message);
        return taskId;
    }

    /**
     * Runs the task with no dialog. hideProgress is still called when it finishes and simply finds
     * nothing to remove.
     */
    protected int executeSilently(Runnable action) {
        return TaskManager.getInstance().execute(ownerId, action);
    }

    /** Called when a task started by this Activity has finished. */
    protected void onTaskFinished(int taskId, Runnable action) {
    }

    /**
     * For example, owner 3 and task 7 give progress_3_7. The owner id is part of the tag, so tasks
     * with the same id but different owners get different tags.
     */
    private String progressTag(int taskId) {
        return "progress_" + ownerId + "_" + taskId;
    }

    protected void showProgress(int taskId, String message) {
        String tag = progressTag(taskId);
        // A dialog with this tag may already exist, for example one restored by the fragment
        // manager after recreation, so a second one is not added.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) return;
        if (message == null) message = getString(R.string.app_progress_default_message);
        ProgressDialogFragment.newInstance(message).show(getSupportFragmentManager(), tag);
    }

    protected void hideProgress(int taskId) {
        String tag = progressTag(taskId);
        android.support.v4.app.Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) return;
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    protected void showKeyboard(View newFocus) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(newFocus, 0);
        newFocus.requestFocus();
    }

    protected void hideKeyboard(View currentFocus) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * Gives every subclass at least one onEvent method, because the EventBus register call in
     * onCreate needs the subscriber to have one.
     */
    public void onEvent(lime.taxi.key.lib.ngui.BaseActivity msg) {}
}
