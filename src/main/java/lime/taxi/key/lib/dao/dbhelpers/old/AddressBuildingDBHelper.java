/*
 * Looks up a single house by id in the old SQLite address base, opened through
 * AddressHistoryDBHelper, and joins its street and that street's city in one query.
 * AddressCityDBHelper.readCity reads the city columns from offset 6, so the order of the select
 * list fixes the Cursor indexes used here. The database is opened for each call and closed
 * afterwards.
 */
package lime.taxi.key.lib.dao.dbhelpers.old;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lime.taxi.key.lib.dao.addressbase.old.Building;
import lime.taxi.key.lib.dao.addressbase.old.Ulica;
import lime.taxi.key.lib.dao.dbhelpers.AddressHistoryDBHelper;

/**
 * Houses of the old local address base, read with their street and city.
 */
public class AddressBuildingDBHelper {

    private static AddressBuildingDBHelper instance;

    public static AddressBuildingDBHelper getInstance() {
        if (instance == null) {
            instance = new AddressBuildingDBHelper();
        }
        return instance;
    }

    /**
     * Null when the house or the old database is missing.
     */
    public Building getBuildingById(int idx) {
        SQLiteDatabase db = AddressHistoryDBHelper.openOldDatabase();
        if (db == null) {
            return null;
        }
        // Columns 0-3 are the house, 4-5 the street and 6-9 the city. A house whose street or city
        // row is gone drops out of the inner joins and yields null.
        try (Cursor c = db.rawQuery("select b.idx, b.name, b.lat, b.lon, u.idx, u.name, c.idx, c.name, c.lat, c.lon"
                + " from building b join ulica u on u.idx = b.ulicaid join city c on c.idx = u.cityid where b.idx = ?",
                new String[]{String.valueOf(idx)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            Ulica ulica = new Ulica(c.getInt(4), c.getString(5), AddressCityDBHelper.readCity(c, 6));
            return new Building(c.getInt(0), c.getString(1), c.getDouble(2), c.getDouble(3), ulica);
        } finally {
            // The cursor closes first through try-with-resources, then the database, on the null
            // path as well.
            db.close();
        }
    }
}
