/*
 * Signs in as PHONE, opens account screens from frmTop's drawer, and checks both what the screens
 * show and what run.server then holds. Several tests seed run.server first; for example,
 * finishTrip drives a whole order to its end before the history is opened. start() sets the field
 * main, and every menu() and click(main, ...) call acts on it, so start() has to run before them.
 * The helpers click a view and then call run.settle(), whose returned Activity the tests use as
 * the screen in front, and they read text, list rows and the latest dialog through Robolectric
 * shadows.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.AddressDescriptionFragment;
import lime.taxi.key.lib.ngui.BrowserFragment;
import lime.taxi.key.lib.ngui.frmFavoriteAddress;
import lime.taxi.key.lib.ngui.frmFcmMessage;
import lime.taxi.key.lib.ngui.frmInputPromoCode;
import lime.taxi.key.lib.ngui.frmInviteFriends;
import lime.taxi.key.lib.ngui.frmPrefs;
import lime.taxi.key.lib.ngui.frmRegister;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.ngui.frmTripHistoryRec;
import lime.taxi.key.lib.ngui.frmUserInfo;
import lime.taxi.key.lib.service.LimeFirebaseInstanceIDService;
import lime.taxi.key.lib.service.LimeFirebaseMessagingService;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.ReferrerPromoReceiver;
import lime.taxi.key.start.HostRun;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;

/** The drawer menu's account screens, signed in, against the stand-in. */
public class AccountTest extends AppTest {

    /**
     * Kept in raw form. The preferences screen shows it as "+7 900 111-22-33", while the feedback
     * mail and run.server.getPushToken use it unchanged.
     */
    private static final String PHONE = "+79001112233";
    /**
     * Null until start() assigns the activity launched from frmTop.
     */
    private Activity main;

    private void start() {
        // signedIn runs before the launch; main is then whatever run.current() returns, the
        // activity the drawer clicks go to.
        signedIn(PHONE);
        run.launch(frmTop.class);
        main = run.current();
    }

    private Activity menu(int item) {
        // Clicks the drawer item by id in main and returns what run.settle() returns. For
        // activities such as frmInputPromoCode that is the new screen, while fragment screens stay
        // inside main and are checked with HostRun.contentFragment(main).
        main.findViewById(item).performClick();
        return run.settle();
    }

    private Activity click(Activity screen, int id) {
        // Same as menu(), but for any activity, such as the OK button of frmUserInfo.
        screen.findViewById(id).performClick();
        return run.settle();
    }

    /**
     * Sets the text directly, so no key events reach the field; the favourite test dispatches its
     * own Enter events when it needs them.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // Casts to TextView, so an id on another view type throws ClassCastException and an id
        // that is not found throws NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Header and first line of each row of a list of ListItemWidgets. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only the children the ListView has laid out are read, not every adapter item. trim drops
        // the space left by an empty header: "" and "Main Street, 5" give "Main Street, 5", while
        // "Gym" and "Main Street, 5" give "Gym Main Street, 5".
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add((text(list.getChildAt(i), R.id.tvHeaderLine) + " " + text(list.getChildAt(i), R.id.tvFirstLine)).trim());
        return rows;
    }

    private static ListView list(View view) {
        // Depth-first search for the first ListView under view, returning null if there is none. A
        // child that contains one is searched twice, once to test it and once to return it.
        if (view instanceof ListView)
            return (ListView) view;
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (list(((ViewGroup) view).getChildAt(i)) != null)
                return list(((ViewGroup) view).getChildAt(i));
        return null;
    }

    private static String dialogMessage() {
        // Reads android.R.id.message of the dialog shown last; if no dialog was shown,
        // getLatestDialog gives null and this throws.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /**
     * Casts to the support AlertDialog, so the latest dialog must be one. The settle afterwards
     * lets whatever the positive button starts finish before the next assertion.
     */
    private void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();
    }

    private ParamReqAuthRec auth() {
        // Reads the credentials from the app's settings, so the run.server calls below act on the
        // same account the app is signed in as.
        return OrderController.getInstance().getSettings().getAuthRec();
    }

    @Test
    public void profileEditedInPreferencesIsSavedAndReadBack() {
        start();
        menu(R.id.liPreferences);
        assertEquals(frmPrefs.class, HostRun.contentFragment(main).getClass());
        // PHONE "+79001112233" is shown grouped as "+7 900 111-22-33" on the second line of the
        // user row.
        assertEquals("+7 900 111-22-33", text(main.findViewById(R.id.liUserInfo), R.id.tvSecondLine));

        Activity edit = click(main, R.id.liUserInfo);
        assertEquals(frmUserInfo.class, edit.getClass());
        type(edit, R.id.edUserName, "Anna");
        type(edit, R.id.edEmail, "anna@mail");
        // "anna@mail" is refused: the error appears on layEmail and the screen stays open, so
        // nothing is saved yet.
        click(edit, R.id.btnOK);
        assertEquals(edit.getString(R.string.frmregister_userinfo_incorrectemail),
                ((TextInputLayout) edit.findViewById(R.id.layEmail)).getError().toString());
        assertFalse(edit.isFinishing());

        type(edit, R.id.edEmail, "anna@mail.example");
        click(edit, R.id.btnOK);
        // Accepted this time: the screen finishes, and run.server returns the new name and email
        // for the same credentials.
        assertTrue(edit.isFinishing());
        ReadUserProfile saved = run.server.getUserPrefences(auth()).getUserProfile();
        assertEquals("Anna", saved.getUserName());
        assertEquals("anna@mail.example", saved.getEmail());

        // changed on another device: the screen reads the server's preferences when it opens
        ParamReqUpdateUserPrefs other = new ParamReqUpdateUserPrefs(auth());
        // The key "user_name" is what the server returns as userName, as the check after reopening
        // shows.
        other.getUserPreferencesMap().put("user_name", "Anna K.");
        run.server.updateUserPreferences(other);
        // Back, then the drawer item again, so the preferences screen is opened anew rather than
        // reused.
        main.onBackPressed();
        menu(R.id.liPreferences);
        assertEquals("Anna K.", text(main.findViewById(R.id.liUserInfo), R.id.tvFirstLine));
        // Once an email is known, the second line joins phone and email with ", ".
        assertEquals("+7 900 111-22-33, anna@mail.example", text(main.findViewById(R.id.liUserInfo), R.id.tvSecondLine));
    }

    @Test
    public void favouriteIsAddedListedAndDeleted() throws Exception {
        start();
        // A location fix at 55.7557, 37.6200 is delivered before the favourites open. addFavourite
        // expects the nearby list in the order Main Street, 5 then Central Station.
        Location here = new Location("gps");
        here.setLatitude(55.7557);
        here.setLongitude(37.6200);
        OrderController.getInstance().getLocationListener().onLocationChanged(here);
        menu(R.id.liFavorites);
        addFavourite(0, "Main Street, 5", "Gym");
        // addFavourite clicks OK without settling, so the save finishes here.
        run.settle();
        assertEquals(frmFavoriteAddress.class, HostRun.contentFragment(main).getClass());

        // a name already in use is refused; another is saved
        addFavourite(1, "Central Station", "Gym");
        TextView message = null;
        // Polls up to 100 times, each time advancing the main looper by 50 ms and sleeping 20 ms,
        // until the snackbar exists. If it never appears, message stays null and the next
        // assertion throws.
        for (int i = 0; i < 100 && (message = main.findViewById(R.id.snackbar_text)) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(main.getString(R.string.frmfavoriteaddressadd_notuniquedescr), message.getText().toString());
        run.settle();
        // After the refusal the name screen stays open, so the next name is typed into the same
        // field.
        assertEquals(AddressDescriptionFragment.class, HostRun.contentFragment(main).getClass());
        // named with the keyboard's Enter: its key-down and key-up save once
        type(main, R.id.edDescription, "Pool");
        View description = main.findViewById(R.id.edDescription);
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        run.settle();

        assertEquals(frmFavoriteAddress.class, HostRun.contentFragment(main).getClass());
        ListView favourites = main.findViewById(R.id.favoriteAddressList);
        List<String> listed = rows(favourites);
        // Exactly one Gym row shows that the second Gym was not saved next to the first.
        assertEquals(1, listed.stream().filter(row -> row.startsWith("Gym ")).count());
        assertTrue(listed.toString(), listed.stream().anyMatch(row -> row.startsWith("Pool Central Station")));
        int gym = -1;
        // Takes the index of the Gym row among the laid-out rows. It stays -1 if no row matches,
        // and the next assertion then fails with the list printed.
        for (int i = 0; i < listed.size(); i++)
            if (listed.get(i).startsWith("Gym Main Street, 5"))
                gym = i;
        assertTrue(listed.toString(), gym >= 0);
        // Position and id are both gym. The click opens a dialog whose ListView is the context
        // menu, which list() finds.
        favourites.performItemClick(favourites.getChildAt(gym), gym, gym);
        run.settle();
        ListView contextMenu = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Item 0 of that menu must be the delete entry before it is clicked.
        assertEquals(main.getString(R.string.menu_pre_favorite_delete), text(contextMenu.getChildAt(0), android.R.id.title));
        contextMenu.performItemClick(contextMenu.getChildAt(0), 0, 0);
        run.settle();
        // Looks the list up by id again after settling, rather than reusing the earlier reference.
        assertFalse(rows((ListView) main.findViewById(R.id.favoriteAddressList)).toString().contains("Gym"));
    }

    /** From the favourites: picks that nearby address and its first entrance and names it. */
    private void addFavourite(int row, String address, String name) {
        // Row indices follow the nearby list built around the location the caller set. The row's
        // text is checked first, so a wrong index fails with the address shown.
        click(main, R.id.btnAdd);
        ListView nearby = main.findViewById(R.id.nearestAddressList);
        assertEquals(address, rows(nearby).get(row));
        nearby.performItemClick(nearby.getChildAt(row), row, row);
        run.settle();
        ((ViewGroup) main.findViewById(R.id.llComments)).getChildAt(0).performClick();
        run.settle();
        assertEquals(AddressDescriptionFragment.class, HostRun.contentFragment(main).getClass());
        type(main, R.id.edDescription, name);
        // OK is clicked without run.settle(), so each caller settles or polls itself: the first
        // call is followed by settle, the second by waiting for the snackbar.
        main.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void finishedTripIsListedOpenedAndDeleted() {
        start();
        // The trip is finished on run.server before the history opens, so the list shows it on
        // first load.
        finishTrip("trip-1");
        menu(R.id.liHistory);
        ListView trips = main.findViewById(R.id.listTrip);
        // getCount counts adapter items, unlike rows(), which reads only laid-out children.
        assertEquals(1, trips.getCount());
        assertEquals("Main Street 1", text(trips.getChildAt(0), R.id.tvFrom1));
        assertEquals("Park Avenue 7", text(trips.getChildAt(0), R.id.tvTo1));

        trips.performItemClick(trips.getChildAt(0), 0, 0);
        run.settle();
        assertEquals(frmTripHistoryRec.class, HostRun.contentFragment(main).getClass());
        // The cost shown is the server's cost cut to an int, so 312.6 would be shown as "312".
        assertEquals(String.valueOf((int) run.server.getTripHistory(auth()).getTripList().get(0).getCost()), text(main, R.id.tvCostVal));
        ViewGroup addresses = main.findViewById(R.id.llAddreses);
        // Child 0 of llAddreses is the start and child 1 the destination.
        assertEquals("Park Avenue 7", text(addresses.getChildAt(1), R.id.tvFirstLine));
        // the map is fitted to the route, which runs south-east from Main Street 1
        LatLng[] camera = new LatLng[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(map -> camera[0] = map.getCameraPosition().target);
        // getMapAsync delivers the map through a callback that stores the camera target in the
        // one-element array; settle lets it run before camera[0] is read.
        run.settle();
        // The bounds take in the points finishTrip moves the car to, 55.750, 37.625 and 55.7441,
        // 37.6342.
        assertTrue(camera[0].getLatitude() > 55.744 && camera[0].getLatitude() < 55.756);
        assertTrue(camera[0].getLongitude() > 37.617 && camera[0].getLongitude() < 37.635);

        // Deletes through the trip screen's options menu; afterwards run.server has no trips and
        // the history shows tvEmpty.
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        run.settle();
        assertTrue(run.server.getTripHistory(auth()).getTripList().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void checkedTripsAreDeletedFromTheList() {
        start();
        finishTrip("trip-1");
        finishTrip("trip-2");
        // a trip the server lists without its addresses
        run.server.getTripHistory(auth()).getTripList().get(1).setAddressList(new ArrayList<>());
        menu(R.id.liHistory);
        ListView trips = main.findViewById(R.id.listTrip);
        // Calls the long-click listener directly on row 1, which checks that trip and shows the
        // delete action used next.
        trips.getOnItemLongClickListener().onItemLongClick(trips, trips.getChildAt(1), 1, 1);
        run.settle();
        main.findViewById(R.id.menu_delete).performClick();
        run.settle();
        // One row remains and run.server keeps only trip-2, so row 1 and the deleted trip were
        // trip-1.
        assertEquals(1, trips.getCount());
        assertEquals("trip-2", run.server.getTripHistory(auth()).getTripList().get(0).getRefid());
        assertEquals(1, run.server.getTripHistory(auth()).getTripList().size());
    }

    @Test
    public void logOutFromPreferencesAsksForThePhoneAgain() {
        start();
        menu(R.id.liPreferences);
        // btnExit asks for confirmation; after OK the registration screen is in front.
        click(main, R.id.btnExit);
        pressOk();
        assertEquals(frmRegister.class, run.current().getClass());
    }

    @Test
    public void promoCodeIsCheckedByTheServer() {
        start();
        Activity promo = menu(R.id.liBonusRegisterPromocode);
        assertEquals(frmInputPromoCode.class, promo.getClass());
        type(promo, R.id.edPromoCode, "ab ");
        // "ab " is refused on the field itself with the incorrect-code error, and no dialog is
        // involved.
        click(promo, R.id.btnOK);
        assertEquals(promo.getString(R.string.frminputpromocode_incorrectpromocode),
                ((TextInputLayout) promo.findViewById(R.id.layPromoCode)).getError().toString());

        type(promo, R.id.edPromoCode, "NOPE42");
        click(promo, R.id.btnOK);
        // "NOPE42" passes that check but run.server rejects it. Its message comes in a dialog, and
        // the screen stays open after OK.
        assertEquals("Unknown code", dialogMessage());
        pressOk();
        assertFalse(promo.isFinishing());

        type(promo, R.id.edPromoCode, "welcome");
        click(promo, R.id.btnOK);
        // "welcome" is accepted, and the coupon lands first in the current config's coupon list.
        assertEquals("Coupon \"Welcome coupon\" added", dialogMessage());
        pressOk();
        assertTrue(promo.isFinishing());
        assertEquals("Welcome coupon", OrderController.getInstance().getSettings().getCurrentConfig().getCouponList().get(0).getName());

        // with an estimate, the coupon tapped on the coupon screen is the one checked
        ComposingOrderData order = OrderController.getInstance().getOrderState().composing.getData();
        order.setAddressFrom(new CustomAddress(55.7551, 37.6171, "Main Street 1", 10, false));
        order.checkOrderParams();
        menu(R.id.liCoupons);
        coupon(main, "Welcome coupon").performClick();
        run.settle();
        // Only the tapped coupon shows its chevron; the not-selected row hides it.
        assertEquals(View.VISIBLE, coupon(main, "Welcome coupon").findViewById(R.id.ivChevron).getVisibility());
        assertEquals(View.GONE, coupon(main, main.getString(R.string.coupon_not_selected)).findViewById(R.id.ivChevron).getVisibility());
    }

    private static View coupon(Activity screen, String name) {
        // Matches on the end of the first line, so text placed before the coupon name is allowed.
        // If nothing matches, the test fails with the name.
        ViewGroup coupons = screen.findViewById(R.id.llCoupons);
        for (int i = 0; i < coupons.getChildCount(); i++)
            if (text(coupons.getChildAt(i), R.id.tvFirstLine).endsWith(name))
                return coupons.getChildAt(i);
        throw new AssertionError("No coupon " + name);
    }

    @Test
    public void bonusAccountInvitesFriendsUntilThereAreBonuses() {
        run.server.data.config.setCouponEnabled(false);
        start();
        assertEquals("Bonus: 0", text(main.findViewById(R.id.liBonusAccount), R.id.tvFirstLine));
        Activity invite = menu(R.id.liBonusAccount);
        assertEquals(frmInviteFriends.class, invite.getClass());
        // With 0 bonus, the item opens the invite screen, which shows the user's promo code F1001.
        assertEquals("F1001", text(invite, R.id.tvPromoCode));
        invite.findViewById(R.id.btnInvite).performClick();
        // btnInvite starts a chooser. The ACTION_SEND intent it wraps sits in EXTRA_INTENT, and
        // its text carries the code.
        Intent share = shadowOf(invite).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("F1001"));
        // the config, refreshed while the screen is open, no longer carries bonus info
        run.server.data.config.setBonusInfoRef(null);
        OrderController.getInstance().refreshConfig();
        invite.findViewById(R.id.btnInvite).performClick();
        share = shadowOf(invite).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("F1001"));
        // After the refresh the share text still has the code, and EXTRA_SUBJECT is no longer set.
        assertNull(share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Closing the invite screen and settling brings main back for the next drawer click.
        invite.finish();
        run.settle();

        Activity promo = menu(R.id.liBonusRegisterPromocode);
        type(promo, R.id.edPromoCode, "BONUS50");
        click(promo, R.id.btnOK);
        pressOk();
        // "BONUS50" credits 50, and the drawer row shows it once the promo dialog is closed.
        assertEquals("Bonus: 50", text(main.findViewById(R.id.liBonusAccount), R.id.tvFirstLine));
        menu(R.id.liBonusAccount);
        // With bonuses, the item shows a dialog titled with bonus_info_title for "50" instead of
        // the invite screen.
        assertEquals(main.getString(R.string.bonus_info_title, "50"),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle));
    }

    @Test
    public void referrerPromoCodeOpensThePromoScreenFilledIn() {
        signedIn(PHONE);
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        install.putExtra("referrer", "utm_source=friend&taxipromo=welcome");
        // The install-referrer broadcast is handled before frmTop launches. Its taxipromo value
        // "welcome" reaches the promo screen upper-cased as "WELCOME".
        new ReferrerPromoReceiver().onReceive(RuntimeEnvironment.getApplication(), install);
        run.launch(frmTop.class);
        Activity promo = run.current();
        assertEquals(frmInputPromoCode.class, promo.getClass());
        assertEquals("WELCOME", text(promo, R.id.edPromoCode));
        // The settings hold no promo code after the screen has opened with it.
        assertNull(OrderController.getInstance().getSettings().getPromoCode());
    }

    @Test
    public void pushMessageOpensItsScreenAndANewTokenReachesTheServer() throws Exception {
        start();
        Map<String, String> message = new HashMap<>();
        message.put("title", "Hello");
        message.put("body", "Rides are 10% off today");
        // A message with only a title and a body opens frmFcmMessage showing both.
        FirebaseMessagingService.deliver(main, LimeFirebaseMessagingService.class, message);
        Activity shown = run.settle();
        assertEquals(frmFcmMessage.class, shown.getClass());
        assertEquals("Hello", text(shown, R.id.tvTitle));
        assertEquals("Rides are 10% off today", text(shown, R.id.tvBody));

        // payloadtype "2" with a URL payload hides the text block and loads the URL in the web
        // view instead.
        message.put("payloadtype", "2");
        message.put("payload", run.server.getUrl() + "/tariffs");
        FirebaseMessagingService.deliver(main, LimeFirebaseMessagingService.class, message);
        shown = run.settle();
        assertEquals(View.GONE, shown.findViewById(R.id.llText).getVisibility());
        assertEquals(run.server.getUrl() + "/tariffs", shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());

        String old = run.server.getPushToken(PHONE);
        // A refreshed token must differ from the one run.server held for PHONE.
        FirebaseInstanceIdService.refreshToken(main, LimeFirebaseInstanceIDService.class);
        String token = FirebaseInstanceId.getInstance().getToken(null, "FCM");
        assertNotEquals(old, token);
        // The new token may reach run.server after refreshToken returns, so this waits up to 50 ×
        // 100 ms, 5 s in all, before the final check.
        for (int i = 0; i < 50 && !token.equals(run.server.getPushToken(PHONE)); i++)
            Thread.sleep(100);
        assertEquals(token, run.server.getPushToken(PHONE));
    }

    @Test
    public void feedbackTariffsNewOrderAndExitFromTheMenu() {
        start();
        main.findViewById(R.id.liFeedback).performClick();
        // The feedback item starts a chooser around an ACTION_SENDTO mailto intent whose body
        // includes the phone and the app version.
        Intent mail = shadowOf(main).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@taxi.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Phone: " + PHONE));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));
        run.settle();

        menu(R.id.liAboutTarrifs);
        // Tariffs open in BrowserFragment inside main, loading run.server's /tariffs page.
        assertEquals(BrowserFragment.class, HostRun.contentFragment(main).getClass());
        WebView page = main.findViewById(R.id.webView);
        assertEquals(run.server.getUrl() + "/tariffs", shadowOf(page).getLastLoadedUrl());
        // Back steps one page back through the pages followed
        shadowOf(page).pushEntryToHistory(run.server.getUrl() + "/tariffs");
        shadowOf(page).pushEntryToHistory(run.server.getUrl() + "/tariffs#city");
        shadowOf(page).pushEntryToHistory(run.server.getUrl() + "/tariffs#airport");
        // The WebView's OnKeyListener is read from View's private mListenerInfo, so the Back key
        // can be fed to it directly.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run.settle();
        // The down and up events together make exactly one goBack call.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        main.onBackPressed();
        run.settle();

        OrderController.getInstance().getOrderState().composing.getData().setCommentRaw("Ring twice");
        // The comment and the draft's refid are recorded so the reset can be checked.
        String draft = OrderController.getInstance().getOrderState().composing.getData().getRefid();
        menu(R.id.liNewOrder);
        // liNewOrder asks for confirmation; after OK the draft has no comment and a new refid.
        pressOk();
        assertNull(OrderController.getInstance().getOrderState().composing.getData().getComment());
        assertNotEquals(draft, OrderController.getInstance().getOrderState().composing.getData().getRefid());

        menu(R.id.liExit);
        // liExit finishes main.
        assertTrue(main.isFinishing());
    }

    /** An order from Main Street 1 to Park Avenue 7 that the dispatcher drives to its end. */
    private void finishTrip(String refid) {
        ParamReqOrder order = new ParamReqOrder();
        order.setAuthrec(auth());
        order.setRefid(refid);
        // The first building is the pickup and the second the destination; the history shows them
        // as Main Street 1 and Park Avenue 7.
        order.setAddressList(Arrays.<SerializedAddress>asList(new SerializedLimeBuildingAddress(101, null),
                new SerializedLimeBuildingAddress(207, null)));
        // createOrder runs while holding run.server's monitor, so it cannot interleave with other
        // code that synchronizes on run.server.
        synchronized (run.server) {
            run.server.createOrder(order);
        }
        // The order is then stepped through offer, arriving, arrived, start, two moves and finish,
        // in that sequence and each by refid. The two positions form the route that the camera
        // check in finishedTripIsListedOpenedAndDeleted expects.
        run.server.offerAuto(refid, 1);
        run.server.autoArriving(refid);
        run.server.autoArrived(refid);
        run.server.startTrip(refid);
        run.server.moveAuto(refid, 55.750, 37.625);
        run.server.moveAuto(refid, 55.7441, 37.6342);
        run.server.finishTrip(refid);
    }
}
