/*
 * Shows toasts and ignores a null context. The string variant shows a short toast with no
 * reporting. The resource variant resolves the text, reports it to analytics as a user error and
 * shows it as a long toast.
 */
package lime.taxi.key.lib.ngui.helper;

import android.content.Context;
import android.widget.Toast;

import lime.taxi.key.lib.service.OrderController;

public class Toaster {

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastRes(Context context, int messageRes) {

        if (context != null) {
            String message = context.getString(messageRes);
            OrderController.getInstance().getAnalyticsReporter().reportErrorUser(message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
