/*
 * Runs bank card registration on a web page fragment. Without prepared 3DS info, it starts
 * StartCardRegistrationTask. On success it opens frmCardSetupAdd, loads the returned URL in the
 * WebView, or hands the URL to an external browser on SDK 19 and lower. A blank page, or a resume
 * after the external browser, starts CardListTask. onTaskDone compares the fetched cards with the
 * earlier list to find the new card, saves it as the last used card and sets it on the order being
 * composed. Errors are shown as snackbars.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.ComposingOrderState;
import lime.taxi.key.lib.service.task.CardListTask;
import lime.taxi.key.lib.service.task.StartCardRegistrationTask;
import lime.taxi.key.lib.web.RegisterCard3dsInfo;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;

/**
 * Card registration screen using a WebView
 */
public class RegisterCardFragment extends WebPageFragment {

    // Old Android versions open the card registration page in an external browser
    private static boolean useExternalBrowser = Build.VERSION.SDK_INT <= 19; //KitKat and lower
    /**
     * When set through showFragment, onCreateView posts this form straight into the WebView and
     * skips the registration task.
     */
    public RegisterCard3dsInfo cardInfo = null;
    /**
     * Set once the page is handed to an external browser. onResume then checks the card list.
     */
    private boolean urlOpened = false;

    public static void showFragment(BaseFragment from, RegisterCard3dsInfo card) {
        from.replaceFragmentAnimated(newInstance(card));
    }
    public static void showConfirmDialog(final BaseFragment fragment) {
        // The default confirm text is replaced by HTML from the card payment config when the
        // config supplies a message.
        Spanned spannedMessage = new SpannedString(ClientApplication.getInstance().getResources().getString(R.string.card_register_confirm_message));
        if (OrderController.getInstance().getSettings().getCurrentConfig().getPayByCardInfo().getMessageBeforeAddCard() != null) {
            spannedMessage = Html.fromHtml(OrderController.getInstance().getSettings().getCurrentConfig().getPayByCardInfo().getMessageBeforeAddCard());
            Linkify.addLinks(new SpannableString(spannedMessage), Linkify.WEB_URLS);
        }
        final TextView message = new TextView(fragment.getContext());
        message.setText(spannedMessage);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Converts 20 dp to pixels. At density 2 this gives 40 px on the sides and 20 px on top.
        int padding = (int) (fragment.getResources().getDisplayMetrics().density * 20);
        message.setPadding(padding, padding / 2, padding, 0);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTextColor(fragment.getResources().getColor(R.color.theme_text_primary));
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.card_register_confirm_title)
                .setView(message)
                .setPositiveButton(R.string.card_register_yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // From the order progress screen, the button does nothing while that
                        // screen has no wait-for-auto widget.
                        if(fragment instanceof frmOrderProgressOnMap){
                            if(((frmOrderProgressOnMap) fragment).getOnWaitForAutoStateWidget() == null) {
                                return;
                            }
                        }
                        // Passing null card info makes the new fragment start the registration
                        // task itself.
                        fragment.replaceFragmentAnimated(newInstance(null));
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();
    }
    private static RegisterCardFragment newInstance(RegisterCard3dsInfo card){
        RegisterCardFragment newFragment = new RegisterCardFragment();
        newFragment.cardInfo = card;
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (cardInfo != null) {
            postForm(webView, cardInfo.url, cardInfo.params);
        } else {
            // A fragment recreated from saved state neither reports the card add again nor
            // restarts the task.
            if(savedInstanceState == null){
                // Card Add is reported before the task, and Card Add Success follows a
                // successful card list fetch.
                getService().getAnalyticsReporter().reportCardAdd();
                runWithProgress(new StartCardRegistrationTask());
            }
        }
        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.registercardfragment_title);
    }

    protected void openUrl(String url) {
        // The flag is computed once from the SDK level when the class loads.
        if(useExternalBrowser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            urlOpened = true;
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After an external browser was launched, the card list is fetched once to detect the new
        // card.
        if(useExternalBrowser && urlOpened) {
            // Cleared before the fetch, so a later resume does not fetch the card list again.
            urlOpened = false;
            onBlankPage();
        }
    }

    @Override
    protected void onBlankPage() {
        runWithProgress(new CardListTask());
    }

    @Override
    protected void onErrorPage() {
        SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.card_register_error);
        checkLoaded();
    }

    @Override
    protected void onTaskDone(int id, Runnable task) {
        if(task instanceof StartCardRegistrationTask){
            StartCardRegistrationTask registerTask = (StartCardRegistrationTask)task;
            boolean successful = registerTask.cardResponse != null &&
                    registerTask.cardResponse.result != null &&
                    registerTask.cardResponse.result.isSuccess() &&
                    registerTask.cardResponse.url != null;
            if(successful){
                // On JELLY_BEAN and higher, a non-empty ext list sends the user to the card setup
                // screen instead of the page.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && registerTask.cardResponse.ext != null && registerTask.cardResponse.ext.size() > 0){
                    checkLoaded();
                    replaceFragmentAnimated(frmCardSetupAdd.newInstance(registerTask.cardResponse));
                } else {
                    openUrl(registerTask.cardResponse.url);
                }
            } else {
                // A null response shows the common error. A response that is present but
                // unsuccessful, or that has no URL, shows the registration error.
                if (registerTask.cardResponse == null) {
                    SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
                } else {
                    SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.card_register_error);
                }
                checkLoaded();
            }
        }

        if(task instanceof CardListTask){
            CardListTask cardTask = (CardListTask)task;
            // A null bindList means the fetch failed. Card Add Success is then not reported.
            if (cardTask.bindList == null) {
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            } else {
                getService().getAnalyticsReporter().reportCardAddSuccess();
                CardBindInfo newCardInfo = null;
                // cardBinds is searched for each fetched binding id. For example, an old list of A
                // and B with a fetched list of A, B and C yields C. If cardBinds is null,
                // newCardInfo stays null and the error snackbar follows, even though success was
                // already reported.
                if(cardTask.cardBinds != null){
                    // The new card is the first one missing from the previous list
                    for (CardBindInfo bind : cardTask.bindList) {
                        CardBindInfo oldCard = getService().getSettings().getCardByBindingId(cardTask.cardBinds, bind.getBindingId());
                        if (oldCard == null) {
                            newCardInfo = bind;
                            break;
                        }
                    }
                }

                if (newCardInfo != null) {
                    SnackbarHelper.showSnackbarRes(getView(), R.string.card_register_success);
                    UserInfo userInfo = getService().getSettings().getUserInfo();
                    userInfo.setLastCardUsed(newCardInfo);
                    getService().getSettings().setAndSaveUserInfo(userInfo);
                    // The card is set on the order only while the order state is composing.
                    // Otherwise only the user info changes.
                    if(getService().getOrderState().getCurrentState() instanceof ComposingOrderState){
                        getService().getOrderState().composing.getData().setCard(newCardInfo);
                    }
                } else {
                    SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.card_register_error);
                }
            }
            checkLoaded();
        }
        // The parent handling runs for every task, after this method's own handling.
        super.onTaskDone(id, task);
    }
}
