/*
 * Room's concrete database for the single data_units table. createOpenHelper supplies a delegate
 * that creates the table and its unique (source, timestamp) index. The delegate also drops the
 * table on destructive migration, wires the invalidation tracker on open, and checks on open that
 * the stored schema matches the expected one. The DAO is created once and shared, and
 * clearAllTables empties the table and compacts the file.
 */
package com.alrabex.pharaon.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.DataDao;
import app.data.DataUnitDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final public class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile lets the unlocked first check in getDataUnitDao see a DAO that another thread has
     * fully built.
     */
    public volatile DataDao _dataUnitDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final RoomOpenHelper _openCallback =
                new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS `data_units` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac` TEXT, `timestamp` INTEGER NOT NULL, `rawIntensity` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `rawKind` INTEGER NOT NULL, `heartRate` INTEGER NOT NULL, `source` INTEGER NOT NULL, `sync` INTEGER NOT NULL)");
                        // With this unique index, a second row with the same source and timestamp
                        // breaks the constraint and is not stored as a duplicate.
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_units_source_timestamp` ON `data_units` (`source`, `timestamp`)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // The identity hash saved here is compared on later opens with the one
                        // passed to RoomOpenHelper below.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9b4216ec21076fadcf15a04ab512a30')");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase db) {
                        // Runs when a destructive migration is allowed. The table's data is lost,
                        // and registered callbacks are told after the drop.
                        db.execSQL("DROP TABLE IF EXISTS `data_units`");
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                                AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                            }
                        }
                    }

                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                                AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // The open database and the invalidation tracker are set up before the
                        // user callbacks run, so those callbacks can already query through this
                        // instance.
                        AppDatabase_Impl.this.mDatabase = db;
                        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                                AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                            }
                        }
                    }

                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase db) {
                        // Removes any FTS sync triggers after a migration.
                        DBUtil.dropFtsSyncTriggers(db);
                    }

                    @Override
                    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                        // Each column entry holds its name, type, not-null flag, primary-key
                        // position, default value and origin. For example, only id has position 1,
                        // and only mac may be null.
                        final HashMap<String, TableInfo.Column> _columnsDataUnits = new HashMap<String, TableInfo.Column>(9);
                        _columnsDataUnits.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        _columnsDataUnits.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, 1));
                        _columnsDataUnits.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                        _columnsDataUnits.put("rawIntensity", new TableInfo.Column("rawIntensity", "INTEGER", true, 0, null, 1));
                        _columnsDataUnits.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, 1));
                        _columnsDataUnits.put("rawKind", new TableInfo.Column("rawKind", "INTEGER", true, 0, null, 1));
                        _columnsDataUnits.put("heartRate", new TableInfo.Column("heartRate", "INTEGER", true, 0, null, 1));
                        _columnsDataUnits.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, 1));
                        _columnsDataUnits.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysDataUnits = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesDataUnits = new HashSet<TableInfo.Index>(1);
                        _indicesDataUnits.add(new TableInfo.Index("index_data_units_source_timestamp", true, Arrays.asList("source", "timestamp")));
                        final TableInfo _infoDataUnits = new TableInfo("data_units", _columnsDataUnits, _foreignKeysDataUnits, _indicesDataUnits);
                        final TableInfo _existingDataUnits = TableInfo.read(db, "data_units");
                        // A mismatch returns false together with the expected and found
                        // descriptions, and Room then refuses to open the database.
                        if (! _infoDataUnits.equals(_existingDataUnits)) {
                            return new RoomOpenHelper.ValidationResult(false, "data_units(com.alrabex.pharaon.models.DataUnit).\n"
                                    + " Expected:\n" + _infoDataUnits + "\n"
                                    + " Found:\n" + _existingDataUnits);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "f9b4216ec21076fadcf15a04ab512a30", "4d76ae1218bd3ef874500d35749cb753");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The helper comes from whatever factory the builder configuration holds, with the
        // database name and the callback above.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only data_units is tracked, and there are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "data_units");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Registers the converter classes that the DAO reports it needs.
        _typeConvertersMap.put(DataDao.class, DataUnitDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // Room skips this check when main-thread queries are allowed, as both AppDatabase getters
        // set.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs in a transaction, so it is rolled back if setTransactionSuccessful
            // is not reached.
            _db.execSQL("DELETE FROM `data_units`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The write-ahead log is checkpointed first. VACUUM runs only outside any enclosing
            // transaction, because SQLite rejects VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DataDao getDataUnitDao() {
        // Double-checked locking: the fast path reads the volatile field without a lock, and the
        // locked block checks again so that only one DAO is ever built.
        if (_dataUnitDao != null) {
            return _dataUnitDao;
        } else {
            synchronized(this) {
                if(_dataUnitDao == null) {
                    _dataUnitDao = new DataUnitDaoImpl(this);
                }
                return _dataUnitDao;
            }
        }
    }
}
