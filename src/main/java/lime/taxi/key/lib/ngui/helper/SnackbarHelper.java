/*
 * Shows long snackbars restyled with the theme primary background and inverse text color. The log
 * variants also report the message to analytics as a user error. Every path goes through one of
 * two private builders: one for a resource id, one for a plain string.
 */
package lime.taxi.key.lib.ngui.helper;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.service.OrderController;

public class SnackbarHelper {

    /**
     * The colors and context are read once when the class is first loaded, so ClientApplication
     * must be initialized by then.
     */
    public static int textColorInverse = ClientApplication.getInstance().getApplicationContext().getResources()
                                            .getColor(R.color.theme_text_primary_inverse);
    public static int primaryColor = ClientApplication.getInstance().getApplicationContext().getResources()
                                            .getColor(R.color.theme_primary);
    public static Context appContext = ClientApplication.getInstance().getApplicationContext();

/**
 *         Публичные интерфейсы
 ***/


    // простое сообщение
    public static void showSnackbarRes(View view, int messageTextId) {
        if (view != null) {
            showStyledSnackbarRes(view, messageTextId, Snackbar.LENGTH_LONG );
        }
    }

    // простое сообщение
    public static void showSnackbar(View view, String message) {
        if (view != null) {
            showStyledSnackbar(view, message, Snackbar.LENGTH_LONG);
        }
    }

    // сообщение с записью в лог
    public static void logAndShowSnackbarRes(View view, int messageTextId) {
        if (view != null) {
            // The message is resolved here only for the analytics report; the snackbar itself is
            // built from the resource id.
            String message = appContext.getString(messageTextId);
            OrderController.getInstance().getAnalyticsReporter().reportErrorUser(message);
            showStyledSnackbarRes(view, messageTextId, Snackbar.LENGTH_LONG );
        }
    }

    // сообщение с записью в лог
    public static void logAndShowSnackbar(View view, String message) {
        // Unlike the resource variant, the message is reported even when the view is null and
        // nothing is shown.
        OrderController.getInstance().getAnalyticsReporter().reportErrorUser(message);
        if (view != null) {
            showStyledSnackbar(view, message, Snackbar.LENGTH_LONG);
        }
    }

/**
 *             Скрываемые методы
 ***/
    private static void showStyledSnackbarRes(View parentView, int resId, int length){
        // Snackbar.make finds a suitable parent from the given view. The text view is then found
        // by the support library's snackbar_text id so its color can be overridden.
        Snackbar snackbar = Snackbar.make(parentView, resId, length);
        View view = snackbar.getView();

        view.setBackgroundColor(primaryColor);
        TextView textView = (TextView)view.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColorInverse);

        snackbar.show();
    }


    private static void showStyledSnackbar(View parentView, String message, int length) {
        // Same styling as the resource variant, applied to a plain string message.
        Snackbar snackbar = Snackbar.make(parentView, message, length);
        View view = snackbar.getView();

        view.setBackgroundColor(primaryColor);
        TextView textView = (TextView)view.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColorInverse);

        snackbar.show();
    }
}
