/*
 * Screen shown once a car is found for the current order. It fills in the car details, photo and
 * waiting time from the order state's info and offers confirm and cancel buttons. Confirming stops
 * the alarm and runs a FloatFlagTask under a progress dialog. When the base task listener reports
 * that task done, onTaskDone shows a success or error snackbar chosen by the task's result.
 * Cancelling, by button or by back, opens the cancel dialog.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.AlarmPlayer;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.task.FloatFlagTask;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class frmAutoConfirm extends CancelableOrderFragment {

    @BindView(R.id.svContainer) ScrollView svContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view is discarded; this fragment returns its own inflated layout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.frmautoconfirm, container, false);
        ButterKnife.bind(this, root);
        ParamRespOrderInfo orderInfo = getService().getOrderState().getOrderInfo();
        // Must come after ButterKnife.bind, because loadOrderImage finds the photo view inside
        // svContainer.
        loadOrderImage();
        AutoInfo auto = orderInfo.getAutoinfo();
        AutoInfoViews.bindAutoInfo(auto, root);
        int waiting = auto.getWaiting();
        AutoInfoViews.setWaitingText(String.format(getString(R.string.waiting_info), waiting), root);

        // Skipped when restoring from saved state. The listener is never removed, so each later
        // layout pass scrolls to the bottom again.
        if (savedInstanceState == null) {
            // Scroll to the bottom once the layout is ready.
            svContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Posting runs the scroll after the current layout pass, and isAdded
                            // skips it once the fragment is detached; 100000 exceeds the content
                            // height and ScrollView clamps it to the bottom.
                            svContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded())
                                        svContainer.scrollTo(0, 100000);
                                }
                            });
                        }
                    });
        }

        return root;
    }

    @Override
    protected void loadOrderImage() {
        ParamRespOrderInfo orderInfo = getService().getOrderState().getOrderInfo();
        ImageView ivPhoto = svContainer.findViewById(R.id.ivOrder);
        AutoInfoViews.loadCarPhoto(ivPhoto, orderInfo.getRefId());
    }

    @Override
    public String getTitle() {
        return getString(R.string.frmautoconfirm_foundcar);
    }

    @OnClick(R.id.btnCancelOrder)
    void onCancelClick(View v) {
            showCancelDialog();
    }

    @OnClick(R.id.btnConfirmOrder)
    public void onConfirmClick(View v) {
        // The alarm is stopped before the confirmation task starts.
        AlarmPlayer.cancel();
        runWithProgress(new FloatFlagTask());
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    public void onTaskDone(int tid, Runnable task) {
        // Only a FloatFlagTask gets a snackbar; every task is still passed on to the superclass.
        if (task instanceof FloatFlagTask) {
            FloatFlagTask floatFlagTask =(FloatFlagTask) task;
            if (floatFlagTask.result)
                SnackbarHelper.showSnackbar(getView(), getString(R.string.frmautoconfirm_approved));
            else
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
        }
        super.onTaskDone(tid, task);
    }

    @Override
    public boolean onBackPressed2() {
        // Back always opens the cancel dialog and reports the press as handled.
        this.onCancelClick(null);
        return true;
    }

}
