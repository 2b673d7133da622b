/*
 * Holds the one Room database for the address history. getInstance builds it on the first call
 * with the application context, the 7-to-8 migration and main-thread queries allowed, and then
 * hands back that same object. addressHistoryDao is the way in to its single table.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import lime.taxi.key.lib.dao.addressbase.AddressHistory;
import lime.taxi.key.lib.dao.dbhelpers.migrations.Migration7To8;
import lime.taxi.key.lib.ngui.ClientApplication;

/**
 * The address history database. Screens update the history from the main thread, so main thread
 * queries are allowed.
 */
@Database(entities = {AddressHistory.class}, version = 8)
public abstract class RoomAddressDatabase extends RoomDatabase {

    public static final String DB_NAME = "addresshistory.db";

    private static RoomAddressDatabase instance;

    public abstract AddressHistoryDao addressHistoryDao();

    // Synchronized so that two threads calling at once cannot each build a database over the same
    // file. ClientApplication's instance must already be set, because the builder takes it as the
    // context.
    public static synchronized RoomAddressDatabase getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(ClientApplication.getInstance(), RoomAddressDatabase.class, DB_NAME)
                    .addMigrations(new Migration7To8(7, 8))
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
