/*
 * Reads and writes tags through Room, keyed by guid alone, so delete and id-list statements never
 * filter on user. The constructor builds two adapters, insert-or-replace of all seven columns and
 * delete by guid. Each public write runs one of them inside its own transaction: insert and
 * updateAll use the delete adapter, while update, delete, insertAll and deleteAll use
 * insert-or-replace. Reads acquire a bound RoomSQLiteQuery and map rows through
 * __entityCursorConverter_Tag in queryList, which closes the cursor and releases the query. The
 * LiveData read instead keeps its query until finalize.
 */
package org.zalrivan.morningdew.note.datasource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.entity.Tag;

/**
 * DAO over the tag table, keyed by guid. status carries the sync state: 0 synced, 1 created here,
 * 2 changed here, 3 removed here. As in NoteDaoImpl, each write does what its caller in
 * TagRepository asks of it: insert removes a tag that never reached the server (removeTag, status
 * 1), update stores a new or changed tag (saveTag, so insert or replace by guid), delete keeps a
 * removed tag with its status 3 for the next upload (removeTag), updateAll
 * removes the tags the server dropped (updateTags) and deleteAll writes tags back (restoreTags).
 */
public final class TagDaoImpl implements TagDataSource {
  /**
   * The database every adapter and statement in this class is compiled against and every
   * transaction begins and ends on.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so writing a tag whose guid already has a row replaces that row.
   */
  private final EntityInsertionAdapter<Tag> __insertionAdapterOfTag;

  /**
   * Deletes by guid alone, whatever user the row belongs to.
   */
  private final EntityDeletionOrUpdateAdapter<Tag> __deletionAdapterOfTag;

  public TagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTag = new EntityInsertionAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tag` (`guid`,`title`,`create_time`,`update_time`,`order_number`,`user_id`,`status`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        bindTag(stmt, value);
      }
    };
    this.__deletionAdapterOfTag = new EntityDeletionOrUpdateAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tag` WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        // A null guid binds NULL, which "guid = ?" never matches, so no row is deleted.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills placeholders 1 to 7 in the column order of the insert SQL, with null strings bound as
   * SQL NULL.
   */
  private static void bindTag(SupportSQLiteStatement stmt, Tag value) {
    if (value.getGuid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getGuid());
    }
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    stmt.bindLong(3, value.getCreateTime());
    stmt.bindLong(4, value.getUpdateTime());
    stmt.bindLong(5, value.getOrderNumber());
    if (value.getUserId() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getUserId());
    }
    stmt.bindLong(7, value.getStatus());
  }

  /**
   * Finds columns by name and throws if one is missing. deleted is derived from status, so status
   * 3 reads as deleted.
   */
  private static Tag __entityCursorConverter_Tag(Cursor _cursor) {
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
    final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "order_number");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final Tag _item = new Tag();
    _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
    _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
    _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
    _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
    _item.setOrderNumber(_cursor.getInt(_cursorIndexOfOrderNumber));
    _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
    _item.setDeleted(_item.getStatus() == 3);
    return _item;
  }

  /**
   * The finally block closes the cursor and releases the query even if mapping throws, so the
   * statement must not be reused afterwards.
   */
  private List<Tag> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Tag(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Example: head "select * from tag where" with size 3 gives "select * from tag where guid in
   * (?,?,?)".
   */
  private static String inIds(String _head, int _inputSize) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_head);
    _stringBuilder.append(" guid in (");
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    return _stringBuilder.toString();
  }

  /**
   * Binds the ids at 1 to n in list order. A null entry binds NULL and matches no row.
   */
  private static void bindIds(SupportSQLiteProgram _stmt, List<String> ids) {
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
  }

  /**
   * Compiles a new statement on each call because the placeholder count varies, and runs it in one
   * transaction. The affected row count is not returned.
   */
  private void executeWithIds(String _head, List<String> ids) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(inIds(_head, ids.size()));
    bindIds(_stmt, ids);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires a query with one slot holding the user id, which queryList or the LiveData callable
   * later releases.
   */
  private static RoomSQLiteQuery acquireForUser(String _sql, String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    return _statement;
  }

  @Override
  public void insert(Tag tag) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete-by-guid statement, so the tag's row is removed rather than written.
      __deletionAdapterOfTag.handle(tag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Tag> tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Replaces any rows with the same guids, all within one transaction.
      __insertionAdapterOfTag.insert(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Tag tag) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because the statement is insert or replace, a tag whose guid has no row yet is created
      // rather than skipped.
      __insertionAdapterOfTag.insert(tag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<Tag> tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each tag's row by guid, all within one transaction.
      __deletionAdapterOfTag.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Tag tag) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes the tag with whatever status it carries as an insert or replace, so the row stays
      // in the table.
      __insertionAdapterOfTag.insert(tag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<Tag> tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes every tag back with insert or replace in one transaction. If one write throws, none
      // of them is kept.
      __insertionAdapterOfTag.insert(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(List<String> ids) {
    // Deletes rows outright by guid, with no user filter.
    executeWithIds("delete from tag where", ids);
  }

  /**
   * Runs "update tag set status = 0 where guid in (...)" with no user filter.
   */
  @Override
  public void removeByIds(List<String> ids) {
    // Marks the uploaded tags as synced.
    executeWithIds("update tag set status = 0 where", ids);
  }

  @Override
  public List<Tag> getTagsByIds(List<String> ids) {
    // Reserves exactly ids.size() slots, since this SQL has no user placeholder. Tags with status
    // 3 are included.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(inIds("select * from tag where", ids.size()), ids.size());
    bindIds(_statement, ids);
    return queryList(_statement);
  }

  @Override
  public List<Tag> getTags(String userId) {
    // Leaves out tags with status 3 and sorts by order_number.
    return queryList(acquireForUser("select * from tag where user_id = ? and status != 3 order by order_number asc", userId));
  }

  @Override
  public LiveData<List<Tag>> getTagsLD(String userId) {
    // Watches only the tag table. The bound query serves every rerun and is released in
    // finalize().
    final RoomSQLiteQuery _statement = acquireForUser("select * from tag where user_id = ? and status != 3 order by order_number asc", userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tag"}, false, new Callable<List<Tag>>() {
      @Override
      public List<Tag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Tag(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Tag> getUploadTags(String userId) {
    // Includes every status other than 0, so tags removed here (status 3) are returned for upload
    // as well.
    return queryList(acquireForUser("select * from tag where user_id = ? and status != 0", userId));
  }

  @Override
  public int getMaxOrderNumber(String userId) {
    // Has no status filter, so removed tags still count toward the maximum. For example, orders 2
    // and 5 give 5.
    final RoomSQLiteQuery _statement = acquireForUser("select max(order_number) from tag where user_id = ?", userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // MAX over no rows yields one NULL row, which reads as 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Tag> getRelatedTitle(String title, String userId) {
    // A prefix match on the unescaped title, so % or _ in it act as wildcards. A null title makes
    // the pattern NULL and matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from tag where user_id = ? and status != 3 and title like ? || '%'", 2);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    if (title == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, title);
    }
    return queryList(_statement);
  }
}
