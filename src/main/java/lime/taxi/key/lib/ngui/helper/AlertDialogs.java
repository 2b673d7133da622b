/*
 * Shows error alerts titled with the common error title. All three entry points end in
 * showErrorDialog, which first reports the message to analytics as a user error and then shows it.
 * The two shortcut methods pass no dismiss listener.
 */
package lime.taxi.key.lib.ngui.helper;

import android.content.Context;
import android.content.DialogInterface;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.service.OrderController;

public class AlertDialogs {

    public static void showErrorRes(Context context, int messageRes) {
        String message = context.getString(messageRes);
        AlertDialogs.showError(context, message);
    }

    public static void showError(Context context, String message) {
        showErrorDialog(context,message,null);
    }

    public static void showErrorDialog(Context context, String message, DialogInterface.OnDismissListener onDismissListener) {
        OrderController.getInstance().getAnalyticsReporter().reportErrorUser(message);
        // The OK button has no click listener and only closes the dialog; the optional dismiss
        // listener runs on any dismissal, including OK.
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(R.string.app_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.app_ok, null)
                .setOnDismissListener(onDismissListener)
                .show();
    }
}
