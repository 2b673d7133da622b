/*
 * The Room queries for address history rows. Each row is identified by idx together with configId,
 * and every method except deleteAll is limited to one configId.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

import lime.taxi.key.lib.dao.addressbase.AddressHistory;

/**
 * History rows of one district (configId), newest first.
 */
@Dao
public interface AddressHistoryDao {

    @Query("SELECT * FROM AddressHistory WHERE configId = :configId ORDER BY createtime DESC")
    List<AddressHistory> getAll(int configId);

    @Query("SELECT * FROM AddressHistory WHERE idx = :idx AND configId = :configId")
    AddressHistory getFromIdx(String idx, int configId);

    /**
     * REPLACE overwrites a conflicting row instead of failing, so saving an existing entry again
     * refreshes it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AddressHistory addressHistory);

    @Query("DELETE FROM AddressHistory WHERE idx = :idx AND configId = :configId")
    void delete(String idx, int configId);

    /**
     * Clears the rows of every configId, not just one.
     */
    @Query("DELETE FROM AddressHistory")
    void deleteAll();
}
