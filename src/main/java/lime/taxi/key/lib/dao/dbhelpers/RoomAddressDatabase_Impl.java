/*
 * Supplies Room with the concrete database. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and checks the single AddressHistory table and records the identity hash in
 * Room's master table. onOpen keeps the opened database and starts invalidation tracking for the
 * table that createInvalidationTracker names. addressHistoryDao lazily builds one
 * AddressHistoryDao_Impl per database object, and clearAllTables empties the table inside a
 * transaction.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomMasterTable;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What Room's annotation processor would generate for RoomAddressDatabase (Room finds it by this
 * name). The AddressHistory table matches the one Migration7To8 builds.
 */
public final class RoomAddressDatabase_Impl extends RoomAddressDatabase {
    /**
     * Stored in the master table on create and passed as both the identity and the legacy hash.
     * RoomOpenHelper compares it with the stored value when an existing file opens, so a schema
     * change with the same hash passes that check.
     */
    private static final String IDENTITY_HASH = "5f0d2c3e8b7a41c6a9d4e2f1b3c5d7e9";

    /**
     * Volatile so that the double-checked lock in addressHistoryDao hands other threads a fully
     * built DAO.
     */
    private volatile AddressHistoryDao _addressHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key is the pair (idx, configId), so the same idx can appear once per
                // config. A second row with both values equal collides with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AddressHistory` (`idx` TEXT NOT NULL, `description` TEXT, `isFavorited` INTEGER NOT NULL, `json` TEXT NOT NULL, `createtime` TEXT NOT NULL, `configId` INTEGER NOT NULL, PRIMARY KEY(`idx`, `configId`))");
                // Creates Room's master table and stores the identity hash that later opens
                // compare against.
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the data table and leaves Room's master table in place.
                _db.execSQL("DROP TABLE IF EXISTS `AddressHistory`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the opened database before the tracker and callbacks run, so they can
                // reach it through this object.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The expected layout after a migration: column types, nullability and primary-key
                // positions (idx 1, configId 2, as in the CREATE statement). For example, if
                // Migration7To8 left configId nullable, the notnull flag would differ and opening
                // would fail with both layouts in the message.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<>(6);
                _columns.put("idx", new TableInfo.Column("idx", "TEXT", true, 1));
                _columns.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columns.put("isFavorited", new TableInfo.Column("isFavorited", "INTEGER", true, 0));
                _columns.put("json", new TableInfo.Column("json", "TEXT", true, 0));
                _columns.put("createtime", new TableInfo.Column("createtime", "TEXT", true, 0));
                _columns.put("configId", new TableInfo.Column("configId", "INTEGER", true, 2));
                final TableInfo _info = new TableInfo("AddressHistory", _columns, new HashSet<TableInfo.ForeignKey>(0));
                final TableInfo _existing = TableInfo.read(_db, "AddressHistory");
                if (!_info.equals(_existing)) {
                    throw new IllegalStateException("Migration didn't properly handle AddressHistory.\n"
                            + " Expected:\n" + _info + "\n Found:\n" + _existing);
                }
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // Hands the callback and the file name to the helper factory that the configuration
        // carries.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "AddressHistory");
    }

    @Override
    public void clearAllTables() {
        // The base class checks the calling thread against the main-thread setting the builder
        // chose.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Success is marked only after the delete, so if execSQL throws, endTransaction in
            // finally rolls the transaction back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AddressHistory`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public AddressHistoryDao addressHistoryDao() {
        // Double-checked: the unlocked read skips locking once the DAO exists, and the second
        // check under the lock keeps two threads from each building one.
        if (_addressHistoryDao == null) {
            synchronized (this) {
                if (_addressHistoryDao == null) {
                    _addressHistoryDao = new AddressHistoryDao_Impl(this);
                }
            }
        }
        return _addressHistoryDao;
    }
}
