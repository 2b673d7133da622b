/*
 * Shows the user's name, phone and e-mail, lets the user pick the address base type, and offers
 * logout. On view creation it starts LoadProfileTask; onTaskDone copies the returned profile into
 * the stored UserInfo, saves it and redraws. onResume redraws from the stored copy, and the
 * spinner writes each choice straight to Settings.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.helpers.PhoneUtils;
import lime.taxi.key.lib.ngui.helper.AddressBaseType;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.task.LoadProfileTask;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;

/**
 * The user's preferences as the server keeps them (name and e-mail), read again whenever the screen
 * opens. A tap on them opens frmUserInfo, which writes them; the button logs out. The address base
 * chosen here is kept by Settings.
 */
public class frmPrefs extends BaseFragment {
    /**
     * Set in onCreateView and read by showProfile, so showProfile must not run before the view has
     * been created.
     */
    private ListItemWidget liUserInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frmprefs, container, false);
        liUserInfo = v.findViewById(R.id.liUserInfo);
        liUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), frmUserInfo.class));
            }
        });
        Spinner spAddressBaseType = v.findViewById(R.id.spAddressBaseType);
        // The spinner lists every AddressBaseType in declaration order, so a row position and a
        // constant's ordinal name the same value.
        ArrayAdapter<AddressBaseType> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, AddressBaseType.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAddressBaseType.setAdapter(adapter);
        // Preselection by ordinal depends on that shared order; for example, a stored type with
        // ordinal 1 selects row 1.
        spAddressBaseType.setSelection(getService().getSettings().addressBaseType.ordinal());
        spAddressBaseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is saved at once, with no separate confirm step.
                getService().getSettings().setAndSaveAddressBaseType(AddressBaseType.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        v.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        // The profile is fetched again each time the view is created, and the result is handled in
        // onTaskDone.
        runWithProgress(new LoadProfileTask(getService().getSettings().getAuthRec()));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // frmUserInfo stores the edited profile, so coming back shows it.
        showProfile();
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_preferences);
    }

    private void showProfile() {
        UserInfo userInfo = getService().getSettings().getUserInfo();
        String email = userInfo.getUserProfile().getEmail();
        String phone = PhoneUtils.normalize(userInfo.getPhone());
        liUserInfo.setFirstLine(userInfo.getUserProfile().getUserName());
        // With an empty e-mail the line is just the normalized phone; otherwise it reads "phone,
        // e-mail".
        liUserInfo.setSecondLine(TextUtils.isEmpty(email) ? phone : phone + ", " + email);
    }

    @Override
    protected void onTaskDone(int taskId, Runnable task) {
        if (task instanceof LoadProfileTask) {
            ParamRespUserPrefs result = ((LoadProfileTask) task).result;
            // A missing result or missing profile shows a common error and leaves the stored
            // profile as it was.
            if (result == null || result.getUserProfile() == null) {
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            } else {
                // Only the profile part of the stored UserInfo is replaced; its phone is kept, and
                // the whole record is then saved and shown.
                UserInfo userInfo = getService().getSettings().getUserInfo();
                userInfo.setUserProfile(result.getUserProfile());
                getService().getSettings().setAndSaveUserInfo(userInfo);
                showProfile();
            }
        }
        // super is called for every task, including those that are not LoadProfileTask.
        super.onTaskDone(taskId, task);
    }

    /**
     * Logging out starts sign-in again for the current district.
     */
    private void confirmExit() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.frmuserinfo_dialog_exit_confirm_title)
                .setMessage(R.string.frmuserinfo_dialog_exit_confirm)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.frmprefs_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the cancel button has a null listener and
                        // simply closes the dialog.
                        getService().getOrderState().onDistrictInfo(getService().getSettings().getCurrentConfig().getDistrictInfo());
                    }
                }).show();
    }
}
