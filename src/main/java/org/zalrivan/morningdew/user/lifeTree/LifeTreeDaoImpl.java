/*
 * Implements LifeTreeStore on top of a Room database for the life_tree table. saveModel writes a
 * LifeTreeModel with replace-on-conflict and spreads its nested LifeTreeEntity across five
 * columns. loadModel reads the row with id 1 once. observeModel wraps the same query in a LiveData
 * that the invalidation tracker re-runs when life_tree changes. Both readers rebuild the model the
 * same way, and they return null when there is no row with id 1. saveModel writes whatever id the
 * model carries, so the readers see only the model that was saved with id 1.
 */
package org.zalrivan.morningdew.user.lifeTree;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.zalrivan.morningdew.api.model.LifeTreeEntity;
import org.zalrivan.morningdew.api.model.LifeTreeModel;

public final class LifeTreeDaoImpl implements LifeTreeStore {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<LifeTreeModel> insertAdapter;

  public LifeTreeDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<LifeTreeModel>(__db) {
      @Override
      public String createQuery() {
        // Unlike the growth_words insert, the id is bound as given with no nullif, so an id of 0
        // is stored as 0.
        return "INSERT OR REPLACE INTO `life_tree` (`id`,`image_url`,`version`,`last_date`,`need_sync`,`image`,`continuous_days`,`total_days`,`stage`,`sub_stage_count`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LifeTreeModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        stmt.bindLong(3, value.getVersion());
        stmt.bindLong(4, value.getLastDate());
        stmt.bindLong(5, value.getNeedSync());
        // The nested entity fills columns 6 to 10. A null entity writes all five as NULL, which
        // the readers turn back into a null entity.
        final LifeTreeEntity _tmp = value.getLifeTree();
        if (_tmp != null) {
          if (_tmp.getImage() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmp.getImage());
          }
          stmt.bindLong(7, _tmp.getContinuousDays());
          stmt.bindLong(8, _tmp.getTotalDays());
          stmt.bindLong(9, _tmp.getStage());
          stmt.bindLong(10, _tmp.getSubStageCount());
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<LifeTreeModel> observeModel() {
    final String _sql = "select * from life_tree where id = 1";
    // The query is acquired once per observeModel call, not once per run, because the LiveData may
    // run the same statement many times. It is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the query is not wrapped in a transaction. Listing life_tree makes
    // any write to that table, including saveModel, trigger a fresh run of call while the LiveData
    // is observed.
    return database.getInvalidationTracker().createLiveData(new String[] {"life_tree"}, false, new Callable<LifeTreeModel>() {
      @Override
      public LifeTreeModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
          final int _cursorIndexOfNeedSync = CursorUtil.getColumnIndexOrThrow(_cursor, "need_sync");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfContinuousDays = CursorUtil.getColumnIndexOrThrow(_cursor, "continuous_days");
          final int _cursorIndexOfTotalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "total_days");
          final int _cursorIndexOfStage = CursorUtil.getColumnIndexOrThrow(_cursor, "stage");
          final int _cursorIndexOfSubStageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_stage_count");
          final LifeTreeModel _result;
          // An empty table or a missing id 1 gives a null value to observers.
          if (_cursor.moveToFirst()) {
            final LifeTreeEntity _tmpLifeTree;
            // The embedded life tree is null only when all of its columns are null
            if (!(_cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfContinuousDays) && _cursor.isNull(_cursorIndexOfTotalDays) && _cursor.isNull(_cursorIndexOfStage) && _cursor.isNull(_cursorIndexOfSubStageCount))) {
              // Once any one of the five columns is non-null, the whole entity is built. An int
              // column that is NULL then reads as 0 through getInt, so a row with only image set
              // gives continuous, total, stage and sub-stage counts of 0.
              final String _tmpImage;
              if (_cursor.isNull(_cursorIndexOfImage)) {
                _tmpImage = null;
              } else {
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
              }
              final int _tmpContinuousDays;
              _tmpContinuousDays = _cursor.getInt(_cursorIndexOfContinuousDays);
              final int _tmpTotalDays;
              _tmpTotalDays = _cursor.getInt(_cursorIndexOfTotalDays);
              final int _tmpStage;
              _tmpStage = _cursor.getInt(_cursorIndexOfStage);
              final int _tmpSubStageCount;
              _tmpSubStageCount = _cursor.getInt(_cursorIndexOfSubStageCount);
              _tmpLifeTree = new LifeTreeEntity(_tmpImage,_tmpContinuousDays,_tmpTotalDays,_tmpStage,_tmpSubStageCount);
            } else {
              _tmpLifeTree = null;
            }
            // The outer model is filled through a no-arg constructor and setters, while the nested
            // entity is built through its constructor.
            _result = new LifeTreeModel();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _result.setImageUrl(_tmpImageUrl);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final long _tmpLastDate;
            // last_date is read as a long to match the long bound by saveModel; the other numeric
            // columns are read as int.
            _tmpLastDate = _cursor.getLong(_cursorIndexOfLastDate);
            _result.setLastDate(_tmpLastDate);
            final int _tmpNeedSync;
            _tmpNeedSync = _cursor.getInt(_cursorIndexOfNeedSync);
            _result.setNeedSync(_tmpNeedSync);
            _result.setLifeTree(_tmpLifeTree);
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
  public void saveModel(LifeTreeModel model) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(model);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LifeTreeModel loadModel() {
    final String _sql = "select * from life_tree where id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final int _cursorIndexOfNeedSync = CursorUtil.getColumnIndexOrThrow(_cursor, "need_sync");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfContinuousDays = CursorUtil.getColumnIndexOrThrow(_cursor, "continuous_days");
      final int _cursorIndexOfTotalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "total_days");
      final int _cursorIndexOfStage = CursorUtil.getColumnIndexOrThrow(_cursor, "stage");
      final int _cursorIndexOfSubStageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_stage_count");
      final LifeTreeModel _result;
      // No row with id 1 returns null rather than a default model.
      if (_cursor.moveToFirst()) {
        final LifeTreeEntity _tmpLifeTree;
        // The embedded life tree is null only when all of its columns are null
        if (!(_cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfContinuousDays) && _cursor.isNull(_cursorIndexOfTotalDays) && _cursor.isNull(_cursorIndexOfStage) && _cursor.isNull(_cursorIndexOfSubStageCount))) {
          final String _tmpImage;
          if (_cursor.isNull(_cursorIndexOfImage)) {
            _tmpImage = null;
          } else {
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
          }
          final int _tmpContinuousDays;
          _tmpContinuousDays = _cursor.getInt(_cursorIndexOfContinuousDays);
          final int _tmpTotalDays;
          _tmpTotalDays = _cursor.getInt(_cursorIndexOfTotalDays);
          final int _tmpStage;
          _tmpStage = _cursor.getInt(_cursorIndexOfStage);
          final int _tmpSubStageCount;
          _tmpSubStageCount = _cursor.getInt(_cursorIndexOfSubStageCount);
          _tmpLifeTree = new LifeTreeEntity(_tmpImage,_tmpContinuousDays,_tmpTotalDays,_tmpStage,_tmpSubStageCount);
        } else {
          _tmpLifeTree = null;
        }
        _result = new LifeTreeModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final long _tmpLastDate;
        _tmpLastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _result.setLastDate(_tmpLastDate);
        final int _tmpNeedSync;
        _tmpNeedSync = _cursor.getInt(_cursorIndexOfNeedSync);
        _result.setNeedSync(_tmpNeedSync);
        _result.setLifeTree(_tmpLifeTree);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
