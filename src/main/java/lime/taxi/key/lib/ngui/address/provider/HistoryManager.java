/*
 * Keeps recently used addresses in a Room table as JSON, with each row keyed by a string derived
 * from its address, and reads and deletes rows for the current district only. getInstance creates
 * the singleton lazily and, on that first creation, copies entries from the older history database
 * once, guarded by a shared-preferences flag. addToHistory writes an entry's store form through
 * Jackson; loadHistory reads it back and gives up on the history once it meets an entry whose type
 * no longer matches the configured address base. updateHistory moves an entry to the newest
 * position by deleting it and inserting it again, keeping a favourite's description.
 */
package lime.taxi.key.lib.ngui.address.provider;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.addressbase.AddressHistory;
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.RoomAddressDatabase;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.BuildingAddress;
import lime.taxi.key.lib.ngui.address.CoordinateAddress;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.GoogleAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.YandexAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress;
import lime.taxi.key.lib.ngui.helper.AddressBaseType;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedCustomAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedGoogleAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedMapAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedYandexAddress;

public class HistoryManager {

    private static HistoryManager instance;

    public HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
            // Runs after instance is assigned because the migration writes through
            // instance.addToHistory, which would hit a null otherwise.
            migrateOldHistory();
        }
        return instance;
    }

    // Copies the entries of the old history database once, then removes the old data
    private static void migrateOldHistory() {
        Settings settings = OrderController.getInstance().getSettings();

        // Storing false on the first run lets the read below unbox to a boolean instead of a null.
        if (settings.readObjectFromSharedPreferences("copyOldHistory", Boolean.class) == null) {
            settings.writeObjectToSharedPreferences("copyOldHistory", false);
        }

        if (!settings.readObjectFromSharedPreferences("copyOldHistory", Boolean.class)) {
            try {
                List<AddressEntry> list = AddressHistoryDBHelper.getInstance().getLastAddressList();
                for (AddressEntry e : list) {

                    // With the Lime provider, entries are copied as they are. Otherwise only
                    // BuildingAddress entries are converted, into a Yandex or Google address of
                    // kind "house" with the second line as city and the first line as street; all
                    // other entries are dropped.
                    if (settings.getAddressProvider() instanceof LimeAddressProvider) {
                        instance.addToHistory(new AddressEntry(e.getAddress(), e.getComment(), e.isEditable()));
                    } else {
                        if (e.getAddress() instanceof BuildingAddress) {
                            BuildingAddress a = (BuildingAddress) e.getAddress();
                            String fl = a.getAddressInfo().getFirstLine();
                            String sl = a.getAddressInfo().getSecondLine();
                            if(OrderController.getInstance().getSettings().getAddressProvider() instanceof PrimaryAddressProvider) {
                                instance.addToHistory(new AddressEntry(new YandexAddress(a.getAddressInfo().getCoords().getLat(), a.getAddressInfo().getCoords().getLon(), "house", null, null, sl, fl, null, null, a.getComment()), e.getComment(), e.isEditable()));
                            } else if(OrderController.getInstance().getSettings().getAddressProvider() instanceof SecondaryAddressProvider) {
                                instance.addToHistory(new AddressEntry(new GoogleAddress(a.getAddressInfo().getCoords().getLat(), a.getAddressInfo().getCoords().getLon(), "house", null, null, sl, fl, null, null, a.getComment()), e.getComment(), e.isEditable()));
                            }
                        }
                    }
                }
                // The old data is removed and the flag set only after every entry is copied. If
                // anything throws, the flag stays false and the copy runs again the next time the
                // singleton is created.
                ClientApplication.getInstance().deleteDatabase(Settings.ADDRESS_DB_NAME);
                AddressHistoryDBHelper.getInstance().deleteAll();
                settings.writeObjectToSharedPreferences("copyOldHistory", true);
            } catch (Exception e) {
                Log.e("copyOldHistory", e.toString());
            }
        }
    }

    public List<AddressEntry> loadHistory() {
        List<AddressEntry> result = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        // Only rows of the current district are read, using the district index from the active
        // config.
        List<AddressHistory> listAddressHistory = RoomAddressDatabase.getInstance().addressHistoryDao().getAll(OrderController.getInstance().getSettings().getCurrentConfig().getDistrictInfo().getIdx());

        for (AddressHistory ah : listAddressHistory) {
            try {
                StoreSerializedAddress storeAddress = mapper.readValue(ah.getJson(), StoreSerializedAddress.class);
                Address address = null;

                // an incompatible entry clears the whole history, so stop reading
                if (!isAddressCompatible(storeAddress.getSerializedAddress(), null)) {
                    return result;
                }

                // Lime entries are rebuilt from the saved RespAddressInfo, with the comment taken
                // from the serialized Lime address. Other types map as in
                // AddressProvider.createAddress, and an unknown type leaves address null, so that
                // row is skipped.
                if (storeAddress instanceof StoreSerializedLimeAddress) {
                    StoreSerializedLimeAddress slmt = (StoreSerializedLimeAddress) storeAddress;
                    address = ServerAddress.factory.create(slmt.getRespAddressInfo(), ((SerializedLimeAddress)slmt.getSerializedAddress()).getComment());
                } else {

                    if (storeAddress.getSerializedAddress() instanceof SerializedYandexAddress) {
                        address = new YandexAddress((SerializedYandexAddress) storeAddress.getSerializedAddress());
                    } else if (storeAddress.getSerializedAddress() instanceof SerializedGoogleAddress) {
                        address = new GoogleAddress((SerializedGoogleAddress) storeAddress.getSerializedAddress());
                    } else if (storeAddress.getSerializedAddress() instanceof SerializedCustomAddress) {
                        address = new CoordinateAddress((SerializedCustomAddress) storeAddress.getSerializedAddress());
                    } else if (storeAddress.getSerializedAddress() instanceof SerializedMapAddress) {
                        address = new CustomAddress((SerializedMapAddress) storeAddress.getSerializedAddress());
                    }
                }
                if (address != null) {
                    // The row description becomes the entry comment and the favourited flag
                    // becomes its editable flag.
                    result.add(new AddressEntry(address, ah.getDescription(), ah.isFavorited()));
                }
            } catch (Exception e) {
                Log.e("readFromJson", e.toString());
            }
        }
        return result;
    }

    public void addToHistory(AddressEntry entry) {
        AddressHistory addressHistory = new AddressHistory();
        ObjectMapper mapper = new ObjectMapper();

        // The key comes from historyKey, so deleteFromHistory and updateHistory find the row again
        // from an equal address.
        addressHistory.setIdx(historyKey(entry));
        addressHistory.setDescription(entry.getComment());
        addressHistory.setFavorited(entry.isEditable());
        // Creation time is stored as epoch milliseconds in decimal text.
        addressHistory.setCreatetime(Long.toString(Calendar.getInstance().getTime().getTime()));

        try {
            StoreSerializedAddress storeAddress = entry.getAddress().toStoreSerializedAddress();
            addressHistory.setJson(mapper.writeValueAsString(storeAddress));
        } catch (JsonProcessingException e) {
            Log.e("writeToJson", e.toString());
        }

        RoomAddressDatabase.getInstance().addressHistoryDao().insert(addressHistory);
    }

    public void deleteFromHistory(AddressEntry entry) {
        String key = historyKey(entry);
        RoomAddressDatabase.getInstance().addressHistoryDao().delete(key, OrderController.getInstance().getSettings().getCurrentConfig().getDistrictInfo().getIdx());
    }

    /**
     * If the stored row is a favourite and the new entry has no comment, the stored description is
     * kept and the entry stays a favourite. Delete then insert gives the row a new creation time
     * while its key stays the same.
     */
    public void updateHistory(AddressEntry entry) {
        String key = historyKey(entry);
        AddressHistory addressHistory = RoomAddressDatabase.getInstance().addressHistoryDao().getFromIdx(key, OrderController.getInstance().getSettings().getCurrentConfig().getDistrictInfo().getIdx());
        if (addressHistory != null && addressHistory.isFavorited()) {
            if(TextUtils.isEmpty(entry.getComment()))
                entry = new AddressEntry(entry.getAddress(), addressHistory.getDescription(), true);
        }
        deleteFromHistory(entry);
        addToHistory(entry);
    }

    /**
     * Server addresses use idx followed by type, e.g. idx 42 and type "building" give
     * "42building". Yandex and Google addresses join the full address with street and building.
     * Coordinate and custom addresses join latitude and longitude, e.g. 55.75 and 37.62 give
     * "55.7537.62". Any other type gets "", so all such entries share one key.
     */
    public static String historyKey(AddressEntry entry) {
        if (entry.getAddress() instanceof ServerAddress) {
            return String.valueOf(((SerializedLimeAddress)entry.getAddress().toSerializedAddress()).getIdx() + entry.getAddress().toSerializedAddress().getType());
        } else if (entry.getAddress() instanceof YandexAddress) {
            YandexAddress yaddr = (YandexAddress) entry.getAddress();
            return yaddr.getFullAddress() + yaddr.getStreetAndBuilding();
        } else if (entry.getAddress() instanceof GoogleAddress) {
            GoogleAddress gaddr = (GoogleAddress) entry.getAddress();
            return gaddr.getFullAddress() + gaddr.getStreetAndBuilding();
        } else if (entry.getAddress() instanceof CoordinateAddress) {
            CoordinateAddress caddr = (CoordinateAddress) entry.getAddress();
            return String.valueOf(caddr.getLatitude()) + String.valueOf(caddr.getLongitude());
        } else if (entry.getAddress() instanceof CustomAddress) {
                CustomAddress caddr = (CustomAddress) entry.getAddress();
                return String.valueOf(caddr.getLatitude()) + String.valueOf(caddr.getLongitude());
        } else {
            return "";
        }
    }

    /**
     * Lime addresses are rejected when the base is YANDEX or GOOGLE, Yandex addresses unless it is
     * YANDEX, and Google addresses unless it is GOOGLE; other types always pass. A rejection also
     * clears the whole history as a side effect.
     */
    public boolean isAddressCompatible(SerializedAddress storeAddress, SupportSQLiteDatabase database) {
        boolean isCompatible = true;

        AddressBaseType addressBaseType = OrderController.getInstance().getSettings().addressBaseType;
        if ((storeAddress instanceof SerializedLimeAddress && (addressBaseType == AddressBaseType.YANDEX || addressBaseType == AddressBaseType.GOOGLE))
                || (storeAddress instanceof SerializedYandexAddress && addressBaseType != AddressBaseType.YANDEX)
                || (storeAddress instanceof SerializedGoogleAddress && addressBaseType != AddressBaseType.GOOGLE) ){
            isCompatible = false;
            clearHistory(database);
        }
        return isCompatible;
    }

    private void clearHistory(SupportSQLiteDatabase database) {
        // With a raw database the table is emptied through it; a null database uses the Room DAO
        // instead.
        if(database != null) {
            database.delete("addresshistory", null, null);
        }
        else {
            RoomAddressDatabase.getInstance().addressHistoryDao().deleteAll();
        }
    }
}
