/*
 * Base for order screens that let the user cancel the current order. showCancelDialog asks for
 * confirmation; on yes, cancelOrder runs a CancelOrderTask with progress, and onTaskDone reports
 * the outcome with a snackbar or an error dialog. Separately, an idle-state event calls the
 * subclass hook onCancelled, and "AutoImageLoaded" broadcasts reach loadOrderImage while the
 * fragment is resumed. The receiver is registered when the view is made and unregistered in
 * onDestroy.
 */
package lime.taxi.key.lib.ngui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.AlarmPlayer;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.task.CancelOrderTask;

/**
 * Fragment whose order can be cancelled by the user through a "Cancel" dialog
 */
public abstract class CancelableOrderFragment extends BaseFragment {

    /**
     * Forwards "AutoImageLoaded" broadcasts to loadOrderImage only while resumed; any other time they
     * are dropped.
     */
    protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CancelableOrderFragment.this.isResumed())
                CancelableOrderFragment.this.loadOrderImage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Registration follows view creation but removal waits for onDestroy, so broadcasts can
        // arrive while no view exists; the isResumed check in the receiver drops those.
        broadcastManager.registerReceiver(refreshReceiver, new IntentFilter("AutoImageLoaded"));
        return v;
    }

    @Override
    public void onDestroy() {
        // The field holds the last confirm dialog shown and stays null until showCancelDialog
        // first runs; dismissing it here keeps it from outliving the fragment.
        if (dialog != null)
            dialog.dismiss();

        broadcastManager.unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    /**
     * Event-bus style handler on the main thread: the app reaching its idle state is treated as
     * the end of the order, and the subclass decides what the screen does in onCancelled.
     */
    public void onEventMainThread(AppStateManager.IdleState state) {
        onCancelled();
    }

    protected abstract void onCancelled();

    private AlertDialog dialog;

    /**
     * Only the confirm button acts: it stops the alarm, queues the cancel task and reports the
     * cancellation to analytics, before the task's result is known.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                   .setTitle(R.string.cancel_confirm_title)
                                   .setMessage(R.string.cancel_confirm_descr)
                                   .setPositiveButton(R.string.cancel_confirm_yes, new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           AlarmPlayer.cancel();
                                           CancelableOrderFragment.this.cancelOrder();
                                           getService().getAnalyticsReporter().reportOrderCancel();
                                       }
                                   })
                                   .setNegativeButton(R.string.cancel_confirm_no, null);

        dialog = builder.show();
    }

    protected void cancelOrder() {
        runWithProgress(new CancelOrderTask());
    }


    @Override
    public void onTaskDone(int requestID, Runnable task) {

        if (task instanceof CancelOrderTask) {
            // success is read from the finished task itself; false shows the common error text,
            // not a server message.
            boolean result = ((CancelOrderTask) task).success;
            if (result)
            {
                SnackbarHelper.showSnackbarRes(getView(), R.string.order_canceled);
            } else
            {
                AlertDialogs.showErrorRes(getActivity(), R.string.app_error_common);
            }
        }

        // super runs after the cancel-specific UI so the base class still sees every finished
        // task.
        super.onTaskDone(requestID, task);
    }

    /**
     * Empty by default; subclasses override it to react to the "AutoImageLoaded" broadcast.
     */
    protected void loadOrderImage() {

    }
}
