/*
 * Room access to each user's allow_sync flag: a one-off read, a LiveData read that emits again
 * when the table changes, and a save that replaces any conflicting row.
 */
package org.zalrivan.morningdew.user.dataSource

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.zalrivan.morningdew.entity.UserAllowSync

/**
 * 与用户是否允许同步相关
 */
@Dao
interface UserAllowSyncDao {
    @Query("SELECT allow_sync from user_allow_sync WHERE user_id = :userId")
    fun getSyncStatus(userId: String): Int

    @Query("SELECT allow_sync from user_allow_sync WHERE user_id = :userId")
    fun observeSyncStatus(userId: String): LiveData<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAllowSync(allowSync: UserAllowSync)
}
