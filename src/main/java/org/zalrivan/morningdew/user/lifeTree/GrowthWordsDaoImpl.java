/*
 * Implements GrowthWordsDao on top of a Room database for the growth_words table, which holds word
 * rows keyed by id and grouped by a lang column. insertAll and clear change the table inside a
 * database transaction, and they commit only when setTransactionSuccessful runs before
 * endTransaction. getGrowthWord and getGrowthWordsIdList run a one-off query, map the cursor by
 * hand and then close the cursor and release the statement in a finally block. Each method first
 * calls assertNotSuspendingTransaction.
 */
package org.zalrivan.morningdew.user.lifeTree;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalrivan.morningdew.entity.GrowthWords;

public final class GrowthWordsDaoImpl implements GrowthWordsDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<GrowthWords> insertAdapter;

  /**
   * One compiled delete statement is kept for the life of this object; each clear call acquires it
   * and releases it so later calls can reuse it.
   */
  private final SharedSQLiteStatement deleteByLangStatement;

  public GrowthWordsDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<GrowthWords>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL in place of an id of 0, so a new word can be given id 0 and be stored
        // without an explicit id; an id of 7 is written as 7. INSERT OR REPLACE makes a row that
        // clashes on a unique key replace the old row instead of failing.
        return "INSERT OR REPLACE INTO `growth_words` (`id`,`text`,`lang`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GrowthWords value) {
        stmt.bindLong(1, value.getId());
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getLang() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLang());
        }
      }
    };
    this.deleteByLangStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from growth_words where lang =?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clear(String lang) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByLangStatement.acquire();
    int _argIndex = 1;
    // In SQL, lang = NULL is never true, so a null language binds NULL and deletes no rows.
    if (lang == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lang);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // The statement is released after endTransaction, so it goes back for reuse whether the
      // delete succeeded or threw.
      this.deleteByLangStatement.release(_stmt);
    }
  }

  @Override
  public GrowthWords getGrowthWord(int id) {
    final String _sql = "select * from growth_words where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final GrowthWords _result;
      // Only the first matching row is read; when no row has this id the method returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final String _tmpLang;
        if (_cursor.isNull(_cursorIndexOfLang)) {
          _tmpLang = null;
        } else {
          _tmpLang = _cursor.getString(_cursorIndexOfLang);
        }
        _result = new GrowthWords(_tmpId,_tmpText,_tmpLang);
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
  public List<Integer> getGrowthWordsIdList(String lang) {
    final String _sql = "select id from growth_words where lang = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // The list is sized to the row count, and a language with no rows gives an empty list, never
      // null.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<GrowthWords> words) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list is written in one transaction, so if any row throws, none of the rows are
      // kept.
      this.insertAdapter.insert(words);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
