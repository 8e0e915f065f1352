package com.jalnenor.MSC.database;

import androidx.room.a0;
import androidx.room.i0;
import androidx.room.q0;
import androidx.room.s0;
import androidx.room.z0.c_2;
import androidx.room.z0.f_2;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDaoImpl;
import app.assessment.dao.AssessmentDetailDao;
import app.assessment.dao.AssessmentDetailDaoImpl;

import b.s.a.g;
import b.s.a.h;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema for version 3. The CREATE statements, the expected-schema check in g() and the hash
 * strings must all change together, or opening an existing file fails the check.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile AssessmentDao _assessmentDao;

  private volatile AssessmentDetailDao _assessmentDetailDao;

  @Override
  protected i0 e() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only Assessment and AssessmentDetail are listed, with no shadow tables or views, so both
    // maps stay empty.
    return new i0(this, shadowTablesMap, viewTables, "Assessment","AssessmentDetail");
  }

  @Override
  protected h f(a0 config) {
    // 3 is the schema version and must equal the last migration's target (MIGRATION_2_3 ends at
    // 3). The first hash passed at the end of this call matches the identity_hash value stored at
    // 87.
    final s0 _openCallback = new s0(config, new s0.a_2(3) {
      @Override
      public void a(g _db) {
        // Runs only when a new file is created. The column list must match _columnsAssessment in
        // g() exactly, or the check rejects the database on its next open.
        _db.I("CREATE TABLE IF NOT EXISTS `Assessment` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `NumberOfAssess` TEXT, `Daa` TEXT, `Date` TEXT, `Treatments` TEXT, `Replications` TEXT, `Targets` TEXT, `Latitude` TEXT, `Longitude` TEXT, `IsLock` INTEGER NOT NULL, `Operator` TEXT, `Disabled` INTEGER NOT NULL, `SubSample` TEXT, `AssessmentCode` TEXT, `NameOfTargets` TEXT, `ListOfAssessmentGroup` TEXT, `ListOfCrop` TEXT, `ListOfTarget` TEXT, `ListOfAssessmentType` TEXT, `ListOfAssessmentUnit` TEXT, `PartRated` TEXT, `ListOfGrowthStageMaj` TEXT, `ListOfGrowthStageMajPercent` TEXT, `ListOfGrowthStageMin` TEXT, `ListOfGrowthStageMinPercent` TEXT, `ListOfGrowthStageMax` TEXT, `ListOfGrowthStageMaxPercent` TEXT, `CreateDate` INTEGER)");
        _db.I("CREATE TABLE IF NOT EXISTS `AssessmentDetail` (`NameOfNo` TEXT, `Comment` TEXT, `Photos` INTEGER NOT NULL, `DetailRecords` TEXT, `Assessment` TEXT, `Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`Assessment`) REFERENCES `Assessment`(`Id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on the foreign key column. The check at 182 expects it by this exact name,
        // non-unique and ascending.
        _db.I("CREATE INDEX IF NOT EXISTS `index_AssessmentDetail_Assessment` ON `AssessmentDetail` (`Assessment`)");
        _db.I("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps one row in room_master_table, so rerunning
        // this overwrites the stored hash instead of adding another row.
        _db.I("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60442393de63be21e354a87109e685b5')");
      }

      @Override
      public void b(g _db) {
        _db.I("DROP TABLE IF EXISTS `Assessment`");
        _db.I("DROP TABLE IF EXISTS `AssessmentDetail`");
        // When f is null the loop is skipped; the size is read once before iterating.
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((q0.b_2) AppDatabase_Impl.this.f.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(g _db) {
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((q0.b_2) AppDatabase_Impl.this.f.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(g _db) {
        AppDatabase_Impl.this.a = _db;
        // SQLite turns foreign key enforcement off on every new connection, so it is switched on
        // at each open. Without it the cascades declared at 84 never run.
        _db.I("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.r(_db);
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((q0.b_2) AppDatabase_Impl.this.f.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(g _db) {
      }

      @Override
      public void f(g _db) {
        c_2.a(_db);
      }

      // Compares the expected table definitions with the ones read from the file and stops at the
      // first mismatch. If Assessment differs, AssessmentDetail is not checked, and the failure
      // text holds both the expected and the found schema.
      @Override
      protected s0.b_2 g(g _db) {
        // Capacity 29 equals the number of Assessment columns. Each entry gives type, not-null
        // flag and primary-key position; only Id has position 1.
        final HashMap<String, f_2.a_2> _columnsAssessment = new HashMap<String, f_2.a_2>(29);
        _columnsAssessment.put("Id", new f_2.a_2("Id", "INTEGER", true, 1, null, 1));
        _columnsAssessment.put("Title", new f_2.a_2("Title", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("NumberOfAssess", new f_2.a_2("NumberOfAssess", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Daa", new f_2.a_2("Daa", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Date", new f_2.a_2("Date", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Treatments", new f_2.a_2("Treatments", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Replications", new f_2.a_2("Replications", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Targets", new f_2.a_2("Targets", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Latitude", new f_2.a_2("Latitude", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Longitude", new f_2.a_2("Longitude", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("IsLock", new f_2.a_2("IsLock", "INTEGER", true, 0, null, 1));
        _columnsAssessment.put("Operator", new f_2.a_2("Operator", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("Disabled", new f_2.a_2("Disabled", "INTEGER", true, 0, null, 1));
        _columnsAssessment.put("SubSample", new f_2.a_2("SubSample", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("AssessmentCode", new f_2.a_2("AssessmentCode", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("NameOfTargets", new f_2.a_2("NameOfTargets", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfAssessmentGroup", new f_2.a_2("ListOfAssessmentGroup", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfCrop", new f_2.a_2("ListOfCrop", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfTarget", new f_2.a_2("ListOfTarget", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfAssessmentType", new f_2.a_2("ListOfAssessmentType", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfAssessmentUnit", new f_2.a_2("ListOfAssessmentUnit", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("PartRated", new f_2.a_2("PartRated", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMaj", new f_2.a_2("ListOfGrowthStageMaj", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMajPercent", new f_2.a_2("ListOfGrowthStageMajPercent", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMin", new f_2.a_2("ListOfGrowthStageMin", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMinPercent", new f_2.a_2("ListOfGrowthStageMinPercent", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMax", new f_2.a_2("ListOfGrowthStageMax", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("ListOfGrowthStageMaxPercent", new f_2.a_2("ListOfGrowthStageMaxPercent", "TEXT", false, 0, null, 1));
        _columnsAssessment.put("CreateDate", new f_2.a_2("CreateDate", "INTEGER", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysAssessment = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesAssessment = new HashSet<f_2.d_2>(0);
        final f_2 _infoAssessment = new f_2("Assessment", _columnsAssessment, _foreignKeysAssessment, _indicesAssessment);
        final f_2 _existingAssessment = f_2.a(_db, "Assessment");
        if (!_infoAssessment.equals(_existingAssessment)) {
          return new s0.b_2(false, "Assessment(com.jalnenor.MSC.model.Assessment).\n"
                  + " Expected:\n" + _infoAssessment + "\n"
                  + " Found:\n" + _existingAssessment);
        }
        // Capacity 6 equals the number of AssessmentDetail columns.
        final HashMap<String, f_2.a_2> _columnsAssessmentDetail = new HashMap<String, f_2.a_2>(6);
        _columnsAssessmentDetail.put("NameOfNo", new f_2.a_2("NameOfNo", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Comment", new f_2.a_2("Comment", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Photos", new f_2.a_2("Photos", "INTEGER", true, 0, null, 1));
        _columnsAssessmentDetail.put("DetailRecords", new f_2.a_2("DetailRecords", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Assessment", new f_2.a_2("Assessment", "TEXT", false, 0, null, 1));
        _columnsAssessmentDetail.put("Id", new f_2.a_2("Id", "INTEGER", true, 1, null, 1));
        final HashSet<f_2.b_2> _foreignKeysAssessmentDetail = new HashSet<f_2.b_2>(1);
        // Mirrors the FOREIGN KEY clause at 84: column Assessment refers to Assessment.Id, with
        // CASCADE on both update and delete.
        _foreignKeysAssessmentDetail.add(new f_2.b_2("Assessment", "CASCADE", "CASCADE", Arrays.asList("Assessment"), Arrays.asList("Id")));
        final HashSet<f_2.d_2> _indicesAssessmentDetail = new HashSet<f_2.d_2>(1);
        _indicesAssessmentDetail.add(new f_2.d_2("index_AssessmentDetail_Assessment", false, Arrays.asList("Assessment"), Arrays.asList("ASC")));
        final f_2 _infoAssessmentDetail = new f_2("AssessmentDetail", _columnsAssessmentDetail, _foreignKeysAssessmentDetail, _indicesAssessmentDetail);
        final f_2 _existingAssessmentDetail = f_2.a(_db, "AssessmentDetail");
        if (!_infoAssessmentDetail.equals(_existingAssessmentDetail)) {
          return new s0.b_2(false, "AssessmentDetail(com.jalnenor.MSC.model.AssessmentDetail).\n"
                  + " Expected:\n" + _infoAssessmentDetail + "\n"
                  + " Found:\n" + _existingAssessmentDetail);
        }
        return new s0.b_2(true, null);
      }
    }, "60442393de63be21e354a87109e685b5", "176cab74589ff24544a176b806be9f40");
    final h.b_2.a_2 _sqliteConfigBuilder = h.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final h.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    return config.a.a(_sqliteConfig);
  }

  @Override
  public List<androidx.room.y0.b_2> h(
      Map<Class<? extends androidx.room.y0.a_2>, androidx.room.y0.a_2> autoMigrationSpecs) {
    // No automatic migrations are generated; the hand-written ones in AppDatabase are the only
    // upgrade path.
    return Arrays.asList(new androidx.room.y0.b_2[0]);
  }

  @Override
  public Set<Class<? extends androidx.room.y0.a_2>> l() {
    return new HashSet<Class<? extends androidx.room.y0.a_2>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> m() {
    // Keyed by DAO interface, so each DAO's converters are looked up by that type.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AssessmentDao.class, AssessmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AssessmentDetailDao.class, AssessmentDetailDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AssessmentDao getAssessmentDao() {
    // Double-checked locking. The volatile field makes a DAO built by one thread visible to the
    // others, and both getters lock on this, so each DAO is built at most once.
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
