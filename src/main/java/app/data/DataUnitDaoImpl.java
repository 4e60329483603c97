/*
 * Stores and reads DataUnit rows in the data_units table of a Room database, as the DataDao
 * implementation. The constructor builds reusable insert, update and delete statements against one
 * shared RoomDatabase. Each write method acquires a statement, binds its arguments and runs it
 * inside a transaction that commits only if setTransactionSuccessful is reached. Some methods run
 * at once on the calling thread; others return an RxJava Single whose work starts only when it is
 * subscribed. The read methods copy each cursor row, column by column, into a new DataUnit or
 * StatisticsQueryResult, and queryStatistics groups rows into fixed time buckets with step sums
 * and heart-rate aggregates.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.models.StatisticsQueryResult;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method goes through the one RoomDatabase given to the constructor. The statement objects
 * are built once there and then reused by later calls, so their SQL is not rebuilt for each call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataUnitDaoImpl implements DataDao {
  // Shared by all statements and transactions in this class; each transaction begun on it is ended
  // in a finally block.
  private final RoomDatabase db;

  // Used by insertAll; a row that breaks a uniqueness constraint is skipped, and the rest of the
  // batch still goes in.
  private final  EntityInsertionAdapter<DataUnit> insertIgnoreAdapter;

  // Used by insert; a row that clashes on a constraint replaces the row already stored.
  private final EntityInsertionAdapter<DataUnit> insertReplaceAdapter;

  // Used by update; it finds the row by the DataUnit's id and overwrites every column.
  private final EntityDeletionOrUpdateAdapter<DataUnit> updateAdapter;

  // Takes three arguments, bound in this order: the new sync value, the start timestamp and the
  // end timestamp.
  private final SharedSQLiteStatement updateSyncRangeStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  // Only creates statement objects; no SQL runs against the database until a method acquires and
  // executes one.
  public DataUnitDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertIgnoreAdapter = new EntityInsertionAdapter<DataUnit>(db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a unit whose id is still 0 is inserted without an
        // explicit key. Any other id is written as given.
        return "INSERT OR IGNORE INTO `data_units` (`id`,`mac`,`timestamp`,`rawIntensity`,`steps`,`rawKind`,`heartRate`,`source`,`sync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataUnit value) {
        // Bind positions must follow the column list in createQuery: id, mac, timestamp,
        // rawIntensity, steps, rawKind, heartRate, source, sync.
        stmt.bindLong(1, value.getId());
        // bindString cannot take null, so a missing mac is bound as SQL NULL explicitly.
        if (value.getMac() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMac());
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getRawIntensity());
        stmt.bindLong(5, value.getSteps());
        stmt.bindLong(6, value.getRawKind());
        stmt.bindLong(7, value.getHeartRate());
        stmt.bindLong(8, value.getSource());
        stmt.bindLong(9, value.getSync());
      }
    };
    this.insertReplaceAdapter = new EntityInsertionAdapter<DataUnit>(db) {
      @Override
      public String createQuery() {
        // Same columns and bindings as the ignore adapter; only the conflict rule differs, so the
        // stored row is replaced rather than kept.
        return "INSERT OR REPLACE INTO `data_units` (`id`,`mac`,`timestamp`,`rawIntensity`,`steps`,`rawKind`,`heartRate`,`source`,`sync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataUnit value) {
        stmt.bindLong(1, value.getId());
        if (value.getMac() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMac());
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getRawIntensity());
        stmt.bindLong(5, value.getSteps());
        stmt.bindLong(6, value.getRawKind());
        stmt.bindLong(7, value.getHeartRate());
        stmt.bindLong(8, value.getSource());
        stmt.bindLong(9, value.getSync());
      }
    };
    new EntityDeletionOrUpdateAdapter<DataUnit>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `data_units` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataUnit value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DataUnit>(db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The caller's transaction then ends without
        // being marked successful, so nothing from that call is kept.
        return "UPDATE OR ABORT `data_units` SET `id` = ?,`mac` = ?,`timestamp` = ?,`rawIntensity` = ?,`steps` = ?,`rawKind` = ?,`heartRate` = ?,`source` = ?,`sync` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataUnit value) {
        stmt.bindLong(1, value.getId());
        if (value.getMac() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMac());
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getRawIntensity());
        stmt.bindLong(5, value.getSteps());
        stmt.bindLong(6, value.getRawKind());
        stmt.bindLong(7, value.getHeartRate());
        stmt.bindLong(8, value.getSource());
        stmt.bindLong(9, value.getSync());
        // The tenth placeholder is the WHERE id. Binding the same id there and in SET leaves the
        // key unchanged while every other column is rewritten.
        stmt.bindLong(10, value.getId());
      }
    };
    this.updateSyncRangeStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Both bounds are inclusive. For example, from 100 to 200 updates rows stamped 100, 150
        // and 200, but not 201.
        final String _query = "UPDATE data_units SET sync = ? WHERE timestamp >= ? AND timestamp <= ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE data_units SET sync = 1 ";
        return _query;
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE data_units SET sync = 1 WHERE timestamp <= ? ";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_units";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_units WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Single<List<Long>> insertAll(final List<DataUnit> deviceUnits) {
    // Nothing runs until subscription. The whole list is inserted in one transaction, so a failure
    // partway leaves none of it stored.
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() {
        db.beginTransaction();
        try {
          // Returns one row id per input unit, in the order of the input list.
          final List<Long> _result = insertIgnoreAdapter.insertAndReturnIdsList(deviceUnits);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    });
  }

  @Override
  public Long insert(final DataUnit deviceUnit) {
    // Runs on the calling thread and fails if called inside a Room coroutine transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The returned value is the row id SQLite reports for the inserted row.
      final Long _result = insertReplaceAdapter.insertAndReturnId(deviceUnit);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int update(final DataUnit dataUnit) {
    db.assertNotSuspendingTransaction();
    int _total = 0;
    db.beginTransaction();
    try {
      // handle returns the number of rows changed: 0 when no stored row has this id.
      _total +=updateAdapter.handle(dataUnit);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Single<Integer> updateSyncStatus(final long timestampFrom, final long timestampTo,
      final int syncValue) {
    // The bindings and the update both happen inside call, so each subscription runs the update
    // again with the same three values.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() {
        // The shared statement is bound before the transaction opens. Its argument order must
        // match the SQL: sync value, then from, then to.
        final SupportSQLiteStatement _stmt = updateSyncRangeStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, syncValue);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestampFrom);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, timestampTo);
        db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
          // Release comes after endTransaction in the same finally block, so the statement goes
          // back for reuse even when the update throws.
          updateSyncRangeStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      // The deleted-row count is discarded, because this method returns nothing.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public int deleteById(final long dataUnitId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    // The id is bound to the single placeholder before the transaction starts.
    _stmt.bindLong(_argIndex, dataUnitId);
    db.beginTransaction();
    try {
      // This is the number of rows deleted, 0 when no row has the given id.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public Single<List<DataUnit>> getAllDataUnits() {
    // Rows come back oldest first.
    final String _sql = "SELECT * FROM data_units ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query is bound at build time and run on each subscription. The same RoomSQLiteQuery
    // object serves every run until it is released.
    return RxRoom.createSingle(new Callable<List<DataUnit>>() {
      @Override
      public List<DataUnit> call() {
        // The transaction spans both the query and the cursor walk, so every row comes from one
        // state of the table.
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            // getColumnIndexOrThrow throws if a column is missing from the result, rather than
            // returning -1 and reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfRawIntensity = CursorUtil.getColumnIndexOrThrow(_cursor, "rawIntensity");
            final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
            final int _cursorIndexOfRawKind = CursorUtil.getColumnIndexOrThrow(_cursor, "rawKind");
            final int _cursorIndexOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "heartRate");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            // getCount is used only to size the list up front; rows are still added one by one in
            // the loop.
            final List<DataUnit> _result = new ArrayList<DataUnit>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final DataUnit _item;
              _item = new DataUnit();
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpMac;
              // A NULL mac stays null on the DataUnit, mirroring how it is bound on insert.
              if (_cursor.isNull(_cursorIndexOfMac)) {
                _tmpMac = null;
              } else {
                _tmpMac = _cursor.getString(_cursorIndexOfMac);
              }
              _item.setMac(_tmpMac);
              final int _tmpTimestamp;
              _tmpTimestamp = _cursor.getInt(_cursorIndexOfTimestamp);
              _item.setTimestamp(_tmpTimestamp);
              final int _tmpRawIntensity;
              _tmpRawIntensity = _cursor.getInt(_cursorIndexOfRawIntensity);
              _item.setRawIntensity(_tmpRawIntensity);
              final int _tmpSteps;
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
              _item.setSteps(_tmpSteps);
              final int _tmpRawKind;
              _tmpRawKind = _cursor.getInt(_cursorIndexOfRawKind);
              _item.setRawKind(_tmpRawKind);
              final int _tmpHeartRate;
              _tmpHeartRate = _cursor.getInt(_cursorIndexOfHeartRate);
              _item.setHeartRate(_tmpHeartRate);
              final int _tmpSource;
              _tmpSource = _cursor.getInt(_cursorIndexOfSource);
              _item.setSource(_tmpSource);
              final int _tmpSync;
              _tmpSync = _cursor.getInt(_cursorIndexOfSync);
              _item.setSync(_tmpSync);
              _result.add(_item);
            }
            // A read-only transaction is still marked successful so that endTransaction commits
            // rather than rolls back.
            db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, whether or not mapping threw.
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      // Returns the pooled RoomSQLiteQuery only when the callable itself is finalized, so the
      // bound query outlives any single subscription.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Cursor queryCursor() {
    // No transaction is opened here, and the returned cursor belongs to the caller, who must close
    // it.
    final String _sql = "SELECT * FROM data_units";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _tmpResult = db.query(_statement);
    return _tmpResult;
  }

  @Override
  public Single<List<DataUnit>> loadBySyncStatus(final int syncValue) {
    // Keeps only rows whose sync equals the given value, oldest first.
    final String _sql = "SELECT * FROM data_units WHERE sync = ? ORDER BY timestamp ASC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The value is bound once here, so every subscription to the returned Single filters on this
    // same value.
    _statement.bindLong(_argIndex, syncValue);
    return RxRoom.createSingle(new Callable<List<DataUnit>>() {
      @Override
      public List<DataUnit> call() {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfRawIntensity = CursorUtil.getColumnIndexOrThrow(_cursor, "rawIntensity");
            final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
            final int _cursorIndexOfRawKind = CursorUtil.getColumnIndexOrThrow(_cursor, "rawKind");
            final int _cursorIndexOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "heartRate");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final List<DataUnit> _result = new ArrayList<DataUnit>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final DataUnit _item;
              _item = new DataUnit();
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpMac;
              if (_cursor.isNull(_cursorIndexOfMac)) {
                _tmpMac = null;
              } else {
                _tmpMac = _cursor.getString(_cursorIndexOfMac);
              }
              _item.setMac(_tmpMac);
              final int _tmpTimestamp;
              _tmpTimestamp = _cursor.getInt(_cursorIndexOfTimestamp);
              _item.setTimestamp(_tmpTimestamp);
              final int _tmpRawIntensity;
              _tmpRawIntensity = _cursor.getInt(_cursorIndexOfRawIntensity);
              _item.setRawIntensity(_tmpRawIntensity);
              final int _tmpSteps;
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
              _item.setSteps(_tmpSteps);
              final int _tmpRawKind;
              _tmpRawKind = _cursor.getInt(_cursorIndexOfRawKind);
              _item.setRawKind(_tmpRawKind);
              final int _tmpHeartRate;
              _tmpHeartRate = _cursor.getInt(_cursorIndexOfHeartRate);
              _item.setHeartRate(_tmpHeartRate);
              final int _tmpSource;
              _tmpSource = _cursor.getInt(_cursorIndexOfSource);
              _item.setSource(_tmpSource);
              final int _tmpSync;
              _tmpSync = _cursor.getInt(_cursorIndexOfSync);
              _item.setSync(_tmpSync);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<DataUnit>> loadSince(final long todaySeconds) {
    // Keeps rows with at least one step and a timestamp at or after the bound, newest first.
    final String _sql = "SELECT * FROM data_units WHERE steps > 0 AND timestamp >= ( ? )   ORDER BY timestamp DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound is compared directly against the timestamp column, so it must use the same unit as
    // the stored timestamps.
    _statement.bindLong(_argIndex, todaySeconds);
    return RxRoom.createSingle(new Callable<List<DataUnit>>() {
      @Override
      public List<DataUnit> call() {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfRawIntensity = CursorUtil.getColumnIndexOrThrow(_cursor, "rawIntensity");
            final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
            final int _cursorIndexOfRawKind = CursorUtil.getColumnIndexOrThrow(_cursor, "rawKind");
            final int _cursorIndexOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "heartRate");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
            final List<DataUnit> _result = new ArrayList<DataUnit>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final DataUnit _item;
              _item = new DataUnit();
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpMac;
              if (_cursor.isNull(_cursorIndexOfMac)) {
                _tmpMac = null;
              } else {
                _tmpMac = _cursor.getString(_cursorIndexOfMac);
              }
              _item.setMac(_tmpMac);
              final int _tmpTimestamp;
              _tmpTimestamp = _cursor.getInt(_cursorIndexOfTimestamp);
              _item.setTimestamp(_tmpTimestamp);
              final int _tmpRawIntensity;
              _tmpRawIntensity = _cursor.getInt(_cursorIndexOfRawIntensity);
              _item.setRawIntensity(_tmpRawIntensity);
              final int _tmpSteps;
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
              _item.setSteps(_tmpSteps);
              final int _tmpRawKind;
              _tmpRawKind = _cursor.getInt(_cursorIndexOfRawKind);
              _item.setRawKind(_tmpRawKind);
              final int _tmpHeartRate;
              _tmpHeartRate = _cursor.getInt(_cursorIndexOfHeartRate);
              _item.setHeartRate(_tmpHeartRate);
              final int _tmpSource;
              _tmpSource = _cursor.getInt(_cursorIndexOfSource);
              _item.setSource(_tmpSource);
              final int _tmpSync;
              _tmpSync = _cursor.getInt(_cursorIndexOfSync);
              _item.setSync(_tmpSync);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<StatisticsQueryResult>> queryStatistics(final int granularityInMinutes,
      final long minTimestamp, final long timestampTo) {
    // Each timestamp is rounded down to the start of its bucket, granularity times 60 wide; for 15
    // minutes, 1000 % 900 = 100, so 1000 falls in bucket 900. Only rows with source 0 and steps of
    // at least 0 inside the inclusive range count. Heart rates outside 0 to 254 become NULL, and
    // the aggregates skip them.
    final String _sql = "SELECT (timestamp)- (timestamp%(?*60)) as intervals,SUM(steps) as steps,max(CASE WHEN heartRate > -1 AND heartRate < 255 THEN heartRate ELSE NULL END) as maxH,avg(CASE WHEN heartRate > -1 AND heartRate < 255 THEN heartRate ELSE NULL END) as avgH,min(CASE WHEN heartRate > -1 AND heartRate < 255 THEN heartRate ELSE NULL END) as minH, source, sync FROM data_units WHERE timestamp >= ? AND timestamp <= ? AND (source = 0 ) AND steps > -1 group by intervals";
    // Three placeholders are bound in SQL order: granularity, lower timestamp, upper timestamp.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The granularity is passed in minutes; the SQL multiplies it by 60 to get the bucket width in
    // timestamp units.
    _statement.bindLong(_argIndex, granularityInMinutes);
    _argIndex = 2;
    _statement.bindLong(_argIndex, minTimestamp);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timestampTo);
    return RxRoom.createSingle(new Callable<List<StatisticsQueryResult>>() {
      @Override
      public List<StatisticsQueryResult> call() {
        db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(db, _statement, false, null);
          try {
            final int _cursorIndexOfIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "intervals");
            final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
            final int _cursorIndexOfMaxH = CursorUtil.getColumnIndexOrThrow(_cursor, "maxH");
            final int _cursorIndexOfAvgH = CursorUtil.getColumnIndexOrThrow(_cursor, "avgH");
            final int _cursorIndexOfMinH = CursorUtil.getColumnIndexOrThrow(_cursor, "minH");
            final List<StatisticsQueryResult> _result = new ArrayList<StatisticsQueryResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final StatisticsQueryResult _item;
              _item = new StatisticsQueryResult();
              // intervals holds the bucket start computed in SQL, not any single row's timestamp.
              _item.intervals = _cursor.getLong(_cursorIndexOfIntervals);
              _item.steps = _cursor.getInt(_cursorIndexOfSteps);
              // When a bucket has no heart rate between 0 and 254, the aggregate is NULL, and
              // getInt reads that NULL as 0.
              _item.maxH = _cursor.getInt(_cursorIndexOfMaxH);
              // avg yields a real value, and getInt drops its fractional part.
              _item.avgH = _cursor.getInt(_cursorIndexOfAvgH);
              _item.minH = _cursor.getInt(_cursorIndexOfMinH);
              _result.add(_item);
            }
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are listed, since every mapped column is a long, an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
