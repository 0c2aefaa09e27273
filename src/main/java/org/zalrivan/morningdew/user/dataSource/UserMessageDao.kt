package org.zalrivan.morningdew.user.dataSource

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.blankj.utilcode.util.o_2
import org.zalrivan.morningdew.entity.User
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
     * Counts unread rows for this user, device and language whose `by` equals User.Logout_UnKnow.
     * deviceId and lang are taken at call time, so a changed saved locale changes the count.
     */
    @Query("SELECT COUNT(message_id) FROM messages WHERE user_id=:userId AND device_id=:deviceId AND `by`=${User.Logout_UnKnow} AND lang=:lang AND `read`=0")
    fun getUnReadMessageCount(
        userId: String,
        deviceId: String = o_2.b().d(),
        lang: String = LocaleUtil.getSavedLocaleCode()
    ): LiveData<Int>

    /**
     * Casting type to text lets 0 or 1 match whether stored as number or text. AND binds tighter
     * than OR, so rows from other devices match only with device_id User.Logout_Before and `by`
     * User.Logout_UnKnow. The newest 20 are returned by index.
     */
    @Query("select * from messages where (cast(type as text)='1' OR cast(type as text)='0') and user_id=:userId AND lang=:lang AND (device_id=:deviceId OR device_id='${User.Logout_Before}' AND `by`=${User.Logout_UnKnow}) order by `index` desc limit 20")
    fun getUserAllMessage(
        userId: String,
        deviceId: String = o_2.b().d(),
        lang: String = LocaleUtil.getSavedLocaleCode()
    ): LiveData<List<UserMessage>>

    @Delete
    fun deleteMessages(message: List<UserMessage>)
}
