/*
 * Declares the Room database with its DAO accessors and hands out one shared instance, built
 * lazily on the first getDatabase call.
 */
package org.zalrivan.morningdew.storage

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import org.zalrivan.morningdew.more.datasource.ArticleDao
import org.zalrivan.morningdew.note.datasource.NoteDao
import org.zalrivan.morningdew.note.datasource.NotebookDataSource
import org.zalrivan.morningdew.note.datasource.TagDataSource
import org.zalrivan.morningdew.plan.datasource.PlanContentDao
import org.zalrivan.morningdew.plan.datasource.PlanDao
import org.zalrivan.morningdew.plan.datasource.ReminderDao
import org.zalrivan.morningdew.user.dataSource.UserAllowSyncDao
import org.zalrivan.morningdew.user.dataSource.UserDao
import org.zalrivan.morningdew.user.dataSource.UserMessageDao
import org.zalrivan.morningdew.user.lifeTree.GrowthWordsDao
import org.zalrivan.morningdew.user.lifeTree.LifeTreeStore

abstract class AppDatabase : RoomDatabase() {
    abstract val noteTagDao: NotebookDataSource
    abstract val noteDao: NoteDao
    abstract val noteExtraDao: TagDataSource
    abstract val planRecordDao: PlanDao
    abstract val planTaskDao: ReminderDao
    abstract val moreDao: ArticleDao
    abstract val planDao: PlanContentDao
    abstract val userInfoDao: UserDao
    abstract val userDao: UserAllowSyncDao
    abstract val userTokenDao: UserMessageDao
    abstract val lifeTreeDao : GrowthWordsDao
    abstract val lifeTreeItemDao : LifeTreeStore

    companion object {

        private val dbName = "App.db"

        /**
         * Uses the application context so the database holds no reference to an Activity a caller
         * passed in; allowMainThreadQueries lets DAO calls run on the main thread.
         */
        private fun buildDatabase(context: Context): AppDatabase = Room.databaseBuilder(
            context.applicationContext,
            AppDatabase::class.java,
            dbName
        ).allowMainThreadQueries().build()

        /**
         * Volatile makes the instance written by one thread visible to other threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // The first read skips the lock once the database exists; the second read, inside
            // synchronized, stops two threads that both saw null from each building a database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }
    }
}
