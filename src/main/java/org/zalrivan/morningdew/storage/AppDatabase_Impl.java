/*
 * Describes a Room SQLite database of twelve app tables and builds the helper that opens it.
 * createOpenHelper hands Room a delegate that creates, drops and validates the schema and forwards
 * lifecycle events to registered callbacks. createInvalidationTracker names the same twelve tables
 * so queries can be told when data changes, and clearAllTables empties them in one transaction
 * before compacting the file. The DAO getters each build their implementation once per database
 * object, on first call, guarded by double-checked locking on volatile fields, and reuse it
 * afterwards.
 */
package org.zalrivan.morningdew.storage;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zalrivan.morningdew.more.datasource.ArticleCollectionDaoImpl;
import org.zalrivan.morningdew.more.datasource.ArticleDao;
import org.zalrivan.morningdew.note.datasource.NoteDao;
import org.zalrivan.morningdew.note.datasource.NoteDaoImpl;
import org.zalrivan.morningdew.note.datasource.NotebookDaoImpl;
import org.zalrivan.morningdew.note.datasource.NotebookDataSource;
import org.zalrivan.morningdew.note.datasource.TagDaoImpl;
import org.zalrivan.morningdew.note.datasource.TagDataSource;
import org.zalrivan.morningdew.plan.datasource.PlanContentDao;
import org.zalrivan.morningdew.plan.datasource.PlanContentDao2;
import org.zalrivan.morningdew.plan.datasource.PlanDao;
import org.zalrivan.morningdew.plan.datasource.PlanDaoImpl;
import org.zalrivan.morningdew.plan.datasource.ReminderDao;
import org.zalrivan.morningdew.plan.datasource.ReminderDaoImpl;
import org.zalrivan.morningdew.user.dataSource.UserAllowSyncDao;
import org.zalrivan.morningdew.user.dataSource.UserAllowSyncDaoImpl;
import org.zalrivan.morningdew.user.dataSource.UserDao;
import org.zalrivan.morningdew.user.dataSource.UserDaoImpl;
import org.zalrivan.morningdew.user.dataSource.UserMessageDao;
import org.zalrivan.morningdew.user.dataSource.UserMessageDaoImpl;
import org.zalrivan.morningdew.user.lifeTree.GrowthWordsDao;
import org.zalrivan.morningdew.user.lifeTree.GrowthWordsDaoImpl;
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDaoImpl;
import org.zalrivan.morningdew.user.lifeTree.LifeTreeStore;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Room subclass that binds the AppDatabase accessors to concrete DAO implementations and supplies
 * the schema for version 1. Each DAO field below starts null and is filled by exactly one getter,
 * which always passes this database object to the implementation's constructor.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached by getNoteDao. Like every field below, it is volatile so a thread that sees a non-null
   * reference outside the lock also sees a fully built object.
   */
  private volatile NoteDao noteDao;

  /**
   * Cached by getNoteTagDao, which fills it with a NotebookDaoImpl.
   */
  private volatile NotebookDataSource notebookDao;

  /**
   * Cached by getNoteExtraDao, which fills it with a TagDaoImpl.
   */
  private volatile TagDataSource tagDao;

  /**
   * Cached by getMoreDao, which fills it with an ArticleCollectionDaoImpl.
   */
  private volatile ArticleDao moreDao;

  /**
   * Cached by getPlanRecordDao, which fills it with a PlanDaoImpl.
   */
  private volatile PlanDao planDao;

  /**
   * Cached by getPlanDao, which fills it with a PlanContentDao2.
   */
  private volatile PlanContentDao planContentDao;

  /**
   * Cached by getPlanTaskDao, which fills it with a ReminderDaoImpl.
   */
  private volatile ReminderDao planReminderDao;

  /**
   * Cached by getUserInfoDao, which fills it with a UserDaoImpl.
   */
  private volatile UserDao userDao;

  /**
   * Holds a UserMessageDao and is filled only by getUserTokenDao.
   */
  private volatile UserMessageDao growthWordsDao;

  /**
   * Holds a GrowthWordsDao and is filled only by getLifeTreeDao.
   */
  private volatile GrowthWordsDao lifeTreeDao;

  /**
   * Holds a UserAllowSyncDao and is filled only by getUserDao.
   */
  private volatile UserAllowSyncDao userMessageDao;

  /**
   * Holds a LifeTreeStore and is filled only by getLifeTreeItemDao.
   */
  private volatile LifeTreeStore lifeTreeRecordDao;

  /**
   * Wraps the schema callbacks and two hash strings in a RoomOpenHelper. It then builds a config
   * from config.context, config.name and that helper, and returns what
   * config.sqliteOpenHelperFactory produces from it.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed to Delegate is the schema version these callbacks describe. The two hash
    // strings passed after the delegate are compared by Room against the hash stored in
    // room_master_table, so any schema change here must come with matching hashes.
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Runs when Room creates a new database file. IF NOT EXISTS keeps a repeat run from
        // failing on tables already present. The primary key here is the pair (id, lang), so one
        // article id can have one row per language.
        db.execSQL("CREATE TABLE IF NOT EXISTS `article_collection` (`id` INTEGER NOT NULL, `thumbnail` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `date` TEXT NOT NULL, `type` TEXT NOT NULL, `videoId` TEXT NOT NULL, `duration` TEXT NOT NULL, `viewCount` TEXT NOT NULL, `lang` TEXT NOT NULL, `collect_date` INTEGER NOT NULL, `article_status` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`, `lang`))");
        // The key (guid, user_id) lets the same notebook guid exist once for each user.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notebook` (`guid` TEXT NOT NULL, `title` TEXT NOT NULL, `color` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `order_number` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`guid`, `user_id`))");
        // Only summary, content and tag_guids may hold NULL. The validation map below marks
        // exactly these three as not-null false, and the two must stay in step.
        db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`guid` TEXT NOT NULL, `notebook_id` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT, `content` TEXT, `tag_guids` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `content_update_time` INTEGER NOT NULL, `content_status` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`guid` TEXT NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `order_number` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        // The key is (id, finish_date), so the same plan id may be stored more than once. For
        // example, rows ("p1", finish_date 0) and ("p1", finish_date 5) can coexist, while a
        // second ("p1", 0) breaks the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `my_plan` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `image` TEXT NOT NULL, `plan_days` INTEGER NOT NULL, `completed_days` INTEGER NOT NULL, `start_date` INTEGER NOT NULL, `finish_date` INTEGER NOT NULL, `save_date` INTEGER NOT NULL, `lang` TEXT, `dynamic_link` TEXT NOT NULL, `modify_date` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `plan_status` INTEGER NOT NULL, `sync` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`, `finish_date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `plan_content` (`id` TEXT NOT NULL, `plan_id` TEXT NOT NULL, `order_num` INTEGER NOT NULL, `day_num` INTEGER NOT NULL, `video_id` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `modify_date` INTEGER NOT NULL, `status` INTEGER NOT NULL, `sync` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // With AUTOINCREMENT, SQLite assigns an id when none is supplied and does not reuse ids of
        // deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `plan_reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plan_id` TEXT NOT NULL, `time` TEXT NOT NULL, `is_on` INTEGER NOT NULL)");
        // The unique index allows at most one reminder row per plan_id. A second insert with the
        // same plan_id violates the constraint. The index name must match the one expected in
        // onValidateSchema.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_plan_reminder_plan_id` ON `plan_reminder` (`plan_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `email` TEXT NOT NULL, `avatar` TEXT NOT NULL, `city` TEXT NOT NULL, `gender` INTEGER NOT NULL, `birthday` INTEGER NOT NULL, `account_type` INTEGER NOT NULL, `user_status` INTEGER NOT NULL, `is_disable` INTEGER NOT NULL, `client_id` TEXT NOT NULL, `user_signature` TEXT NOT NULL, `guid` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_message` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `content` TEXT NOT NULL, `type` INTEGER NOT NULL, `time` INTEGER NOT NULL, `userId` TEXT NOT NULL, `lang` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The id is assigned by SQLite through AUTOINCREMENT, and the only other columns are the
        // text and its language.
        db.execSQL("CREATE TABLE IF NOT EXISTS `growth_words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `lang` TEXT NOT NULL)");
        // One row per user_id, holding that user's allow_sync flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_allow_sync` (`user_id` TEXT NOT NULL, `allow_sync` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `life_tree` (`id` INTEGER NOT NULL, `image_url` TEXT NOT NULL, `version` INTEGER NOT NULL, `last_date` INTEGER NOT NULL, `need_sync` INTEGER NOT NULL, `image` TEXT NOT NULL, `continuous_days` INTEGER NOT NULL, `total_days` INTEGER NOT NULL, `stage` INTEGER NOT NULL, `sub_stage_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table is Room's own bookkeeping table and is not among the twelve app tables
        // that are dropped, cleared or tracked.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash in a fixed row, and INSERT OR REPLACE overwrites it if that row
        // already exists. The value must equal the first hash string given to RoomOpenHelper, or a
        // later open reports the schema as changed.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a796967f36600645643686db3ba8b2ff')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Room calls this when it falls back to rebuilding the database instead of migrating it,
        // and every row in these tables is lost. IF EXISTS keeps the drop from failing on a table
        // that was never created.
        db.execSQL("DROP TABLE IF EXISTS `article_collection`");
        db.execSQL("DROP TABLE IF EXISTS `notebook`");
        db.execSQL("DROP TABLE IF EXISTS `note`");
        db.execSQL("DROP TABLE IF EXISTS `tag`");
        db.execSQL("DROP TABLE IF EXISTS `my_plan`");
        db.execSQL("DROP TABLE IF EXISTS `plan_content`");
        db.execSQL("DROP TABLE IF EXISTS `plan_reminder`");
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `user_message`");
        db.execSQL("DROP TABLE IF EXISTS `growth_words`");
        db.execSQL("DROP TABLE IF EXISTS `user_allow_sync`");
        db.execSQL("DROP TABLE IF EXISTS `life_tree`");
        // mCallbacks is null when no callbacks were registered, and then the loop is skipped. The
        // size is read once before the loop starts, and each registered callback is told that a
        // destructive migration happened.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables for a new file, so the registered callbacks see the tables
        // already in place.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is prepared and before any callback
        // runs, so code called from these steps finds the open database.
        AppDatabase_Impl.this.mDatabase = db;
        // Prepares change tracking on this connection for the tables named in
        // createInvalidationTracker.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = AppDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before migrations alter tables, so the migration steps do
        // not fire them.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares the expected schema of every table with the one found in the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column holds the name, type, not-null flag and primary-key position, where 0 means
        // the column is not in the key. Here id has position 1 and lang has position 2, which
        // mirrors PRIMARY KEY(`id`, `lang`). A type, flag or position that differs from the live
        // table fails validation.
        final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<>(13);
        _columnsArticle.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsArticle.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0, null, 1));
        _columnsArticle.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsArticle.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, 1));
        _columnsArticle.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsArticle.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsArticle.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0, null, 1));
        _columnsArticle.put("duration", new TableInfo.Column("duration", "TEXT", true, 0, null, 1));
        _columnsArticle.put("viewCount", new TableInfo.Column("viewCount", "TEXT", true, 0, null, 1));
        _columnsArticle.put("lang", new TableInfo.Column("lang", "TEXT", true, 2, null, 1));
        _columnsArticle.put("collect_date", new TableInfo.Column("collect_date", "INTEGER", true, 0, null, 1));
        _columnsArticle.put("article_status", new TableInfo.Column("article_status", "INTEGER", true, 0, null, 1));
        _columnsArticle.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected for this table, so a live table that has any of
        // them also fails the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesArticle = new HashSet<>(0);
        final TableInfo _infoArticle = new TableInfo("article_collection", _columnsArticle, _foreignKeysArticle, _indicesArticle);
        // Reads the live table's columns, keys and indices from the open database, so the
        // comparison is against what is actually on disk.
        final TableInfo _existingArticle = TableInfo.read(db, "article_collection");
        // The check stops at the first table that differs, and tables after it are not examined in
        // that call.
        if (!_infoArticle.equals(_existingArticle)) {
          // The message names the table and its entity class, then prints both descriptions so the
          // differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "article_collection(org.zalrivan.morningdew.api.model.Article).\n"
                  + " Expected:\n" + _infoArticle + "\n"
                  + " Found:\n" + _existingArticle);
        }
        final HashMap<String, TableInfo.Column> _columnsNotebook = new HashMap<>(10);
        // The key is (guid, user_id), which gives guid position 1 and user_id position 2.
        _columnsNotebook.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, 1));
        _columnsNotebook.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsNotebook.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsNotebook.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        _columnsNotebook.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
        _columnsNotebook.put("order_number", new TableInfo.Column("order_number", "INTEGER", true, 0, null, 1));
        _columnsNotebook.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, null, 1));
        _columnsNotebook.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, 1));
        _columnsNotebook.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsNotebook.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotebook = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesNotebook = new HashSet<>(0);
        final TableInfo _infoNotebook = new TableInfo("notebook", _columnsNotebook, _foreignKeysNotebook, _indicesNotebook);
        final TableInfo _existingNotebook = TableInfo.read(db, "notebook");
        if (!_infoNotebook.equals(_existingNotebook)) {
          return new RoomOpenHelper.ValidationResult(false, "notebook(org.zalrivan.morningdew.entity.Notebook).\n"
                  + " Expected:\n" + _infoNotebook + "\n"
                  + " Found:\n" + _existingNotebook);
        }
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<>(13);
        _columnsNote.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, 1));
        _columnsNote.put("notebook_id", new TableInfo.Column("notebook_id", "TEXT", true, 0, null, 1));
        _columnsNote.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        // summary, content and tag_guids pass false for not-null, which matches the nullable
        // columns in the CREATE statement for note.
        _columnsNote.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
        _columnsNote.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsNote.put("tag_guids", new TableInfo.Column("tag_guids", "TEXT", false, 0, null, 1));
        _columnsNote.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        _columnsNote.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
        _columnsNote.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        _columnsNote.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsNote.put("content_update_time", new TableInfo.Column("content_update_time", "INTEGER", true, 0, null, 1));
        _columnsNote.put("content_status", new TableInfo.Column("content_status", "INTEGER", true, 0, null, 1));
        _columnsNote.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(db, "note");
        if (!_infoNote.equals(_existingNote)) {
          return new RoomOpenHelper.ValidationResult(false, "note(org.zalrivan.morningdew.entity.Note).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<>(7);
        _columnsTag.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, 1));
        _columnsTag.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsTag.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        _columnsTag.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
        _columnsTag.put("order_number", new TableInfo.Column("order_number", "INTEGER", true, 0, null, 1));
        _columnsTag.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        _columnsTag.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<>(0);
        final TableInfo _infoTag = new TableInfo("tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(db, "tag");
        if (!_infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(org.zalrivan.morningdew.entity.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsMyPlan = new HashMap<>(15);
        // For my_plan, id is key position 1 and finish_date is key position 2, matching PRIMARY
        // KEY(`id`, `finish_date`).
        _columnsMyPlan.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMyPlan.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsMyPlan.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsMyPlan.put("plan_days", new TableInfo.Column("plan_days", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("completed_days", new TableInfo.Column("completed_days", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("start_date", new TableInfo.Column("start_date", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("finish_date", new TableInfo.Column("finish_date", "INTEGER", true, 2, null, 1));
        _columnsMyPlan.put("save_date", new TableInfo.Column("save_date", "INTEGER", true, 0, null, 1));
        // lang is the only nullable column of my_plan, both here and in the CREATE statement.
        _columnsMyPlan.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, 1));
        _columnsMyPlan.put("dynamic_link", new TableInfo.Column("dynamic_link", "TEXT", true, 0, null, 1));
        _columnsMyPlan.put("modify_date", new TableInfo.Column("modify_date", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("plan_status", new TableInfo.Column("plan_status", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, 1));
        _columnsMyPlan.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPlan = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesMyPlan = new HashSet<>(0);
        final TableInfo _infoMyPlan = new TableInfo("my_plan", _columnsMyPlan, _foreignKeysMyPlan, _indicesMyPlan);
        final TableInfo _existingMyPlan = TableInfo.read(db, "my_plan");
        if (!_infoMyPlan.equals(_existingMyPlan)) {
          return new RoomOpenHelper.ValidationResult(false, "my_plan(org.zalrivan.morningdew.api.model.Plan).\n"
                  + " Expected:\n" + _infoMyPlan + "\n"
                  + " Found:\n" + _existingMyPlan);
        }
        final HashMap<String, TableInfo.Column> _columnsPlanContent = new HashMap<>(10);
        _columnsPlanContent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPlanContent.put("plan_id", new TableInfo.Column("plan_id", "TEXT", true, 0, null, 1));
        _columnsPlanContent.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0, null, 1));
        _columnsPlanContent.put("day_num", new TableInfo.Column("day_num", "INTEGER", true, 0, null, 1));
        _columnsPlanContent.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 0, null, 1));
        _columnsPlanContent.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsPlanContent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsPlanContent.put("modify_date", new TableInfo.Column("modify_date", "INTEGER", true, 0, null, 1));
        _columnsPlanContent.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsPlanContent.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanContent = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesPlanContent = new HashSet<>(0);
        final TableInfo _infoPlanContent = new TableInfo("plan_content", _columnsPlanContent, _foreignKeysPlanContent, _indicesPlanContent);
        final TableInfo _existingPlanContent = TableInfo.read(db, "plan_content");
        if (!_infoPlanContent.equals(_existingPlanContent)) {
          return new RoomOpenHelper.ValidationResult(false, "plan_content(org.zalrivan.morningdew.api.model.PlanContent).\n"
                  + " Expected:\n" + _infoPlanContent + "\n"
                  + " Found:\n" + _existingPlanContent);
        }
        final HashMap<String, TableInfo.Column> _columnsPlanReminder = new HashMap<>(4);
        _columnsPlanReminder.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPlanReminder.put("plan_id", new TableInfo.Column("plan_id", "TEXT", true, 0, null, 1));
        _columnsPlanReminder.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
        _columnsPlanReminder.put("is_on", new TableInfo.Column("is_on", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanReminder = new HashSet<>(0);
        // plan_reminder is the only table with an expected index, so its set is sized 1 instead of
        // 0.
        final HashSet<TableInfo.Index> _indicesPlanReminder = new HashSet<>(1);
        // The expected index is unique, covers plan_id in ascending order and carries the exact
        // name used by CREATE UNIQUE INDEX. If the name or the uniqueness differs, validation
        // fails.
        _indicesPlanReminder.add(new TableInfo.Index("index_plan_reminder_plan_id", true, Arrays.asList("plan_id"), Arrays.asList("ASC")));
        final TableInfo _infoPlanReminder = new TableInfo("plan_reminder", _columnsPlanReminder, _foreignKeysPlanReminder, _indicesPlanReminder);
        final TableInfo _existingPlanReminder = TableInfo.read(db, "plan_reminder");
        if (!_infoPlanReminder.equals(_existingPlanReminder)) {
          return new RoomOpenHelper.ValidationResult(false, "plan_reminder(org.zalrivan.morningdew.entity.Reminder).\n"
                  + " Expected:\n" + _infoPlanReminder + "\n"
                  + " Found:\n" + _existingPlanReminder);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<>(15);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, 1));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", true, 0, null, 1));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, 1));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, 1));
        _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, 1));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0, null, 1));
        _columnsUser.put("account_type", new TableInfo.Column("account_type", "INTEGER", true, 0, null, 1));
        _columnsUser.put("user_status", new TableInfo.Column("user_status", "INTEGER", true, 0, null, 1));
        _columnsUser.put("is_disable", new TableInfo.Column("is_disable", "INTEGER", true, 0, null, 1));
        _columnsUser.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, 1));
        _columnsUser.put("user_signature", new TableInfo.Column("user_signature", "TEXT", true, 0, null, 1));
        _columnsUser.put("guid", new TableInfo.Column("guid", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(org.zalrivan.morningdew.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsUserMessage = new HashMap<>(9);
        _columnsUserMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUserMessage.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsUserMessage.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        _columnsUserMessage.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsUserMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsUserMessage.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsUserMessage.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsUserMessage.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, 1));
        _columnsUserMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMessage = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesUserMessage = new HashSet<>(0);
        final TableInfo _infoUserMessage = new TableInfo("user_message", _columnsUserMessage, _foreignKeysUserMessage, _indicesUserMessage);
        final TableInfo _existingUserMessage = TableInfo.read(db, "user_message");
        if (!_infoUserMessage.equals(_existingUserMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "user_message(org.zalrivan.morningdew.entity.UserMessage).\n"
                  + " Expected:\n" + _infoUserMessage + "\n"
                  + " Found:\n" + _existingUserMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsGrowthWords = new HashMap<>(3);
        // id is the whole primary key here, so it has position 1 and no other column has a key
        // position.
        _columnsGrowthWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGrowthWords.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsGrowthWords.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGrowthWords = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesGrowthWords = new HashSet<>(0);
        final TableInfo _infoGrowthWords = new TableInfo("growth_words", _columnsGrowthWords, _foreignKeysGrowthWords, _indicesGrowthWords);
        final TableInfo _existingGrowthWords = TableInfo.read(db, "growth_words");
        if (!_infoGrowthWords.equals(_existingGrowthWords)) {
          return new RoomOpenHelper.ValidationResult(false, "growth_words(org.zalrivan.morningdew.entity.GrowthWords).\n"
                  + " Expected:\n" + _infoGrowthWords + "\n"
                  + " Found:\n" + _existingGrowthWords);
        }
        final HashMap<String, TableInfo.Column> _columnsUserAllowSync = new HashMap<>(2);
        // user_id is both the only key column and the only text column of user_allow_sync.
        _columnsUserAllowSync.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsUserAllowSync.put("allow_sync", new TableInfo.Column("allow_sync", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserAllowSync = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesUserAllowSync = new HashSet<>(0);
        final TableInfo _infoUserAllowSync = new TableInfo("user_allow_sync", _columnsUserAllowSync, _foreignKeysUserAllowSync, _indicesUserAllowSync);
        final TableInfo _existingUserAllowSync = TableInfo.read(db, "user_allow_sync");
        if (!_infoUserAllowSync.equals(_existingUserAllowSync)) {
          return new RoomOpenHelper.ValidationResult(false, "user_allow_sync(org.zalrivan.morningdew.entity.UserAllowSync).\n"
                  + " Expected:\n" + _infoUserAllowSync + "\n"
                  + " Found:\n" + _existingUserAllowSync);
        }
        final HashMap<String, TableInfo.Column> _columnsLifeTree = new HashMap<>(10);
        _columnsLifeTree.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLifeTree.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
        _columnsLifeTree.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsLifeTree.put("last_date", new TableInfo.Column("last_date", "INTEGER", true, 0, null, 1));
        _columnsLifeTree.put("need_sync", new TableInfo.Column("need_sync", "INTEGER", true, 0, null, 1));
        _columnsLifeTree.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsLifeTree.put("continuous_days", new TableInfo.Column("continuous_days", "INTEGER", true, 0, null, 1));
        _columnsLifeTree.put("total_days", new TableInfo.Column("total_days", "INTEGER", true, 0, null, 1));
        _columnsLifeTree.put("stage", new TableInfo.Column("stage", "INTEGER", true, 0, null, 1));
        _columnsLifeTree.put("sub_stage_count", new TableInfo.Column("sub_stage_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLifeTree = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesLifeTree = new HashSet<>(0);
        final TableInfo _infoLifeTree = new TableInfo("life_tree", _columnsLifeTree, _foreignKeysLifeTree, _indicesLifeTree);
        final TableInfo _existingLifeTree = TableInfo.read(db, "life_tree");
        if (!_infoLifeTree.equals(_existingLifeTree)) {
          return new RoomOpenHelper.ValidationResult(false, "life_tree(org.zalrivan.morningdew.api.model.LifeTreeModel).\n"
                  + " Expected:\n" + _infoLifeTree + "\n"
                  + " Found:\n" + _existingLifeTree);
        }
        // Reached only when all twelve tables match their expected descriptions, and then the
        // result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a796967f36600645643686db3ba8b2ff", "29fa3cb25fb416a3b99ea54d6891e5df");
    // The database file name comes from config.name, and the RoomOpenHelper becomes the callback
    // that receives the create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(openHelper)
        .build();
    // The factory given in config decides which SQLite helper implementation actually opens the
    // file.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // The tables passed here must be the same twelve created in createAllTables and dropped in
    // dropAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "article_collection","notebook","note","tag","my_plan","plan_content","plan_reminder","user","user_message","growth_words","user_allow_sync","life_tree");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, because the deletes and the VACUUM below can take
    // a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All twelve DELETE statements run in one transaction. If any of them throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every table.
      super.beginTransaction();
      // No foreign keys are declared, so the order of these deletes does not depend on any
      // constraint.
      _db.execSQL("DELETE FROM `article_collection`");
      _db.execSQL("DELETE FROM `notebook`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `tag`");
      _db.execSQL("DELETE FROM `my_plan`");
      _db.execSQL("DELETE FROM `plan_content`");
      _db.execSQL("DELETE FROM `plan_reminder`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `user_message`");
      _db.execSQL("DELETE FROM `growth_words`");
      _db.execSQL("DELETE FROM `user_allow_sync`");
      _db.execSQL("DELETE FROM `life_tree`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction before the checkpoint and the VACUUM, because neither may run inside
      // the open transaction. These steps run in the finally block, so they also run after a
      // failed delete.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The returned cursor is
      // closed right away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the file is compacted only when no enclosing
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The list is empty, so Room applies no automatic migrations between versions.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so the database builder does not have to supply any AutoMigrationSpec
    // instances.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO type to the type converters its implementation reports needing, so Room can
    // check that those converters were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(ArticleDao.class, ArticleCollectionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotebookDataSource.class, NotebookDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NoteDao.class, NoteDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TagDataSource.class, TagDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PlanDao.class, PlanDaoImpl.getRequiredConverters());
    // PlanContentDao takes its converter list from PlanContentDao2, the class that getPlanDao
    // creates.
    _typeConvertersMap.put(PlanContentDao.class, PlanContentDao2.getRequiredConverters());
    _typeConvertersMap.put(ReminderDao.class, ReminderDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserMessageDao.class, UserMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(GrowthWordsDao.class, GrowthWordsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserAllowSyncDao.class, UserAllowSyncDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LifeTreeStore.class, LifeTreeDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public NoteDao getNoteDao() {
    // Double-checked locking: the first read skips the lock once the DAO exists. If two threads
    // race past that read, the second null check inside synchronized(this) ensures only one
    // NoteDaoImpl is built and both threads get the same object.
    if (noteDao != null) {
      return noteDao;
    } else {
      synchronized(this) {
        if(noteDao == null) {
          noteDao = new NoteDaoImpl(this);
        }
        return noteDao;
      }
    }
  }

  @Override
  public NotebookDataSource getNoteTagDao() {
    // Same lazy pattern as getNoteDao, building a NotebookDaoImpl for the NotebookDataSource type.
    if (notebookDao != null) {
      return notebookDao;
    } else {
      synchronized(this) {
        if(notebookDao == null) {
          notebookDao = new NotebookDaoImpl(this);
        }
        return notebookDao;
      }
    }
  }

  @Override
  public TagDataSource getNoteExtraDao() {
    // Same lazy pattern, building a TagDaoImpl for the TagDataSource type.
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          tagDao = new TagDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  @Override
  public ArticleDao getMoreDao() {
    // Same lazy pattern, building an ArticleCollectionDaoImpl for the ArticleDao type.
    if (moreDao != null) {
      return moreDao;
    } else {
      synchronized(this) {
        if(moreDao == null) {
          moreDao = new ArticleCollectionDaoImpl(this);
        }
        return moreDao;
      }
    }
  }

  @Override
  public PlanDao getPlanRecordDao() {
    // Same lazy pattern, building a PlanDaoImpl for the PlanDao type.
    if (planDao != null) {
      return planDao;
    } else {
      synchronized(this) {
        if(planDao == null) {
          planDao = new PlanDaoImpl(this);
        }
        return planDao;
      }
    }
  }

  @Override
  public PlanContentDao getPlanDao() {
    // Same lazy pattern, building a PlanContentDao2 for the PlanContentDao type.
    if (planContentDao != null) {
      return planContentDao;
    } else {
      synchronized(this) {
        if(planContentDao == null) {
          planContentDao = new PlanContentDao2(this);
        }
        return planContentDao;
      }
    }
  }

  @Override
  public ReminderDao getPlanTaskDao() {
    // Same lazy pattern, building a ReminderDaoImpl for the ReminderDao type.
    if (planReminderDao != null) {
      return planReminderDao;
    } else {
      synchronized(this) {
        if(planReminderDao == null) {
          planReminderDao = new ReminderDaoImpl(this);
        }
        return planReminderDao;
      }
    }
  }

  @Override
  public UserDao getUserInfoDao() {
    // Same lazy pattern, building a UserDaoImpl for the UserDao type.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  @Override
  public UserMessageDao getUserTokenDao() {
    // Same lazy pattern, building a UserMessageDaoImpl and caching it in the growthWordsDao field.
    if (growthWordsDao != null) {
      return growthWordsDao;
    } else {
      synchronized(this) {
        if(growthWordsDao == null) {
          growthWordsDao = new UserMessageDaoImpl(this);
        }
        return growthWordsDao;
      }
    }
  }

  @Override
  public GrowthWordsDao getLifeTreeDao() {
    // Same lazy pattern, building a GrowthWordsDaoImpl and caching it in the lifeTreeDao field.
    if (lifeTreeDao != null) {
      return lifeTreeDao;
    } else {
      synchronized(this) {
        if(lifeTreeDao == null) {
          lifeTreeDao = new GrowthWordsDaoImpl(this);
        }
        return lifeTreeDao;
      }
    }
  }

  /**
   * Returns the UserAllowSyncDao, which is held in the userMessageDao field. The UserDao comes
   * from getUserInfoDao.
   */
  @Override
  public UserAllowSyncDao getUserDao() {
    // Same lazy pattern as the other getters, with the check repeated inside the lock so that only
    // one UserAllowSyncDaoImpl is ever stored.
    if (userMessageDao != null) {
      return userMessageDao;
    } else {
      synchronized(this) {
        if(userMessageDao == null) {
          userMessageDao = new UserAllowSyncDaoImpl(this);
        }
        return userMessageDao;
      }
    }
  }

  @Override
  public LifeTreeStore getLifeTreeItemDao() {
    // Same lazy pattern, building a LifeTreeDaoImpl for the LifeTreeStore type and caching it in
    // lifeTreeRecordDao.
    if (lifeTreeRecordDao != null) {
      return lifeTreeRecordDao;
    } else {
      synchronized(this) {
        if(lifeTreeRecordDao == null) {
          lifeTreeRecordDao = new LifeTreeDaoImpl(this);
        }
        return lifeTreeRecordDao;
      }
    }
  }
}
