/*
 * Collects a user name and an optional e-mail during registration, checks both and sends an auth
 * request built from the login flow's phone and pin plus device settings. When an AuthTask
 * completes, onTaskDone starts a LoadProfileTask with the same request. When that task completes,
 * onTaskDone stores the loaded profile in the login flow and tells the host through
 * UserInfoCallback. The host is the callback only between onAttach and onDetach. At other times a
 * no-op object stands in, so a task that finishes while the fragment is detached reaches no
 * activity.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.AuthTask;
import lime.taxi.key.lib.service.task.LoadProfileTask;
import lime.taxi.key.lib.service.task.RegistrationFlow;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public class frmRegisterUserInfo extends BaseFragment {
    @BindView(R.id.edUserName)
    EditText edUserName;
    @BindView(R.id.edEmail)
    EditText edEmail;
    @BindView(R.id.layUserName)
    TextInputLayout layUserName;
    @BindView(R.id.layEmail)
    TextInputLayout layEmail;

    /**
     * Taken from OrderController.getInstance() in the constructor, so it is usable before the view
     * exists.
     */
    OrderController serviceConnector;
    /**
     * Set in onCreateView and used by onTaskDone to store the loaded profile, so tasks must finish
     * after the view was created.
     */
    RegistrationFlow loginFlow;

    UserInfoCallback emptyCallback = new UserInfoCallback() {
        @Override
        public void onProfileUpdated() {

        }
    };
    UserInfoCallback callback = emptyCallback;

    public frmRegisterUserInfo() {
        serviceConnector = OrderController.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmregister_userinfo, container, false);
        // Fields must be bound before any of the view fields are read below.
        ButterKnife.bind(this, view);

        loginFlow = getService().getOrderState().loginState.getLoginFlow();
        edUserName.setText(loginFlow.getProfile().getUserName());
        // Puts the cursor after the prefilled name, e.g. "Anna" gives selection 4.
        if (!TextUtils.isEmpty(loginFlow.getProfile().getUserName())) {
            edUserName.setSelection(loginFlow.getProfile().getUserName().length());
        }
        edEmail.setText(loginFlow.getProfile().getEmail());
        // The Go action on the keyboard submits exactly like the OK button, and returning true
        // consumes the action.
        edEmail.setImeOptions(EditorInfo.IME_ACTION_GO);
        edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onBtnOkClick();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @OnClick(R.id.btnOK)
    public void onBtnOkClick() {
        // Errors are cleared first because the checks below use getError() == null to tell whether
        // a field failed in this pass.
        layUserName.setError(null);
        layEmail.setError(null);
        String userName = edUserName.getText().toString().trim();
        String email = edEmail.getText().toString().trim();

        // Names are trimmed above, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(userName)) {
            edUserName.setFocusableInTouchMode(true);
            edUserName.requestFocus();
            edUserName.setSelection(edUserName.getText().toString().length());
            layUserName.setError(getString(R.string.frmregister_userinfo_incorrectusername));
        }

        if (!isValidEmail(email)) {
            // focus the e-mail field only when the user name field has no error
            if (layUserName.getError() == null) {
                edEmail.setFocusableInTouchMode(true);
                edEmail.requestFocus();
                edEmail.setSelection(edEmail.getText().toString().length());
            }
            layEmail.setError(getString(R.string.frmregister_userinfo_incorrectemail));
        }


        // The request is sent only when both fields passed. Its district index comes from the
        // current config, and the device id, model, OS version and app version come from settings.
        if (layUserName.getError() == null && layEmail.getError() == null) {
            RegistrationFlow flow = serviceConnector.getOrderState().loginState.getLoginFlow();

            ParamReqAuthRec authRec
                    = new ParamReqAuthRec(flow.getPhone(),
                    flow.getPin(),
                    serviceConnector.getSettings().getCurrentConfig().getDistrictInfo().getIdx(),
                    serviceConnector.getSettings().getDeviceid(),
                    serviceConnector.getSettings().getDeviceModel(),
                    serviceConnector.getSettings().getOsVersion(),
                    serviceConnector.getSettings().getAppVersion());

            // The e-mail may be an empty string here, since isValidEmail accepts it.
            AuthTask.Credentials credentials = new AuthTask.Credentials(userName, email);
            AuthTask authTask = new AuthTask(authRec, credentials);
            // The outcome arrives later in onTaskDone, not here.
            runWithProgress(authTask);
        }
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement UserInfoCallback.
        this.callback = (UserInfoCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = emptyCallback;
    }

    @Override
    protected void onTaskDone(final int taskCode, final Runnable runnable) {
        // A null response shows a generic error, and a failed one shows the server's message. Only
        // a successful one goes on to load the profile with the same auth request.
        if (runnable instanceof AuthTask) {
            AuthTask authTask = (AuthTask) runnable;
            ParamRespSucces response = authTask.response;
            if (response == null) {
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            } else {
                if (!response.isSuccess()) {
                    AlertDialogs.showError(getActivity(), response.getMsg());
                } else {
                    runWithProgress(new LoadProfileTask(authTask.authRec));
                }
            }
        }

        if (runnable instanceof LoadProfileTask) {
            LoadProfileTask profileTask = (LoadProfileTask) runnable;
            // A missing result or profile shows the generic error and leaves the login flow
            // unchanged.
            if (profileTask.result == null || profileTask.result.getUserProfile() == null) {
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);

            } else {
                loginFlow.setProfile(profileTask.result.getUserProfile());
                // The flag is only ever set to true here and never cleared.
                if (loginFlow.getProfile().isNeedEmailConfirm()) {
                    serviceConnector.getSettings().setNeedShowDialogConfirmEmail(true);
                }
                callback.onProfileUpdated();
                hideKeyboard(getView());
            }
        }
        // Runs for every task type, after this fragment's own handling.
        super.onTaskDone(taskCode, runnable);
    }

    // an empty e-mail is accepted, otherwise it has to match the e-mail pattern
    private boolean isValidEmail(String email) {
        return TextUtils.isEmpty(email)
                || (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    @Override
    public void onResume() {
        // The keyboard is requested through the field's message queue 100 ms after resume rather
        // than at once.
        edUserName.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(edUserName);
            }
        }, 100);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(edUserName);
    }

    /**
     * Implemented by the host context. It is called once a profile has been loaded and stored.
     */
    public interface UserInfoCallback {
        void onProfileUpdated();
    }
}
