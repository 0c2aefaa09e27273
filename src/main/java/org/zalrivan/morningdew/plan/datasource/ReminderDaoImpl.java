/*
 * Stores plan reminders through Room. The constructor builds three statements once: an
 * insert-or-replace adapter, an update adapter keyed by id and a shared statement that deletes
 * every row. Each write method runs one of them inside its own transaction. The two reads, by
 * plan_id and all rows, acquire a query, map rows through __entityCursorConverter_Reminder into
 * Reminder's four-argument constructor, and close the cursor and release the query in a finally
 * block.
 */
package org.zalrivan.morningdew.plan.datasource;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalrivan.morningdew.entity.Reminder;

/**
 * DAO over the plan_reminder table. The unique index on plan_id keeps one reminder per plan, and
 * an insert with id 0 lets the database assign the id.
 */
public final class ReminderDaoImpl implements ReminderDao {
  /**
   * The database every statement here is compiled against and every transaction begins and ends
   * on.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Reminder> __insertionAdapterOfReminder;

  private final EntityDeletionOrUpdateAdapter<Reminder> __updateAdapterOfReminder;

  /**
   * One compiled "delete from plan_reminder" statement, reused across calls to clear through
   * acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ReminderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a second reminder for the same plan_id replaces the first one.
        return "INSERT OR REPLACE INTO `plan_reminder` (`id`,`plan_id`,`time`,`is_on`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        // The id is always bound, including 0, and is_on is bound as a plain long.
        stmt.bindLong(1, value.getId());
        if (value.getPlanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlanId());
        }
        if (value.getTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTime());
        }
        stmt.bindLong(4, value.getOn());
      }
    };
    this.__updateAdapterOfReminder = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `plan_reminder` SET `id` = ?,`plan_id` = ?,`time` = ?,`is_on` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
        if (value.getPlanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlanId());
        }
        if (value.getTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTime());
        }
        stmt.bindLong(4, value.getOn());
        // The WHERE id comes from the same object as the value at slot 1, so an update can never
        // move a reminder to another id.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from plan_reminder";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Finds the four columns by name and throws if one is missing. The values are passed to the
   * constructor in the order id, plan_id, time, is_on.
   */
  private static Reminder __entityCursorConverter_Reminder(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    final int _cursorIndexOfOn = CursorUtil.getColumnIndexOrThrow(_cursor, "is_on");
    return new Reminder(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfPlanId),
        _cursor.getString(_cursorIndexOfTime), _cursor.getInt(_cursorIndexOfOn));
  }

  @Override
  public Reminder getReminder(String planId) {
    final String _sql = "select * from plan_reminder where plan_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Reminder _result;
      // Only the first row is mapped. If no reminder exists for this plan_id, the result is null.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_Reminder(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertReminder(Reminder reminder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the single insert in a transaction. If it throws, endTransaction rolls it back.
      __insertionAdapterOfReminder.insert(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Reminder> getAllReminders() {
    final String _sql = "select * from plan_reminder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The SQL has no ORDER BY, so the order of the list is whatever SQLite returns.
      final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Reminder(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateReminder(Reminder reminder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected row count is ignored, so a reminder whose id matches no row changes nothing
      // and raises no error.
      __updateAdapterOfReminder.handle(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block,
    // so it is returned for reuse even if the delete throws.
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
}
