/*
 * Single access point to the app database for the user record, the sync permission, user messages
 * and growth words. The database and each DAO are opened lazily, once, under a lock. Only the user
 * DAO and the life tree DAO are handed out, and the rest sit behind wrapper methods. Methods about
 * the current user take its id from UserContext, which gets its own user DAO from here.
 */
package org.zalrivan.morningdew.user.dataSource

import android.text.TextUtils
import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.GrowthWords
import org.zalrivan.morningdew.entity.UserAllowSync
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.storage.AppDatabase

class UserRepository {

    /**
     * The database is opened from the App instance on the first DAO access, not when the
     * repository is built.
     */
    @get:JvmName("dbLazy")
    private val db by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        AppDatabase.getDatabase(App.getInstance())
    }

    @get:JvmName("userDaoLazy")
    private val userDao by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getDb().userInfoDao }

    @get:JvmName("userAllowSyncDaoLazy")
    private val userAllowSyncDao by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getDb().userDao }

    @get:JvmName("userMessageDaoLazy")
    private val userMessageDao by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getDb().userTokenDao }

    @get:JvmName("growthWordsDaoLazy")
    private val growthWordsDao by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getDb().lifeTreeDao }

    @get:JvmName("lifeTreeDaoLazy")
    private val lifeTreeDao by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { getDb().lifeTreeItemDao }

    fun getLifeTreeDao() = lifeTreeDao

    private fun getDb(): AppDatabase {
        return db
    }

    private fun getGrowthWordsDao() = growthWordsDao

    private fun getUserAllowSyncDao() = userAllowSyncDao

    private fun getUserMessageDao() = userMessageDao

    /**
     * 当前一能获取到的用户, 与[UserContext]获取的应该是同一个用户
     */
    fun getUserDao() = userDao

    fun insertMessage(message: UserMessage) = getUserMessageDao().insertMessage(message)

    fun deleteMessages(message: List<UserMessage>) = getUserMessageDao().deleteMessages(message)

    fun getGrowthWordIds() = getGrowthWordsDao().getGrowthWordsIdList()

    fun getGrowthWord(id: Int): GrowthWords? = getGrowthWordsDao().getGrowthWord(id)

    /**
     * The user id is bound when this is called, so the LiveData keeps following that id after the
     * current user changes.
     */
    fun observeAllowSync() = getUserAllowSyncDao().observeSyncStatus(UserContext.getInstance().userId)

    fun getUserLiveData() = getUserDao().getLiveUser()

    fun getUnReadCountForUser(userId: String): LiveData<Int> = getUserMessageDao().getUnReadMessageCount(userId)

    fun getMessagesForUser(userId: String): LiveData<List<UserMessage>> = getUserMessageDao().getUserAllMessage(userId)

    /**
     * 当前用户是否允许同步
     */
    fun isCurrentSyncAllowed() = isSyncAllowed(UserContext.getInstance().userId)

    /**
     * 是否可同步
     */
    fun isSyncAllowed(userId: String): Boolean {
        // An empty id returns false without a query.
        if (TextUtils.isEmpty(userId)) {
            return false
        }
        // Only a stored value of exactly 1 counts as allowed, and 0 or any other value gives
        // false.
        return getUserAllowSyncDao().getSyncStatus(userId) == 1
    }

    fun updateMessage(message: UserMessage) = getUserMessageDao().updateMessage(message)

    fun updateMessages(messages: List<UserMessage>) = getUserMessageDao().updateMessages(messages)

    fun insertMessages(messages: List<UserMessage>) = getUserMessageDao().insertMessages(messages)

    /**
     * With an empty current user id, nothing is saved and the call has no effect.
     */
    fun setSyncAllowed(allowed: Boolean) {
        if (!TextUtils.isEmpty(UserContext.getInstance().userId)) {
            val sync = UserAllowSync(
                    UserContext.getInstance().userId,
                    allowed
            )
            getUserAllowSyncDao().saveAllowSync(sync)
        }
    }

    /**
     * 清空并重新保存成长词
     */
    fun saveGrowthWords(growthWordsList: List<GrowthWords>) {
        // The table is emptied first so that ids missing from the new list do not remain, and an
        // empty list leaves the table empty.
        getGrowthWordsDao().clear()
        getGrowthWordsDao().insertAll(growthWordsList)
    }

    /**
     * Both instance and getInstance return the same lazily created repository.
     */
    companion object {
        @get:JvmName("instance")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserRepository()
        }

        fun getInstance() = instance
    }
}
