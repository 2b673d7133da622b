package lime.taxi.key.lib.dao.dbhelpers.old;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.old.City;
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;

/**
 * Cities of the old local address base.
 */
public class AddressCityDBHelper {

    private static AddressCityDBHelper instance;

    public static AddressCityDBHelper getInstance() {
        if (instance == null) {
            instance = new AddressCityDBHelper();
        }
        return instance;
    }

    /**
     * Null when the city or the old database is missing.
     */
    public City getCityById(int idx) {
        SQLiteDatabase db = AddressHistoryDBHelper.openOldDatabase();
        if (db == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("select idx, name, lat, lon from city where idx = ?", new String[]{String.valueOf(idx)})) {
            return c.moveToFirst() ? readCity(c, 0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Reads idx, name, lat and lon from the row, starting at column from.
     */
    static City readCity(Cursor c, int from) {
        return new City(c.getInt(from), c.getString(from + 1), c.getDouble(from + 2), c.getDouble(from + 3));
    }
}
