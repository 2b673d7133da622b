/*
 * Runs the app under Robolectric against a GeoServer started for each test, and checks how it
 * finds, picks, stores and migrates addresses with each address base. Before every test, the three
 * geo URL settings point at that server and a user is signed in, so address searches and suggest
 * calls reach the server. pickPickupAddress is the shared flow for the three per-base tests: it
 * reads the location, moves the map, searches, picks and orders. Helpers build taxi-service
 * addresses through the controller, fake a GPS fix, drop the database and history singletons, and
 * read text off views.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.dbhelpers.RoomAddressDatabase;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.ngui.frmMain;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.ngui.helper.AddressBaseType;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.AddressLookupTask;
import lime.taxi.key.lib.service.task.PointAddressTask;
import lime.taxi.key.lib.service.task.ReverseGeocodeTask;
import lime.taxi.key.lib.service.task.SearchTask;
import lime.taxi.key.lib.service.task.SuggestRequestTask;
import lime.taxi.key.lib.service.task.SuggestTask;
import lime.taxi.key.lib.service.task.YandexSuggestTask;
import lime.taxi.key.start.HostRun;
import lime.taxi.stub.GeoServer;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;

/**
 * Addresses: each address base finds the user's address from a point and a typed one from text,
 * and the history keeps what was picked.
 */
public class AddressTest extends AppTest {

    /**
     * Phone number given to signedIn, so every test runs as the same registered user.
     */
    private static final String PHONE = "+79001234567";

    /**
     * Started fresh in startGeo and stopped in stopGeo, so no server outlives its test.
     */
    private GeoServer geo;

    @Before
    public void startGeo() throws Exception {
        geo = new GeoServer();
        geo.start(0);
        // The settings are written after start, because the URL is only read from the running
        // server. All three URLs point at the same server, so Google and both Yandex endpoints
        // answer from it. commit writes synchronously, so the values are stored before the app
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("googleMapsURL", geo.getUrl()).putString("yandexGeocodeURL", geo.getUrl())
                .putString("yandexSuggestURL", geo.getUrl()).commit();
        // Signing in comes last, so the user is registered while the geo settings are already in
        // place.
        signedIn(PHONE);
    }

    @After
    public void stopGeo() throws Exception {
        geo.stop();
    }

    @Test
    public void taxiServiceAddresses() throws Exception {
        // With the taxi service's base, the second line is the city name and the entrance label is
        // English.
        pickPickupAddress(AddressBaseType.LIME, "Riverton", "Main Street 1", "Main Street 1", "Entrance 1");
    }

    @Test
    public void yandexAddresses() throws Exception {
        // Yandex and Google share the same expectations: the same typed text, house and full
        // region line.
        pickPickupAddress(AddressBaseType.YANDEX, "Russia, Riverland, Riverton", "main 5", "Main Street 5", "подъезд 1");
    }

    @Test
    public void googleAddresses() throws Exception {
        pickPickupAddress(AddressBaseType.GOOGLE, "Russia, Riverland, Riverton", "main 5", "Main Street 5", "подъезд 1");
    }

    /**
     * The order screen shows the address at the user's location and, once the user moves the map,
     * the one at its centre; the user then types a house of Main Street, picks it and an entrance,
     * and orders from there, which puts it in the history.
     */
    private void pickPickupAddress(AddressBaseType base, String secondLine, String typed, String house, String entrance)
            throws Exception {
        // Saved before launch, so the order screen starts with this base.
        OrderController.getInstance().getSettings().setAndSaveAddressBaseType(base);
        // The map is expected to open at this fix, and the assertion below checks that it resolves
        // to Main Street, 5.
        locateUserAt(55.7557, 37.6203);
        run.launch(frmTop.class);
        settle();
        // The content fragment is kept so that after the search it can be checked to be the very
        // same instance, not a new one.
        Fragment map = HostRun.contentFragment(run.current());
        assertBar(map, "Main Street, 5", secondLine);

        MapView mapView = map.getView().findViewById(R.id.mapView);
        // moveCamera alone does not change the bar; the ACTION_UP touch below is what the test
        // relies on to make the screen look up the new centre.
        mapView.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(55.7449, 37.6291))));
        long now = SystemClock.uptimeMillis();
        // The touch position 10,10 does not matter here; only the event type is used.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertBar(map, "Park Avenue, 3", secondLine);

        map.getView().findViewById(R.id.llAddress).performClick();
        settle();
        searchAndPick(typed, house, entrance);
        assertSame(map, HostRun.contentFragment(run.current()));
        // Worked example: for the LIME case, "Main Street 1" becomes "Main Street, 1", then ",
        // Entrance 1" is appended, giving "Main Street, 1, Entrance 1". This matches the bar's
        // first line and the history's display line.
        String picked = house.replace("Street ", "Street, ") + ", " + entrance;
        assertBar(map, picked, secondLine);

        map.getView().findViewById(R.id.btnOK).performClick();
        settle();
        assertEquals(frmMain.class, HostRun.contentFragment(run.current()).getClass());
        // The history holds exactly one entry, so only the ordered address was stored, not the
        // locations shown earlier.
        assertEquals(Arrays.asList(picked), firstLines(HistoryManager.getInstance().loadHistory()));
    }

    /** The base chosen in the preferences answers the next pick-up search, and is kept. */
    @Test
    public void addressBaseChosenInPreferences() throws Exception {
        locateUserAt(55.7557, 37.6203);
        run.launch(frmTop.class);
        Activity main = run.current();
        Fragment map = HostRun.contentFragment(main);
        main.findViewById(R.id.liPreferences).performClick();
        settle();
        Spinner bases = main.findViewById(R.id.spAddressBaseType);
        // LIME is the default, so the test can tell the change apart from it.
        assertEquals(AddressBaseType.LIME, bases.getSelectedItem());
        // The base is selected by the enum's ordinal, so this line depends on the spinner listing
        // the bases in declaration order.
        bases.setSelection(AddressBaseType.YANDEX.ordinal());
        settle();
        // Going back leaves the preferences and returns to the map before the search is opened.
        main.onBackPressed();
        settle();

        main.findViewById(R.id.fbSearch).performClick();
        settle();
        main.findViewById(R.id.flSearch).performClick();
        settle();
        // cut short below the minimum within the typing delay: nothing is searched
        View search = HostRun.contentFragment(main).getView();
        ((SearchView) search.findViewById(R.id.edtSearch)).setQuery("main 5", false);
        ((SearchView) search.findViewById(R.id.edtSearch)).setQuery("ma", false);
        settle();
        // Zero rows shows that only the final, too-short query counted, and the earlier "main 5"
        // was replaced before any search ran.
        assertEquals(0, ((ListView) search.findViewById(R.id.address_list)).getAdapter().getCount());
        searchAndPick("main 5", "Main Street 5", "подъезд 1");
        assertBar(map, "Main Street, 5, подъезд 1", "Russia, Riverland, Riverton");
        // A new Settings reads from storage, so this checks that the choice was saved, not just
        // held in memory.
        assertEquals(AddressBaseType.YANDEX, new Settings(main).addressBaseType);
    }

    @Test
    public void historyKeepsPickedAddressesNewestFirstAcrossRestart() throws Exception {
        HistoryManager history = HistoryManager.getInstance();
        history.updateHistory(new AddressEntry(serverAddress("Main Street 1"), "", false));
        // The short sleeps give each update a distinct timestamp, so the newest-first order is
        // deterministic.
        Thread.sleep(5);
        history.updateHistory(new AddressEntry(serverAddress("Park Avenue 7"), "Work", true));
        Thread.sleep(5);
        history.updateHistory(new AddressEntry(serverAddress("Main Street 12"), "", false));
        Thread.sleep(5);
        // picked again: back to the top, still the favourite named "Work"
        history.updateHistory(new AddressEntry(serverAddress("Park Avenue 7"), "", false));

        restart();
        List<AddressEntry> kept = HistoryManager.getInstance().loadHistory();
        // The display lines carry a comma ("Park Avenue, 7"), while serverAddress was given "Park
        // Avenue 7".
        assertEquals(Arrays.asList("Park Avenue, 7", "Main Street, 12", "Main Street, 1"), firstLines(kept));
        assertEquals("Work", kept.get(0).getComment());
        assertTrue(kept.get(0).isEditable());

        // another district has its own history
        OrderController controller = OrderController.getInstance();
        // Switching to the second district shows an empty history; switching back shows the first
        // district's three entries again.
        controller.checkDistrict(controller.loadDistricts().getDistrictList().get(1));
        assertTrue(HistoryManager.getInstance().loadHistory().isEmpty());
        controller.checkDistrict(controller.loadDistricts().getDistrictList().get(0));
        assertEquals(3, HistoryManager.getInstance().loadHistory().size());

        // the taxi service's addresses mean nothing to the Yandex base: its history starts anew
        controller.getSettings().addressBaseType = AddressBaseType.YANDEX;
        assertTrue(HistoryManager.getInstance().loadHistory().isEmpty());
        controller.getSettings().addressBaseType = AddressBaseType.LIME;
        // After the switch to YANDEX and back to LIME, the assertion expects LIME's history to be
        // empty as well.
        assertTrue(HistoryManager.getInstance().loadHistory().isEmpty());
    }

    @Test
    public void upgradeCarriesTheHistoryOfOlderVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ObjectMapper mapper = new ObjectMapper();
        // Stored as configId on each version-7 row, so the rows belong to the current district.
        int district = OrderController.getInstance().getSettings().getCurrentConfig().getDistrictInfo().getIdx();
        // the Room database of version 7, its key the idx alone
        SQLiteDatabase v7 = app.openOrCreateDatabase(RoomAddressDatabase.DB_NAME, 0, null);
        v7.execSQL("CREATE TABLE AddressHistory (idx TEXT NOT NULL PRIMARY KEY, description TEXT, isFavorited INTEGER NOT NULL,"
                + " json TEXT NOT NULL, createtime TEXT NOT NULL, configId INTEGER NOT NULL)");
        // day is 86,400,000 ms. The rows are stamped two days and one day before now, and the
        // legacy row three days before now.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        String[][] rows = {{"Main Street 1", "", "0", String.valueOf(now - 2 * day)}, {"Park Avenue 7", "Work", "1", String.valueOf(now - day)}};
        for (String[] row : rows) {
            AddressEntry entry = new AddressEntry(serverAddress(row[0]), row[1], row[2].equals("1"));
            ContentValues values = new ContentValues();
            // Uses the app's own key function, so the rows have the key the version-7 schema
            // expects.
            values.put("idx", HistoryManager.historyKey(entry));
            values.put("description", row[1]);
            values.put("isFavorited", Integer.valueOf(row[2]));
            values.put("json", mapper.writeValueAsString(entry.getAddress().toStoreSerializedAddress()));
            values.put("createtime", row[3]);
            values.put("configId", district);
            v7.insert("AddressHistory", null, values);
        }
        // Marking the file as version 7 makes Room treat it as an older schema when it next opens
        // it.
        v7.setVersion(7);
        v7.close();
        // the address database from before Room: its history names houses of its local address base
        SQLiteDatabase old = app.openOrCreateDatabase(Settings.ADDRESS_DB_NAME, 0, null);
        old.execSQL("CREATE TABLE city (idx INTEGER, name TEXT, lat REAL, lon REAL)");
        old.execSQL("CREATE TABLE ulica (idx INTEGER, name TEXT, cityid INTEGER)");
        old.execSQL("CREATE TABLE building (idx INTEGER, name TEXT, lat REAL, lon REAL, ulicaid INTEGER)");
        old.execSQL("CREATE TABLE addresshistory (json TEXT, description TEXT, isFavorited INTEGER, createtime TEXT)");
        old.execSQL("INSERT INTO city VALUES (1, 'Riverton', 55.751, 37.618)");
        old.execSQL("INSERT INTO ulica VALUES (11, 'Park Avenue', 1)");
        old.execSQL("INSERT INTO building VALUES (203, '3', 55.7449, 37.6290, 11)");
        SerializedLimeBuildingAddress building = new SerializedLimeBuildingAddress();
        building.setIdx(203);
        // The legacy row stores only the building idx (203). Its street and number come from the
        // ulica and city rows through ulicaid 11.
        old.execSQL("INSERT INTO addresshistory VALUES (?, '', 0, ?)", new Object[]{mapper.writeValueAsString(building), now - 3 * day});
        old.close();

        // This first load is what opens both databases and carries their rows over.
        List<AddressEntry> kept = HistoryManager.getInstance().loadHistory();
        // The migrated legacy house comes first, ahead of the two version-7 rows, which keep their
        // newest-first order. The favourite's comment survives at index 1.
        assertEquals(Arrays.asList("Park Avenue, 3", "Park Avenue, 7", "Main Street, 1"), firstLines(kept));
        assertEquals("Work", kept.get(1).getComment());
        // Once its history is carried over, the pre-Room database file no longer exists.
        assertFalse(app.getDatabasePath(Settings.ADDRESS_DB_NAME).exists());
    }

    @Test
    public void queriesThatMatchNothingGiveEmptyResults() {
        // Each task is run synchronously on the test thread, so its result can be read right after
        // run.
        YandexSuggestTask yandexSuggest = new YandexSuggestTask("Nowhere Road");
        yandexSuggest.run();
        assertEquals(Collections.emptyList(), yandexSuggest.results);
        SearchTask yandexSearch = new SearchTask("Russia, Nowhere Road, 1");
        yandexSearch.run();
        assertEquals(Collections.emptyList(), yandexSearch.results);
        SuggestTask googleSuggest = new SuggestTask("Nowhere Road");
        googleSuggest.run();
        assertEquals(Collections.emptyList(), googleSuggest.getSuggestions());
        AddressLookupTask googlePlace = new AddressLookupTask("no-such-place");
        googlePlace.run();
        assertNull(googlePlace.result);
        SuggestRequestTask serverSuggest = new SuggestRequestTask(suggestParam("Nowhere Road"));
        serverSuggest.run();
        assertEquals(Collections.emptyList(), serverSuggest.results);
        // a point far from every address, with each base; the order screen then takes the point of
        // the taxi service's map there
        LatLng far = new LatLng(55.7300, 37.6342);
        // Every base gives the same Address.EMPTY instance for the far point, which assertSame
        // checks by identity.
        for (AddressBaseType base : AddressBaseType.values()) {
            OrderController.getInstance().getSettings().addressBaseType = base;
            ReverseGeocodeTask reverse = new ReverseGeocodeTask(far, 0.5);
            reverse.run();
            assertSame(Address.EMPTY, reverse.address);
        }
        // With no address near, the point task still yields a CustomAddress holding the point
        // itself. Its latitude is compared within 1e-9.
        PointAddressTask point = new PointAddressTask(far);
        point.run();
        assertTrue(point.address instanceof CustomAddress);
        assertEquals(55.7300, point.address.getPoint().getLat(), 1e-9);
    }

    /**
     * The auth record comes from the saved settings, so this helper only works after signedIn.
     */
    private static ParamReqSuggestAdr suggestParam(String template) {
        ParamReqSuggestAdr param = new ParamReqSuggestAdr();
        param.setTemplate(template);
        param.setFiltercityid(1);
        param.setLimit(10);
        param.setAuthrec(OrderController.getInstance().getSettings().getAuthRec());
        return param;
    }

    /** The taxi service's address of that first line, as the search screen makes it. */
    private static Address serverAddress(String firstLine) {
        for (RespAddressInfo info : OrderController.getInstance().getSuggestAddresses(suggestParam(firstLine)))
            if (info.getFirstLine().equals(firstLine))
                return ServerAddress.factory.create(info, null);
        throw new AssertionError("No address " + firstLine);
    }

    /**
     * Compares entries by their displayed first line, the same text the screens show.
     */
    private static List<String> firstLines(List<AddressEntry> entries) {
        List<String> lines = new ArrayList<>();
        for (AddressEntry entry : entries)
            lines.add(entry.getAddress().toAddressDisplay().getFirstLine());
        return lines;
    }

    /** A fresh address database and history, as after the app's restart. */
    private static void restart() throws Exception {
        RoomAddressDatabase.getInstance().close();
        for (Class<?> type : new Class<?>[]{RoomAddressDatabase.class, HistoryManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The device's GPS has a fix there, 20 m accurate, and the app may read it. */
    private static void locateUserAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Without the permission grant, the shadowed LocationManager's fix would not count as
        // readable by the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock and elapsed-realtime stamps are set to now, so the fix has no age on
        // either clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** On the search screen: types, picks the house and its first entrance, which must be the one given. */
    private void searchAndPick(String typed, String house, String entrance) throws Exception {
        View search = HostRun.contentFragment(run.current()).getView();
        ((SearchView) search.findViewById(R.id.edtSearch)).setQuery(typed, false);
        settle();
        ListView list = search.findViewById(R.id.address_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.tvFirstLine).replace(",", ""));
        int row = rows.indexOf(house);
        // Rows are built with getView and clicked by position, so a house missing from the list
        // gives row -1.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
        ViewGroup entrances = search.findViewById(R.id.llComments);
        // Only the first entrance row is checked and clicked, so the expected entrance must be
        // listed first.
        assertEquals(entrance, text(entrances.getChildAt(0), R.id.tvFirstLine));
        entrances.getChildAt(0).performClick();
        settle();
    }

    private static void assertBar(Fragment map, String firstLine, String secondLine) {
        // Both lines are joined with " / " into one string, so a failure shows the whole bar in
        // one message.
        assertEquals(firstLine + " / " + secondLine,
                text(map.getView(), R.id.tvFirstLine) + " / " + text(map.getView(), R.id.tvSecondLine));
    }

    private static String text(View root, int id) {
        // Reads from whatever view is given as root, so the same ids serve both the map bar and
        // list rows.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
