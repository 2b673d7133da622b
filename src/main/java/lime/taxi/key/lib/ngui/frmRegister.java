/*
 * Hosts the three-screen registration wizard, swapping the phone, pin and user-info fragments in
 * one container according to the step reported by the login flow. The fragments report input
 * through the three listener interfaces, and each one forwards to the flow; the flow then
 * announces a StepChange, and updateDisplayState maps the new step to a screen and slides it in.
 * prevStep remembers the last shown screen across recreation so the slide direction stays right. A
 * Handler check lets a step that lingers in a waiting state bring up the progress indicator.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.service.task.RegistrationFlow;

public class frmRegister extends BaseActivity implements frmRegisterPhone.PhoneListener, frmRegisterPinCode.PinListener, frmRegisterUserInfo.UserInfoCallback {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frmregister);

        // Restores the last shown screen so the forced refresh below picks the slide direction
        // against it rather than against -10.
        if(savedInstanceState!=null) {
            prevStep = savedInstanceState.getInt("prevStep",prevStep);
        }

        // Forced so the fragment is placed even when the restored prevStep already equals the
        // current screen.
        updateDisplayState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending 500 ms check so it never runs after this activity is finished.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * -10 means no screen has been shown yet; while it holds, the non-forced early return is
     * skipped.
     */
    private int prevStep = -10;
    private boolean delayPending = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("prevStep",prevStep);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the flow step to a screen number, arms or cancels the delayed progress check, and
     * replaces the fragment only when the screen changes or force is set. Steps not listed in the
     * switch, such as 0 or 6, keep the default screen 1.
     */
    private void updateDisplayState(boolean force)
    {
        logger.init();
        int step    = getServiceManager().getOrderState().loginState.getLoginFlow().getStep();
        int displayStep = 1; //this means frmRegisterPhone
        boolean stepDelay = false;
        switch(step) {
            case 2:
                stepDelay = true;
                displayStep = 1;
                break;
            // There is no break here, so 4 and 5 set the delay and then fall through to show the
            // pin screen like 3.
            case 4:
            case 5:
                stepDelay = true;
            case 3:
                displayStep = 3;
                break;
            // Screen 6 matches no case of the second switch, so this step updates prevStep but
            // replaces no fragment.
            case 7:
                displayStep = 6;
                break;
            case 9:
                displayStep = 9;
                break;
        }
        logger.info("onUpdateDisplayState currentStep=" + displayStep);

        if(stepDelay) {
            toggleDelayedStep();
        } else {
            cancelDelayedStep();
        }

        if(!force) {
            if (prevStep == displayStep && prevStep != -10) return;
        }

        // A lower screen number slides backward and an equal or higher one slides forward; for
        // example 3 to 1 slides back and 1 to 3 slides forward.
        boolean isForward = true;
        if(displayStep<prevStep) {
            isForward = false;
        }

        prevStep = displayStep;
        switch(prevStep) {
            case 1:
                showStep(isForward,new frmRegisterPhone());
                break;
            case 3:
                showStep(isForward,frmRegisterPinCode.newInstance());
                break;
            case 9:
                showStep(isForward,new frmRegisterUserInfo());
                break;
        }
    }

    private Handler handler = new Handler();
    /**
     * Runs 500 ms after a delayed step first appears. If the flag is still set, it re-runs
     * updateDisplayState, which calls toggleDelayedStep a second time and so shows the progress
     * indicator.
     */
    private Runnable pendingCheck = new Runnable() {
        @Override
        public void run() {
            if(isDestroyed()) return; //ignore pending command if destroyed
            if(delayPending) {
                updateDisplayState(false); //this will show whatever step is being set to
            }
        }
    };

    /**
     * Works in two phases: the first call arms the check, and the call made from the check, with
     * the flag still set, clears the flag and shows progress. Trace: step 2 arrives, the flag is
     * set and the check is posted; 500 ms later the step is still 2, so progress appears and the
     * same-screen early return keeps the current fragment.
     */
    private void toggleDelayedStep() {
        if(!delayPending) {
            delayPending = true;
            handler.postDelayed(pendingCheck,500);
        } else {
            delayPending = false;
            showProgress(-100,null);
        }
    }

    /**
     * Any non-delayed step clears the flag, removes the posted check and hides the progress shown
     * by toggleDelayedStep.
     */
    private void cancelDelayedStep() {
        delayPending = false;
        handler.removeCallbacks(pendingCheck);
        hideProgress(-100);
    }

    /**
     * Forward and backward use mirrored pairs of slide animations, and the new fragment replaces
     * whatever sits in fragment_content.
     */
    private void showStep(boolean forward,Fragment step) {
        logger.init();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(forward) {
            ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        } else {
            ft.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        }
        ft.replace(R.id.fragment_content,step);
        ft.commit();
    }

    @Override
    public void onPhoneEntered(String phone) {
        logger.init();
        getServiceManager().getOrderState().loginState.getLoginFlow().requestPin(phone);
    }

    @Override
    public void onPinEntered(String pin)
    {
        logger.init();
        getServiceManager().getOrderState().loginState.getLoginFlow().registerPin(pin);
    }

    @Override
    public void onProfileUpdated() {
        logger.init();
        getServiceManager().getOrderState().loginState.getLoginFlow().continueFlow();
    }
    @Override
    public void onBackPressed() {
        // A false result from goBack() means registration has no step to go back to, so back
        // leaves it through auth instead.
        if(!getServiceManager().getOrderState().loginState.getLoginFlow().goBack()) {
            getServiceManager().getOrderState().onStart();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key.
        if(item.getItemId()==android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-evaluates the screen without force, so a repeated step only touches the delay and
     * progress state.
     */
    public void onEventMainThread(RegistrationFlow.StepChange event) {
        updateDisplayState(false);
    }
    /**
     * Reports the flow's message to analytics before showing the same text in an error dialog.
     */
    public void onEventMainThread(RegistrationFlow.FlowMessage event) {
        getServiceManager().getAnalyticsReporter().reportRegistrationFail(event.message);
        AlertDialogs.showError(this,event.message);
    }
}
