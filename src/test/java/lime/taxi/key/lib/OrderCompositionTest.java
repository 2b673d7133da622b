/*
 * Robolectric tests that drive the running app through its views as a user would, from the pick-up
 * screen through frmMain to a created order, then check both the screen and the order that
 * run.server holds. Each test first calls start, which signs in and launches frmTop; every other
 * helper reads run.current(), so start must come before them. The click, search and clickText
 * helpers settle the app after each action, so posted work and the order loop run before the next
 * step. serverOrder reads the first active order back from run.server with the app's own auth
 * record, so it needs at least one order to exist.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.frmMain;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.start.HostRun;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

/** Composing an order on frmFromMap and frmMain, with the address, option, feature, comment and time screens, and creating it. */
public class OrderCompositionTest extends AppTest {

    /**
     * Signs in the user in start for every test in this class.
     */
    private static final String PHONE = "+79001234567";

    @Test
    public void composesAPreOrderAndCreatesIt() throws Exception {
        start();
        pickUp("Main", "Main Street 1", "Entrance 1");
        // btnOK confirms the pick-up, which moves the app on to frmMain.
        click(R.id.btnOK);
        assertEquals(frmMain.class, fragment().getClass());

        // The empty destination row, found by its text, opens the destination search.
        clickText(string(R.string.address_not_specified));
        click(R.id.flSearch);
        search("Park");
        clickText("Park Avenue 7");
        click(R.id.liOption);
        clickText("Comfort");
        click(R.id.liFeatures);
        ((CompoundButton) run.current().findViewById(R.id.swValue)).setChecked(true);
        run.settle();
        // Going back is how the features screen is left and its choice kept, so the view must be
        // settled first.
        run.current().onBackPressed();
        run.settle();
        click(R.id.liOrderComment);
        ((EditText) run.current().findViewById(R.id.edComment)).setText("Two bags ");
        click(R.id.btnOK);
        click(R.id.liTime);
        clickText(string(R.string.time_specify_at));
        // The pickers are dialog fragments, so they are found by tag in the activity's fragment
        // manager rather than by view id.
        FragmentManager fm = ((FragmentActivity) run.current()).getSupportFragmentManager();
        CalendarDatePickerDialogFragment date = (CalendarDatePickerDialogFragment) fm.findFragmentByTag("fragment_date_picker_name");
        // One day ahead keeps the chosen time in the future, so the order is booked for later.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        date.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        date.getView().findViewById(R.id.done_button).performClick();
        run.settle();
        // The time picker opens once the date is accepted; it is accepted with its default time.
        fm.findFragmentByTag("timePickerDialogFragment").getView().findViewById(R.id.done_button).performClick();
        run.settle();

        // Rows are read as the user sees them: address rows by their index in llAddreses, other
        // rows by tvFirstLine or tvSecondLine.
        assertEquals(Arrays.asList("Main Street, 1, Entrance 1", "Park Avenue, 7", "Comfort", "Child seat", "Two bags"),
                Arrays.asList(address(0), address(1), line(R.id.liOption), secondLine(R.id.liFeatures), line(R.id.liOrderComment)));
        // Time and cost are captured before creation so they can be checked against the server's
        // values afterwards.
        String time = line(R.id.liTime);
        String cost = text(R.id.tvCostVal);

        click(R.id.btnCreateOrder);

        AppStateManager states = OrderController.getInstance().getOrderState();
        // a booked pre-order is followed as an auto on its way
        assertEquals(states.autoArrivingState, states.getCurrentState());
        assertEquals(frmOrderProgressOnMap.class, fragment().getClass());
        // no auto yet: the pre-order panel shows no auto line
        assertFalse(text(R.id.tvPeekAutoInfo).contains("null"));
        ParamRespOrderInfo order = serverOrder();
        assertEquals(ParamRespOrderInfo.STATE_PREDVARBOOKED, order.getState());
        assertEquals(2, order.getAddressList().size());
        assertEquals("Two bags", order.getComment());
        assertEquals(Arrays.asList(1), order.getChoosedFeatures());
        // The cost row must show the server's estimated cost, formatted with the app's own
        // converter and the cost_exact template.
        assertEquals(string(R.string.cost_exact, OrderController.getInstance().getSettings().getFormatters().converter.format(order.getEstimCostInfo().getCost())), cost);
        // The time row must match the server's endtime, formatted with the app's dateTimeFormat.
        assertEquals(OrderController.getInstance().getSettings().getFormatters().dateTimeFormat.format(order.getEndtime()), time);
    }

    /** Comfort needs a destination (the stand-in's requiredAddressTo); Economy goes without one. */
    @Test
    public void refusesAnOrderWithoutDestinationOnlyWhereTheOptionNeedsOne() {
        start();
        // A promo code is registered before composing, for the coupon offer that the Economy order
        // meets later.
        OrderController.getInstance().registerPromoCode("welcome");
        pickUp("Central", "Central Station", "Entrance 2");
        click(R.id.btnOK);
        click(R.id.liOption);
        clickText("Comfort");
        // The create button is pressed only after the cost estimate for Comfort has finished
        // updating, so it checks the option actually chosen.
        settleUntil(() -> !OrderController.getInstance().getOrderState().composing.getData().isEstimCostListUpdateInProggress());

        // the snackbar is read before the clock moves on and hides it
        run.current().findViewById(R.id.btnCreateOrder).performClick();
        // Idling the looper runs the pending work without moving the clock, so the snackbar's text
        // is still in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(run.current().getWindow().getDecorView(), string(R.string.frmmain_needspecifyto)));
        // Neither a server order nor a change of screen must follow the refusal.
        run.settle();
        assertTrue(run.server.activeOrders().isEmpty());
        assertEquals(frmMain.class, fragment().getClass());

        click(R.id.liOption);
        clickText("Economy");
        settleUntil(() -> !OrderController.getInstance().getOrderState().composing.getData().isEstimCostListUpdateInProggress());
        // a coupon to offer, while this estimate carries no bonus info
        OrderController.getInstance().getOrderState().composing.getData().getEstimCostInfo().setBonusInfo(null);
        click(R.id.btnCreateOrder);

        AppStateManager states = OrderController.getInstance().getOrderState();
        // An immediate order with no chosen auto starts in the searching state.
        assertEquals(states.searchingAutoState, states.getCurrentState());
        assertEquals(frmOrderProgressOnMap.class, fragment().getClass());
        // Only the pick-up is sent when the option needs no destination.
        assertEquals(1, serverOrder().getAddressList().size());
    }

    /** Choosing an auto creates the order for that auto; once its driver takes it, the app follows it. */
    @Test
    public void createsAnOrderForAChosenAuto() {
        start();
        pickUp("Main", "Main Street 1", "Entrance 2");
        click(R.id.btnOK);
        click(R.id.btnChooseAuto);
        // Picking the auto by its text sets the auto the order is created for.
        clickText("Skoda Octavia, white, 2019");
        click(R.id.btnConfirmOrder);

        // the driver's side takes the order while the app waits for it
        settleUntil(() -> !run.server.activeOrders().isEmpty());
        // Auto index 1 is offered, and the final assertion checks that the server's order carries
        // that same index.
        run.server.offerAuto(run.server.activeOrders().get(0), 1);
        AppStateManager states = OrderController.getInstance().getOrderState();
        // The app moves to autoArriving without any tap, since it confirms the auto it chose
        // itself.
        settleUntil(() -> states.getCurrentState() == states.autoArrivingState);
        run.settle();

        assertEquals(frmOrderProgressOnMap.class, fragment().getClass());
        assertEquals(ParamRespOrderInfo.STATE_AUTOARRIVING, serverOrder().getState());
        assertEquals(1, (int) serverOrder().getAutoinfo().getIdx());
    }

    /** A location search that ends once the user has picked the pick-up leaves the pick as it is. */
    @Test
    public void locationSearchEndingAfterThePickLeavesIt() throws Exception {
        // GPS on, no fix yet: the location search waits for one, up to 7 s
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Enabling GPS on the shadow location manager is what makes the location search wait for a
        // fix.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        pickUp("Main", "Main Street 1", "Entrance 1");
        // then a fix far from every address: the search ends finding none
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(55.7300);
        far.setLongitude(37.6342);
        // The fix goes straight to the controller's listener, after the pick-up has already been
        // made.
        OrderController.getInstance().getLocationListener().onLocationChanged(far);
        settle();
        // the search's result may have been posted as its task ended
        run.settle();

        // Both the shown row and the composing data must still hold the user's pick.
        assertEquals("Main Street, 1, Entrance 1", text(R.id.tvFirstLine));
        assertEquals("Main Street, 1, Entrance 1",
                OrderController.getInstance().getOrderState().composing.getData().getAddressFrom().toAddressDisplay().getFirstLine());
    }

    // ---- driving the app

    private void start() {
        // Sign-in is needed before launch so the app opens on its signed-in screens.
        signedIn(PHONE);
        run.launch(frmTop.class);
    }

    /** On frmFromMap: search the address from the pick-up list and take one of its entrances. */
    private void pickUp(String query, String address, String entrance) {
        // fbSearch opens the address search on frmFromMap; flSearch then opens its input field.
        click(R.id.fbSearch);
        click(R.id.flSearch);
        search(query);
        clickText(address);
        clickText(entrance);
    }

    private android.support.v4.app.Fragment fragment() {
        // HostRun.contentFragment gives the fragment in the current activity's content area.
        return HostRun.contentFragment(run.current());
    }

    private void click(int id) {
        // Settling right after the click lets the handlers and any screen change finish before the
        // next lookup.
        run.current().findViewById(id).performClick();
        run.settle();
    }

    private void search(String query) {
        ((SearchView) run.current().findViewById(R.id.edtSearch)).setQuery(query, false);
        run.settle();
    }

    /** Taps the text shown in any window (popups and dialogs too): a list's item or the clickable view holding it. */
    private void clickText(String text) {
        // Windows are scanned from the last one added back to the first, so a popup or dialog on
        // top wins over the activity below it.
        View view = null;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && view == null; i--)
            view = find(roots.get(i), text);
        // A text found in no window fails the test at once.
        if (view == null)
            throw new AssertionError("Not shown: " + text);
        // child tracks the view just below each parent as the loop climbs, so it is the
        // AdapterView's direct row when one is met.
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; child = (View) parent, parent = parent.getParent())
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                // performItemClick with the row's position and id fires the list's item listener,
                // which a plain click on the row would not reach.
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                run.settle();
                return;
            }
        // Outside a list, the tap goes to the nearest ancestor that has a click listener, starting
        // from the text itself.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        run.settle();
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            // WindowManagerGlobal's mViews holds the root view of each window added in the
            // process, dialogs and popups included.
            Object global = android.view.WindowManagerGlobal.getInstance();
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied so windows opened or closed by the tap cannot change it while it
            // is being scanned.
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View find(View view, String text) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // Only an exact match of the whole text counts; the search is depth-first and returns the
        // first match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void settleUntil(BooleanSupplier done) {
        // At most 60 settles; the assertion after the loop fails the test if the condition never
        // held.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++)
            run.settle();
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) run.current().findViewById(id)).getText().toString();
    }

    private String address(int row) {
        // Row 0 of llAddreses is the pick-up and row 1 the destination.
        View view = ((ViewGroup) run.current().findViewById(R.id.llAddreses)).getChildAt(row);
        return ((TextView) view.findViewById(R.id.tvFirstLine)).getText().toString();
    }

    private String line(int id) {
        return ((TextView) run.current().findViewById(id).findViewById(R.id.tvFirstLine)).getText().toString();
    }

    private String secondLine(int id) {
        return ((TextView) run.current().findViewById(id).findViewById(R.id.tvSecondLine)).getText().toString();
    }

    private static String string(int id, Object... args) {
        // Formats the resource string with the given arguments, as cost_exact needs.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id, args);
    }

    private ParamRespOrderInfo serverOrder() {
        // The request carries the app's own auth record and the refid of the first active order on
        // run.server.
        ParamReqOrderAction request = new ParamReqOrderAction();
        request.setAuthrec(OrderController.getInstance().getSettings().getAuthRec());
        request.setRefid(run.server.activeOrders().get(0));
        return run.server.getCurrentOrderInfo(request);
    }
}
