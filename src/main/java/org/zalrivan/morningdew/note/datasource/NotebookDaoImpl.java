/*
 * Reads and writes one user's notebooks through Room. The constructor builds three statement
 * adapters: insert-or-replace of all ten columns, delete by guid and user_id, and update by guid
 * and user_id. Each write method runs one of these adapters, or an id-list statement from
 * executeWithIds, inside its own transaction. Synchronous reads acquire a bound RoomSQLiteQuery
 * and pass it to queryList or queryOne, which map rows through __entityCursorConverter_Notebook
 * and then close the cursor and release the query. The two LiveData reads keep their bound query
 * for every rerun Room's invalidation tracker makes and release it only when the callable is
 * finalized.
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

import org.zalrivan.morningdew.entity.Notebook;

/**
 * DAO over the notebook table, keyed by guid and user_id together. status carries the sync state:
 * 0 synced, 1 created here, 2 changed here, 3 removed here.
 */
public final class NotebookDaoImpl implements NotebookDataSource {
  /**
   * The database every adapter and statement is compiled against and every transaction in this
   * class begins and ends on.
   */
  private final RoomDatabase __db;

  /**
   * Its SQL is INSERT OR REPLACE, so writing a notebook whose key already has a row replaces that
   * row instead of failing.
   */
  private final EntityInsertionAdapter<Notebook> __insertionAdapterOfNotebook;

  /**
   * The delete matches guid and user_id together, so the same guid stored under another user is
   * left in place.
   */
  private final EntityDeletionOrUpdateAdapter<Notebook> __deletionAdapterOfNotebook;

  /**
   * Binds the new values at 1 to 10 and the WHERE key at 11 and 12, both from the same object, so
   * the key used to find the row is always the one written back.
   */
  private final EntityDeletionOrUpdateAdapter<Notebook> __updateAdapterOfNotebook;

  public NotebookDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotebook = new EntityInsertionAdapter<Notebook>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions 1 to 10 that bindNotebook fills,
        // and the update adapter reuses them.
        return "INSERT OR REPLACE INTO `notebook` (`guid`,`title`,`color`,`create_time`,`update_time`,`order_number`,`is_default`,`user_id`,`status`,`count`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notebook value) {
        bindNotebook(stmt, value);
      }
    };
    this.__deletionAdapterOfNotebook = new EntityDeletionOrUpdateAdapter<Notebook>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notebook` WHERE `guid` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notebook value) {
        // A null guid or user id binds NULL, and "guid = NULL" is never true in SQL, so such a
        // notebook deletes no row.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
      }
    };
    this.__updateAdapterOfNotebook = new EntityDeletionOrUpdateAdapter<Notebook>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, and the caller's endTransaction then rolls
        // the write back.
        return "UPDATE OR ABORT `notebook` SET `guid` = ?,`title` = ?,`color` = ?,`create_time` = ?,`update_time` = ?,`order_number` = ?,`is_default` = ?,`user_id` = ?,`status` = ?,`count` = ? WHERE `guid` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notebook value) {
        // bindNotebook must run first because it owns indexes 1 to 10. The key then goes to 11 and
        // 12.
        bindNotebook(stmt, value);
        if (value.getGuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGuid());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUserId());
        }
      }
    };
  }

  /**
   * The notebooks shown to the user, in their order. count is the number of the user's notes in
   * each notebook that are not removed, the same notes getAllCountLD counts.
   */
  private static final String LIST_SQL = "select `guid`,`title`,`color`,`create_time`,`update_time`,`order_number`,`is_default`,`user_id`,`status`,(select count(guid) from note where note.notebook_id = notebook.guid and note.user_id = notebook.user_id and note.status != 3 and note.is_delete = 0) as `count` from notebook where user_id = ? and status != 3 order by order_number asc";

  /**
   * No type converters are needed because every field is bound and read directly as a string, long
   * or int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills placeholders 1 to 10 in the column order of the insert and update SQL. Null strings
   * become SQL NULL and the boolean is stored as 1 or 0. For example, a default notebook binds 1
   * at index 7. The stored count is written as given, though LIST_SQL recomputes it on read.
   */
  private static void bindNotebook(SupportSQLiteStatement stmt, Notebook value) {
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
    if (value.getColor() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getColor());
    }
    stmt.bindLong(4, value.getCreateTime());
    stmt.bindLong(5, value.getUpdateTime());
    stmt.bindLong(6, value.getOrderNumber());
    final int _tmp = value.isDefault() ? 1 : 0;
    stmt.bindLong(7, _tmp);
    if (value.getUserId() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getUserId());
    }
    stmt.bindLong(9, value.getStatus());
    stmt.bindLong(10, value.getCount());
  }

  /**
   * Finds columns by name and throws if any is missing, so every query fed to it must return all
   * ten columns, including count.
   */
  private static Notebook __entityCursorConverter_Notebook(Cursor _cursor) {
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
    final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "order_number");
    final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
    final Notebook _item = new Notebook();
    _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
    _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
    _item.setColor(_cursor.getString(_cursorIndexOfColor));
    _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
    _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
    _item.setOrderNumber(_cursor.getInt(_cursorIndexOfOrderNumber));
    // Any nonzero stored value reads as a default notebook, not only 1.
    _item.setDefault(_cursor.getInt(_cursorIndexOfIsDefault) != 0);
    _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
    _item.setCount(_cursor.getInt(_cursorIndexOfCount));
    // deleted has no column. It is derived from status, so a row with status 3 always reads as
    // deleted and any other status as not deleted.
    _item.setDeleted(_item.getStatus() == 3);
    return _item;
  }

  /**
   * The list is sized from the cursor's row count. The finally block closes the cursor and
   * releases the pooled query even if mapping throws, so the statement must not be used after this
   * call.
   */
  private List<Notebook> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Notebook> _result = new ArrayList<Notebook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Notebook(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps only the first row and returns null when the query matches nothing. The finally block
   * releases the query just as in queryList.
   */
  private Notebook queryOne(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Notebook _result;
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_Notebook(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds the ids at 1 to n and userId at n + 1, for SQL ending in "guid in (...) and user_id=?".
   */
  private static void bindIdsAndUser(SupportSQLiteProgram _stmt, List<String> ids,
      String userId) {
    // Example: ids [a, b] with user u bind a at 1, b at 2 and u at 3. With an empty list the user
    // still binds at 1, because the loop adds nothing.
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
  }

  /**
   * Example: head "delete from notebook where" with size 2 gives "delete from notebook where guid
   * in (?,?) and user_id=?", which bindIdsAndUser then fills.
   */
  private static String inIdsAndUser(String _head, int _inputSize) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_head);
    _stringBuilder.append(" guid in (");
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" and user_id=");
    _stringBuilder.append("?");
    return _stringBuilder.toString();
  }

  /**
   * Compiles a new statement on each call because the placeholder count depends on the list size.
   * It runs the statement in a transaction and discards the affected row count.
   */
  private void executeWithIds(String _head, List<String> ids, String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(inIdsAndUser(_head, ids.size()));
    bindIdsAndUser(_stmt, ids, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires a query with one argument slot. The caller hands it on to queryList, queryOne or a
   * LiveData callable, which releases it.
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

  /**
   * Binds id at slot 1 and userId at slot 2, matching SQL of the form "guid = ? and user_id = ?".
   */
  private static RoomSQLiteQuery acquireForIdAndUser(String _sql, String id, String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    if (userId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, userId);
    }
    return _statement;
  }

  @Override
  public List<Notebook> getNotebooks(String userId) {
    // Leaves out notebooks with status 3, and takes count from LIST_SQL's subquery rather than the
    // stored column.
    return queryList(acquireForUser(LIST_SQL, userId));
  }

  @Override
  public List<Notebook> getNotebooksByIds(List<String> ids, String userId) {
    // Reserves ids.size() + 1 slots, the extra one for the user id. Because it selects *, count is
    // the stored value, and removed notebooks are included.
    final String _sql = inIdsAndUser("select * from notebook where", ids.size());
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, ids.size() + 1);
    bindIdsAndUser(_statement, ids, userId);
    return queryList(_statement);
  }

  @Override
  public LiveData<Notebook> getNotebookLDById(String id, String userId) {
    // Watches only the notebook table. The bound query is reused on every rerun, so call() closes
    // the cursor but leaves the query to finalize().
    final RoomSQLiteQuery _statement = acquireForIdAndUser("select * from notebook where guid = ? and user_id = ?", id, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"notebook"}, false, new Callable<Notebook>() {
      @Override
      public Notebook call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Notebook _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_Notebook(_cursor);
          } else {
            _result = null;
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
  public List<Notebook> getUploadNotebooks(String userId) {
    // Includes every status other than 0, so notebooks removed here (status 3) are returned along
    // with created and changed ones.
    return queryList(acquireForUser("select * from notebook where user_id = ? and status != 0", userId));
  }

  @Override
  public int getMaxOrder(String userId) {
    // Does not filter on status, so removed notebooks still count toward the maximum. For example,
    // orders 1 and 4 give 4.
    final RoomSQLiteQuery _statement = acquireForUser("select max(order_number) from notebook where user_id = ?", userId);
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
  public List<Notebook> getRelatedTitle(String title, String userId) {
    // A prefix match: the title is bound unescaped, so a % or _ in it acts as a wildcard. A null
    // title makes the pattern NULL, which matches no row. For example, "Work" matches "Work" and,
    // since SQLite's LIKE ignores ASCII case, "workshop".
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from notebook where user_id = ? and status != 3 and title like ? || '%'", 2);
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

  @Override
  public void insert(Notebook notebook) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because the insert is OR REPLACE, an existing row with the same key is replaced.
      __insertionAdapterOfNotebook.insert(notebook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Notebook> notebooks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in within one transaction, so if any insert throws, none of them is kept.
      __insertionAdapterOfNotebook.insert(notebooks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs "update notebook set status = 0 where guid in (...) and user_id=?" with the ids and the
   * user id.
   */
  @Override
  public void updateUploadAfter(List<String> ids, String userId) {
    // Marks the uploaded notebooks as synced.
    executeWithIds("update notebook set status = 0 where", ids, userId);
  }

  @Override
  public void update(Notebook notebook) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected row count is ignored, so a notebook whose key matches no row changes nothing
      // and raises no error.
      __updateAdapterOfNotebook.handle(notebook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<Notebook> notebooks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each notebook by its key within one transaction. The row is removed outright
      // rather than marked with status 3.
      __deletionAdapterOfNotebook.handleMultiple(notebooks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Notebook notebook) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row itself. Nothing is kept for upload.
      __deletionAdapterOfNotebook.handle(notebook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<Notebook> notebooks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: if one update aborts, endTransaction runs without
      // success and every earlier update in the batch is rolled back.
      __updateAdapterOfNotebook.handleMultiple(notebooks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(List<String> ids, String userId) {
    // Deletes rows outright, limited to the given user.
    executeWithIds("delete from notebook where", ids, userId);
  }

  @Override
  public Notebook getNotebookById(String notebookId, String userId) {
    // Has no status filter, so a notebook with status 3 is still returned. Returns null when no
    // row has this key.
    return queryOne(acquireForIdAndUser("select * from notebook where guid = ? and user_id = ?", notebookId, userId));
  }

  @Override
  public Notebook getDefaultNotebook(String userId) {
    // Has no order or status filter, so if several rows have is_default = 1, which one LIMIT 1
    // picks is not fixed.
    return queryOne(acquireForUser("select * from notebook where user_id = ? and is_default = 1 limit 1", userId));
  }

  @Override
  public LiveData<List<Notebook>> getNotebooksLD(String userId) {
    // Watches both notebook and note, because LIST_SQL's count reads the note table. Adding or
    // removing a note therefore reruns the query.
    final RoomSQLiteQuery _statement = acquireForUser(LIST_SQL, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"notebook","note"}, false, new Callable<List<Notebook>>() {
      @Override
      public List<Notebook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Notebook> _result = new ArrayList<Notebook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Notebook(_cursor));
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
}
