/*
 * Implements AppDatabase for schema version 3 by building a Room open helper. Its delegate
 * creates, validates and drops the Assessment and AssessmentDetail tables, and turns on foreign
 * keys each time the database opens. It also sets up the invalidation tracker that watches both
 * tables. The two DAO implementations are built lazily and cached per database, and clearAllTables
 * empties both tables in one transaction.
 */
package com.jalnenor.MSC.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDaoImpl;
import app.assessment.dao.AssessmentDetailDao;
import app.assessment.dao.AssessmentDetailDaoImpl;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema for version 3. The CREATE statements, the expected-schema check in onValidateSchema() and the hash
 * strings must all change together, or opening an existing file fails the check.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked read in getAssessmentDao sees a fully built instance that
   * another thread published.
   */
  private volatile AssessmentDao _assessmentDao;

  private volatile AssessmentDetailDao _assessmentDetailDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps stay empty. Observers are told about
    // changes only to the two tables named in the call, so a new table must also be added there.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "Assessment","AssessmentDetail");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 3 passed to the delegate is compared with the version stored in the file. A lower stored
    // version runs the registered migrations in sequence, so a version-1 file runs 1→2 and then
    // 2→3, and validation follows. The two trailing strings are the identity hash and the legacy
    // hash, which are checked against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when a new file is created. The column list must match _columnsAssessment in
        // onValidateSchema() exactly, or the check rejects the database on its next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Assessment` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `NumberOfAssess` TEXT, `Daa` TEXT, `Date` TEXT, `Treatments` TEXT, `Replications` TEXT, `Targets` TEXT, `Latitude` TEXT, `Longitude` TEXT, `IsLock` INTEGER NOT NULL, `Operator` TEXT, `Disabled` INTEGER NOT NULL, `SubSample` TEXT, `AssessmentCode` TEXT, `NameOfTargets` TEXT, `ListOfAssessmentGroup` TEXT, `ListOfCrop` TEXT, `ListOfTarget` TEXT, `ListOfAssessmentType` TEXT, `ListOfAssessmentUnit` TEXT, `PartRated` TEXT, `ListOfGrowthStageMaj` TEXT, `ListOfGrowthStageMajPercent` TEXT, `ListOfGrowthStageMin` TEXT, `ListOfGrowthStageMinPercent` TEXT, `ListOfGrowthStageMax` TEXT, `ListOfGrowthStageMaxPercent` TEXT, `CreateDate` INTEGER)");
        // The cascades delete or re-point the detail rows when their Assessment row is deleted or
        // its Id changes. This happens only while foreign keys are enabled, which onOpen does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssessmentDetail` (`NameOfNo` TEXT, `Comment` TEXT, `Photos` INTEGER NOT NULL, `DetailRecords` TEXT, `Assessment` TEXT, `Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`Assessment`) REFERENCES `Assessment`(`Id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // This index name and column must match _indicesAssessmentDetail in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_AssessmentDetail_Assessment` ON `AssessmentDetail` (`Assessment`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 holds the identity hash, and on each open it is compared with the
        // first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60442393de63be21e354a87109e685b5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables, then tells each registered callback that the data has been destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `Assessment`");
        _db.execSQL("DROP TABLE IF EXISTS `AssessmentDetail`");
        // mCallbacks stays null unless callbacks are added on the builder. AppDatabaseHolder adds
        // none, so here all three callback loops are skipped.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before anything else, so the base class and the invalidation tracker below work
        // on this open connection.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign key enforcement off for each new connection by default. Without
        // this line the AssessmentDetail cascades would not fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking that notifies observers when either of the two tables changes.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type, not-null, primary key position, default and origin.
        // Id is primary key position 1 and not-null, IsLock and Disabled are not-null, and every
        // other column is nullable. The capacity of 29 equals the number of entries put into the
        // map.
        final HashMap<String, TableInfo.Column> _columnsAssessment = new HashMap<String, TableInfo.Column>(29);
        _columnsAssessment.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        _columnsAssessment.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("NumberOfAssess", new TableInfo.Column("NumberOfAssess", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Daa", new TableInfo.Column("Daa", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Date", new TableInfo.Column("Date", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Treatments", new TableInfo.Column("Treatments", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Replications", new TableInfo.Column("Replications", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Targets", new TableInfo.Column("Targets", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Latitude", new TableInfo.Column("Latitude", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Longitude", new TableInfo.Column("Longitude", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("IsLock", new TableInfo.Column("IsLock", "INTEGER", true, 0, null, 1));
        _columnsAssessment.put("Operator", new TableInfo.Column("Operator", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Disabled", new TableInfo.Column("Disabled", "INTEGER", true, 0, null, 1));
        _columnsAssessment.put("SubSample", new TableInfo.Column("SubSample", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("AssessmentCode", new TableInfo.Column("AssessmentCode", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("NameOfTargets", new TableInfo.Column("NameOfTargets", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfAssessmentGroup", new TableInfo.Column("ListOfAssessmentGroup", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfCrop", new TableInfo.Column("ListOfCrop", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfTarget", new TableInfo.Column("ListOfTarget", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfAssessmentType", new TableInfo.Column("ListOfAssessmentType", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfAssessmentUnit", new TableInfo.Column("ListOfAssessmentUnit", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("PartRated", new TableInfo.Column("PartRated", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMaj", new TableInfo.Column("ListOfGrowthStageMaj", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMajPercent", new TableInfo.Column("ListOfGrowthStageMajPercent", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMin", new TableInfo.Column("ListOfGrowthStageMin", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMinPercent", new TableInfo.Column("ListOfGrowthStageMinPercent", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMax", new TableInfo.Column("ListOfGrowthStageMax", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMaxPercent", new TableInfo.Column("ListOfGrowthStageMaxPercent", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("CreateDate", new TableInfo.Column("CreateDate", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssessment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssessment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssessment = new TableInfo("Assessment", _columnsAssessment, _foreignKeysAssessment, _indicesAssessment);
        // Reads the columns, foreign keys and indices that the opened file actually has.
        final TableInfo _existingAssessment = TableInfo.read(_db, "Assessment");
        // The comparison fails on any missing or extra column, or on a column whose type,
        // nullability or key position differs. RoomOpenHelper then stops the open with this
        // Expected/Found message instead of working with a mismatched table.
        if (!_infoAssessment.equals(_existingAssessment)) {
          return new RoomOpenHelper.ValidationResult(false, "Assessment(com.jalnenor.MSC.model.Assessment).\n"
                  + " Expected:\n" + _infoAssessment + "\n"
                  + " Found:\n" + _existingAssessment);
        }
        final HashMap<String, TableInfo.Column> _columnsAssessmentDetail = new HashMap<String, TableInfo.Column>(6);
        _columnsAssessmentDetail.put("NameOfNo", new TableInfo.Column("NameOfNo", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Comment", new TableInfo.Column("Comment", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Photos", new TableInfo.Column("Photos", "INTEGER", true, 0, null, 1));
        _columnsAssessmentDetail.put("DetailRecords", new TableInfo.Column("DetailRecords", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Assessment", new TableInfo.Column("Assessment", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssessmentDetail = new HashSet<TableInfo.ForeignKey>(1);
        // The expected foreign key points at table Assessment, with ON DELETE and ON UPDATE both
        // CASCADE, from local column Assessment to parent column Id.
        _foreignKeysAssessmentDetail.add(new TableInfo.ForeignKey("Assessment", "CASCADE", "CASCADE", Arrays.asList("Assessment"), Arrays.asList("Id")));
        final HashSet<TableInfo.Index> _indicesAssessmentDetail = new HashSet<TableInfo.Index>(1);
        _indicesAssessmentDetail.add(new TableInfo.Index("index_AssessmentDetail_Assessment", false, Arrays.asList("Assessment"), Arrays.asList("ASC")));
        final TableInfo _infoAssessmentDetail = new TableInfo("AssessmentDetail", _columnsAssessmentDetail, _foreignKeysAssessmentDetail, _indicesAssessmentDetail);
        final TableInfo _existingAssessmentDetail = TableInfo.read(_db, "AssessmentDetail");
        if (!_infoAssessmentDetail.equals(_existingAssessmentDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "AssessmentDetail(com.jalnenor.MSC.model.AssessmentDetail).\n"
                  + " Expected:\n" + _infoAssessmentDetail + "\n"
                  + " Found:\n" + _existingAssessmentDetail);
        }
        // Returned only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60442393de63be21e354a87109e685b5", "176cab74589ff24544a176b806be9f40");
    // The name comes from the builder configuration, which is "msc.db" here. The factory set on
    // the builder creates the real SQLite helper around this callback.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Because AppDatabaseHolder allows main-thread queries, this check does not block calls from
    // the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Delays foreign key checks until commit, so a child row does not break the constraint
      // between the two deletes. Deleting Assessment also cascades to AssessmentDetail, so the
      // second delete clears only rows that have no parent.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Assessment`");
      _db.execSQL("DELETE FROM `AssessmentDetail`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended, whether it committed or not. The WAL is checkpointed
      // first, then VACUUM shrinks the file. VACUUM is skipped while an outer transaction is still
      // open, because SQLite rejects it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so every upgrade path relies on the manual migrations
    // registered in AppDatabaseHolder.
    return Arrays.asList(new androidx.room.migration.Migration[0]);
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type converters its implementation declares it needs, so Room can check
    // that they were supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AssessmentDao.class, AssessmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AssessmentDetailDao.class, AssessmentDetailDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AssessmentDao getAssessmentDao() {
    // Double-checked locking. The fast path reads the volatile field without a lock, and the
    // second null check inside the lock makes sure only one AssessmentDaoImpl is created per
    // database.
    if (_assessmentDao != null) {
      return _assessmentDao;
    } else {
      synchronized(this) {
        if(_assessmentDao == null) {
          _assessmentDao = new AssessmentDaoImpl(this);
        }
        return _assessmentDao;
      }
    }
  }

  @Override
  public AssessmentDetailDao getAssessmentDetailDao() {
    // Same double-checked locking as getAssessmentDao, giving one AssessmentDetailDaoImpl per
    // database.
    if (_assessmentDetailDao != null) {
      return _assessmentDetailDao;
    } else {
      synchronized(this) {
        if(_assessmentDetailDao == null) {
          _assessmentDetailDao = new AssessmentDetailDaoImpl(this);
        }
        return _assessmentDetailDao;
      }
    }
  }
}
