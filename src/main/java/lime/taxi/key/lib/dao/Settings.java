/*
 * Holds the app's settings and state in fields that mirror the private "settings"
 * SharedPreferences file, and the constructor loads every persisted value before any getter runs.
 * Objects go to and from the file as JSON through readObjectFromSharedPreferences and
 * writeObjectToSharedPreferences, while simple values use the preferences directly. The setAndSave
 * methods update the field and the file together. Setting the config also rebuilds the money
 * formatters and posts CurrentConfigChangedEvent on the default EventBus. getAuthRec combines the
 * user, the district config and device values, and getAddressProvider builds its provider lazily
 * and rebuilds it whenever addressBaseType changes.
 */
package lime.taxi.key.lib.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import lime.taxi.key.id88.R;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.address.provider.LimeAddressProvider;
import lime.taxi.key.lib.ngui.address.provider.PrimaryAddressProvider;
import lime.taxi.key.lib.ngui.address.provider.SecondaryAddressProvider;
import lime.taxi.key.lib.ngui.helper.AddressBaseType;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

/**
 * The app's settings and state, kept across restarts in SharedPreferences (objects as JSON).
 * No district config and no signed-in user are NullConfig and NullUserInfo, compared by identity.
 */
public class Settings {

    /**
     * Stands in when no config is stored or the stored one fails to parse. setAndSaveCurrentConfig
     * removes the key only for this exact instance (==), so a different but empty config object
     * would be written out.
     */
    public static final ParamRespConfig NullConfig = new ParamRespConfig();
    /**
     * Variant 0 and no card, so its getPaymentType gives cash. setAndSaveUserInfo checks for this
     * instance by identity and removes the stored user instead of writing it.
     */
    public static final UserInfo NullUserInfo = new UserInfo("", "", null, 0, new ReadUserProfile());

    public static final double CLOSEST_RANGE_SEARCH_KM = 0.1;
    public static final double CLOSEST_RANGE_KM = 0.5;
    public static final double MAX_RANGE_SEARCH_KM = 0.5;
    public static final int MIN_CLOSEST_SEARCH_COUNT = 10;
    /**
     * Database of the local address base used before the Room history.
     */
    public static final String ADDRESS_DB_NAME = "address.db";
    /**
     * A saved order left this long (ms) without an update is not resumed at start unless pre-booked.
     */
    public static final long TIMEOUT_RUNAPP_LOSTSTATEEXECUTINGONSERVER = 2 * 60 * 60 * 1000L;

    /**
     * Posted only by setAndSaveCurrentConfig, after the write; loading at construction posts
     * nothing.
     */
    public static class CurrentConfigChangedEvent {
    }

    public static class CardBindListChangedEvent {
    }

    private final Context context;
    private final SharedPreferences prefs;
    private String appVersion;
    /**
     * Unknown properties are ignored, so stored JSON with fields the current classes lack still
     * reads instead of falling back to null.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final ErrorLogger logger = ErrorLogger.getInstance();

    /**
     * The constructor replaces this through setCurrentConfig, so formatters is set before any
     * caller can use it.
     */
    private ParamRespConfig currentConfig = NullConfig;
    private Formats formatters;
    private UserInfo userInfo = NullUserInfo;
    private List<CardBindInfo> listCardBinds = new ArrayList<>();
    private String promoCode;
    /**
     * Kept only in memory and never persisted; getAddressListRefererCreateOrder hands out this
     * same instance.
     */
    private final List<Address> addressListRefererCreateOrder = new ArrayList<>();

    /**
     * Public and mutable. Assigning it directly is not persisted, but getAddressProvider still
     * follows it on its next call.
     */
    public AddressBaseType addressBaseType = AddressBaseType.LIME;
    private AddressProvider addressProvider;
    /**
     * The type addressProvider was built for; a mismatch with addressBaseType triggers a rebuild.
     */
    private AddressBaseType addressProviderType;

    public Settings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Loading here means getters return the stored values as soon as the object exists.
        readAllSettingsFromPersistent();
    }

    public void readAllSettingsFromPersistent() {
        ParamRespConfig config = readObjectFromSharedPreferences("currentConfig", ParamRespConfig.class);
        // This goes through setCurrentConfig rather than the field so that formatters is built
        // from the loaded config too.
        setCurrentConfig(config == null ? NullConfig : config);
        UserInfo user = readObjectFromSharedPreferences("userInfo", UserInfo.class);
        userInfo = user == null ? NullUserInfo : user;
        CardBindInfo[] cards = readObjectFromSharedPreferences("listCardBinds", CardBindInfo[].class);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size.
        listCardBinds = cards == null ? new ArrayList<CardBindInfo>() : new ArrayList<>(Arrays.asList(cards));
        promoCode = prefs.getString("promoCode", null);
        // Absent means LIME. A stored name that matches no AddressBaseType constant makes valueOf
        // throw IllegalArgumentException.
        addressBaseType = AddressBaseType.valueOf(prefs.getString("addressBaseType", AddressBaseType.LIME.name()));
    }

    /**
     * Reads the JSON stored under key; null when nothing is stored or it does not parse.
     */
    public <T> T readObjectFromSharedPreferences(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // An absent key gives null without logging.
        if (json == null) return null;
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            logger.logError("read setting " + key, e);
            return null;
        }
    }

    /**
     * Stores value as JSON under key; null removes the key.
     */
    public void writeObjectToSharedPreferences(String key, Object value) {
        try {
            // A null value is passed to putString, which removes the key. apply writes
            // asynchronously.
            prefs.edit().putString(key, value == null ? null : mapper.writeValueAsString(value)).apply();
        } catch (Exception e) {
            // If serialization fails, the previously stored value stays as it is.
            logger.logError("write setting " + key, e);
        }
    }

    public String getServerURL1() {
        // A value stored under the key overrides the resource default.
        return prefs.getString("serverURL1", context.getString(R.string.config_server_url1));
    }

    public String getServerURL2() {
        return prefs.getString("serverURL2", context.getString(R.string.config_server_url2));
    }

    public String getGoogleMapsURL() {
        // Same pattern: a stored override, or else the fixed default base address.
        return prefs.getString("googleMapsURL", "https://maps.googleapis.com");
    }

    public String getYandexGeocodeURL() {
        return prefs.getString("yandexGeocodeURL", "https://geocode-maps.yandex.ru");
    }

    public String getYandexSuggestURL() {
        return prefs.getString("yandexSuggestURL", "https://suggest-maps.yandex.ru");
    }

    public ParamRespConfig getCurrentConfig() {
        return currentConfig;
    }

    private void setCurrentConfig(ParamRespConfig config) {
        currentConfig = config;
        // The formatters are rebuilt from this config's money format on every change, so
        // getFormatters always matches currentConfig.
        formatters = new Formats(config.getMoneyFormatConfig());
    }

    public void setAndSaveCurrentConfig(ParamRespConfig config) {
        setCurrentConfig(config);
        // Writing null for NullConfig removes the key, so the next start reads null and falls back
        // to NullConfig again.
        writeObjectToSharedPreferences("currentConfig", config == NullConfig ? null : config);
        EventBus.getDefault().post(new CurrentConfigChangedEvent());
    }

    public Formats getFormatters() {
        return formatters;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setAndSaveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // Signing out with NullUserInfo removes the stored user, so the next start also begins
        // signed out.
        writeObjectToSharedPreferences("userInfo", userInfo == NullUserInfo ? null : userInfo);
    }

    public ParamReqAuthRec getAuthRec() {
        // Built fresh on each call. getDeviceid may create and store the device id the first time
        // it is called.
        return new ParamReqAuthRec(userInfo.getPhone(), userInfo.getPin(), currentConfig.getDistrictInfo().getIdx(),
                getDeviceid(), getDeviceModel(), getOsVersion(), getAppVersion());
    }

    /**
     * Never null: no bound cards is an empty list.
     */
    public List<CardBindInfo> getListCardBinds() {
        return listCardBinds;
    }

    public void setAndSaveListCardBinds(List<CardBindInfo> cards) {
        // null becomes an empty list in memory, while writing null removes the key, so after a
        // restart readAllSettingsFromPersistent also gives an empty list.
        listCardBinds = cards == null ? new ArrayList<CardBindInfo>() : cards;
        writeObjectToSharedPreferences("listCardBinds", cards);
    }

    public CardBindInfo getCardByBindingId(String bindingId) {
        return getCardByBindingId(listCardBinds, bindingId);
    }

    public CardBindInfo getCardByBindingId(List<CardBindInfo> cards, String bindingId) {
        // Returns the first card whose bindingId equals the given one, or null when none does.
        // getBindingId is called on every card checked.
        for (CardBindInfo card : cards) {
            if (card.getBindingId().equals(bindingId)) return card;
        }
        return null;
    }

    /**
     * Also stamps the time, read back by getLastUserActivityTS.
     */
    public void saveLastOrderData(ParamRespOrderInfo orderInfo) {
        writeObjectToSharedPreferences("lastOrderData", orderInfo);
        // Two separate apply edits: the timestamp is the current epoch milliseconds at the moment
        // of saving.
        prefs.edit().putLong("lastUserActivityTS", System.currentTimeMillis()).apply();
    }

    public ParamRespOrderInfo readLastSavedOrderData() {
        return readObjectFromSharedPreferences("lastOrderData", ParamRespOrderInfo.class);
    }

    public Long getLastUserActivityTS() {
        // null when nothing was ever saved, so a missing timestamp is not confused with 0.
        return prefs.contains("lastUserActivityTS") ? prefs.getLong("lastUserActivityTS", 0) : null;
    }

    public String getPromoCode() {
        return promoCode;
    }

    /** Kept in the preferences: a code from the install referrer waits there for the next start. */
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
        savePromoSettings();
    }

    public void savePromoSettings() {
        // A null code is written with putString, which removes the key, so it reads back as null.
        prefs.edit().putString("promoCode", promoCode).apply();
    }

    public boolean isNeedShowDialogConfirmEmail() {
        return prefs.getBoolean("needShowDialogConfirmEmail", false);
    }

    public void setNeedShowDialogConfirmEmail(boolean value) {
        prefs.edit().putBoolean("needShowDialogConfirmEmail", value).apply();
    }

    public long getLastShowGeoWarningTime() {
        return prefs.getLong("lastShowGeoWarningTime", 0);
    }

    public void setLastShowGeoWarningTime(long time) {
        prefs.edit().putLong("lastShowGeoWarningTime", time).apply();
    }

    /**
     * Addresses handed in from outside for the next new order; the order takes them once.
     */
    public List<Address> getAddressListRefererCreateOrder() {
        // The same live list each time, not a copy, so a caller that adds to or clears it changes
        // what every later caller sees.
        return addressListRefererCreateOrder;
    }

    /** The user's choice in the preferences. */
    public void setAndSaveAddressBaseType(AddressBaseType type) {
        addressBaseType = type;
        prefs.edit().putString("addressBaseType", type.name()).apply();
    }

    /**
     * One provider per address base type, made anew when addressBaseType changes.
     */
    public AddressProvider getAddressProvider() {
        // The cached provider is reused only while the type it was built for still equals
        // addressBaseType.
        if (addressProvider == null || addressProviderType != addressBaseType) {
            addressProviderType = addressBaseType;
            // YANDEX builds PrimaryAddressProvider, GOOGLE builds SecondaryAddressProvider, and
            // every other value, LIME included, builds LimeAddressProvider.
            switch (addressBaseType) {
                case YANDEX:
                    addressProvider = new PrimaryAddressProvider();
                    break;
                case GOOGLE:
                    addressProvider = new SecondaryAddressProvider();
                    break;
                default:
                    addressProvider = new LimeAddressProvider();
            }
        }
        return addressProvider;
    }

    public String getDeviceid() {
        String id = prefs.getString("deviceid", null);
        // The first call creates a random UUID and stores it, so the id stays the same across
        // restarts until the preferences are cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceid", id).apply();
        }
        return id;
    }

    public String getDeviceModel() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Read from the package once: every request's auth record carries it.
     */
    public String getAppVersion() {
        if (appVersion == null) {
            try {
                // The versionName of this app's own package.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // An empty string is cached too, so a failed lookup is not retried.
                appVersion = "";
            }
        }
        return appVersion;
    }
}
