/*
 * Implements AddressHistoryDao on a RoomDatabase. Each write runs inside a transaction that is
 * committed only after the statement succeeds. The two delete statements are SharedSQLiteStatement
 * objects that are acquired for each call and released in finally, so the same compiled statement
 * is reused. Reads bind their arguments to a pooled RoomSQLiteQuery and map each cursor row
 * through readRow.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.addressbase.AddressHistory;

/**
 * What Room's annotation processor would generate for AddressHistoryDao.
 */
public final class AddressHistoryDao_Impl implements AddressHistoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<AddressHistory> __insertionAdapterOfAddressHistory;
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AddressHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAddressHistory = new EntityInsertionAdapter<AddressHistory>(__db) {
            @Override
            public String createQuery() {
                // The column order here sets the bind indexes 1 to 6 used in bind below.
                return "INSERT OR REPLACE INTO `AddressHistory`(`idx`,`description`,`isFavorited`,`json`,`createtime`,`configId`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddressHistory value) {
                stmt.bindString(1, value.getIdx());
                // description is the only column checked for null and bound as NULL; the other
                // strings are bound directly.
                if (value.getDescription() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDescription());
                }
                // The boolean is stored as 1 or 0, and readRow reads any non-zero value back as
                // true.
                stmt.bindLong(3, value.isFavorited() ? 1 : 0);
                stmt.bindString(4, value.getJson());
                stmt.bindString(5, value.getCreatetime());
                stmt.bindLong(6, value.getConfigId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM AddressHistory WHERE idx = ? AND configId = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM AddressHistory";
            }
        };
    }

    @Override
    public void insert(AddressHistory addressHistory) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAddressHistory.insert(addressHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(String idx, int configId) {
        // The statement is released in finally even when execution fails, so it returns to
        // SharedSQLiteStatement for the next call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindString(1, idx);
            _stmt.bindLong(2, configId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<AddressHistory> getAll(int configId) {
        // The 1 is the number of arguments; configId is bound to it next.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AddressHistory WHERE configId = ? ORDER BY createtime DESC", 1);
        _statement.bindLong(1, configId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Sized to the row count, so adding the rows does not resize the list.
            final List<AddressHistory> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readRow(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released after the cursor is closed, even when reading a row
            // throws.
            _statement.release();
        }
    }

    @Override
    public AddressHistory getFromIdx(String idx, int configId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AddressHistory WHERE idx = ? AND configId = ?", 2);
        _statement.bindString(1, idx);
        _statement.bindLong(2, configId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Reads only the first matching row and gives null when none matches.
            return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private AddressHistory readRow(Cursor c) {
        // Columns are found by name, so the column order of SELECT * does not matter.
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
        return new AddressHistory(
                c.getString(c.getColumnIndexOrThrow("idx")),
                c.getString(c.getColumnIndexOrThrow("description")),
                c.getInt(c.getColumnIndexOrThrow("isFavorited")) != 0,
                c.getString(c.getColumnIndexOrThrow("json")),
                c.getString(c.getColumnIndexOrThrow("createtime")),
                c.getInt(c.getColumnIndexOrThrow("configId")));
    }
}
