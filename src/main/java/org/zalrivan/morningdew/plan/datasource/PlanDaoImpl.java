/*
 * Reads and writes rows of the SQLite table my_plan through Room, turning each row into a Plan
 * built from fifteen named columns and binding a Plan's fields back into those same columns.
 * Writes take three routes: entity adapters built in the constructor bind whole Plan objects,
 * shared prepared statements change a few columns by id or by sync value, and updatePlansStatus
 * compiles its own statement for each call. Plain reads acquire a pooled RoomSQLiteQuery, bind
 * arguments, walk the cursor and then close the cursor and release the query in finally. The
 * LiveData reads keep their bound query and rerun it when the invalidation tracker reports a
 * change to my_plan. Several methods only change the sync column, and most reads filter on sync,
 * so a call such as deleteAllPlans or clearPlans shows up in which rows later reads return.
 */
package org.zalrivan.morningdew.plan.datasource;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import org.zalrivan.morningdew.api.model.Plan;

/**
 * DAO over the my_plan table. Every read builds a Plan from the same 15 columns. Every write runs
 * between beginTransaction() and endTransaction(), and setTransactionSuccessful() sits after the statement inside try, so it is reached only when the
 * statement returned without throwing; endTransaction() in finally runs on both paths.
 */
public final class PlanDaoImpl implements PlanDao {
    /**
     * Every adapter, shared statement and query in this class runs against this database, and each
     * write begins and ends its transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * Binds all fifteen columns of a Plan into INSERT OR REPLACE, so a row that collides on a
     * uniqueness constraint is replaced instead of rejected; insertPlan writes one Plan with it
     * and replaceUnfinishedPlans writes a list.
     */
    private final EntityInsertionAdapter<Plan> __insertionAdapterOfPlan;

    /**
     * Deletes by the pair id and finish_date taken from each Plan; both insertPlans and deletePlan
     * go through it, so either one removes rows rather than adding them.
     */
    private final EntityDeletionOrUpdateAdapter<Plan> __deletionAdapterOfPlan;

    /**
     * Rewrites all fifteen columns of the row that matches the Plan's own id and finish_date;
     * savePlans is its only caller in this class.
     */
    private final EntityDeletionOrUpdateAdapter<Plan> __updateAdapterOfPlan;

    /**
     * Shared statement for updatePlanFinished, which only touches a row of the id that still has
     * finish_date = 0.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePlanFinished;

    /**
     * Shared statement for clearPlans: moves every row with sync 4 to sync 2 and deletes nothing.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearPlanTable;

    /**
     * Shared statement for deleteStartedPlans: removes the rows whose sync is 3 from the table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteStartedPlans;

    /**
     * Shared statement for deleteAllPlans: sets sync to 0 on every row and removes none, which
     * hides all rows from the reads that require sync > 0.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlans;

    /**
     * Shared statement for clear, the only path here that removes every row of my_plan.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    private final SharedSQLiteStatement __preparedStmtOfReplaceUnfinishedPlans;

    /**
     * Shared statement for updatePlanProgress; one call can change several rows, because the
     * statement does not look at finish_date.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePlanProgress;

    /**
     * Shared statement for updatePlanStartDate; the only column it writes is sync.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePlanStartDate;

    /**
     * Shared statement for updateDynamicLink, which changes dynamic_link on every row that carries
     * the id.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDynamicLink;

    /**
     * Only supplies the SQL text and the binding for each adapter and shared statement; Room
     * compiles a shared statement the first time it is acquired, so constructing this object runs
     * no SQL.
     */
    public PlanDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlan = new EntityInsertionAdapter<Plan>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that collides with an existing one on a
                // uniqueness constraint makes SQLite delete the old row and insert this one, so
                // every column takes the Plan's value and nothing is merged from the old row.
                return "INSERT OR REPLACE INTO `my_plan` (`id`,`title`,`image`,`plan_days`,`completed_days`,`start_date`,`finish_date`,`save_date`,`lang`,`dynamic_link`,`modify_date`,`is_deleted`,`plan_status`,`sync`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Indexes 1 to 15 follow the column list in the INSERT text; adding or moving a column
            // means changing the SQL, this bind and the update adapter's bind together, or values
            // land in the wrong columns.
            @Override
            public void bind(SupportSQLiteStatement stmt, Plan value) {
                // Nullable text goes through bindNull because Android's bindString throws
                // IllegalArgumentException on a null value; title, image, lang and dynamic_link
                // below use the same pattern.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if(value.getImage()==null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImage());
                }
                // Primitive getters are bound with bindLong, so int values widen to long and these
                // columns are never written as NULL from this adapter.
                stmt.bindLong(4, value.getPlanDays());
                stmt.bindLong(5, value.getCompletedDays());
                stmt.bindLong(6, value.getStartDate());
                stmt.bindLong(7, value.getFinishDate());
                stmt.bindLong(8, value.getSaveDate());
                if (value.getLang() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLang());
                }
                if (value.getDynamicLink() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDynamicLink());
                }
                stmt.bindLong(11, value.getModifyDate());
                // isDelete() is stored in is_deleted as an integer; getAllStartedPlanIds
                // compares that column with 0.
                stmt.bindLong(12, value.isDelete());
                stmt.bindLong(13, value.getPlanStatus());
                stmt.bindLong(14, value.getSync());
                stmt.bindLong(15, value.getVersion());
            }
        };
        this.__deletionAdapterOfPlan = new EntityDeletionOrUpdateAdapter<Plan>(__db) {
            @Override
            public String createQuery() {
                // Matches on both id and finish_date, so a Plan with finishDate 0 deletes only
                // that id's unfinished row and leaves rows of the same id with other finish_date
                // values. A null id binds NULL, and id = NULL never matches, so nothing is
                // deleted.
                return "DELETE FROM `my_plan` WHERE `id` = ? AND `finish_date` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Plan value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // finish_date binds as a long, so 0 is matched as a real value and not as NULL.
                stmt.bindLong(2, value.getFinishDate());
            }
        };
        this.__updateAdapterOfPlan = new EntityDeletionOrUpdateAdapter<Plan>(__db) {
            @Override
            public String createQuery() {
                // The first fifteen placeholders carry the new values and the last two locate the
                // row. UPDATE OR ABORT makes a constraint violation abort this statement with an
                // exception.
                return "UPDATE OR ABORT `my_plan` SET `id` = ?,`title` = ?,`image` = ?,`plan_days` = ?,`completed_days` = ?,`start_date` = ?,`finish_date` = ?,`save_date` = ?,`lang` = ?,`dynamic_link` = ?,`modify_date` = ?,`is_deleted` = ?,`plan_status` = ?,`sync` = ?,`version` = ? WHERE `id` = ? AND `finish_date` = ?";
            }

            // Indexes 1 to 15 mirror the insertion adapter's bind; 16 and 17 fill the WHERE
            // clause.
            @Override
            public void bind(SupportSQLiteStatement stmt, Plan value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImage());
                }
                stmt.bindLong(4, value.getPlanDays());
                stmt.bindLong(5, value.getCompletedDays());
                stmt.bindLong(6, value.getStartDate());
                stmt.bindLong(7, value.getFinishDate());
                stmt.bindLong(8, value.getSaveDate());
                if (value.getLang() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLang());
                }
                if (value.getDynamicLink() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDynamicLink());
                }
                stmt.bindLong(11, value.getModifyDate());
                stmt.bindLong(12, value.isDelete());
                stmt.bindLong(13, value.getPlanStatus());
                stmt.bindLong(14, value.getSync());
                stmt.bindLong(15, value.getVersion());
                // The WHERE id and finish_date come from the same Plan as the SET values, so the
                // row is found by the object's current finishDate. Example: a stored row (id "a",
                // finish_date 0) and a Plan with id "a" and finishDate 500 update nothing, because
                // no row has finish_date 500. In this class, updatePlanFinished is the statement
                // that moves finish_date away from 0.
                if (value.getId() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getId());
                }
                stmt.bindLong(17, value.getFinishDate());
            }
        };
        this.__preparedStmtOfUpdatePlanFinished = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Binds in the order finish_date, completed_days, plan_status, sync, modify_date,
                // then id. The finish_date = 0 guard means only an unfinished row changes: once a
                // call stores a nonzero finishDate, a second call for the same id matches no row,
                // while a call passing finishDate 0 leaves the row matchable.
                return "update my_plan set finish_date = ?,completed_days = ? ,plan_status = ?,sync=? ,modify_date = ?  where id=? and finish_date = 0";
            }
        };
        this.__preparedStmtOfClearPlanTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only rows at exactly 4 change; rows at any other sync value, including those
                // already at 2, keep their value.
                return "update my_plan set sync = 2 where sync = 4";
            }
        };
        this.__preparedStmtOfDeleteStartedPlans = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Reads here that filter on sync != 3 already hide these rows. getUnfinishedPlans,
                // getAllPlans, getPlanCount and getAllStartedPlanIds do not exclude sync 3, so
                // these rows stay in their results until this statement runs.
                return "delete from my_plan where sync = 3";
            }
        };
        this.__preparedStmtOfDeleteAllPlans = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row goes to sync 0; afterwards getUnfinishedPlans
                // and getAllPlans return empty lists and getPlanCount returns 0, until rows are
                // written again with sync above 0.
                return "update my_plan set sync = 0";
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes every row; after deleteAllPlans the rows still exist with sync 0, but
                // after this none remain for any read.
                return "delete from my_plan";
            }
        };
        this.__preparedStmtOfReplaceUnfinishedPlans = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update my_plan set version = 0";
            }
        };
        this.__preparedStmtOfUpdatePlanProgress = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Writes the given value into completed_days for every row with this id, across all
                // finish_date values.
                return "update my_plan set completed_days = ? where id=?";
            }
        };
        this.__preparedStmtOfUpdatePlanStartDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update my_plan set sync = ? where id=? and finish_date=?";
            }
        };
        this.__preparedStmtOfUpdateDynamicLink = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no finish_date condition, so finished and unfinished rows of the id all get
                // the new link.
                return "update my_plan set dynamic_link = ? where id = ?";
            }
        };
    }

    /**
     * Returns an empty list: every column maps directly to a String, int or long, so no type
     * converter is involved.
     */
    public static List<Class<?>> getRequiredConverters(){
        return Collections.emptyList();
    }

    @Override
    public LiveData<Integer> getLiveFinishedPlanCount(String lang) {
        // COUNT without GROUP BY always yields exactly one row, holding 0 when nothing matches.
        // Count(finish_date) counts only rows whose finish_date is not NULL. A null lang binds
        // NULL, and lang = NULL is never true, so the count is then 0.
        final String _sql = "select Count(finish_date) from my_plan where lang = ? and plan_status = 3 and sync!=3";
        // The query is bound once, here, so this LiveData always counts for the lang given at
        // creation; another lang needs another call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        // The callable runs again whenever my_plan changes, so the bound statement has to live as
        // long as the LiveData. For that reason release() is not called after each run but only from
        // finalize.
        return __db.getInvalidationTracker().createLiveData(new String[]{"my_plan"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Each run opens a new cursor on the same bound statement, and the cursor is
                // closed in finally even when reading throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    Integer _result;
                    if(_cursor.moveToFirst()) {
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
    public Plan getPlan(String planId) {
        // Selects only the row of this id whose finish_date is 0. With no ORDER BY, if several
        // rows match, moveToFirst takes whichever one SQLite returns first.
        final String _sql = "select * from my_plan where id = ?  and finish_date = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (planId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, planId);
        }
        // Room checks here that this blocking call is not made from a coroutine context inherited
        // from a suspending transaction, and throws IllegalStateException if it is.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name, so the mapping does not depend on the column
            // order in the table; a missing column makes getColumnIndexOrThrow throw
            // IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final Plan _result;
            // When no row matches, the method returns null instead of a Plan.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                // Text columns check isNull first so that a NULL stays null in the Plan; the
                // integer and date columns are read directly with getInt and getLong.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                // Values are passed positionally in the order id, title, image, plan_days,
                // completed_days, start_date, finish_date, save_date, lang, dynamic_link,
                // modify_date, is_deleted, plan_status, sync, version. Reordering either this call
                // or the constructor's parameters silently swaps fields of the same type.
                _result = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the query is released back to Room's pool; it must
            // not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Plan> getLivePlan(String planId) {
        // Uses the same filter as getPlan, but the query stays bound to this planId for as long as
        // the LiveData lives and reruns on every change to my_plan.
        final String _sql = "select * from my_plan where id = ?  and finish_date = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (planId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, planId);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"my_plan"}, false, new Callable<Plan>() {
            @Override
            public Plan call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
                    final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
                    final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
                    final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
                    final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
                    final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
                    final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
                    final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
                    final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
                    final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
                    final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final Plan _result;
                    // Emits null while the id has no row with finish_date 0, for example after
                    // updatePlanFinished has stored a nonzero finish_date.
                    if(_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpImage;
                        if(_cursor.isNull(_cursorIndexOfImage)) {
                            _tmpImage = null;
                        } else {
                            _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        }
                        final int _tmpPlanDays;
                        _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                        final int _tmpCompletedDays;
                        _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                        final long _tmpStartDate;
                        _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                        final long _tmpFinishDate;
                        _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                        final long _tmpSaveDate;
                        _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                        final String _tmpLang;
                        if (_cursor.isNull(_cursorIndexOfLang)) {
                            _tmpLang = null;
                        } else {
                            _tmpLang = _cursor.getString(_cursorIndexOfLang);
                        }
                        final String _tmpDecodeLink;
                        if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                            _tmpDecodeLink = null;
                        } else {
                            _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                        }
                        final long _tmpModifyDate;
                        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                        final int _tmpIsDeleted;
                        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                        final int _tmpPlanStatus;
                        _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                        final int _tmpSync;
                        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                        final int _tmpVersion;
                        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                        _result = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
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
    public List<Plan> getUnfinishedPlans() {
        // Together with getAllPlans, which uses finish_date != 0, this splits the rows with sync
        // above 0, since writes in this class always bind finish_date as a number. Rows at sync 0,
        // as left by deleteAllPlans, appear in neither list, while rows at sync 3 appear here.
        final String _sql = "select * from my_plan where finish_date = 0 and sync > 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            // The list is sized to the cursor's row count; no matching rows give an empty list,
            // never null.
            final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Plan _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Plan> getAllPlans() {
        // Counterpart of getUnfinishedPlans: rows with a nonzero finish_date and sync above 0,
        // returned in no defined order.
        final String _sql = "select * from my_plan where finish_date != 0 and sync > 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Plan _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getPlanCount() {
        // Count(id) counts rows with sync above 0 and skips rows whose id is NULL. Example: three
        // rows with sync 1, 2 and 0 give 2.
        final String _sql = "select Count(id) from my_plan where sync > 0 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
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
    public void insertPlans(List<Plan> plans) {
        __db.assertNotSuspendingTransaction();
        // The transaction begins only after the assert, so a failed check never leaves a
        // transaction open.
        __db.beginTransaction();
        try {
            // Each Plan in the list goes through the deletion adapter and removes the row with its
            // id and finish_date; nothing is inserted. All deletes share one transaction, so an
            // exception partway through rolls back the earlier deletes as well.
            __deletionAdapterOfPlan.handleMultiple(plans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void savePlans(List<Plan> plans) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each Plan updates the row that matches its own id and finish_date, and a Plan with
            // no matching row is skipped without error. An exception from UPDATE OR ABORT on one
            // Plan rolls back the updates for the whole list.
            __updateAdapterOfPlan.handleMultiple(plans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertPlan(Plan plan) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Writes the Plan as one complete row and replaces any row it collides with.
            __insertionAdapterOfPlan.insert(plan);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deletePlan(Plan plan) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes only the row whose id and finish_date both equal the Plan's values; other
            // rows with the same id stay.
            __deletionAdapterOfPlan.handle(plan);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released only after endTransaction, so this
        // shared statement is not handed to another caller while this call is using it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing in finally makes the shared statement available again even if the delete
            // threw.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void deleteAllPlans() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPlans.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllPlans.release(_stmt);
        }
    }

    @Override
    public void replaceUnfinishedPlans(List<Plan> plans) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Uses the same INSERT OR REPLACE adapter as insertPlan, applied to the whole list.
            // setTransactionSuccessful() is reached only if the whole list is processed without throwing.
            __insertionAdapterOfPlan.insert(plans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteStartedPlans() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStartedPlans.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteStartedPlans.release(_stmt);
        }
    }

    @Override
    public void clearPlans() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearPlanTable.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearPlanTable.release(_stmt);
        }
    }

    @Override
    public void updatePlansStatus(List<String> planIds, int isDeleted) {
        __db.assertNotSuspendingTransaction();
        // Builds the SQL on each call with one placeholder per id. Example: isDeleted 1 and ids
        // ["a","b"] give "update my_plan set is_deleted = ?,sync = 2 where id in (?,?)", with 1
        // bound at index 1, "a" at 2 and "b" at 3.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("update my_plan set is_deleted = ");
        _stringBuilder.append("?");
        _stringBuilder.append(",sync = 2 where id in (");
        // planIds must not be null, because size() is called on it directly.
        final int _inputSize = planIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled for each call rather than taken from a pool, because the SQL text changes with
        // the length of the list. A list longer than SQLite's limit on bound parameters fails
        // here, before any transaction starts.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // isDeleted takes index 1, so the id loop starts at index 2.
        _stmt.bindLong(_argIndex, isDeleted);
        _argIndex = 2;
        for (String _item : planIds) {
            // A null entry binds NULL, which never matches inside the IN list, so that entry
            // changes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        __db.beginTransaction();
        try {
            // Every listed row also moves to sync 2, the same value clearPlans assigns to rows at
            // sync 4.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Plan> getFinishedPlan(int limit, int offset, String lang) {
        // Paging over rows with plan_status 3 in the given lang, newest finish_date first.
        // Example: limit 20 and offset 40 return the third page, rows 41 to 60. In SQLite a
        // negative limit means no upper bound, and rows tied on finish_date have no fixed order
        // from one page to the next.
        final String _sql = "select * from my_plan where plan_status = 3 and sync!=3  and lang=? order by finish_date desc limit ? offset ?";
        // Three arguments in the order of the placeholders: lang at 1, limit at 2, offset at 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null lang binds NULL, and lang = NULL never matches, so the page comes back empty.
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Plan _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Integer> getLiveSavedPlanCount(String lang) {
        // Counts rows with a non-null save_date, plan_status 1 and the given lang, skipping sync
        // 3. The result is always one row, 0 when nothing matches, and lang stays fixed for the
        // life of this LiveData.
        final String _sql = "select Count(save_date) from my_plan where  lang = ? and plan_status = 1 and sync!=3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        // Uses the same rerun and release scheme as getLiveFinishedPlanCount.
        return __db.getInvalidationTracker().createLiveData(new String[]{"my_plan"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    Integer _result;
                    if(_cursor.moveToFirst()) {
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
    public List<Plan> getSavedPlan(int limit, int offset, String lang) {
        // Same paging as getFinishedPlan, but for plan_status 1, newest save_date first.
        final String _sql = "select * from my_plan where plan_status = 1 and sync!=3 and lang =? order by save_date desc limit ? offset ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Plan _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Plan>> getLiveAllPlanInProgress(String lang) {
        // Rows with plan_status 2 in one lang, excluding sync 3, newest start_date first.
        // getCountOfPlanInProgress uses the same filter, so its count equals the size of this list
        // for the same lang.
        final String _sql = "select * from my_plan where plan_status = 2 and lang = ? and sync !=3 order by start_date desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null lang binds NULL and matches no row, so observers receive an empty list.
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        // Runs again on every change to my_plan. The statement outlives each run, and release() is
        // called only from finalize.
        return __db.getInvalidationTracker().createLiveData(new String[]{"my_plan"}, false, new Callable<List<Plan>>() {
            @Override
            public List<Plan> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
                    final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
                    final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
                    final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
                    final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
                    final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
                    final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
                    final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
                    final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
                    final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
                    final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Plan _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpImage;
                        if(_cursor.isNull(_cursorIndexOfImage)) {
                            _tmpImage = null;
                        } else {
                            _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        }
                        final int _tmpPlanDays;
                        _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                        final int _tmpCompletedDays;
                        _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                        final long _tmpStartDate;
                        _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                        final long _tmpFinishDate;
                        _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                        final long _tmpSaveDate;
                        _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                        final String _tmpLang;
                        if (_cursor.isNull(_cursorIndexOfLang)) {
                            _tmpLang = null;
                        } else {
                            _tmpLang = _cursor.getString(_cursorIndexOfLang);
                        }
                        final String _tmpDecodeLink;
                        if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                            _tmpDecodeLink = null;
                        } else {
                            _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                        }
                        final long _tmpModifyDate;
                        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                        final int _tmpIsDeleted;
                        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                        final int _tmpPlanStatus;
                        _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                        final int _tmpSync;
                        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                        final int _tmpVersion;
                        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                        _item = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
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
    public List<Plan> getPlansByIds(List<String> planIds) {
        // The SQL text is built per call, so the pooled query is sized to match. Example:
        // ["a","b","c"] gives "select * from my_plan where id in(?,?,?) and finish_date = 0".
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from my_plan where id in(");
        // planIds must not be null. An empty list leaves "in()" with no placeholders, which SQLite
        // accepts and which matches no row.
        final int _inputSize = planIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and finish_date = 0");
        final String _sql = _stringBuilder.toString();
        // The count of arguments equals the number of ids, because the SQL has no other
        // placeholder.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Ids bind from index 1 in list order. A repeated id only repeats a placeholder and does
        // not duplicate rows, and an id without an unfinished row is simply missing from the
        // result.
        for (String _item : planIds) {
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
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            // Rows come back in SQLite's order, not in the order of planIds.
            final List<Plan> _result = new ArrayList<Plan>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Plan _item_1;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item_1 = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Plan getFinishedPlanByStartDate(String planId, long startDate) {
        // Finds a row with plan_status 3 by id and start_date; getPlanByStartDate covers every
        // other plan_status for the same pair.
        final String _sql = "select * from my_plan where plan_status = 3 and id= ? and start_date = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (planId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, planId);
        }
        _argIndex = 2;
        // startDate is compared as an exact long, so a value that differs by a single unit finds
        // nothing.
        _statement.bindLong(_argIndex, startDate);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final Plan _result;
            // When several rows share the id, the start_date and plan_status 3, only the first one
            // is returned.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _result = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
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
    public Plan getPlanByStartDate(String planId, long startDate) {
        // With plan_status != 3, this and getFinishedPlanByStartDate together reach every row for
        // an id and start_date whose status is not NULL, as is the case for rows written through
        // this class.
        final String _sql = "select * from my_plan where plan_status != 3 and id= ? and start_date = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (planId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, planId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, startDate);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final Plan _result;
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _result = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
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
    public void updatePlanFinished(long finishDate, int completedDays, int planStatus, int sync,
                                   String planId, long modifyDate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlanFinished.acquire();
        // Arguments bind in the order of the SQL, not the order of the parameters: planId is the
        // fifth parameter but fills placeholder 6, after modifyDate.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, finishDate);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, completedDays);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, planStatus);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, sync);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, modifyDate);
        _argIndex = 6;
        if (planId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, planId);
        }
        // Only rows with this id and finish_date 0 are touched; if there are none, nothing changes
        // and no error is raised.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePlanFinished.release(_stmt);
        }
    }

    @Override
    public int getCountOfPlanInProgress(String lang) {
        // Returns a single count, not LiveData, using the same filter as getLiveAllPlanInProgress;
        // a null lang gives 0.
        final String _sql = "select Count(id) from my_plan where plan_status = 2 and sync !=3 and lang = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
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
    public List<String> getStartedPlanIds() {
        // Selects plan_status 2 rows outside sync 3 across every lang and finish_date, with no
        // is_deleted check. getAllStartedPlanIds instead narrows by lang, finish_date and
        // is_deleted but ignores sync.
        final String _sql = "select id from my_plan where plan_status = 2 and sync != 3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Ids come back in SQLite's order and repeat when one id has several started rows.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                // A row with a NULL id adds null to the list instead of being skipped.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllStartedPlanIds(String lang) {
        // Rows at sync 3 or 0 are included as long as plan_status, finish_date, is_deleted and
        // lang match.
        final String _sql = "select id from my_plan where plan_status = 2 and finish_date=0 and is_deleted=0 and lang = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (lang == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, lang);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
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
    public Plan getPlanById(String id) {
        // Only rows with sync = 4 are found. After clearPlans has moved them to 2, this
        // returns null for the same id.
        final String _sql = "select * from my_plan where id=? and sync = 4 ";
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
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfPlanDays = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_days");
            final int _cursorIndexOfCompletedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "completed_days");
            final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
            final int _cursorIndexOfFinishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_date");
            final int _cursorIndexOfSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "save_date");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
            final int _cursorIndexOfDynamicLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamic_link");
            final int _cursorIndexOfModifyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfPlanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_status");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final Plan _result;
            // When several rows with sync 4 share the id, only the first one SQLite returns
            // becomes the result.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpImage;
                if(_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final int _tmpPlanDays;
                _tmpPlanDays = _cursor.getInt(_cursorIndexOfPlanDays);
                final int _tmpCompletedDays;
                _tmpCompletedDays = _cursor.getInt(_cursorIndexOfCompletedDays);
                final long _tmpStartDate;
                _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
                final long _tmpFinishDate;
                _tmpFinishDate = _cursor.getLong(_cursorIndexOfFinishDate);
                final long _tmpSaveDate;
                _tmpSaveDate = _cursor.getLong(_cursorIndexOfSaveDate);
                final String _tmpLang;
                if (_cursor.isNull(_cursorIndexOfLang)) {
                    _tmpLang = null;
                } else {
                    _tmpLang = _cursor.getString(_cursorIndexOfLang);
                }
                final String _tmpDecodeLink;
                if (_cursor.isNull(_cursorIndexOfDynamicLink)) {
                    _tmpDecodeLink = null;
                } else {
                    _tmpDecodeLink = _cursor.getString(_cursorIndexOfDynamicLink);
                }
                final long _tmpModifyDate;
                _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
                final int _tmpIsDeleted;
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
                final int _tmpPlanStatus;
                _tmpPlanStatus = _cursor.getInt(_cursorIndexOfPlanStatus);
                final int _tmpSync;
                _tmpSync = _cursor.getInt(_cursorIndexOfSync);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _result = new Plan(_tmpId,_tmpTitle,_tmpImage,_tmpPlanDays,_tmpCompletedDays,_tmpStartDate,_tmpFinishDate,_tmpSaveDate,_tmpLang,_tmpDecodeLink,_tmpModifyDate,_tmpIsDeleted,_tmpPlanStatus,_tmpSync,_tmpVersion);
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
    public void updatePlanStartDate(String planId, long startDate, int sync) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlanStartDate.acquire();
        int _argIndex = 1;
        // sync binds first as the SET value; planId and then startDate fill the two WHERE
        // placeholders in that order.
        _stmt.bindLong(_argIndex, sync);
        _argIndex = 2;
        if (planId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, planId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, startDate);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePlanStartDate.release(_stmt);
        }
    }

    @Override
    public void updatePlanProgress(String planId, int progress) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlanProgress.acquire();
        int _argIndex = 1;
        // progress is written as given; nothing here keeps it within plan_days.
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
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
            __preparedStmtOfUpdatePlanProgress.release(_stmt);
        }
    }

    @Override
    public void updateDynamicLink(String id, String decodeLink) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDynamicLink.acquire();
        int _argIndex = 1;
        // A null decodeLink binds NULL and clears dynamic_link on every row with the id; a null id
        // matches no row.
        if (decodeLink == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, decodeLink);
        }
        _argIndex = 2;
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
            __preparedStmtOfUpdateDynamicLink.release(_stmt);
        }
    }
}
