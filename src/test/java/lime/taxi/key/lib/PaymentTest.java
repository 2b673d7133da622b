/*
 * Drives the app's end-of-trip and card screens through HostRun, and checks each step both on
 * screen and in the state the test server keeps. Most tests start from finishedTrip. It signs in,
 * binds cards by posting the bank form straight to its TermUrl, creates an order and moves the
 * server through to a finished trip before the app refreshes. The card-adding tests instead go
 * through frmCardSetupAdd and confirmOnBankPage, which plays the WebView's part. Every UI action
 * is followed by run.settle(), so dialogs, fragment changes and server replies have landed before
 * the next assertion.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.RegisterCardFragment;
import lime.taxi.key.lib.ngui.RegisterCardResultMapper;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.frmCardSetupAdd;
import lime.taxi.key.lib.ngui.frmCheckTrip;
import lime.taxi.key.lib.ngui.frmCheckTripAskPayment;
import lime.taxi.key.lib.ngui.frmCheckTripPaymentSuccess;
import lime.taxi.key.lib.ngui.frmChoosePayment;
import lime.taxi.key.lib.ngui.frmFromMap;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.CreateOrderRefreshTask;
import lime.taxi.key.lib.web.RegisterCard3dsInfo;
import lime.taxi.key.lib.web.RegisterCardSBRFResp;
import lime.taxi.key.start.HostRun;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PaymentTest extends AppTest {

    /**
     * Every test signs in with this one phone, so run.server.cards(PHONE) counts the cards of that
     * user only.
     */
    private static final String PHONE = "+79001234567";

    @Test
    public void ratesTheTripWithAComment() throws Exception {
        // With no card bound the finished trip opens the rating screen, not the payment screen.
        String refid = finishedTrip();
        assertEquals(frmCheckTrip.class, shownFragment().getClass());

        RatingBar stars = view(R.id.rbVoditel);
        // A rating of 2 shows the blacklist warning and a rating of 4 hides it again; the rating
        // sent is the last one set.
        stars.setRating(2);
        assertEquals(View.VISIBLE, view(R.id.tvBlackListWarn).getVisibility());
        stars.setRating(4);
        assertEquals(View.GONE, view(R.id.tvBlackListWarn).getVisibility());
        ((EditText) view(R.id.edCommentTrip)).setText("Clean car");
        click(R.id.btnOK);

        // The server reports the rating and the comment as one string, rating first: 4 and "Clean
        // car" give "4 Clean car".
        assertEquals("4 Clean car", run.server.review(refid));
        assertEquals(frmFromMap.class, shownFragment().getClass());
    }

    @Test
    public void paysByCardWithATip() throws Exception {
        String refid = finishedTrip("4111111111111111");
        // With a card chosen, the finished trip opens the payment screen, which shows the card by
        // its last four digits.
        assertEquals(frmCheckTripAskPayment.class, shownFragment().getClass());
        assertTrue(shownText().contains("**** 1111"));

        ViewGroup tips = view(R.id.llTipsList);
        // Three tip choices are offered; the third (index 2) is the one the server then reports as
        // a tip of "15".
        assertEquals(3, tips.getChildCount());
        tips.getChildAt(2).performClick();
        click(R.id.btnPay);
        // Paying asks for confirmation first; the payment is made only once the positive button is
        // pressed.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        ParamRespOrderInfo paid = run.server.orderInfo(refid);
        assertEquals(ParamRespOrderInfo.STATE_PAYMENTSUCCESS, paid.getState());
        assertEquals("15", paid.getTip());
        assertEquals(frmCheckTripPaymentSuccess.class, shownFragment().getClass());
    }

    @Test
    public void paysByCash() throws Exception {
        String refid = finishedTrip("4111111111111111");

        click(R.id.btnPayCash);
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        // Cash ends the order as ENDSUCC rather than PAYMENTSUCCESS, and the app goes back to the
        // rating screen.
        assertEquals(ParamRespOrderInfo.STATE_ENDSUCC, run.server.orderInfo(refid).getState());
        assertEquals(frmCheckTrip.class, shownFragment().getClass());
    }

    @Test
    public void aDeclinedCardIsReplacedByAnotherOnThePaymentScreen() throws Exception {
        // Both cards are bound, in this order, and the first is chosen; the bank refuses it, so
        // the order stays waiting for payment.
        String refid = finishedTrip("4000000000000002", "4111111111111111");
        assertTrue(shownText().contains("**** 0002"));

        click(R.id.btnPay);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ParamRespOrderInfo.STATE_WAITFORPAYMENT, run.server.orderInfo(refid).getState());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal is shown in a dialog with the bank-rejected message, which must be closed
        // before the card can be changed.
        assertEquals(run.current().getString(R.string.frmchecktripaskpayment_rejectbybank_msg), message.getText().toString());
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        click(R.id.liPayType);
        // The pay-type row opens a popup list of the bound cards; position 1 is the second card
        // bound, the one ending 1111.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        run.settle();
        assertTrue(shownText().contains("**** 1111"));
        click(R.id.btnPay);
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        ParamRespOrderInfo paid = run.server.orderInfo(refid);
        assertEquals(ParamRespOrderInfo.STATE_PAYMENTSUCCESS, paid.getState());
        // The payment used the binding of the second card the server holds for the phone, the one
        // picked from the list.
        assertEquals(run.server.cards(PHONE).get(1).getBindingId(), paid.getBindingid());
    }

    @Test
    public void addsACardOnTheBankPageAndRemovesIt() throws Exception {
        signedIn(PHONE);
        run.launch(frmTop.class);
        click(R.id.liCardsInfo);
        assertEquals(frmChoosePayment.class, shownFragment().getClass());
        // After a valid number and expiry the card is sent and the bank page is shown in
        // RegisterCardFragment.
        addCard("4111111111111111", "1230");
        assertEquals(RegisterCardFragment.class, shownFragment().getClass());
        // the tariffs opened from the menu and closed again: the bank page is back
        click(R.id.liAboutTarrifs);
        run.current().onBackPressed();
        run.settle();
        assertEquals(RegisterCardFragment.class, shownFragment().getClass());
        confirmOnBankPage(true);

        assertEquals(frmChoosePayment.class, shownFragment().getClass());
        // Confirming on the bank page leaves exactly one card bound on the server.
        assertEquals(1, run.server.cards(PHONE).size());

        // A long click on the card's row asks to remove it; the positive answer removes it on the
        // server and from the list.
        row(R.id.llPaymentVariant, "**** 1111").performLongClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, run.server.cards(PHONE).size());
        assertFalse(shownText().contains("**** 1111"));
    }

    @Test
    public void cardsTheBankRefusesAreNotBound() throws Exception {
        signedIn(PHONE);
        run.launch(frmTop.class);
        click(R.id.liCardsInfo);

        // no number, or too few digits: nothing goes to the bank
        for (String pan : new String[]{"", "4111111110"}) {
            addCard(pan, "1230");
            // The form stays open, and back returns to the payment screen so the next pass can
            // start from the add-card row.
            assertEquals(frmCardSetupAdd.class, shownFragment().getClass());
            run.current().onBackPressed();
            run.settle();
        }
        // With expiry 0120 no bank page follows: the app is back on the payment screen.
        addCard("4111111111111111", "0120");
        assertEquals(frmChoosePayment.class, shownFragment().getClass());

        addCard("4111111111111111", "1230");
        // Answering N on the bank page returns to the payment screen with no card bound.
        confirmOnBankPage(false);
        assertEquals(frmChoosePayment.class, shownFragment().getClass());
        assertEquals(0, run.server.cards(PHONE).size());
    }

    @Test
    public void cardFormAndBankAnswersFollowTheirRules() {
        assertTrue(frmCardSetupAdd.isLuhnValid("4111111111111111"));
        // Changing the last digit breaks the Luhn checksum; month 13 and the past date 12/17 are
        // refused, as is a two-digit CVV.
        assertFalse(frmCardSetupAdd.isLuhnValid("4111111111111112"));
        assertTrue(frmCardSetupAdd.isExpDateValid("12/30"));
        assertFalse(frmCardSetupAdd.isExpDateValid("13/30"));
        assertFalse(frmCardSetupAdd.isExpDateValid("12/17"));
        assertFalse(frmCardSetupAdd.isCvvValid("12"));

        RegisterCardSBRFResp answer = new RegisterCardSBRFResp();
        answer.info = "Declined. Try later, code 5";
        RegisterCardResultMapper.CardResult result = new RegisterCardResultMapper().parse(answer);
        // With errorCode left unset the answer counts as a success, and the message is the part
        // before the comma: "Declined. Try later, code 5" gives "Declined. Try later".
        assertTrue(result.success);
        assertEquals("Declined. Try later", result.message);
        answer.errorCode = 2;
        answer.info = "Declined";
        result = new RegisterCardResultMapper().parse(answer);
        // A nonzero errorCode (2) makes it a failure; info with no comma comes back whole.
        assertFalse(result.success);
        assertEquals("Declined", result.message);
        // A null answer is a failure, not an exception.
        assertFalse(new RegisterCardResultMapper().parse(null).success);
    }

    // ---- the app's steps

    /**
     * Signs in, binds the cards as the bank's pages would, chooses the first on the payment screen,
     * orders a trip as the order screen does and lets the stand-in's driver end it.
     */
    private String finishedTrip(String... pans) throws Exception {
        signedIn(PHONE);
        run.launch(frmTop.class);
        OrderController controller = OrderController.getInstance();
        for (String pan : pans) {
            // registerCard starts a binding and registerCardSbrf sends the card with expiry
            // 12/2030 and CVV 123; the reply carries the form fields the bank page would post.
            RegisterCard3dsInfo page = controller.registerCardSbrf(controller.registerCard(), pan, "12", "2030", "123").regCardInfo;
            Map<String, String> form = new LinkedHashMap<>(page.params);
            form.put("PaRes", "Y");
            // The fields are copied and PaRes "Y" is added, as the bank's page does on success,
            // then posted to TermUrl; the response is closed unread.
            post(page.params.get("TermUrl"), form).close();
        }
        if (pans.length > 0) {
            click(R.id.liCardsInfo);
            // substring(12) of a 16-digit number is its last four digits ("4111111111111111" gives
            // "1111"), which the row shows after "**** ".
            row(R.id.llPaymentVariant, pans[0].substring(12)).performClick();
            run.settle();
        }
        ComposingOrderData data = controller.getOrderState().composing.getData();
        data.setAddressFrom(new CustomAddress(55.7551, 37.6171, "Main Street 1", 10, false));
        // The order is built from the composing data with a pickup address, and the task runs on
        // this thread, so the order exists once it returns.
        new CreateOrderRefreshTask(data).run();
        // The new order is the only active one on the server, so it is taken at index 0.
        String refid = run.server.activeOrders().get(0);
        // The server moves the order through each driver state in turn, from offer to finished
        // trip.
        run.server.offerAuto(refid, 1);
        run.server.autoArriving(refid);
        run.server.autoArrived(refid);
        run.server.startTrip(refid);
        run.server.finishTrip(refid);
        // Asks the app to poll at once instead of waiting for its next scheduled update.
        controller.runOrderUpdateNow();
        run.settle();
        return refid;
    }

    /** Adds a card from the payment screen: confirms, enters it and sends it to the bank. */
    private void addCard(String pan, String expiry) throws Exception {
        // The add-card row is found by its text, and the dialog that comes before the form is
        // accepted.
        row(R.id.llPaymentVariant, run.current().getString(R.string.paytypehelper_addcard)).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(frmCardSetupAdd.class, shownFragment().getClass());
        // Fields are filled key by key so each text watcher sees every character, as a user's
        // typing would give them.
        type(R.id.edCardNum, pan);
        type(R.id.edExpDate, expiry);
        type(R.id.edCVV, "123");
        click(R.id.btnAdd);
    }

    /**
     * Acts as the WebView: submits the page RegisterCardFragment loaded (the form to the bank's
     * 3-D Secure page), answers that page and hands the address it sends the browser on to the
     * fragment's WebViewClient.
     */
    private void confirmOnBankPage(boolean confirm) throws Exception {
        // The fragment's WebView is the first child of flWebContainer.
        WebView web = (WebView) ((ViewGroup) view(R.id.flWebContainer)).getChildAt(0);
        String acs;
        String html = shadowOf(web).getLastLoadData().data;
        // The page the fragment loaded holds the form to the bank; posting it without PaRes
        // returns the bank page's HTML.
        try (Response page = submit(html, null)) {
            acs = page.body().string();
        }
        String next;
        // The bank page is posted with PaRes Y or N; post does not follow redirects, so Location
        // is the address the browser would go to next.
        try (Response done = submit(acs, confirm ? "Y" : "N")) {
            next = done.header("Location");
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        // The fragment's WebViewClient must claim that address; returning false means the app
        // would have let the WebView load it.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next))
            throw new AssertionError("The page was not handled: " + next);
        run.settle();
    }

    /** Posts the page's form with its fields (and PaRes, if given) as a browser would. */
    private static Response submit(String html, String paRes) throws Exception {
        // The action is read from the first form tag and must be in single quotes, or the
        // assertion fails and shows the HTML.
        Matcher action = Pattern.compile("<form[^>]*action='([^']*)'").matcher(html);
        assertTrue(html, action.find());
        Map<String, String> form = new LinkedHashMap<>();
        // The two alternatives match hidden inputs with name before type or type before name; each
        // match sets only one pair of groups.
        Matcher input = Pattern.compile("<input name='([^']*)' type='hidden' value='([^']*)'|<input type='hidden' name='([^']*)' value='([^']*)'").matcher(html);
        while (input.find())
            form.put(input.group(1) != null ? input.group(1) : input.group(3), input.group(1) != null ? input.group(2) : input.group(4));
        if (paRes != null)
            form.put("PaRes", paRes);
        // The action comes HTML-escaped, so &amp; is turned back into & before it is used as a
        // URL.
        return post(action.group(1).replace("&amp;", "&"), form);
    }

    private static Response post(String url, Map<String, String> fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet())
            body.add(field.getKey(), field.getValue());
        // Redirects are not followed, so a 3xx comes back with its Location header; the caller
        // must close the response.
        return new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(url).post(body.build()).build()).execute();
    }

    // ---- the screens

    private Fragment shownFragment() {
        return HostRun.contentFragment(run.current());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // caller uses it.
        return (T) run.current().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        run.settle();
    }

    /** Types the text key by key, as the field's watchers see it. */
    private void type(int id, String text) {
        // append keeps what the field already shows, so text is added after any existing text.
        for (char key : text.toCharArray())
            ((EditText) view(id)).append(String.valueOf(key));
    }

    /** The row of the list that shows the text. */
    private View row(int list, String text) {
        ViewGroup rows = view(list);
        // The first row whose collected text contains the string is returned, so a partial match
        // such as "**** 1111" is enough.
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder();
            collect(rows.getChildAt(i), shown);
            if (shown.toString().contains(text))
                return rows.getChildAt(i);
        }
        throw new AssertionError("No row shows " + text);
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        run.settle();
    }

    /** The texts of every shown view of the screen, the snackbar's too. */
    private String shownText() {
        StringBuilder text = new StringBuilder();
        // Collecting starts at the decor view, so text outside the content fragment is included.
        collect(run.current().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible view hides its whole subtree: none of its children are collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
