/*
 * Keeps a per-user sync permission in user_allow_sync through the RoomDatabase in __db.
 * saveAllowSync writes through the insertion adapter built in the constructor. getSyncStatus reads
 * the flag once on the calling thread. observeSyncStatus returns a LiveData whose query Room
 * re-runs whenever user_allow_sync is invalidated.
 */
package org.zalrivan.morningdew.user.dataSource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.entity.UserAllowSync;

/**
 * DAO over the user_allow_sync table: one row per user_id with the allow_sync flag (1 or 0).
 */
public final class UserAllowSyncDaoImpl implements UserAllowSyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserAllowSync> __insertionAdapterOfUserAllowSync;

  public UserAllowSyncDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds user_id to parameter 1 and the flag to parameter 2; with OR REPLACE, a save that
    // clashes with an existing row's key overwrites that row instead of failing.
    this.__insertionAdapterOfUserAllowSync = new EntityInsertionAdapter<UserAllowSync>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_allow_sync` (`user_id`,`allow_sync`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAllowSync value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        // true is stored as 1 and false as 0, the values getSyncStatus returns.
        final int _tmp = value.getAllowSync() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int getSyncStatus(String userId) {
    final String _sql = "SELECT allow_sync from user_allow_sync WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds SQL NULL, and user_id = NULL matches no row, so the result is then 0.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // The cursor and the pooled statement are both freed in finally, even if reading throws.
    try {
      final int _result;
      // No row for this user reads as 0, not allowed.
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
  public LiveData<Integer> observeSyncStatus(String userId) {
    final String _sql = "SELECT allow_sync from user_allow_sync WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The statement is bound once here and reused on every re-run; it is released only when the
    // Callable is finalized, so it lives as long as the LiveData holds it. Unlike getSyncStatus, a
    // missing row or a NULL column yields null, not 0.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_allow_sync"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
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
  public void saveAllowSync(UserAllowSync allowSync) {
    // The insert runs in its own transaction; if it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserAllowSync.insert(allowSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
