/*
 * Shows an indeterminate progress dialog that the user cannot dismiss. Its message comes from the
 * fragment arguments. Cancel, outside touches and the back key are all blocked.
 */
package lime.taxi.key.lib.ngui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Non-cancelable progress dialog
 */
public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(String progressMsg){
        Bundle args = new Bundle();
        // Keeping the message in the arguments Bundle lets it survive the fragment being
        // recreated.
        args.putString("progressMessage", progressMsg);
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.setArguments(args);
        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getArguments().getString("progressMessage"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        //disabling back button
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so the dialog stays open. Other
                // keys keep their default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return progressDialog;
    }
}
