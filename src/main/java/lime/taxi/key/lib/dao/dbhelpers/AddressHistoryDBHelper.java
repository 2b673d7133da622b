package lime.taxi.key.lib.dao.dbhelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.LimeAddressProvider;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;

/**
 * The address history as the old address database (Settings.ADDRESS_DB_NAME) kept it, before it
 * moved to RoomAddressDatabase. Its addresses are stored serialized; server addresses are looked
 * up in the local address base of the same database.
 */
public class AddressHistoryDBHelper {

    private static AddressHistoryDBHelper instance;

    public static AddressHistoryDBHelper getInstance() {
        if (instance == null) {
            instance = new AddressHistoryDBHelper();
        }
        return instance;
    }

    /**
     * Returns null when the old database does not exist, as on a new install.
     */
    public static SQLiteDatabase openOldDatabase() {
        File file = ClientApplication.getInstance().getDatabasePath(Settings.ADDRESS_DB_NAME);
        return file.exists() ? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE) : null;
    }

    /**
     * Newest first. Rows that can't be read, or whose address is no longer in the local base, are
     * skipped.
     */
    public List<AddressEntry> getLastAddressList() {
        List<AddressEntry> result = new ArrayList<>();
        SQLiteDatabase db = openOldDatabase();
        if (db == null) {
            return result;
        }
        ObjectMapper mapper = new ObjectMapper();
        try (Cursor c = db.rawQuery("select json, description, isFavorited from addresshistory order by createtime desc", null)) {
            while (c.moveToNext()) {
                try {
                    SerializedAddress s = mapper.readValue(c.getString(0), SerializedAddress.class);
                    Address address = s instanceof SerializedLimeAddress
                            ? LimeAddressProvider.findAddress((SerializedLimeAddress) s)
                            : OrderController.getInstance().getSettings().getAddressProvider().createAddress(s);
                    if (address != Address.EMPTY) {
                        result.add(new AddressEntry(address, c.getString(1), c.getInt(2) == 1));
                    }
                } catch (Exception e) {
                    Log.e("oldHistory", e.toString());
                }
            }
        } finally {
            db.close();
        }
        return result;
    }

    public void deleteAll() {
        SQLiteDatabase db = openOldDatabase();
        if (db != null) {
            try {
                db.delete("addresshistory", null, null);
            } finally {
                db.close();
            }
        }
    }
}
