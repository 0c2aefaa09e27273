/*
 * Reads and writes rows of the SQLite `note` table as Note objects through Room, implementing
 * NoteDao. The constructor builds, once per database, an upsert adapter, a delete-by-guid adapter,
 * a full-row update-by-guid adapter and a set of reusable fixed-SQL statements. Write methods bind
 * parameters to one of these, or to SQL assembled per call when a list must expand into an IN
 * clause, and run it inside an explicit transaction. Read methods either run a blocking cursor
 * query and map each row into a new Note, or wrap that same mapping in a Callable that Room's
 * invalidation tracker reruns as LiveData whenever `note` changes. Queries that list or count
 * notes filter by a user_id parameter, except the tag lookup and the lookup by a list of guids.
 */
package org.zalrivan.morningdew.note.datasource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.entity.Note;

/**
 * Holds no mutable state: every field is final and set in the constructor, and all per-call data
 * lives in local statements, pooled queries and cursors that each method acquires and gives back
 * itself.
 */
public final class NoteDaoImpl implements NoteDao {
	/**
	 * Every statement below is compiled against this database and every transaction is opened on
	 * it. Because the adapters and shared statements take this same instance, their writes join
	 * the transaction that the calling method has begun.
	 */
	private final RoomDatabase __db;
	/**
	 * Upsert adapter used by insertNotes and updateNote. Its SQL replaces an existing row that
	 * collides on a unique key rather than failing, so callers may pass notes that are already
	 * stored.
	 */
	private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;
	/**
	 * Delete adapter used by updateNotes and deleteNote. Only the guid of each passed Note is
	 * read, and a note whose guid matches no row is skipped without error.
	 */
	private final EntityDeletionOrUpdateAdapter<Note> __deletionAdapterOfNote;
	/**
	 * Full-row update adapter keyed on guid, used by saveNotes and saveNote. Every column is
	 * overwritten from the Note, so a Note holding stale fields writes those stale values back.
	 */
	private final EntityDeletionOrUpdateAdapter<Note> __updateAdapterOfNote;
	/**
	 * Fixed-SQL statement reused by deleteByNotebook. SharedSQLiteStatement hands out one compiled
	 * statement and compiles a fresh one while that one is in use, so each caller must release
	 * what it acquires.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteAllInNotebook;

	/**
	 * Used by deleteByNotebookAndStatus to remove one user's rows in a notebook whose status
	 * equals a given value exactly.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteNotesByNotebookStatus;

	/**
	 * Used by updateDeleteBookAfter. It sets a flag on rows instead of removing them, so the rows
	 * can be brought back by restoreToDb.
	 */
	private final SharedSQLiteStatement __preparedStmtOfModifyNoteDeleteByNotebookGuid;

	private final SharedSQLiteStatement __preparedStmtOfUpdateNoteStatus;

	private final SharedSQLiteStatement __preparedStmtOfDeleteNotesByNotebookGuid;

	private final SharedSQLiteStatement __preparedStmtOfUpdateNoteTags;

	/**
	 * Used by updateNoteTag. It rewrites title, update_time and status of the row with a given
	 * guid in one statement.
	 */
	private final SharedSQLiteStatement __preparedStmtOfUpdateNoteTitle;

	/**
	 * Used by updateNoteSync. It sets both status columns, both timestamps and the content of one
	 * row in a single UPDATE, so readers never see some of these columns changed and others not.
	 */
	private final SharedSQLiteStatement __preparedStmtOfSetContentAsConflict;

	/**
	 * Used by updateNoteContent. It changes notebook, title, tags, update_time and status of one
	 * row by guid but leaves content untouched.
	 */
	private final SharedSQLiteStatement __preparedStmtOfUpdateNotebook;

	/**
	 * Creates the adapters and shared statements eagerly but compiles no SQL here. Each
	 * createQuery below is called only when its statement is first acquired, so a typo in one
	 * query surfaces on the first call that uses it, not at construction.
	 */
	public NoteDaoImpl(@androidx.annotation.NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        // INSERT OR REPLACE: a new row that collides with an existing row on a unique key replaces
        // that row instead of failing, so this acts as an upsert. The 13 placeholders are bound in
        // exactly this column order by bind() below.
        return "INSERT OR REPLACE INTO `note` (`guid`,`notebook_id`,`title`,`summary`,`content`,`tag_guids`,`create_time`,`update_time`,`user_id`,`status`,`content_update_time`,`content_status`,`is_delete`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@androidx.annotation.NonNull final SupportSQLiteStatement statement,
          @androidx.annotation.NonNull final Note entity) {
        // Positions 1 to 13 follow the column list in createQuery() one for one. Reordering either side
        // writes values into the wrong columns without any error. Each nullable String field gets
        // its own null branch.
        if (entity.getGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGuid());
        }
        if (entity.getNotebookId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNotebookId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSummary());
        }
        if (entity.getContent() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getContent());
        }
        if (entity.getTagGuids() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTagGuids());
        }
        // Positions 7, 8 and 10 to 13 are bound with bindLong and no null branch, so these columns
        // always receive a number from this adapter, unlike the String columns, which can become
        // NULL.
        statement.bindLong(7, entity.getCreateTime());
        statement.bindLong(8, entity.getUpdateTime());
        if (entity.getUserId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getUserId());
        }
        statement.bindLong(10, entity.getStatus());
        statement.bindLong(11, entity.getContentUpdateTime());
        statement.bindLong(12, entity.getContentStatus());
        // The is_delete column is written from getDeleteStatus and read back through
        // setDeleteStatus in each row mapping below. It is the only column whose Java accessor
        // name differs from the column name.
        statement.bindLong(13, entity.getDeleteStatus());
      }
    };
    // Deletes by guid alone. Rows with the same guid are removed whatever their user_id or
    // notebook_id, and the other Note fields play no part.
    this.__deletionAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        return "DELETE FROM `note` WHERE `guid` = ?";
      }

      @Override
      public void bind(@androidx.annotation.NonNull final SupportSQLiteStatement statement,
          @androidx.annotation.NonNull final Note entity) {
        // A null guid binds NULL, and `guid = NULL` is never true in SQLite, so such a note
        // deletes nothing rather than failing.
        if (entity.getGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGuid());
        }
      }
    };
    // Rewrites every column of the row whose guid matches the Note's guid. A Note with no matching
    // row changes nothing, whereas the insertion adapter would add it.
    this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        // OR REPLACE means that if the new values clash with another row's unique constraint,
        // SQLite deletes that other row instead of aborting the update.
        return "UPDATE OR REPLACE `note` SET `guid` = ?,`notebook_id` = ?,`title` = ?,`summary` = ?,`content` = ?,`tag_guids` = ?,`create_time` = ?,`update_time` = ?,`user_id` = ?,`status` = ?,`content_update_time` = ?,`content_status` = ?,`is_delete` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(@androidx.annotation.NonNull final SupportSQLiteStatement statement,
          @androidx.annotation.NonNull final Note entity) {
        // Positions 1 to 13 mirror the SET list in the same order as the insertion adapter's bind.
        // Position 14 feeds the WHERE clause, so the SET list and this bind must change together.
        if (entity.getGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGuid());
        }
        if (entity.getNotebookId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNotebookId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSummary());
        }
        if (entity.getContent() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getContent());
        }
        if (entity.getTagGuids() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTagGuids());
        }
        statement.bindLong(7, entity.getCreateTime());
        statement.bindLong(8, entity.getUpdateTime());
        if (entity.getUserId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getUserId());
        }
        statement.bindLong(10, entity.getStatus());
        statement.bindLong(11, entity.getContentUpdateTime());
        statement.bindLong(12, entity.getContentStatus());
        statement.bindLong(13, entity.getDeleteStatus());
        // The WHERE guid comes from the same getter as the SET guid, so this adapter never changes
        // a row's guid. A null guid here matches no row.
        if (entity.getGuid() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getGuid());
        }
      }
    };
    // Removes every row of one notebook for one user. A null notebookId or userId binds NULL,
    // which equality never matches, so such a call deletes nothing.
    this.__preparedStmtOfDeleteAllInNotebook = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "delete from note where notebook_id = ? and user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNotesByNotebookStatus = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "delete from note where notebook_id = ? and status = ? and user_id=?";
        return _query;
      }
    };
    // The `status in (0,2)` filter is fixed in the SQL, so a notebook's rows with any other status
    // keep their is_delete value. update_time is the first placeholder, ahead of notebook_id and
    // user_id.
    this.__preparedStmtOfModifyNoteDeleteByNotebookGuid = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "update note set is_delete = 1 , update_time = ? where notebook_id = ? and user_id=? and status in (0,2)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteStatus = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "update note set status = ? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNotesByNotebookGuid = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "delete from note where notebook_id = ? and user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteTags = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "update note set tag_guids = ? , update_time =? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteTitle = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "update note set title = ? , update_time = ? , status = ? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetContentAsConflict = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "update note set status = ? , content_status = ? , update_time = ? , content_update_time = ? , content = ? where guid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNotebook = new SharedSQLiteStatement(__db) {
      @Override
      @androidx.annotation.NonNull
      public String createQuery() {
        final String _query = "update note set notebook_id = ? , title = ? , tag_guids = ? , update_time = ? , status = ? where guid = ?";
        return _query;
      }
    };
  }

  /**
   * Upserts all notes in one transaction. If any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the rows already written from the same list. An empty
   * list opens and commits an empty transaction.
   */
  @Override
  public void insertNotes(List<Note> notes) {
    // Room's guard against running this blocking call from within a suspending transaction's
    // coroutine context. It throws instead of letting the write run outside that transaction.
    // Every public method here makes the same check before touching the database.
    __db.assertNotSuspendingTransaction();
    // Begin before the adapter call and end in finally, as every write method here does, so a
    // thrown exception always reaches endTransaction and the partial work is rolled back.
    __db.beginTransaction();
    try {
      // insert(Iterable) acquires the compiled insert once and executes it once per note,
      // rebinding all 13 positions each time.
      __insertionAdapterOfNote.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes, in one transaction, the row whose guid matches each note in the list. Apart from the
   * guid, the notes' contents are not read, and notes without a matching row are skipped.
   */
  @Override
  public void updateNotes(List<Note> notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per note with one acquired statement. Room sums the
      // affected row counts, but this method discards the total.
      __deletionAdapterOfNote.handleMultiple(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites each existing row with the matching note's fields in one transaction. Notes whose
   * guid is not in the table are not added, so new notes have to go through insertNotes or
   * updateNote.
   */
  @Override
  public void saveNotes(List<Note> notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNote.handleMultiple(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows whose guid appears in noteIds, with no user or notebook filter. The SQL is
   * built per call because the number of placeholders equals the list size.
   */
  @Override
  public void deleteNotesByIds(List<String> noteIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from note where guid in (");
    final int _inputSize = noteIds.size();
    // appendPlaceholders writes one '?' per id, separated by commas. For three ids the SQL ends
    // `in (?,?,?)`. An empty list yields `in ()`, which SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on every call and not cached like the shared statements, since its text
    // varies with the list size. A list longer than SQLite's host-parameter limit fails here,
    // before any transaction begins.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : noteIds) {
      // Ids are bound at positions 1 to n in list order. A null id binds NULL and matches nothing,
      // and a duplicate id only repeats a placeholder without deleting anything twice.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets status and content_status to 0 on each listed guid and leaves is_delete untouched. The
   * list-driven SQL and binding work exactly as in deleteNotesByIds, including the empty-list and
   * null-id cases.
   */
  @Override
  public void markNotesDeleted(List<String> noteIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update note set status = 0 , content_status = 0 where guid in (");
    final int _inputSize = noteIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : noteIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes one notebook's rows for one user from the table. Parameter indices are fixed:
   * notebookId is 1 and userId is 2, matching the order of the placeholders in the shared SQL.
   */
  @Override
  public void deleteByNotebook(String notebookId, String userId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement, or a new one if another caller holds it. It
    // must be paired with release in the finally below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllInNotebook.acquire();
    int _argIndex = 1;
    if (notebookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the affected row count, which is discarded, so deleting from
      // an empty notebook is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is handed back even when execution throws.
      // Without the release, the shared instance would stay marked as in use and every later call
      // would compile a new statement.
      __preparedStmtOfDeleteAllInNotebook.release(_stmt);
    }
  }

  /**
   * Observable list of one user's notes across all notebooks, excluding rows with status 3 or with
   * is_delete other than 0. No query runs until the LiveData is observed, and each later change to
   * `note` reruns it and delivers a fresh list.
   */
  @Override
  public LiveData<List<Note>> getAllNotesLD(String sortBy, String userId) {
    // The sort column is chosen inside SQL because a column name cannot be a bound parameter.
    // sortBy 'create_time' sorts by create_time; any other value, including null (CASE NULL WHEN
    // never matches), sorts by update_time. Both sort newest first, with equal times ordered by
    // title ascending.
    final String _sql = "select * from note where user_id=? and status != 3 and is_delete = 0 order by case ? when 'create_time' then create_time else update_time end desc , title asc";
    // Takes a pooled query object sized for two arguments. Indices 1 and 2 are userId and then
    // sortBy, the order their placeholders appear in the SQL, not the method's parameter order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (sortBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortBy);
    }
    // Registers the callable for the `note` table only, so changes to other tables never trigger a
    // rerun. inTransaction is false, so each run queries without wrapping itself in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        // maybeCopy is false and no cancellation signal is passed, so the cursor is read directly
        // and each run goes to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run instead of being assumed from
          // SELECT *. A missing column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
          final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
          final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
          // The list is presized to the row count, and an empty result gives an empty list, never
          // null.
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row exactly once and
          // an empty cursor skips it.
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            _item.setGuid(_tmpGuid);
            final String _tmpNotebookId;
            if (_cursor.isNull(_cursorIndexOfNotebookId)) {
              _tmpNotebookId = null;
            } else {
              _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
            }
            _item.setNotebookId(_tmpNotebookId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            _item.setSummary(_tmpSummary);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpTagGuids;
            if (_cursor.isNull(_cursorIndexOfTagGuids)) {
              _tmpTagGuids = null;
            } else {
              _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
            }
            _item.setTagGuids(_tmpTagGuids);
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            // status, content_status and is_delete are read with getInt and the three times with
            // getLong. These have no null branch, unlike the String columns above.
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
            _item.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
            _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query must outlive every rerun of the callable, so it goes back to the pool
      // only when the callable is garbage collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Applies the same filters, sort and row mapping as getAllNotesLD, limited further to one
   * notebook.
   */
  @Override
  public LiveData<List<Note>> getNotesLD(String notebookId, String sortBy, String userId) {
    final String _sql = "select * from note where notebook_id = ? and user_id=? and status != 3 and is_delete = 0 order by case ? when 'create_time' then create_time else update_time end desc , title asc";
    // Three arguments are bound as notebookId, userId, sortBy, the SQL order, which differs from
    // the method signature. Swapping two bindings would silently filter by the wrong value rather
    // than fail.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (notebookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (sortBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortBy);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
          final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
          final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            _item.setGuid(_tmpGuid);
            final String _tmpNotebookId;
            if (_cursor.isNull(_cursorIndexOfNotebookId)) {
              _tmpNotebookId = null;
            } else {
              _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
            }
            _item.setNotebookId(_tmpNotebookId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            _item.setSummary(_tmpSummary);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpTagGuids;
            if (_cursor.isNull(_cursorIndexOfTagGuids)) {
              _tmpTagGuids = null;
            } else {
              _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
            }
            _item.setTagGuids(_tmpTagGuids);
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
            _item.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
            _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
            _result.add(_item);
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

  /**
   * Removes one user's rows in a notebook whose status equals the given int. status is bound as a
   * long at position 2, between the two strings.
   */
  @Override
  public void deleteByNotebookAndStatus(String notebookId, int status, String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotesByNotebookStatus.acquire();
    int _argIndex = 1;
    if (notebookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notebookId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 3;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotesByNotebookStatus.release(_stmt);
    }
  }

  /**
   * Observable search over one user's visible notes. A row is kept when its title, summary or
   * content contains key, and results are sorted as in getAllNotesLD.
   */
  @Override
  public LiveData<List<Note>> getAllSearchNotesLD(String sortBy, String key, String userId) {
    // `'%' || ? || '%'` wraps the key in wildcards inside SQL. For example, key 'cat' becomes
    // '%cat%' and matches 'Concatenate', since SQLite's LIKE ignores ASCII case. An empty key
    // matches every non-null field; a null key makes the pattern NULL, so nothing matches. A % or
    // _ in the key acts as a wildcard.
    final String _sql = "select * from note where user_id=? and status != 3 and is_delete = 0 and ( title like '%' || ?  || '%' or summary  like '%' || ?  || '%' or content  like '%' || ?  || '%' ) order by case ? when 'create_time' then create_time else update_time end desc , title asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The key fills three separate placeholders, one per searched column, so it is bound at
    // positions 2, 3 and 4, and sortBy comes last at 5.
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 3;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 4;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 5;
    if (sortBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortBy);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
          final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
          final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            _item.setGuid(_tmpGuid);
            final String _tmpNotebookId;
            if (_cursor.isNull(_cursorIndexOfNotebookId)) {
              _tmpNotebookId = null;
            } else {
              _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
            }
            _item.setNotebookId(_tmpNotebookId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            _item.setSummary(_tmpSummary);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpTagGuids;
            if (_cursor.isNull(_cursorIndexOfTagGuids)) {
              _tmpTagGuids = null;
            } else {
              _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
            }
            _item.setTagGuids(_tmpTagGuids);
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
            _item.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
            _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
            _result.add(_item);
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

  /**
   * Runs the same search as getAllSearchNotesLD within one notebook. Six placeholders are bound as
   * notebookId, userId, key three times, then sortBy.
   */
  @Override
  public LiveData<List<Note>> getSearchNotesLD(String notebookId, String sortBy, String key,
      String userId) {
    final String _sql = "select * from note where notebook_id = ? and user_id=? and status != 3 and is_delete = 0 and ( title like '%' || ?  || '%' or summary  like '%' || ?  || '%' or content  like '%' || ?  || '%' ) order by case ? when 'create_time' then create_time else update_time end desc , title asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (notebookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notebookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 4;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 5;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 6;
    if (sortBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortBy);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"note"}, false, new Callable<List<Note>>() {
      @Override
      public List<Note> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
          final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
          final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
          final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Note _item;
            _item = new Note();
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            _item.setGuid(_tmpGuid);
            final String _tmpNotebookId;
            if (_cursor.isNull(_cursorIndexOfNotebookId)) {
              _tmpNotebookId = null;
            } else {
              _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
            }
            _item.setNotebookId(_tmpNotebookId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            _item.setSummary(_tmpSummary);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpTagGuids;
            if (_cursor.isNull(_cursorIndexOfTagGuids)) {
              _tmpTagGuids = null;
            } else {
              _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
            }
            _item.setTagGuids(_tmpTagGuids);
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
            _item.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
            _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
            _result.add(_item);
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

  /**
   * Observable count of one user's visible notes, rerun on every change to `note`.
   */
  @Override
  public LiveData<Integer> getAllCountLD(String userId) {
    // count(guid) skips rows whose guid is NULL, so it equals the number of matching rows only
    // while every such row has a guid.
    final String _sql = "select count(guid) from note where user_id=? and status != 3 and is_delete = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"note"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate query without GROUP BY returns exactly one row, so for a user with no
          // notes moveToFirst succeeds and the result is 0, not null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  /**
   * Sets is_delete to 1 and stamps update_time on one user's rows in a notebook, but only rows
   * whose status is 0 or 2. The rows stay in the table and drop out of every query here that
   * requires is_delete to be 0.
   */
  @Override
  public void updateDeleteBookAfter(String notebookId, long updateTime, String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfModifyNoteDeleteByNotebookGuid.acquire();
    int _argIndex = 1;
    // updateTime takes position 1 because it appears in the SET clause before the WHERE
    // placeholders for notebookId and userId.
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 2;
    if (notebookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notebookId);
    }
    _argIndex = 3;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfModifyNoteDeleteByNotebookGuid.release(_stmt);
    }
  }

  /**
   * Observable single note by guid and user. It emits null while no visible row matches, including
   * after the row gets status 3 or is_delete 1, and emits the row again once it matches.
   */
  @Override
  public LiveData<Note> getNoteLDById(String noteId, String userId) {
    // In SQLite, `==` and `=` are the same equality. Only the first row the cursor returns is
    // mapped, and any further matches are ignored.
    final String _sql = "select * from note where guid = ? and user_id = ? and status != 3 and is_delete == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"note"}, false, new Callable<Note>() {
      @Override
      public Note call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
          final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
          final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
          final Note _result;
          if (_cursor.moveToFirst()) {
            _result = new Note();
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            _result.setGuid(_tmpGuid);
            final String _tmpNotebookId;
            if (_cursor.isNull(_cursorIndexOfNotebookId)) {
              _tmpNotebookId = null;
            } else {
              _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
            }
            _result.setNotebookId(_tmpNotebookId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.setTitle(_tmpTitle);
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            _result.setSummary(_tmpSummary);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _result.setContent(_tmpContent);
            final String _tmpTagGuids;
            if (_cursor.isNull(_cursorIndexOfTagGuids)) {
              _tmpTagGuids = null;
            } else {
              _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
            }
            _result.setTagGuids(_tmpTagGuids);
            _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _result.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
            _result.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
            _result.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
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

  /**
   * Sets the same status on every listed guid in one statement, without a user filter.
   */
  @Override
  public void updateNoteStatus(List<String> noteIds, int status) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update note set status = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where guid in (");
    final int _inputSize = noteIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // status takes position 1 because its placeholder precedes the IN list, and the ids then fill
    // positions 2 to n+1. For ids [a, b, c] the bindings are 1=status, 2=a, 3=b, 4=c.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    for (String _item : noteIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking lookup of notes whose tag_guids text contains tagId anywhere. There is no user,
   * status or is_delete filter, so rows hidden from the list queries are returned too.
   */
  @Override
  public List<Note> getNotesByTag(String tagId) {
    // This is a substring match on the stored text: tagId 'ab' also matches a row whose tag_guids
    // holds 'abc', and an empty tagId matches every row with non-null tag_guids.
    final String _sql = "select * from note where tag_guids like '%' || ?  || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagId);
    }
    // This call blocks the calling thread until the whole list is built, so callers must keep it
    // off the main thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
      final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item.setGuid(_tmpGuid);
        final String _tmpNotebookId;
        if (_cursor.isNull(_cursorIndexOfNotebookId)) {
          _tmpNotebookId = null;
        } else {
          _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
        }
        _item.setNotebookId(_tmpNotebookId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        _item.setSummary(_tmpSummary);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpTagGuids;
        if (_cursor.isNull(_cursorIndexOfTagGuids)) {
          _tmpTagGuids = null;
        } else {
          _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
        }
        _item.setTagGuids(_tmpTagGuids);
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
        _item.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
        _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released after the cursor is closed, in finally so a mapping exception
      // still returns it. Unlike in the LiveData methods, nothing uses it after this method
      // returns.
      _statement.release();
    }
  }

  /**
   * Sets status and content_status to 1 on one user's rows in the listed notebooks. Other columns,
   * including is_delete, are left alone.
   */
  @Override
  public void restoreToServer(List<String> notebookIds, String userId) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update note set status = 1 , content_status = 1 where notebook_id in (");
    final int _inputSize = notebookIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // The user filter is appended after the IN list, so its placeholder comes last in the SQL.
    _stringBuilder.append(" and user_id=");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : notebookIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The index is recomputed from the list size, not taken from the loop. With two notebook ids,
    // they take positions 1 and 2 and userId takes 3. With an empty list, `in ()` matches nothing
    // and userId sits at 1.
    _argIndex = 1 + _inputSize;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking, unsorted list of one user's rows with status other than 0 and is_delete equal to 0.
   * Rows with status 3 are included here, unlike in the visible-list queries.
   */
  @Override
  public List<Note> getUploadNotes(String userId) {
    final String _sql = "select * from note where user_id=? and status != 0 and is_delete == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
      final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item.setGuid(_tmpGuid);
        final String _tmpNotebookId;
        if (_cursor.isNull(_cursorIndexOfNotebookId)) {
          _tmpNotebookId = null;
        } else {
          _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
        }
        _item.setNotebookId(_tmpNotebookId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        _item.setSummary(_tmpSummary);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpTagGuids;
        if (_cursor.isNull(_cursorIndexOfTagGuids)) {
          _tmpTagGuids = null;
        } else {
          _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
        }
        _item.setTagGuids(_tmpTagGuids);
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
        _item.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
        _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes one note through the upsert adapter, so it adds a row when nothing collides and
   * replaces a row that collides on a unique key. saveNote, by contrast, only updates an existing
   * row with the same guid.
   */
  @Override
  public void updateNote(Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNote.insert(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking read of the rows whose guid is in noteIds, in whatever order SQLite returns them
   * rather than the list's order. Ids without a row are absent from the result, and an empty list
   * returns an empty list.
   */
  @Override
  public List<Note> getNotesByIds(List<String> noteIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from note where guid in (");
    final int _inputSize = noteIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because the IN list is the only parameter, so three
    // ids acquire a query with three slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : noteIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
      final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 because the binding loop above already used _item for the id strings.
        final Note _item_1;
        _item_1 = new Note();
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item_1.setGuid(_tmpGuid);
        final String _tmpNotebookId;
        if (_cursor.isNull(_cursorIndexOfNotebookId)) {
          _tmpNotebookId = null;
        } else {
          _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
        }
        _item_1.setNotebookId(_tmpNotebookId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item_1.setTitle(_tmpTitle);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        _item_1.setSummary(_tmpSummary);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item_1.setContent(_tmpContent);
        final String _tmpTagGuids;
        if (_cursor.isNull(_cursorIndexOfTagGuids)) {
          _tmpTagGuids = null;
        } else {
          _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
        }
        _item_1.setTagGuids(_tmpTagGuids);
        _item_1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item_1.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item_1.setUserId(_tmpUserId);
        _item_1.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item_1.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
        _item_1.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
        _item_1.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the single row whose guid matches note's guid, in its own transaction. The other
   * fields of note are not consulted.
   */
  @Override
  public void deleteNote(Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes one user's rows in any of the listed notebooks from the table. Binding follows
   * restoreToServer: ids at 1 to n, then userId at n+1.
   */
  @Override
  public void deleteByNotebookIds(List<String> notebookIds, String userId) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from note where notebook_id in (");
    final int _inputSize = notebookIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" and user_id=");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : notebookIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites all columns of the existing row with this note's guid. If no row matches, nothing
   * is written and no error is raised.
   */
  @Override
  public void saveNote(Note note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNote.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites title, update_time and status of the row whose guid is id, and does not touch
   * tag_guids. Bindings follow the SQL order: title 1, updateTime 2, status 3, id 4.
   */
  @Override
  public void updateNoteTag(String id, String title, long updateTime, int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteTitle.acquire();
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 4;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteTitle.release(_stmt);
    }
  }

  /**
   * Overwrites status, content_status, update_time, content_update_time and content of the row
   * whose guid is noteId, in one statement. Title, tags and notebook are left as they were.
   */
  @Override
  public void updateNoteSync(String noteId, int status, int contentStatus, long updateTime,
      long contentUpdateTime, String content) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetContentAsConflict.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, contentStatus);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, contentUpdateTime);
    _argIndex = 5;
    // A null content binds NULL and clears the column instead of leaving it unchanged.
    if (content == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, content);
    }
    _argIndex = 6;
    if (noteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, noteId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetContentAsConflict.release(_stmt);
    }
  }

  /**
   * Rewrites notebook_id, title, tag_guids, update_time and status of one row and leaves content
   * unchanged. Passing null for notebookId, title or tagIds stores NULL instead of keeping the old
   * value.
   */
  @Override
  public void updateNoteContent(String id, String notebookId, String title, String tagIds,
      long updateTime, int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotebook.acquire();
    // Positions follow the SET list, not the signature: notebookId 1, title 2, tagIds 3,
    // updateTime 4, status 5, and id last at 6 for the WHERE clause.
    int _argIndex = 1;
    if (notebookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notebookId);
    }
    _argIndex = 2;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 3;
    if (tagIds == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tagIds);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 6;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNotebook.release(_stmt);
    }
  }

  /**
   * Blocking lookup by guid alone, with no user, status or is_delete filter, so it also returns
   * rows hidden from the list queries. It returns null when no row has that guid.
   */
  @Override
  public Note getNoteById(String id) {
    final String _sql = "select * from note where guid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
      final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final Note _result;
      // Only the first cursor row is mapped, so if several rows shared the guid the rest would be
      // ignored without error.
      if (_cursor.moveToFirst()) {
        _result = new Note();
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        _result.setGuid(_tmpGuid);
        final String _tmpNotebookId;
        if (_cursor.isNull(_cursorIndexOfNotebookId)) {
          _tmpNotebookId = null;
        } else {
          _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
        }
        _result.setNotebookId(_tmpNotebookId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        _result.setSummary(_tmpSummary);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpTagGuids;
        if (_cursor.isNull(_cursorIndexOfTagGuids)) {
          _tmpTagGuids = null;
        } else {
          _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
        }
        _result.setTagGuids(_tmpTagGuids);
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
        _result.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
        _result.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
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
   * Returns the user's visible note with the largest update_time, or null if there is none. All
   * matching rows are sorted but only the first is read, so notes with equal update_time come back
   * in no defined order.
   */
  @Override
  public Note getFirstNote(String userId) {
    final String _sql = "select * from note where user_id = ? and status != 3 and is_delete == 0 order by update_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfNotebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "notebook_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTagGuids = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_guids");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "content_update_time");
      final int _cursorIndexOfContentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_status");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final Note _result;
      if (_cursor.moveToFirst()) {
        _result = new Note();
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        _result.setGuid(_tmpGuid);
        final String _tmpNotebookId;
        if (_cursor.isNull(_cursorIndexOfNotebookId)) {
          _tmpNotebookId = null;
        } else {
          _tmpNotebookId = _cursor.getString(_cursorIndexOfNotebookId);
        }
        _result.setNotebookId(_tmpNotebookId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        _result.setSummary(_tmpSummary);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpTagGuids;
        if (_cursor.isNull(_cursorIndexOfTagGuids)) {
          _tmpTagGuids = null;
        } else {
          _tmpTagGuids = _cursor.getString(_cursorIndexOfTagGuids);
        }
        _result.setTagGuids(_tmpTagGuids);
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setContentUpdateTime(_cursor.getLong(_cursorIndexOfContentUpdateTime));
        _result.setContentStatus(_cursor.getInt(_cursorIndexOfContentStatus));
        _result.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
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
   * Sets is_delete back to 0 for one user's rows in the listed notebooks, making them visible to
   * the list queries again unless their status is 3. The status columns are left as they are, and
   * the placeholder layout matches restoreToServer.
   */
  @Override
  public void restoreToDb(List<String> notebookIds, String userId) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update note set is_delete = 0 where notebook_id in (");
    final int _inputSize = notebookIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" and user_id=");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : notebookIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reports that this DAO needs no type converters: every value is bound through bindString or
   * bindLong and read through getString, getLong or getInt.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
