/*
 * Room access to the article_collection table. The constructor prepares an insert-or-replace
 * adapter, an update adapter and three shared delete statements against one RoomDatabase, and the
 * methods run them. Each write runs in its own transaction (begin, mark successful, end in
 * finally), so a thrown exception rolls it back. List reads go through queryList, which maps rows
 * with __entityCursorConverter_Article and then releases the query. The two LiveData reads run
 * again whenever Room's invalidation tracker sees article_collection change. bindArticle fixes the
 * column order that insert and update share, so the SQL text and the bind indices must change
 * together.
 */
package org.zalrivan.morningdew.more.datasource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.api.model.Article;

/**
 * DAO over the article_collection table. A row is keyed by id and lang together. status carries
 * the sync state: 0 synced, 1 collected here, 2 collected again after a removal, 3 removed here.
 */
public final class ArticleCollectionDaoImpl implements ArticleDao {
  private final RoomDatabase __db;

  /**
   * OR REPLACE means saving a row whose id and lang already exist replaces that row whole instead
   * of failing.
   */
  private final EntityInsertionAdapter<Article> __insertionAdapterOfArticle;

  private final EntityDeletionOrUpdateAdapter<Article> __updateAdapterOfArticle;

  /**
   * Shared statements are compiled once and reused; every acquire is paired with a release, as in
   * executeShared and deleteArticle.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfClearDeleted;

  private final SharedSQLiteStatement __preparedStmtOfDeleteArticle;

  public ArticleCollectionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArticle = new EntityInsertionAdapter<Article>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders, filled by bindArticle in exactly this column order.
        return "INSERT OR REPLACE INTO `article_collection` (`id`,`thumbnail`,`title`,`summary`,`date`,`type`,`videoId`,`duration`,`viewCount`,`lang`,`collect_date`,`article_status`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Article value) {
        bindArticle(stmt, value);
      }
    };
    this.__updateAdapterOfArticle = new EntityDeletionOrUpdateAdapter<Article>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 13 take the new values from bindArticle; 14 and 15 select the row.
        // They are bound from the same article, so an update never moves a row to another id or
        // lang.
        return "UPDATE OR ABORT `article_collection` SET `id` = ?,`thumbnail` = ?,`title` = ?,`summary` = ?,`date` = ?,`type` = ?,`videoId` = ?,`duration` = ?,`viewCount` = ?,`lang` = ?,`collect_date` = ?,`article_status` = ?,`status` = ? WHERE `id` = ? AND `lang` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Article value) {
        bindArticle(stmt, value);
        stmt.bindLong(14, value.getId());
        // A null lang binds NULL, and lang = NULL matches no row in SQL, so such an article
        // updates nothing and handle returns 0.
        if (value.getLang() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLang());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from article_collection";
      }
    };
    this.__preparedStmtOfClearDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Purges only rows in the removed state (3); rows in states 0 to 2 stay.
        return "delete from article_collection where status = 3";
      }
    };
    this.__preparedStmtOfDeleteArticle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row outright, whatever its status, instead of marking it removed.
        return "delete from article_collection where id = ? and lang = ?";
      }
    };
  }

  /**
   * No type converters are needed, because every column is a plain string or number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Binds indices 1 to 13 in the INSERT column order. A null string becomes SQL NULL instead of
   * failing. collect_date, article_status and status are bound straight as numbers.
   */
  private static void bindArticle(SupportSQLiteStatement stmt, Article value) {
    stmt.bindLong(1, value.getId());
    if (value.getThumbnail() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getThumbnail());
    }
    if (value.getTitle() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getTitle());
    }
    if (value.getSummary() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getSummary());
    }
    if (value.getDate() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getDate());
    }
    if (value.getType() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getType());
    }
    if (value.getVideoId() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getVideoId());
    }
    if (value.getDuration() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getDuration());
    }
    if (value.getViewCount() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getViewCount());
    }
    if (value.getLang() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getLang());
    }
    stmt.bindLong(11, value.getCollectDate());
    stmt.bindLong(12, value.getArticleStatus());
    stmt.bindLong(13, value.getStatus());
  }

  /**
   * Looks up each column index by name, so it works for any select * on this table whatever the
   * column order. A missing column throws.
   */
  private static Article __entityCursorConverter_Article(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
    final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
    final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
    final int _cursorIndexOfCollectDate = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_date");
    final int _cursorIndexOfArticleStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "article_status");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final Article _item = new Article();
    _item.setId(_cursor.getInt(_cursorIndexOfId));
    _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
    _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
    _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
    _item.setDate(_cursor.getString(_cursorIndexOfDate));
    _item.setType(_cursor.getString(_cursorIndexOfType));
    _item.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
    _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
    _item.setViewCount(_cursor.getString(_cursorIndexOfViewCount));
    _item.setLang(_cursor.getString(_cursorIndexOfLang));
    _item.setCollectDate(_cursor.getLong(_cursorIndexOfCollectDate));
    _item.setArticleStatus(_cursor.getInt(_cursorIndexOfArticleStatus));
    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
    return _item;
  }

  /**
   * Runs on the calling thread and must not be called inside a suspending transaction. An empty
   * result gives an empty list, never null. Cursor and statement are released in finally, even if
   * mapping throws.
   */
  private List<Article> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Article> _result = new ArrayList<Article>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Article(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * For the statements that take no arguments. The delete is wrapped in a transaction, and the
   * compiled statement is handed back for reuse even on failure.
   */
  private void executeShared(SharedSQLiteStatement _shared) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _shared.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  /**
   * The whole list is written in one transaction, so either every row lands or none does. An id
   * and lang pair that already exists replaces that row.
   */
  @Override
  public void saveArticles(List<Article> articles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArticle.insert(articles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Article> getAllArticles() {
    // Every row, including those in the removed state (3).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection", 0);
    return queryList(_statement);
  }

  /**
   * Returns the number of rows changed: 1 when a row with the article's id and lang exists,
   * otherwise 0.
   */
  @Override
  public int updateArticle(Article article) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfArticle.handle(article);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    executeShared(__preparedStmtOfClear);
  }

  @Override
  public List<Article> getAllArticleNoDel(String lang) {
    // Rows of one language that are not in the removed state. A null lang matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection where lang = ? and status != 3", 1);
    if (lang == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, lang);
    }
    return queryList(_statement);
  }

  @Override
  public List<Article> getDeletedArticles() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection where status = 3", 0);
    return queryList(_statement);
  }

  /**
   * Writes through the insert-or-replace adapter, not the update adapter. It creates the row when
   * no id and lang match, and otherwise overwrites every column, including the status the caller
   * set.
   */
  @Override
  public void updateArticleStatus(Article article) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfArticle.insert(article);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearDeleted() {
    executeShared(__preparedStmtOfClearDeleted);
  }

  @Override
  public LiveData<List<Article>> getArticlesLDByType(String type, String lang) {
    // Newest collect_date first, with removed rows (3) left out.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection where type = ? and lang = ? and status != 3 order by collect_date desc", 2);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    if (lang == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, lang);
    }
    // Room runs call() again on its own executor each time article_collection changes; false means
    // the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"article_collection"}, false, new Callable<List<Article>>() {
      @Override
      public List<Article> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Article> _result = new ArrayList<Article>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_Article(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused on every run and is released only when this callable is finalized,
      // not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Article> getArticleLDById(int id, String lang) {
    // Emits null when no row matches, and also once the row is put in the removed state (3).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection where id = ? and lang = ? and status != 3", 2);
    _statement.bindLong(1, id);
    if (lang == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, lang);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"article_collection"}, false, new Callable<Article>() {
      @Override
      public Article call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Article _result;
          // Only the first row is read; id with lang is the key, so at most one row matches.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_Article(_cursor);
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
  public List<Article> getUnsyncedArticles() {
    // Only the two collected states (1 and 2); removed rows (3) are left out, unlike in
    // getArticlesToUpload.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection where status = 1 or status = 2", 0);
    return queryList(_statement);
  }

  @Override
  public List<Article> getArticlesToUpload() {
    // Every state except synced (0), so rows removed here (3) are included along with new
    // collections.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from article_collection where status != 0", 0);
    return queryList(_statement);
  }

  /**
   * An id and lang with no row deletes nothing and raises no error. The arguments are bound before
   * the transaction opens, and the statement is released in finally.
   */
  @Override
  public void deleteArticle(int id, String lang) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteArticle.acquire();
    _stmt.bindLong(1, id);
    if (lang == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, lang);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteArticle.release(_stmt);
    }
  }
}
