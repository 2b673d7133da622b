/*
 * Rebuilds the AddressHistory table during a Room upgrade by reading all rows into memory,
 * dropping the table, recreating it with a composite primary key on idx and configId, and
 * reinserting the rows. Rows are read newest first by createtime. Because conflicting inserts are
 * ignored, the newest row wins whenever several share idx and configId. The private data class
 * only carries row values from the read to the write.
 */
package lime.taxi.key.lib.dao.dbhelpers.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import lime.taxi.key.lib.service.OrderController

/**
 * The version pair is supplied by the caller, so the range this migration is registered for is set
 * where it is constructed.
 */
class Migration7To8(startVersion: Int, endVersion: Int) :  Migration(startVersion, endVersion) {

    val addressHistoryTableName = "AddressHistory"
    val createAddressHistoryTable = "CREATE TABLE IF NOT EXISTS `${addressHistoryTableName}` (" +
            "`idx` TEXT NOT NULL, " +
            "`description` TEXT, " +
            "`isFavorited` INTEGER NOT NULL, " +
            "`json` TEXT NOT NULL, " +
            "`createtime` TEXT NOT NULL, " +
            "`configId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`idx`, `configId`))"

    override fun migrate(database: SupportSQLiteDatabase) {
        val addressHistories = ArrayList<AddressHistory>()

        val cursor = database.query("select * from `$addressHistoryTableName` order by createtime desc")

        if (cursor.moveToFirst()) {
            do {
                // The no-argument constructor reads the configId default through OrderController for every
                // row, so OrderController must be ready during migration, although the cursor value then
                // overwrites it.
                val oldAddressHistory = AddressHistory()

                oldAddressHistory.idx = cursor.getString(cursor.getColumnIndex("idx"))
                oldAddressHistory.description = cursor.getString(cursor.getColumnIndex("description"))
                // Only a stored 1 reads as true; any other integer becomes false.
                oldAddressHistory.isFavorited = (cursor.getInt(cursor.getColumnIndex("isFavorited")) == 1)
                oldAddressHistory.json = cursor.getString(cursor.getColumnIndex("json"))
                oldAddressHistory.createtime = cursor.getString(cursor.getColumnIndex("createtime"))
                oldAddressHistory.configId = cursor.getInt(cursor.getColumnIndex("configId"))

                addressHistories.add(oldAddressHistory)

            } while (cursor.moveToNext())
        }
        // The cursor is closed before the table it reads is dropped.
        cursor.close()

        // The query above would already have failed on a missing table, so the drop can expect the
        // table to be there.
        database.execSQL("drop TABLE $addressHistoryTableName")

        database.execSQL(createAddressHistoryTable)

        // Rows that would break the new (idx, configId) primary key are skipped
        for(oldAddressHistory in addressHistories){
            val values = ContentValues()
            values.put("idx", oldAddressHistory.idx)
            values.put("description", oldAddressHistory.description)
            // The Boolean is written back as 1 or 0, matching how isFavorited was read.
            values.put("isFavorited", oldAddressHistory.isFavorited)
            values.put("json", oldAddressHistory.json)
            values.put("createtime", oldAddressHistory.createtime)
            values.put("configId", oldAddressHistory.configId)
            database.insert(addressHistoryTableName, SQLiteDatabase.CONFLICT_IGNORE, values)
        }
    }

    /**
     * The defaults are used only until the cursor values replace them.
     */
    private data class AddressHistory(
            var idx: String = "",
            var description: String? = "",
            var isFavorited: Boolean = false,
            var json: String = "",
            var createtime: String = "",
            var configId: Int = OrderController.getInstance().settings.currentConfig.districtInfo.idx
    )

}
