package org.zalrivan.morningdew.user.dataSource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.entity.UserMessage;

/**
 * Maps UserMessage objects to rows of the user_message table. Every write goes through one of four
 * prepared adapters, and every read builds UserMessage objects column by column.
 */
public final class UserMessageDaoImpl implements UserMessageDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<UserMessage> insertIgnoreAdapter;

  private final EntityInsertionAdapter<UserMessage> insertReplaceAdapter;

  private final EntityDeletionOrUpdateAdapter<UserMessage> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<UserMessage> updateAdapter;

  public UserMessageDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertIgnoreAdapter = new EntityInsertionAdapter<UserMessage>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves a stored row untouched when one with the same id already exists, so its
        // status and other fields survive.
        return "INSERT OR IGNORE INTO `user_message` (`id`,`title`,`message`,`content`,`type`,`time`,`userId`,`lang`,`status`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessage value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getTime());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getLang() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLang());
        }
        stmt.bindLong(9, value.getStatus());
      }
    };
    this.insertReplaceAdapter = new EntityInsertionAdapter<UserMessage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a stored row with the same id, so all nine columns take the values
        // of the new object, status included.
        return "INSERT OR REPLACE INTO `user_message` (`id`,`title`,`message`,`content`,`type`,`time`,`userId`,`lang`,`status`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessage value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getTime());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getLang() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLang());
        }
        stmt.bindLong(9, value.getStatus());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserMessage>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the passed messages play no part in which
        // rows go.
        return "DELETE FROM `user_message` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessage value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserMessage>(__db) {
      @Override
      public String createQuery() {
        // There are ten placeholders: nine for the new values and a tenth for the WHERE clause. OR
        // ABORT makes a constraint conflict fail the statement instead of skipping or replacing
        // the row.
        return "UPDATE OR ABORT `user_message` SET `id` = ?,`title` = ?,`message` = ?,`content` = ?,`type` = ?,`time` = ?,`userId` = ?,`lang` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessage value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getTime());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getLang() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLang());
        }
        stmt.bindLong(9, value.getStatus());
        // The WHERE id is the same value as the SET id, so an update only touches the row the
        // message already keys, and the stored id never changes here.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteMessages(List<UserMessage> messages) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    // The step after the adapter call runs only if that call did not throw, while the finally step
    // runs either way. Keep this order when adding writes.
    try {
      this.deleteAdapter.handleMultiple(messages);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateMessage(UserMessage message) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.updateAdapter.handle(message);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateMessages(List<UserMessage> messages) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertIgnoreAdapter.insert(messages);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<UserMessage>> getUserAllMessage(String defaultUser, String appUserId,
                                                       String lang) {
    // Type 0 rows reach every user; other rows appear only when userId matches one of the two ids,
    // newest time first. In SQL, userId = NULL is never true, so a null appUserId just adds no
    // rows, and a null lang returns no rows at all.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from user_message where (type = 0 or userId=? or userId=?) and lang =? order by time desc", 3);
    int _argIndex = 1;
    if (defaultUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defaultUser);
    }
    _argIndex = 2;
    if (appUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appUserId);
    }
    _argIndex = 3;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    // The callable captures _statement and reuses it on each call, so call() must not dispose of
    // it; finalize is its only other use.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"user_message"}, false, new Callable<List<UserMessage>>() {
      @Override
      public List<UserMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(UserMessageDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          // The capacity is the row count, so filling the list never grows its array.
          final List<UserMessage> _result = new ArrayList<UserMessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserMessage _item;
            final int _tmpId;
            // id, type, time and status are read without a null check, unlike the text columns.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmpMessage = null;
            } else {
              _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpLang;
            if (_cursor.isNull(_cursorIndexOfLang)) {
              _tmpLang = null;
            } else {
              _tmpLang = _cursor.getString(_cursorIndexOfLang);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item = new UserMessage(_tmpId,_tmpTitle,_tmpMessage,_tmpContent,_tmpType,_tmpTime,_tmpUserId,_tmpLang,_tmpStatus);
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

  @Override
  public void insertMessages(List<UserMessage> messages) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertReplaceAdapter.insert(messages);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<Integer> getUnReadMessageCount(String defaultUser, String appUserId,
                                                 String lang) {
    // This uses the same filter as the message list, narrowed to status 0, the state this count
    // treats as unread.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select Count(id) from user_message where  (type = 0 or userId=? or userId=? ) and status = 0 and lang =? ", 3);
    int _argIndex = 1;
    if (defaultUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, defaultUser);
    }
    _argIndex = 2;
    if (appUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appUserId);
    }
    _argIndex = 3;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    return this.database.getInvalidationTracker().createLiveData(new String[]{"user_message"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(UserMessageDaoImpl.this.database, _statement, false, null);
        try {
          final Integer _result;
          // COUNT with no GROUP BY always yields exactly one non-null row, so the null branches
          // are not reached, and no matching row gives 0.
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

  @Override
  public void insertMessage(UserMessage message) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.deleteAdapter.handle(message);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
