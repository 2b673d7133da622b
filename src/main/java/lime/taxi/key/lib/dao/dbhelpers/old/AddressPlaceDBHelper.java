/*
 * Looks up one named place by id in the old address base and joins its city so the Place comes
 * back whole. The database is opened for each call and closed in finally, after the cursor.
 */
package lime.taxi.key.lib.dao.dbhelpers.old;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.old.Place;
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;

/**
 * Named places of the old local address base, read with their city.
 */
public class AddressPlaceDBHelper {

    private static AddressPlaceDBHelper instance;

    public static AddressPlaceDBHelper getInstance() {
        if (instance == null) {
            instance = new AddressPlaceDBHelper();
        }
        return instance;
    }

    /**
     * Null when the place or the old database is missing.
     */
    public Place getPlaceById(int idx) {
        SQLiteDatabase db = AddressHistoryDBHelper.openOldDatabase();
        if (db == null) {
            return null;
        }
        // Place columns are 0-3 and the city starts at 4, as readCity expects. A place whose city
        // row is missing fails the inner join and gives null.
        try (Cursor c = db.rawQuery("select p.idx, p.name, p.lat, p.lon, c.idx, c.name, c.lat, c.lon"
                + " from place p join city c on c.idx = p.cityid where p.idx = ?", new String[]{String.valueOf(idx)})) {
            return c.moveToFirst()
                    ? new Place(c.getInt(0), c.getString(1), c.getDouble(2), c.getDouble(3), AddressCityDBHelper.readCity(c, 4))
                    : null;
        } finally {
            db.close();
        }
    }
}
