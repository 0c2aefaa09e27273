/*
 * Implements PlanContentDao on a Room database for the plan_content table, whose rows carry ids, a
 * day and order position, video and title data, a modify date, a status and an integer sync code.
 * Writes go through three entity adapters, eight shared statements built in the constructor, or
 * SQL assembled per call for id lists. Each write runs in its own transaction, and reads map
 * cursor columns back into PlanContent objects by name. Most selections key on the sync code: plan
 * reads skip code 3, bulk deletes target code 3 or 4, and several updates rewrite the code.
 */
package org.zalrivan.morningdew.plan.datasource;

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

import org.zalrivan.morningdew.api.model.PlanContent;

public final class PlanContentDao2 implements PlanContentDao {
  /**
   * Every statement is compiled against this database and every transaction is opened on it; the
   * LiveData query also registers with its invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE, so saving an entity whose id already exists replaces
   * that row instead of failing.
   */
  private final EntityInsertionAdapter<PlanContent> __insertionAdapterOfPlanContent;

  /**
   * Deletes one row per entity, matched only on id; the entity's other fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PlanContent> __deletionAdapterOfPlanContent;

  /**
   * Overwrites every column of the row whose id equals the entity's id; if no row matches, nothing
   * changes.
   */
  private final EntityDeletionOrUpdateAdapter<PlanContent> __updateAdapterOfPlanContent;

  /**
   * Deletes one plan's rows except those with sync 3.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnsyncedByPlan;

  /**
   * Sets sync and modify_date on every row of one plan.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncDate;

  /**
   * Removes rows with sync 4 from all plans at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncFour;

  /**
   * Deletes all of one plan's rows, whatever their sync code.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlan;

  /**
   * Removes rows with sync 3 from all plans.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSynced;

  /**
   * Resets sync to 0 on every row without deleting any.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetSync;

  /**
   * Removes every row of the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Marks one day of one plan; the rules are explained where its query is built.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDaySync;

  public PlanContentDao2(RoomDatabase __db) {
    this.__db = __db;
    // Each anonymous subclass only supplies SQL and a binder. Room compiles the statement when it
    // is first acquired and reuses it, so this constructor does no database work.
    this.__insertionAdapterOfPlanContent = new EntityInsertionAdapter<PlanContent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `plan_content` (`id`,`plan_id`,`order_num`,`day_num`,`video_id`,`title`,`type`,`modify_date`,`status`,`sync`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds parameters 1 to 10 in the column order of the INSERT list; any mismatch between the
      // two orders would store values in the wrong columns. Nullable strings become SQL NULL,
      // while order, day, date, status and sync are bound as longs and so are never NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, PlanContent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPlanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlanId());
        }
        stmt.bindLong(3, value.getOrderNum());
        stmt.bindLong(4, value.getDayNum());
        if (value.getVideoId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        stmt.bindLong(8, value.getModifyDate());
        stmt.bindLong(9, value.getStatus());
        stmt.bindLong(10, value.getSync());
      }
    };
    this.__deletionAdapterOfPlanContent = new EntityDeletionOrUpdateAdapter<PlanContent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `plan_content` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanContent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPlanContent = new EntityDeletionOrUpdateAdapter<PlanContent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `plan_content` SET `id` = ?,`plan_id` = ?,`order_num` = ?,`day_num` = ?,`video_id` = ?,`title` = ?,`type` = ?,`modify_date` = ?,`status` = ?,`sync` = ? WHERE `id` = ?";
      }

      // Binds the same ten columns as the insert binder, then the id again as parameter 11 for the
      // WHERE clause, so the row keeps its key. A null id binds NULL in the WHERE clause, which
      // matches no row, so nothing is updated.
      @Override
      public void bind(SupportSQLiteStatement stmt, PlanContent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPlanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlanId());
        }
        stmt.bindLong(3, value.getOrderNum());
        stmt.bindLong(4, value.getDayNum());
        if (value.getVideoId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        stmt.bindLong(8, value.getModifyDate());
        stmt.bindLong(9, value.getStatus());
        stmt.bindLong(10, value.getSync());
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteUnsyncedByPlan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The != 3 filter leaves rows with sync 3 in place. A null planId binds NULL, and plan_id
        // == NULL is never true in SQL, so no row is deleted in that case.
        final String _query = "delete from plan_content where plan_id == ? and sync != 3";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no sync filter here, so every row of the plan gets the new code and date,
        // including rows at 3 or 4.
        final String _query = "update plan_content set sync = ?,modify_date = ? where plan_id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSyncFour = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from plan_content where sync = 4";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from plan_content where plan_id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from plan_content where sync = 3";
        return _query;
      }
    };
    this.__preparedStmtOfResetSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this touches every row of the table.
        final String _query = "update plan_content set sync = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from plan_content";
        return _query;
      }
    };
    // The range filter is needed because the sync expression only keeps 0, 1 and 2 within that
    // set. A row at 3 would compute 9 - 6 + 2 = 5 and a row at 4 would become 10, so those rows
    // are left out. Parameters are bound in the order modify_date, plan_id, day_num.
    this.__preparedStmtOfUpdateDaySync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // sync 0 and 2 become 2, sync 1 stays 1
        final String _query = "update plan_content set modify_date=?,sync = (sync*sync -2*sync +2),status = 1 where plan_id = ? and (sync>=0 and sync<=2) and day_num = ?";
        return _query;
      }
    };
  }

  /**
   * Reports that no type converters are needed, since every column maps directly to a string or a
   * number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts the whole list in one transaction. If any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the whole list. An id repeated within the list ends up
   * holding the later entity's values.
   */
  @Override
  public void savePlanContentList(List<PlanContent> plans) {
    // Throws if called from inside a suspending transaction, where a blocking call is not allowed;
    // most methods here start with this check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlanContent.insert(plans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each entity's row by id in one transaction; entities whose id matches no row are
   * skipped without error.
   */
  @Override
  public void deletePlanContents(List<PlanContent> content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlanContent.handleMultiple(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates one row by id in a transaction. OR ABORT makes the statement fail if the new values
   * break a constraint, and the resulting exception leaves the transaction unmarked, so it rolls
   * back.
   */
  @Override
  public void updatePlanContent(PlanContent content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPlanContent.handle(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes one plan's rows except those with sync 3, in a single transaction.
   */
  @Override
  public void deletePlanContentsOfPlan(final String planId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in the finally block after
    // endTransaction, so it returns to reuse even when execution throws. Every shared-statement
    // method below follows the same pattern.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnsyncedByPlan.acquire();
    if (planId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, planId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUnsyncedByPlan.release(_stmt);
    }
  }

  /**
   * Stamps every row of one plan with the given sync code and date. Values are bound in query
   * order (sync, date, plan_id), not in the Java parameter order.
   */
  @Override
  public void updatePlanContentIndex(final int sync, final String planId,
      final long lastModifiedDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncDate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sync);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lastModifiedDate);
    _argIndex = 3;
    if (planId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, planId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncDate.release(_stmt);
    }
  }

  /**
   * Deletes only rows whose sync is 4, across all plans; rows with any other code remain.
   */
  @Override
  public void clearPlanContents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncFour.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncFour.release(_stmt);
    }
  }

  /**
   * Deletes every row of the plan whatever its sync code, unlike deletePlanContentsOfPlan, which
   * keeps rows with sync 3.
   */
  @Override
  public void removePlanContentsOf(final String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlan.acquire();
    if (planId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, planId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPlan.release(_stmt);
    }
  }

  /**
   * Deletes nothing. It sets sync to 2 on rows of the listed plans whose sync is below 2, so rows
   * already at 2 or higher keep their code. Example: plans [a, b] give 'in (?,?)'; a row of plan a
   * at sync 0 becomes 2, while a row at 3 is untouched.
   */
  @Override
  public void deletePlanContentsByPlanIds(List<String> planIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update plan_content set sync = 2 where plan_id in (");
    final int _inputSize = planIds.size();
    // One placeholder is appended per list entry, and the loop below binds them from index 1 in
    // list order, so the two counts always agree. A null list throws on size(), and a null entry
    // binds NULL, which matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and sync < 2");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call because the number of placeholders depends on the
    // list; it is not shared like the constructor's statements.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : planIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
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
   * Sets sync and modify_date on rows whose own id is in the list, not their plan id, regardless
   * of their current code.
   */
  @Override
  public void updateContentsStatusByIds(final int sync, List<String> ids,
      final long lastModifiedDate) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update plan_content set sync = ");
    _stringBuilder.append("?");
    _stringBuilder.append(",modify_date = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sync);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lastModifiedDate);
    // The two fixed parameters take indexes 1 and 2, so list entries start at 3. With ids [x, y,
    // z], x binds at 3 and z at 5.
    _argIndex = 3;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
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
   * Matches the list against plan_id, not id, and deletes those plans' rows except ones with sync
   * 3; it is the list form of deletePlanContentsOfPlan.
   */
  @Override
  public void deletePlanContentsByIds(List<String> planIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from plan_content where plan_id in (");
    final int _inputSize = planIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and sync != 3");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : planIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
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
   * Returns a LiveData that runs the query while observed and reruns it whenever the invalidation
   * tracker reports a change to plan_content, so any write in this class refreshes observers.
   * Unlike the blocking reads, it does not check for a suspending transaction.
   */
  @Override
  public LiveData<List<PlanContent>> getLivePlanContentsOf(final String planId) {
    // Rows with sync 3 are excluded, and the rest are sorted by day, then order. Example: rows at
    // (day 2, order 1), (day 1, order 3) and (day 1, order 1) come back as day 1 order 1, day 1
    // order 3, day 2 order 1.
    final String _sql = "select * from plan_content where plan_id == ? and sync !=3 order by day_num,order_num ";
    final int _argCount = 1;
    // The query is bound once here and kept for the LiveData's lifetime, because the callable
    // reruns it on each invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // The false argument tells Room not to wrap each run of the query in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"plan_content"}, false, new Callable<List<PlanContent>>() {
      @Override
      public List<PlanContent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so they stay correct if the table's column order
          // changes; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
          final int _cursorIndexOfDayNum = CursorUtil.getColumnIndexOrThrow(_cursor, "day_num");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
          final List<PlanContent> _result = new ArrayList<PlanContent>(_cursor.getCount());
          // Each row becomes a new PlanContent. NULL string columns stay null, and numeric columns
          // are read directly.
          while (_cursor.moveToNext()) {
            final PlanContent _item;
            _item = new PlanContent();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpPlanId;
            if (_cursor.isNull(_cursorIndexOfPlanId)) {
              _tmpPlanId = null;
            } else {
              _tmpPlanId = _cursor.getString(_cursorIndexOfPlanId);
            }
            _item.setPlanId(_tmpPlanId);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            _item.setOrderNum(_tmpOrderNum);
            final int _tmpDayNum;
            _tmpDayNum = _cursor.getInt(_cursorIndexOfDayNum);
            _item.setDayNum(_tmpDayNum);
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            _item.setVideoId(_tmpVideoId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final long _tmpModifyDate;
            _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
            _item.setModifyDate(_tmpModifyDate);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final int _tmpSync;
            _tmpSync = _cursor.getInt(_cursorIndexOfSync);
            _item.setSync(_tmpSync);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the query stays acquired for the next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query to Room's pool only once the callable is finalized, since every rerun
        // needs it until then.
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of getLivePlanContentsOf, with the same sync filter and ordering, run
   * once and returned as a plain list.
   */
  @Override
  public List<PlanContent> getPlanContentsOf(final String planId) {
    final String _sql = "select * from plan_content where plan_id == ? and sync !=3 order by day_num,order_num";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // The check runs after binding, which only touches the in-memory query, and before the
    // database is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfDayNum = CursorUtil.getColumnIndexOrThrow(_cursor, "day_num");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      // Sized from the cursor's row count so the list does not need to grow while it is filled.
      final List<PlanContent> _result = new ArrayList<PlanContent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlanContent _item;
        _item = new PlanContent();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpPlanId;
        if (_cursor.isNull(_cursorIndexOfPlanId)) {
          _tmpPlanId = null;
        } else {
          _tmpPlanId = _cursor.getString(_cursorIndexOfPlanId);
        }
        _item.setPlanId(_tmpPlanId);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        _item.setOrderNum(_tmpOrderNum);
        final int _tmpDayNum;
        _tmpDayNum = _cursor.getInt(_cursorIndexOfDayNum);
        _item.setDayNum(_tmpDayNum);
        final String _tmpVideoId;
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        }
        _item.setVideoId(_tmpVideoId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _item.setModifyDate(_tmpModifyDate);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released on every path, including when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with a positive sync code across all plans, in no specified order; rows at 0
   * or below are left out.
   */
  @Override
  public List<PlanContent> getAllPlanContents() {
    final String _sql = "select * from plan_content where sync > 0";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfDayNum = CursorUtil.getColumnIndexOrThrow(_cursor, "day_num");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final List<PlanContent> _result = new ArrayList<PlanContent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlanContent _item;
        _item = new PlanContent();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpPlanId;
        if (_cursor.isNull(_cursorIndexOfPlanId)) {
          _tmpPlanId = null;
        } else {
          _tmpPlanId = _cursor.getString(_cursorIndexOfPlanId);
        }
        _item.setPlanId(_tmpPlanId);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        _item.setOrderNum(_tmpOrderNum);
        final int _tmpDayNum;
        _tmpDayNum = _cursor.getInt(_cursorIndexOfDayNum);
        _item.setDayNum(_tmpDayNum);
        final String _tmpVideoId;
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        }
        _item.setVideoId(_tmpVideoId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _item.setModifyDate(_tmpModifyDate);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes all rows whose sync is 3, the code that the plan-level reads and deletes above skip.
   */
  @Override
  public void deleteFinishedPlanContents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSynced.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSynced.release(_stmt);
    }
  }

  /**
   * Deletes nothing. It resets every row's sync code to 0 and keeps all rows and their other
   * columns.
   */
  @Override
  public void deleteAllPlanContents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetSync.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetSync.release(_stmt);
    }
  }

  /**
   * Removes every row of the table in one statement inside a transaction.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Counts rows whose sync is 1 or 2; Count(id) skips rows whose id is NULL.
   */
  @Override
  public int getPlanContentCount() {
    final String _sql = "select Count(id) from plan_content where sync = 1 or sync = 2";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query yields one row even when nothing matches (count 0), so the else branch
      // only guards against an empty cursor.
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

  /**
   * Marks one day of one plan: its rows with sync 0 to 2 get status 1, the new date and a remapped
   * sync. Example: rows of that day at sync 0, 1 and 3 end at 2, 1 and 3, and only the first two
   * get status 1 and the date.
   */
  @Override
  public void updatePlanContentDone(final String planId, final int dayNum,
      final long lastModifiedDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDaySync.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lastModifiedDate);
    _argIndex = 2;
    if (planId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, planId);
    }
    _argIndex = 3;
    // day_num is bound last because it is the third placeholder in the query, after modify_date
    // and plan_id.
    _stmt.bindLong(_argIndex, dayNum);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDaySync.release(_stmt);
    }
  }

  /**
   * The status argument is written to the sync column, not to status. All rows of the listed plans
   * get it along with the date, whatever their current code.
   */
  @Override
  public void updateContentStatus(final int status, List<String> planIds,
      final long lastModifiedDate) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update plan_content set sync = ");
    _stringBuilder.append("?");
    _stringBuilder.append(",modify_date = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where plan_id in(");
    final int _inputSize = planIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lastModifiedDate);
    _argIndex = 3;
    for (String _item : planIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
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
   * Looks rows up by their own id, with no sync filter and no ordering. Missing ids just shorten
   * the result, a repeated id still yields one row, and the order need not follow the list.
   */
  @Override
  public List<PlanContent> getPlanContentsByIdList(List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from plan_content where id in(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because the query has no fixed parameters;
    // RoomSQLiteQuery uses it to size its bind storage.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "order_num");
      final int _cursorIndexOfDayNum = CursorUtil.getColumnIndexOrThrow(_cursor, "day_num");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final List<PlanContent> _result = new ArrayList<PlanContent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlanContent _item_1;
        _item_1 = new PlanContent();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item_1.setId(_tmpId);
        final String _tmpPlanId;
        if (_cursor.isNull(_cursorIndexOfPlanId)) {
          _tmpPlanId = null;
        } else {
          _tmpPlanId = _cursor.getString(_cursorIndexOfPlanId);
        }
        _item_1.setPlanId(_tmpPlanId);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        _item_1.setOrderNum(_tmpOrderNum);
        final int _tmpDayNum;
        _tmpDayNum = _cursor.getInt(_cursorIndexOfDayNum);
        _item_1.setDayNum(_tmpDayNum);
        final String _tmpVideoId;
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        }
        _item_1.setVideoId(_tmpVideoId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item_1.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item_1.setType(_tmpType);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _item_1.setModifyDate(_tmpModifyDate);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item_1.setStatus(_tmpStatus);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item_1.setSync(_tmpSync);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
