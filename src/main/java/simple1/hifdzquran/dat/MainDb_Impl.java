/*
 * Supplies the Room plumbing behind MainDb. createOpenHelper hands a RoomOpenHelper a delegate
 * that creates, drops and checks the review and test tables. createInvalidationTracker watches
 * both tables, so observers hear of writes to either. clearAllTables empties both in one
 * transaction, and reviewDao lazily builds the one ReviewDaoImpl that MainDb's two DAO getters
 * share.
 */
package simple1.hifdzquran.dat;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.quran.ReviewDao;
import app.quran.ReviewDaoImpl;

/**
 * Hand-written equivalent of what Room's annotation processor would generate for MainDb.
 */
public final class MainDb_Impl extends MainDb {
    /**
     * Volatile so that the unlocked first read in reviewDao sees a fully built object made by
     * another thread.
     */
    private volatile ReviewDao _reviewDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. On open, RoomOpenHelper compares the hash stored in the master table
        // with "main-db-1" or "main-db-legacy-1", and a mismatch fails the open. Any change to the
        // tables must therefore change both this hash and the one written in createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match onValidateSchema exactly in type, NOT NULL and
                // primary-key position, or every open fails validation. date, fn and ic may be
                // null; the four integer columns may not.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `review` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `fs` INTEGER NOT NULL, `fa` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `ta` INTEGER NOT NULL, `fn` TEXT, `ic` TEXT)");
                // The backticks let a name such as range be used as a column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `range` TEXT, `correct` INTEGER NOT NULL, `incorrect` INTEGER NOT NULL)");
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Records the identity hash that later opens are checked against.
                _db.execSQL(RoomMasterTable.createInsertQuery("main-db-1"));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Removes only the two entity tables; the master table stays.
                _db.execSQL("DROP TABLE IF EXISTS `review`");
                _db.execSQL("DROP TABLE IF EXISTS `test`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised, because the tracker works on
                // this connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 8 is the review table's column count. The Column arguments are
                // name, type, NOT NULL, primary-key position (1 for id, 0 otherwise), default
                // value and source. id is not marked NOT NULL because its CREATE statement does
                // not declare it so.
                final HashMap<String, TableInfo.Column> _columnsReview = new HashMap<>(8);
                _columnsReview.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("fs", new TableInfo.Column("fs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("fa", new TableInfo.Column("fa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("ta", new TableInfo.Column("ta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("fn", new TableInfo.Column("fn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReview.put("ic", new TableInfo.Column("ic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoReview = new TableInfo("review", _columnsReview, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read takes the live schema from the file. equals then compares
                // columns, foreign keys and indices, so a column whose NOT NULL differs counts as
                // a mismatch.
                final TableInfo _existingReview = TableInfo.read(_db, "review");
                if (!_infoReview.equals(_existingReview)) {
                    // A false result makes the open fail with this text, which shows the expected
                    // and the found table side by side.
                    return new RoomOpenHelper.ValidationResult(false, "review(app.quran.Review).\n Expected:\n" + _infoReview + "\n Found:\n" + _existingReview);
                }
                // Five columns, checked the same way as review.
                final HashMap<String, TableInfo.Column> _columnsTest = new HashMap<>(5);
                _columnsTest.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTest.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTest.put("range", new TableInfo.Column("range", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTest.put("correct", new TableInfo.Column("correct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTest.put("incorrect", new TableInfo.Column("incorrect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoTest = new TableInfo("test", _columnsTest, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingTest = TableInfo.read(_db, "test");
                if (!_infoTest.equals(_existingTest)) {
                    return new RoomOpenHelper.ValidationResult(false, "test(app.quran.TestRecord).\n Expected:\n" + _infoTest + "\n Found:\n" + _existingTest);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "main-db-1", "main-db-legacy-1");
        // configuration.name is the file name given to Room.databaseBuilder in MainDb, "main_db",
        // and the callback above runs when that file is opened.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // No shadow tables or views exist, so only the two table names are watched.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "review", "test");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because deleting and vacuuming block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables end up empty or neither
            // does.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `review`");
            _db.execSQL("DELETE FROM `test`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint writes the WAL back into the main file before VACUUM compacts it.
            // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ReviewDao reviewDao() {
        // Double-checked locking yields one ReviewDaoImpl per database instance, and testRecordDao
        // returns that same object.
        if (_reviewDao != null) {
            return _reviewDao;
        }
        synchronized (this) {
            if (_reviewDao == null) {
                _reviewDao = new ReviewDaoImpl(this);
            }
            return _reviewDao;
        }
    }
}
