/*
 * Drives phone sign-up as a numbered step machine. requestPin moves 1 to 2 and, on success, to 3;
 * resendPin moves 3 to 5 and back to 3; registerPin moves 3 to 4 and then calls authorize.
 * authorize parks at 9 when the profile has no user name, and otherwise calls proceed. Server
 * calls run on OrderController's executor, and each worker applies its reply only if step still
 * holds the value it set; if the step moved in between, the reply is logged and dropped. A
 * district config download starts with requestPin. proceed reaches step 7 and signs in only when
 * that download succeeded.
 */
package lime.taxi.key.lib.service.task;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

public class RegistrationFlow {

    /**
     * Posted on the EventBus with the error text of a failed step.
     */
    public static class FlowMessage {
        public final String message;

        private FlowMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Posted by setStep with the new and the previous step.
     */
    public static class StepChange {

        private final int newStep;
        private final int oldStep;

        private StepChange(int newStep, int oldStep) {

            this.newStep = newStep;
            this.oldStep = oldStep;
        }
    }

    private final int initialStep;
    private final DistrictInfo district;
    private String phone = "";
    private String pin = "";
    private ReadUserProfile profile;
    /**
     * Time of the last real step change, returned by getStepTime.
     */
    private long stepTime = System.currentTimeMillis();

    /**
     * initialStep is always 1, so goBack at step 1 always returns false.
     */
    public RegistrationFlow(String phone, String pin, DistrictInfo district, ReadUserProfile profile) {
        configRequested = false;
        configReady = false;
        this.district = district;
        this.phone = phone;
        this.pin = pin;
        this.profile = profile;
        initialStep = 1;
        step = initialStep;
    }

    private OrderController getService() {
        return OrderController.getInstance();
    }

    /**
     * Only an actual change updates stepTime, logs, and posts a StepChange; setting the current
     * step again is silent.
     */
    private void setStep(int newStep) {
        int oldStep = step;
        step = newStep;
        if (oldStep != step) {
            stepTime = System.currentTimeMillis();
            log.info("setStep " + newStep);
            EventBus.getDefault().post(new StepChange(newStep, oldStep));
        }
    }

    /**
     * Returns whether the step moved: 3 goes back to 1, and 9 goes back to the initial step. Steps
     * 2, 4, 5, 6 and 7 refuse; for example, at step 5 it returns false and the pending resend
     * keeps running.
     */
    public boolean goBack() {
        switch (step) {
            case 1:
                if (isInitialStep()) {
                    return false;
                }
                setStep(initialStep);
                break;
            case 3:
                setStep(1);
                break;
            case 9:
                setStep(initialStep);
                break;
            default:
                return false;
        }
        return true;
    }

    private String getString(int stringId) {
        return ClientApplication.getAppContext().getString(stringId);
    }

    private void showError(String message) {
        EventBus.getDefault().post(new FlowMessage(message));
    }

    public void requestPin(final String phone) {
        // Refused outside step 1 or while no config is loaded. For example, a second request
        // during step 2 is ignored, so only one pin request is in flight.
        if (step != 1 || getService().getSettings().getCurrentConfig() == Settings.NullConfig) {
            return;
        }
        this.phone = phone;
        setStep(2);
        // The config download runs alongside the pin request. It is skipped when district is null
        // or a download is already running.
        startConfigDownload();
        Runnable task = new Runnable() {
            public void run() {
                Thread.currentThread().setName("RequestPin");
                ParamRespSucces response = getService().requestPin(phone);
                if (step == 2) {
                    if (response != null && response.isSuccess()) {
                        setStep(3);
                    } else {
                        setStep(1);
                        // A null reply shows the generic error text; otherwise the server's
                        // message is shown.
                        String message = response == null ? getString(R.string.app_error_common) : response.getMsg();
                        showError(message);
                    }
                } else {
                    log.warn("incorrect transition requestPin, currentStep=" + step);
                }
            }
        };
        getService().getExecutor().execute(task);
    }

    public void resendPin() {
        if (step != 3) {
            return;
        }
        // Step 5 blocks registerPin and another resend until the reply arrives. Success and
        // failure both return to 3, and failure also posts the message.
        setStep(5);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("ResendPin");
                ParamRespSucces response = getService().requestPin(phone);
                if (step == 5) {
                    if (response != null && response.isSuccess()) {
                        setStep(3);
                    } else {
                        setStep(3);
                        String message = response == null ? getString(R.string.app_error_common) : response.getMsg();
                        showError(message);
                    }
                } else {
                    log.warn("incorrect transitoin requestPin, currentStep=" + step);
                }
            }
        };
        getService().getExecutor().execute(task);
    }

    public void registerPin(final String pin) {
        if (step != 3) {
            return;
        }
        this.pin = pin;
        // Step 4 is what lets authorize pass its guard when this worker calls it on success.
        setStep(4);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("RegisterPin");
                ParamRespSucces response = getService().registerUser(phone, pin);
                if (step == 4) {
                    if (response != null && response.isSuccess()) {
                        authorize();
                    } else {
                        setStep(3);
                        String message = response == null ? getString(R.string.app_error_common) : response.getMsg();
                        showError(message);
                    }
                } else {
                    log.warn("incorrect transitoin registerPin, currentStep=" + step);
                }
            }
        };
        getService().getExecutor().execute(task);
    }

    /**
     * Runs on the calling thread, which is the RegisterPin worker when reached from registerPin,
     * and makes a blocking server call. Outside step 4, or without a loaded config, it returns
     * without changing the step.
     */
    public void authorize() {
        if (step != 4 || getService().getSettings().getCurrentConfig() == Settings.NullConfig) {
            return;
        }
        Settings settings = getService().getSettings();
        // The district index comes from the loaded config, not from the district passed to the
        // constructor.
        ParamReqAuthRec authRec = new ParamReqAuthRec(phone, pin, settings.getCurrentConfig().getDistrictInfo().getIdx(), settings.getDeviceid(), settings.getDeviceModel(), settings.getOsVersion(), settings.getAppVersion());
        ParamRespUserPrefs response = getService().getUserPreferences(authRec);
        if (response == null || response.getUserProfile() == null) {
            setStep(3);
            showError(getString(R.string.app_error_common));
        } else {
            setProfile(response.getUserProfile());
            // An empty user name parks the flow at step 9 instead of proceeding.
            if (TextUtils.isEmpty(response.getUserProfile().getUserName())) {
                setStep(9);
            } else {
                proceed();
            }
        }
    }

    /**
     * If the config attempt has finished, it proceeds now; otherwise it parks at step 6 for the
     * download worker to proceed later. No step precondition is checked here.
     */
    public synchronized void continueFlow() {
        if (configRequested) {
            proceed();
        } else {
            setStep(6);
        }
    }
    /**
     * Volatile because workers test it from executor threads while other threads move it.
     */
    private volatile int step = 1;

    public int getStep() {
        return step;
    }
    private ErrorLogger log = ErrorLogger.getInstance();

    /**
     * Runs checkDistrict on the caller's thread and does not touch the download flags.
     */
    public boolean requestConfig() {
        return getService().checkDistrict(district);
    }
    /**
     * configRequested marks a finished download attempt and configReady a successful one; the
     * worker resets both when it starts.
     */
    private boolean configRequested = false;
    private boolean configReady = false;
    private Runnable requestConfigTask;

    public void startConfigDownload() {
        if (district == null) {
            return;
        }
        // A non-null task means a download is still running; the worker clears it when it
        // finishes.
        if (requestConfigTask != null) {
            log.info("Attempt to download config while downloading in progress. Skipping");
            return;
        }
        requestConfigTask = new Runnable() {
            public void run() {
                Thread.currentThread().setName("RequestConfig");
                configRequested = false;
                configReady = false;
                log.info("start requesting config");
                // Blocks this worker. For example, false leaves configReady false, so a later
                // proceed returns to the initial step with an error.
                boolean result = getService().checkDistrict(district);
                log.info("config requested =" + result);
                if (result) {
                    configReady = true;
                }
                configRequested = true;
                // Cleared before the step 6 check so a later call can start a new download. The
                // check holds the flow's lock, as continueFlow does, so one of the two proceeds.
                requestConfigTask = null;
                synchronized (RegistrationFlow.this) {
                    if (step == 6) {
                        proceed();
                    }
                }
            }
        };
        getService().getExecutor().execute(requestConfigTask);
    }

    /**
     * Success moves to step 7 and hands phone and pin to the order state's onSignIn. Failure goes
     * back to step 1 with the generic error.
     */
    private void proceed() {
        if (configReady) {
            setStep(7);
            getService().getOrderState().onSignIn(phone, pin);
        } else {
            setStep(initialStep);
            showError(getString(R.string.app_error_common));
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getPin() {
        return pin;
    }

    public ReadUserProfile getProfile() {
        return profile;
    }

    public void setProfile(ReadUserProfile profile) {
        this.profile = profile;
    }

    private boolean isInitialStep() {
        return step == initialStep;
    }

    public long getStepTime() {
        return stepTime;
    }

}
