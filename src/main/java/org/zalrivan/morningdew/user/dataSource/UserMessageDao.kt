package org.zalrivan.morningdew.user.dataSource

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.blankj.utilcode.util.DeviceIdManager
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.util.LocaleUtil

@Dao
interface UserMessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: UserMessage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessages(messages: List<UserMessage>)

    @Update
    fun updateMessage(msg: UserMessage)

    @Update
    fun updateMessages(messages: List<UserMessage>)

    /**
     * Counts unread (status 0) rows of type 0 or addressed to this user or device, in this
     * language. deviceId and lang are taken at call time, so a changed saved locale changes the
     * count.
     */
    @Query("select Count(id) from user_message where  (type = 0 or userId=:userId or userId=:deviceId ) and status = 0 and lang =:lang ")
    fun getUnReadMessageCount(
        userId: String,
        deviceId: String = DeviceIdManager.get().deviceId,
        lang: String = LocaleUtil.getSavedLocaleCode()
    ): LiveData<Int>

    /**
     * Type 0 rows reach every user; other rows only the user or device they are addressed to.
     * Newest first.
     */
    @Query("select * from user_message where (type = 0 or userId=:userId or userId=:deviceId) and lang =:lang order by time desc")
    fun getUserAllMessage(
        userId: String,
        deviceId: String = DeviceIdManager.get().deviceId,
        lang: String = LocaleUtil.getSavedLocaleCode()
    ): LiveData<List<UserMessage>>

    @Delete
    fun deleteMessages(message: List<UserMessage>)
}
