/*
 * Robolectric tests that follow an order after it is created: run.server changes the order, the
 * app's order loop picks each change up, and the tests check the state held in AppStateManager,
 * the fragment shown, its texts and the notification. created signs in, fills the composing data
 * through composed, runs CreateOrderRefreshTask on its own thread, waits for the searching state
 * and stores the order's refid. polled makes the loop poll at once and runs the app until the
 * given state is reached. The fields states and refid are set by composed and created and read by
 * nearly every helper, so each test calls one of those two first.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.CancelOrderFragment;
import lime.taxi.key.lib.ngui.SearchingForAutoFragment;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.frmAutoConfirm;
import lime.taxi.key.lib.ngui.frmCheckTrip;
import lime.taxi.key.lib.ngui.frmFromMap;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.ngui.frmSearchingForAutoChooseConfirm;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.ngui.orderprogress.TripProgressPresenter;
import lime.taxi.key.lib.ngui.orderprogress.frmAlternateOption;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.LimeFirebaseMessagingService;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.state.ApplicationState;
import lime.taxi.key.lib.service.task.CreateOrderRefreshTask;
import lime.taxi.key.lib.web.HttpClientProvider;
import lime.taxi.key.lib.web.RegisterCard3dsInfo;
import lime.taxi.key.start.HostRun;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

/**
 * An order from its creation on: the stand-in's dispatcher moves it, the app's order loop picks
 * each change up and shows the screen of its state, and the user acts on the screens.
 */
public class OrderProgressTest extends AppTest {

    /**
     * Set in composed; the same manager is read for the current state and the held order info.
     */
    private AppStateManager states;
    /**
     * Set in created from the first active order on run.server.
     */
    private String refid;

    @Test
    public void anOrderGoesFromSearchingToTheTripsEnd() {
        created();
        // Right after creation the progress map, the title and the notification all show the
        // searching text.
        assertEquals(frmOrderProgressOnMap.class, shown().getClass());
        assertEquals("Searching for a car", title());
        assertEquals("Searching for a car", notification());

        // Auto index 1 is the one the later assertions read as A123BC.
        run.server.offerAuto(refid, 1);
        assertEquals(frmAutoConfirm.class, polled(states.autoConfirmState).getClass());
        assertEquals("A123BC", text(R.id.tvNumber));
        assertEquals("Arrives in 2 min", text(R.id.tvWaiting));
        // the auto's picture from the server and the ring
        until(() -> ((ImageView) view(R.id.ivOrder)).getDrawable() instanceof BitmapDrawable);
        // The drawable becomes a bitmap only once the server's picture has loaded; its width
        // checks that it is that picture.
        assertEquals(480, ((BitmapDrawable) ((ImageView) view(R.id.ivOrder)).getDrawable()).getBitmap().getWidth());
        Vibrator vibrator = (Vibrator) run.current().getSystemService(Context.VIBRATOR_SERVICE);
        // The offer makes the phone vibrate for 500 ms.
        until(() -> shadowOf(vibrator).getMilliseconds() == 500);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // Confirming moves the app to autoArriving before any poll.
        view(R.id.btnConfirmOrder).performClick();
        until(() -> states.getCurrentState() == states.autoArrivingState);
        // the server confirmed it: a poll keeps the state
        assertEquals(frmOrderProgressOnMap.class, polled(states.autoArrivingState).getClass());
        assertEquals("Car arrives in 2 min", text(R.id.tvTripStateInfo));
        assertEquals("Skoda Octavia, white, 2019, A123BC, Ivan", text(R.id.tvPeekAutoInfo));
        assertEquals("Car arrives in 2 min", notification());

        run.server.autoArrived(refid);
        polled(states.autoArrivedState);
        assertEquals("The car is waiting at the pickup address.", text(R.id.tvTripStateInfo));
        // The dialog shown on arrival is answered with its negative button.
        answer(DialogInterface.BUTTON_NEGATIVE);

        run.server.startTrip(refid);
        run.server.moveAuto(refid, 55.750, 37.620);
        run.server.moveAuto(refid, 55.746, 37.627);
        // Two moves after the trip start must leave three points in the track state.
        polled(states.trackState);
        until(() -> states.trackState.getPoints().size() == 3);
        assertEquals("Trip", title());
        // the track loop fetches the points after the last it has, every 10 s
        run.server.moveAuto(refid, 55.745, 37.629);
        until(() -> states.trackState.getPoints().size() > 3);
        assertEquals(4, states.trackState.getPoints().size());
        // The camera follows the newest track point.
        LatLng camera = map().getCameraPosition().target;
        assertEquals(55.745, camera.getLatitude(), 1e-9);
        assertEquals(37.629, camera.getLongitude(), 1e-9);
        // the user moves the map: the next update leaves it where the user put it
        long now = SystemClock.uptimeMillis();
        ((frmOrderProgressOnMap) shown()).getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(55.760, 37.600)));
        polled(states.trackState);
        assertEquals(55.760, map().getCameraPosition().target.getLatitude(), 1e-9);

        // Finishing the trip leads to the trip check screen and removes the order notification.
        run.server.finishTrip(refid);
        assertEquals(frmCheckTrip.class, polled(states.tripStartedState).getClass());
        assertNull(notification());
    }

    @Test
    public void theUserRejectsTheOfferedAuto() {
        created();
        // Auto index 2 is offered this time, and the user turns it down.
        run.server.offerAuto(refid, 2);
        polled(states.autoConfirmState);

        view(R.id.btnCancelOrder).performClick();
        run.settle();
        // The positive button confirms the cancel, which deletes the order on the server and
        // returns to composing.
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> states.getCurrentState() == states.composing);

        assertTrue(run.server.activeOrders().isEmpty());
        assertEquals(frmFromMap.class, shown().getClass());
    }

    @Test
    public void theUserCancelsWhileSearching() {
        created();

        // Cancelling from the options menu goes the same way without any dialog.
        shadowOf(run.current()).clickMenuItem(R.id.menu_ordercancel);
        until(() -> states.getCurrentState() == states.composing);

        assertTrue(run.server.activeOrders().isEmpty());
        assertEquals(frmFromMap.class, shown().getClass());
    }

    @Test
    public void theUserTakesTheAlternateOptionOnSecondThoughts() {
        created();
        // The alternate option 2 shows as Comfort; the loop is asked to poll at once, since the
        // offer opens frmAlternateOption.
        run.server.offerAlternate(refid, 2);
        OrderController.getInstance().scheduleOrderUpdate(0);
        until(() -> run.current() instanceof frmAlternateOption);
        assertEquals("Comfort", text(R.id.tvTitle));
        // The price difference of the alternate option over the current one.
        assertEquals("+60", text(R.id.tvPriceUp));
        assertEquals("A Comfort auto can come sooner, at the Comfort price", text(R.id.tvAlterOptionUserInfo));
        assertEquals("Searching for a car. A Comfort auto can come sooner, at the Comfort price", notification());

        // Declining returns to frmRedirect, where the offer stays available as the speed search
        // button.
        view(R.id.btnCancel).performClick();
        // offered once: the next poll leaves it to the button
        polled(states.searchingAutoState);
        assertTrue(run.current() instanceof frmRedirect);
        assertEquals("Faster with Comfort", text(R.id.btnSpeedSearch));
        // The speed search button asks to switch to the offered option, and OK confirms it.
        view(R.id.btnSpeedSearch).performClick();
        run.settle();
        view(R.id.btnOK).performClick();
        until(() -> run.current() instanceof frmRedirect);

        assertEquals("Comfort", ((TextView) view(R.id.liOption).findViewById(R.id.tvFirstLine)).getText().toString());
        // the server has switched it: a poll keeps the option
        polled(states.searchingAutoState);
        assertEquals("Comfort", states.getOrderInfo().getEstimCostInfo().getOptionname());
        // Once the option has been switched, the button is hidden.
        assertEquals(View.GONE, view(R.id.btnSpeedSearch).getVisibility());
    }

    /** Nothing asks the loop here: its own next poll, 40 s on, brings the change. */
    @Test
    public void theOrderLoopPicksUpTheServicesCancelOnItsOwn() {
        created();
        // The service cancels the order on the server with a reason, which the cancel screen
        // shows.
        run.server.cancelOrder(refid, "No free autos nearby");

        until(() -> states.getCurrentState() == states.orderAcceptedState);
        run.settle();
        assertEquals(CancelOrderFragment.class, shown().getClass());
        assertEquals("No free autos nearby", text(R.id.tvReason));

        // OK on the cancel screen goes back to composing on frmFromMap.
        view(R.id.btnOK).performClick();
        run.settle();
        assertEquals(frmFromMap.class, shown().getClass());
    }

    @Test
    public void theUserChoosesAnAutoNearby() {
        // No order is created here; only the addresses are set before the nearby autos list is
        // shown.
        composed();
        ((frmRedirect) run.current()).showFragment(new SearchingForAutoFragment());
        // The list is read only once it holds more than three items, so the row at position 1
        // exists.
        until(() -> ((RecyclerView) view(R.id.lvNearestAutos)).getAdapter().getItemCount() > 3);
        RecyclerView autos = (RecyclerView) view(R.id.lvNearestAutos);
        assertEquals("Skoda Octavia, white, 2019", ((TextView) autos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvAutoInfo)).getText().toString());
        // Tapping the row leads to the confirm screen for that auto.
        autos.findViewHolderForAdapterPosition(1).itemView.performClick();
        run.settle();
        assertEquals(frmSearchingForAutoChooseConfirm.class, shown().getClass());

        view(R.id.btnConfirmOrder).performClick();
        until(() -> !run.server.activeOrders().isEmpty());
        // The offered auto, index 1, is the one chosen from the list.
        run.server.offerAuto(run.server.activeOrders().get(0), 1);

        // the app confirms the auto it chose by itself
        until(() -> states.getCurrentState() == states.autoArrivingState);
        run.settle();
        assertEquals(frmOrderProgressOnMap.class, shown().getClass());
        assertEquals("Skoda Octavia, white, 2019, A123BC, Ivan", text(R.id.tvPeekAutoInfo));
    }

    @Test
    public void theUserPaysByCardAndTips() throws Exception {
        signedIn("+79001234567");
        OrderController controller = OrderController.getInstance();
        // The card is registered and a 3-D Secure step is started; its form data comes back in
        // regCardInfo.
        RegisterCard3dsInfo bank = controller.registerCardSbrf(controller.registerCard(), "4111111111111111", "12", "2030", "123").regCardInfo;
        FormBody.Builder confirmed = new FormBody.Builder().add("PaRes", "Y");
        bank.params.forEach(confirmed::add);
        // Posting PaRes together with the bank's own parameters to TermUrl completes the 3-D
        // Secure step, so the card can be used for payment.
        HttpClientProvider.getClient().newCall(new Request.Builder().url(bank.params.get("TermUrl")).post(confirmed.build()).build()).execute().close();
        created();
        run.server.offerAuto(refid, 1);
        run.server.autoArriving(refid);
        polled(states.autoArrivingState);
        // the searching text stopped switching with the searching state
        TextSwitcher switcher = ((frmOrderProgressOnMap) shown()).getTextSwitcher();
        CharSequence searching = ((TextView) switcher.getCurrentView()).getText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(searching, ((TextView) switcher.getCurrentView()).getText());

        view(R.id.llPaymentChange).performClick();
        ((frmOrderProgressOnMap) shown()).llPaymentVariant.getChildAt(0).performClick();
        until(() -> states.getOrderInfo().isWithcardpayment());
        run.settle();
        // The card is shown masked, with only its last four digits.
        assertEquals("**** 1111", text(R.id.tvPaymentVariant));

        // the destination comes without its point
        run.server.orderInfo(refid).getAddressList().get(1).setCoord(null);
        run.server.autoArrived(refid);
        run.server.startTrip(refid);
        polled(states.trackState);
        // Even without a destination point the trip is shown by TripProgressPresenter.
        assertTrue(((frmOrderProgressOnMap) shown()).getOnWaitForAutoStateWidget() instanceof TripProgressPresenter);
        assertEquals("No tip", text(R.id.btnTips));
        // an empty tip is no tip
        states.getOrderInfo().setTip("");
        view(R.id.btnTips).performClick();
        run.settle();
        // Child 1 of the tip dialog's radio group is the 10% choice; it is stored on the order as
        // "10".
        RadioGroup tips = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        assertEquals("10%", ((TextView) tips.getChildAt(1)).getText().toString());
        tips.getChildAt(1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> "10".equals(states.getOrderInfo().getTip()));
        run.settle();
        // The tip button shows the chosen tip once the server holds it.
        assertEquals("Tip: 10%", text(R.id.btnTips));
    }

    @Test
    public void lostPollsShowTheConnectionBannerUntilAPollGetsThrough() throws Exception {
        created();
        // The banner starts hidden while the polls get through.
        assertEquals(View.GONE, view(R.id.connErrorMsg).getVisibility());
        // With the server stopped, three polls fail, and after them the banner must be visible.
        run.server.stop();
        for (int i = 0; i < 3; i++) {
            OrderController.getInstance().scheduleOrderUpdate(0);
            run.settle();
        }
        assertEquals(View.VISIBLE, view(R.id.connErrorMsg).getVisibility());

        // The server restarts on the same port, so the app's configured URL reaches it again.
        run.server.start(new URL(run.server.getUrl()).getPort());
        // A single poll that gets through hides the banner again.
        OrderController.getInstance().scheduleOrderUpdate(0);
        run.settle();
        assertEquals(View.GONE, view(R.id.connErrorMsg).getVisibility());
    }

    @Test
    public void aPushedChangeIsAppliedUnlessOlderThanTheOrderHeld() throws Exception {
        created();
        run.server.offerAuto(refid, 1);
        run.server.autoArriving(refid);
        polled(states.autoArrivingState);
        // The timestamp of the order the app holds is the mark that each push is compared with.
        long held = states.getOrderInfo().getTimestamp();

        // A push one step older than the held order is ignored and leaves the state as it was.
        push(ParamRespOrderInfo.STATE_FOUNDAUTO, held - 1);
        assertEquals(states.autoArrivingState, states.getCurrentState());
        // A push one step newer is applied at once, with no poll needed.
        push(ParamRespOrderInfo.STATE_AUTOARRIVED, held + 1);
        assertEquals(states.autoArrivedState, states.getCurrentState());
        assertEquals(frmOrderProgressOnMap.class, shown().getClass());
    }

    /** The server's push of the order in another state (payload type 3). */
    private void push(int state, long timestamp) throws Exception {
        // The payload is the held order info serialized by Jackson, with only its state and
        // timestamp overwritten.
        ObjectNode info = new ObjectMapper().valueToTree(states.getOrderInfo());
        info.put("state", state).put("timestamp", timestamp);
        Map<String, String> message = new HashMap<>();
        message.put("payloadtype", "3");
        message.put("payload", info.toString());
        // The message goes through the app's LimeFirebaseMessagingService, as a pushed message
        // from the server would.
        FirebaseMessagingService.deliver(run.current().getApplication(), LimeFirebaseMessagingService.class, message);
        run.settle();
    }

    private ComposingOrderData composed() {
        signedIn("+79001234567");
        run.launch(frmTop.class);
        states = OrderController.getInstance().getOrderState();
        ComposingOrderData data = states.composing.getData();
        // The pick-up and the destination are set straight on the composing data, the destination
        // in the slot given by getNthIdent(2).
        data.setAddressFrom(new CustomAddress(55.7551, 37.6171, "Main Street 1", 10, false));
        data.setAddressByIdent(new CustomAddress(55.7449, 37.6290, "Park Avenue 3", 10, false), data.getNthIdent(2));
        return data;
    }

    /** Signs in and creates an order from Main Street 1 to Park Avenue 3 as frmMain does. */
    private void created() {
        // The create task runs on its own thread, and until then settles the app while it works.
        new Thread(new CreateOrderRefreshTask(composed())).start();
        until(() -> states.getCurrentState() == states.searchingAutoState);
        run.settle();
        refid = run.server.activeOrders().get(0);
    }

    /** Runs the app until the condition holds, at most a minute. */
    private void until(BooleanSupplier condition) {
        // The deadline is wall-clock time; do-while settles at least once even if the condition
        // already holds.
        long end = System.currentTimeMillis() + 60000;
        // No assertion here: a condition still false after a minute is left for the caller's
        // assertions to catch.
        do
            run.settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * The order loop polls at once, as when frmRedirect resumes, and the app runs until it is in
     * the state; returns the screen shown.
     */
    private Fragment polled(ApplicationState state) {
        // A delay of 0 makes the order loop poll at once.
        OrderController.getInstance().scheduleOrderUpdate(0);
        until(() -> states.getCurrentState() == state);
        run.settle();
        // Fails the test if the state was not reached within until's minute.
        assertEquals(state, states.getCurrentState());
        return shown();
    }

    private Fragment shown() {
        return HostRun.contentFragment(run.current());
    }

    private View view(int id) {
        return run.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String title() {
        return ((AppCompatActivity) run.current()).getSupportActionBar().getTitle().toString();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        run.settle();
    }

    /** The text of the order's foreground notification, null when none is shown. */
    private String notification() {
        NotificationManager manager = (NotificationManager) run.current().getSystemService(Context.NOTIFICATION_SERVICE);
        // The order's notification is looked up by id 100.
        Notification shown = shadowOf(manager).getNotification(100);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private MapboxMap map() {
        MapboxMap[] map = new MapboxMap[1];
        ((frmOrderProgressOnMap) shown()).getMapView().getMapAsync(ready -> map[0] = ready);
        run.settle();
        return map[0];
    }
}
