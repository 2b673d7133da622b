/*
 * Loads the stored user info into the form: the normalized phone into a TextView, and the
 * profile's name and email into editable fields. Submitting, by the OK button or the email field's
 * go action, checks both fields, shows errors inline, and starts the authorization step only when
 * both pass. Task results come back through onTaskFinished, which chains to the next step or
 * reports the failure. Tapping the phone opens a confirm dialog whose positive button passes the
 * current config's district info to the order state.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.helpers.PhoneUtils;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.AuthTask;
import lime.taxi.key.lib.service.task.LoadProfileTask;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

/**
 * Screen for editing the user's name and email. Saving runs AuthTask and then LoadProfileTask, and
 * the screen closes only after the refreshed profile has been stored.
 */
public class frmUserInfo extends BaseActivity {
    /**
     * Settings and the order state are read through this shared controller; the confirm dialog
     * reaches it through getInstance instead.
     */
    OrderController serviceLocator = OrderController.getInstance();

    @BindView(R.id.layUserName)
    TextInputLayout layUserName;
    @BindView(R.id.edUserName)
    EditText edUserName;
    @BindView(R.id.layEmail)
    TextInputLayout layEmail;
    @BindView(R.id.edEmail)
    EditText edEmail;
    @BindView(R.id.tvPhone)
    TextView tvPhone;


    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmuserinfo);
        // Binding must come before the lines below, which use the bound fields.
        ButterKnife.bind(this, this);

        userInfo = serviceLocator.getSettings().getUserInfo();
        tvPhone.setText(PhoneUtils.normalize(userInfo.getPhone()));
        edUserName.setText(userInfo.getUserProfile().getUserName());
        // Puts the cursor after the existing name; this is skipped when the name is empty.
        if (!TextUtils.isEmpty(userInfo.getUserProfile().getUserName())) {
            edUserName.setSelection(userInfo.getUserProfile().getUserName().length());
        }
        edEmail.setText(userInfo.getUserProfile().getEmail());

        // The go action on the email field submits the form the same way the OK button does.
        edEmail.setImeOptions(EditorInfo.IME_ACTION_GO);
        edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onBtnOkClick();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.btnOK)
    public void onBtnOkClick(){
        // Old errors are cleared first, so the getError checks below reflect only this attempt.
        layUserName.setError(null);
        layEmail.setError(null);
        String userName = edUserName.getText().toString().trim();
        String email = edEmail.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            edUserName.setFocusableInTouchMode(true);
            edUserName.requestFocus();
            edUserName.setSelection(edUserName.getText().toString().length());
            layUserName.setError(getString(R.string.frmregister_userinfo_incorrectusername));
        }

        if (!isValidEmail(email)) {
            // Focus moves to the email field only when the name is valid, so the first bad field
            // keeps focus.
            if(layUserName.getError() == null){
                edEmail.setFocusableInTouchMode(true);
                edEmail.requestFocus();
                edEmail.setSelection(edEmail.getText().toString().length());
            }
            layEmail.setError(getString(R.string.frmregister_userinfo_incorrectemail));
        }

        // The auth task starts only when neither field has an error.
        if(layUserName.getError() == null && layEmail.getError() == null) {
            AuthTask.Credentials credentials = new AuthTask.Credentials(userName, email);
            execute(new AuthTask(serviceLocator.getSettings().getAuthRec(), credentials));
        }
    }

    @OnClick(R.id.tvPhone)
    public void onClickPhone(){
        //сбрасываем авторизацию
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.frmuserinfo_dialog_exit_confirm_title))
                .setMessage(R.string.frmuserinfo_dialog_exit_confirm)
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Закрываем окно
                        dialog.dismiss();
                    }
                })

                .setPositiveButton(R.string.frmprefs_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button passes the current config's district info to the
                        // order state's onDistrictInfo; the cancel button only dismisses the
                        // dialog.
                        OrderController.getInstance().getOrderState().onDistrictInfo( getServiceManager().getSettings().getCurrentConfig().getDistrictInfo());
                        }
                }).show();

    }

    @Override
    protected void onTaskFinished(int taskId, final Runnable task){
        if(task instanceof AuthTask){
            ParamRespSucces response = ((AuthTask) task).response;

            // A null response shows a generic snackbar, and a failed one shows the server's
            // message in a dialog. Only success starts the profile load.
            if(response == null) {
                SnackbarHelper.logAndShowSnackbarRes(tvPhone,R.string.app_error_common);
            } else if(!response.isSuccess()){
                AlertDialogs.showError(this, response.getMsg());
            } else {
                execute(new LoadProfileTask(serviceLocator.getSettings().getAuthRec()));
            }
        }

        if(task instanceof LoadProfileTask){
            LoadProfileTask profileTask = (LoadProfileTask)task;
            // Needs both a result and a profile; otherwise a snackbar is shown and the screen
            // stays open.
            if (profileTask.result != null && profileTask.result.getUserProfile() != null) {
                userInfo.setUserProfile(profileTask.result.getUserProfile());
                getServiceManager().getSettings().setAndSaveUserInfo(userInfo);
                // The confirm-email flag is only ever set here, never cleared.
                if(userInfo.getUserProfile().isNeedEmailConfirm())
                    serviceLocator.getSettings().setNeedShowDialogConfirmEmail(true);
                finish();
            } else {
                SnackbarHelper.logAndShowSnackbarRes(tvPhone, R.string.app_error_common);
            }
        }
        // super.onTaskFinished runs for every task, after the handling above.
        super.onTaskFinished(taskId, task);
    }

    private boolean isValidEmail(String email) {
        return TextUtils.isEmpty(email) || (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    @Override
    public void onResume() {
        // The keyboard is posted onto the name field 100 ms after resume rather than shown at
        // once.
        edUserName.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(edUserName);
            }
        }, 100L);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(edUserName);
    }
}
