package org.zalrivan.morningdew.user.dataSource

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.zalrivan.morningdew.entity.User

/**
 * Both reads take the first row of user with LIMIT 1 and no ordering, treating it as the current
 * user.
 */
@Dao
interface UserDao {
    /**
     * 设为 OnConflictStrategy.REPLACE，则意味着您会提醒 Room 在出现冲突时替换数据库中的现有行而不是中止操作
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User): Long

    //有可能没有User记录
    @Query("SELECT * FROM user LIMIT 1")
    fun getCurrentUser(): User?

    @Query("SELECT * FROM user LIMIT 1")
    fun getLiveUser(): LiveData<User>

    /**
     * There is no WHERE clause, so every row is updated.
     */
    @Query("UPDATE user SET client_id= :clientId")
    fun updateClientId(clientId: String)

    /**
     * The row is kept and only user_status becomes 0, so getCurrentUser still returns it
     * afterwards.
     */
    @Query("UPDATE user SET user_status= 0 WHERE user_id = :id")
    fun clearUser(id: String)
}
