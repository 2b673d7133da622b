/*
 * Base for the app's fragments. It logs each lifecycle step and keeps an owner id with TaskManager
 * across recreation. It also ties EventBus and task-listener registration to the life of the view.
 * Subclasses start background work through runWithProgress, runWithProgressMessage or
 * runInBackground. The shared taskListener hears each finished task, removes its progress dialog
 * by a tag built from owner id and task id, and then calls the onTaskDone hook. Helpers cover the
 * soft keyboard and replacing the content fragment on the back stack.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.service.AnalyticsReporter;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.TaskManager;

public abstract class BaseFragment extends Fragment {

	protected ErrorLogger logger = ErrorLogger.getInstance();
	/**
	 * True from onStart until onStop; read through isStarted.
	 */
	private boolean started = false;
	/**
	 * Set in onDestroyView and cleared in onActivityCreated, so isViewDestroyed is true only
	 * between a view's teardown and the next view's creation.
	 */
	private boolean viewDestroyed = false;
	private boolean destroyed = true;
	protected android.support.v4.content.LocalBroadcastManager broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(ClientApplication.getInstance());
	/**
	 * Identifies this fragment to TaskManager; zero means unassigned, and onCreate replaces it
	 * with a new id unless saved state holds one.
	 */
	protected int ownerId = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info(getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			ownerId = savedInstanceState.getInt("owner_id", 0);
		}
		// A restored non-zero id is kept, so after recreation the listener is registered under the
		// same id that started the earlier tasks.
		if (ownerId == 0) {
			ownerId = TaskManager.getInstance().newOwnerId();
		}
		setHasOptionsMenu(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.info(getClass().getSimpleName() + " onSaveInstanceState ");
		if (outState != null) {
			// Saved under owner_id, the key onCreate reads back.
			outState.putInt("owner_id", ownerId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logger.info(getClass().getSimpleName() + " onActivityCreated ");
		destroyed = false;
		// This runs after each onCreateView, so a view made again on return from the back stack
		// no longer counts as destroyed.
		viewDestroyed = false;
		// Registered here and unregistered in onDestroyView, so each view creation pairs with
		// exactly one teardown.
		de.greenrobot.event.EventBus.getDefault().register(this);
		TaskManager.getInstance().addListener(ownerId, taskListener);
	}

	/**
	 * Both field initializers run at construction, before onCreate, so OrderController and its
	 * settings must already be available whenever a fragment is instantiated.
	 */
	protected AnalyticsReporter analytics = getService().getAnalyticsReporter();
	protected Formats formatters = getService().getSettings().getFormatters();

	protected OrderController getService() {
		return OrderController.getInstance();
	}

	@Override
	public void onPause() {
		logger.info(getClass().getSimpleName() + " onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		logger.info(getClass().getSimpleName() + " onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		this.started = true;
		logger.info(getClass().getSimpleName() + " onStart");
		super.onStart();
		// Reported after super.onStart on every start, so coming back from the background or the
		// back stack counts as another view.
		analytics.trackView(this);
	}

	@Override
	public void onStop() {
		this.started = false;
		logger.info(getClass().getSimpleName() + " onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		this.destroyed = true;
		logger.info(getClass().getSimpleName() + " onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.viewDestroyed = true;
		logger.info(getClass().getSimpleName() + " onDestroyView");
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		TaskManager.getInstance().removeListener(ownerId);
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isViewDestroyed() {
		return viewDestroyed;
	}

	public String getTitle() {
		return getString(R.string.config_app_name);
	}

	public boolean onBackPressed2() {
		return false;
	}

	public View getHeaderView() {
		return null;
	}

	protected int runWithProgress(Runnable task) {
		return runWithProgressMessage(task, null);
	}

	protected int runWithProgressMessage(Runnable task, String progressText) {
		// The returned task id names the dialog tag; the same id later reaches taskListener, which
		// dismisses that dialog.
		int taskId = TaskManager.getInstance().runTask(ownerId, task);
		showProgressDialog(taskId, progressText);
		return taskId;
	}

	protected int runInBackground(Runnable task) {
		return TaskManager.getInstance().runTask(ownerId, task);
	}


	private TaskManager.TaskListener taskListener = new TaskManager.TaskListener() {

		@Override
		public void onTaskDone(int taskId, Runnable task) {
			// Dismissal comes before the hook, so subclasses run with the dialog already gone; for
			// a task from runInBackground no dialog exists and the lookup finds nothing.
			dismissProgressDialog(taskId);
			BaseFragment.this.onTaskDone(taskId, task);
		}

	};

	private String progressTag(int taskId) {
		// For owner 7 and task 3 the tag is progress_frgmnt_7_3, which keeps dialogs of different
		// tasks and fragments apart.
		return "progress_frgmnt_" + ownerId + "_" + taskId;
	}

	protected void showProgressDialog(int taskId, String progressText) {
		String tag = progressTag(taskId);
		Fragment d = getChildFragmentManager().findFragmentByTag(tag);
		// A dialog already showing for this task is not shown a second time.
		if(d != null)
			return ;
		ProgressDialogFragment p = ProgressDialogFragment.newInstance(
				progressText == null ? ClientApplication.getInstance().getString(R.string.app_progress_default_message) : progressText
			);
		p.show(getChildFragmentManager(), tag);
	}

	protected void dismissProgressDialog(int taskId) {
		String tag = progressTag(taskId);
		Fragment d = getChildFragmentManager().findFragmentByTag(tag);
		// Nothing to remove when the dialog was never shown or has already been removed.
		if(d == null)
			return ;
		getChildFragmentManager().beginTransaction().remove(d).commit();
	}

	protected void showKeyboard(View field) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, 0);
		field.requestFocus();
	}

	protected void hideKeyboard(View field) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
	}

	protected int replaceFragmentAnimated(Fragment newFragment) {
		return replaceFragment(newFragment, null, true);
	}

	protected int replaceFragment(Fragment newFragment, String tag, boolean anim) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if(anim) {
			// The first pair animates the forward replace, the second pair the pop back.
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		}
		// Runs on the manager this fragment belongs to, so the new fragment takes this one's place
		// in the fragment_content container.
		ft.replace(R.id.fragment_content, newFragment);
		ft.addToBackStack(tag);
		// Because the transaction is on the back stack, commit returns its back stack entry id.
		return ft.commit();
	}

	protected void popBackStack() {
		getFragmentManager().popBackStack();
	}

	protected void onTaskDone(int tid, Runnable task) { }

	/**
	 * This EventBus finds subscriber methods by the onEvent name and refuses to register a class
	 * with none; this handler lets subclasses without handlers register in onActivityCreated.
	 */
	public void onEvent(BaseFragment dummy) {
		// Intentionally empty.
	}

}
