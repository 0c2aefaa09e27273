/*
 * Stores the user profile in the user table and reads it back as a User. insertUser writes all
 * fifteen columns through the insertion adapter. getCurrentUser and getLiveUser read one row with
 * LIMIT 1 and map it through __entityCursorConverter_User. updateClientId and clearUser run shared
 * prepared UPDATE statements. Each write runs in its own transaction on __db, and each LiveData
 * from getLiveUser re-queries whenever the user table is invalidated.
 */
package org.zalrivan.morningdew.user.dataSource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.entity.User;

/**
 * DAO over the user table. The first row is the current user.
 */
public final class UserDaoImpl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * These are compiled statements handed out by acquire and taken back by release, so repeated
   * calls reuse one prepared statement instead of preparing the SQL each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateClientId;

  private final SharedSQLiteStatement __preparedStmtOfClearUser;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR REPLACE, a User that clashes with an existing row's key or unique column
    // replaces that row rather than failing.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user` (`id`,`user_id`,`first_name`,`last_name`,`email`,`avatar`,`city`,`gender`,`birthday`,`account_type`,`user_status`,`is_disable`,`client_id`,`user_signature`,`guid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Parameter numbers follow the column list above, from 1 for id and 2 for user_id through
        // 15 for guid; reordering either side shifts values into the wrong columns. Nullable
        // strings bind SQL NULL, and numeric fields bind as longs.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAvatar());
        }
        if (value.getCity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCity());
        }
        stmt.bindLong(8, value.getGender());
        stmt.bindLong(9, value.getBirthday());
        stmt.bindLong(10, value.getAccountType());
        stmt.bindLong(11, value.getUserStatus());
        stmt.bindLong(12, value.isDisable());
        if (value.getClientId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getClientId());
        }
        if (value.getUserSignature() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserSignature());
        }
        if (value.getGuid() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGuid());
        }
      }
    };
    // There is no WHERE clause, so every row in user gets the new client_id.
    this.__preparedStmtOfUpdateClientId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE user SET client_id= ?";
      }
    };
    // Sets the matching user's status to 0 without deleting the row, so the LIMIT 1 queries can
    // still return it.
    this.__preparedStmtOfClearUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE user SET user_status= 0 WHERE user_id = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Columns are found by name, so the order in which SELECT * returns them doesn't matter, and a
   * missing column throws from getColumnIndexOrThrow. NULL text columns come back as null Strings.
   * The arguments follow the User constructor's parameter order, with birthday read as a long.
   */
  private static User __entityCursorConverter_User(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
    final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
    final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
    final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_status");
    final int _cursorIndexOfIsDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_disable");
    final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
    final int _cursorIndexOfUserSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "user_signature");
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
    return new User(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfUserId),
        _cursor.getString(_cursorIndexOfFirstName), _cursor.getString(_cursorIndexOfLastName),
        _cursor.getString(_cursorIndexOfEmail), _cursor.getString(_cursorIndexOfAvatar),
        _cursor.getString(_cursorIndexOfCity), _cursor.getInt(_cursorIndexOfGender),
        _cursor.getLong(_cursorIndexOfBirthday), _cursor.getInt(_cursorIndexOfAccountType),
        _cursor.getInt(_cursorIndexOfUserStatus), _cursor.getInt(_cursorIndexOfIsDisable),
        _cursor.getString(_cursorIndexOfClientId), _cursor.getString(_cursorIndexOfUserSignature),
        _cursor.getString(_cursorIndexOfGuid));
  }

  @Override
  public long insertUser(User user) {
    // Returns the row id SQLite assigns to the inserted row; the transaction rolls back if the
    // insert throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User getCurrentUser() {
    // With no user row the result is null; with several, LIMIT 1 without ORDER BY takes whichever
    // row SQLite returns first.
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final User _result;
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_User(_cursor);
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
  public LiveData<User> getLiveUser() {
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The statement is acquired once and kept for every re-run, and finalize releases it when the
    // Callable is collected. Observers see null after the table empties.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final User _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_User(_cursor);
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
  public void updateClientId(String clientId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens and handed back in finally after
    // endTransaction, so a failing update still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateClientId.acquire();
    int _argIndex = 1;
    // A null clientId binds SQL NULL, clearing client_id in every row.
    if (clientId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, clientId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateClientId.release(_stmt);
    }
  }

  @Override
  public void clearUser(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUser.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and user_id = NULL is never true in SQL, so no row changes.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the changed-row count, which is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearUser.release(_stmt);
    }
  }
}
