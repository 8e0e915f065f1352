/*
 * Stores Placement records in the AssessmentDetail table through Room's adapter and query helpers.
 * Writes bind each field into a prepared statement, turning detail records into JSON with
 * PointStringMapConverter and the assessment into its id text with AssessmentConverter, and reads
 * reverse both conversions row by row. insert and update each run in their own transaction, and
 * upsert wraps both in one outer transaction so an insert and its fallback update commit or roll
 * back together. getByAssessment also reaches the assessment DAO through the app-wide database
 * holder for each returned row that has an assessment.
 */
package app.assessment.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.assessment.converter.AssessmentConverter;
import app.assessment.converter.PointStringMapConverter;
import app.assessment.model.Placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Field-to-column mapping for AssessmentDetail: plotId to NameOfNo, comment to Comment, photoCount
 * to Photos, detailRecords to DetailRecords, assessment to Assessment, and id to Id. Both adapters
 * and the query must keep this same mapping.
 */
public final class AssessmentDetailDaoImpl extends AssessmentDetailDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Placement> insertionAdapter;

  /**
   * Used by update. handle runs the UPDATE once for the entity and update drops the affected-row
   * count, so an update that matches no row passes without notice.
   */
  private final EntityDeletionOrUpdateAdapter<Placement> updateAdapter;

  /**
   * Shared by the insert and update bindings and by getByAssessment, so writes and reads use the
   * same Gson settings.
   */
  private final PointStringMapConverter pointMapConverter = new PointStringMapConverter();

  private final AssessmentConverter assessmentConverter = new AssessmentConverter();


  public AssessmentDetailDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Placement>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflicting insert return -1 instead of throwing, and upsert depends
        // on that. nullif turns an id of 0 into NULL, so 0 is never written as an id.
        return "INSERT OR IGNORE INTO `AssessmentDetail` (`NameOfNo`,`Comment`,`Photos`,`DetailRecords`,`Assessment`,`Id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Placement entity) {
        // Each nullable text field binds SQL NULL explicitly, since the statement's bindString
        // does not accept null.
        if (entity.plotId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.plotId);
        }
        if (entity.comment == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.comment);
        }
        stmt.bindLong(3, entity.photoCount);

        // Null detail records bind SQL NULL. Otherwise the bound value is the pair-array JSON that
        // fromJson expects.
        String detailRecords = pointMapConverter.toJson(entity.detailRecords);
        if (detailRecords == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, detailRecords);
        }

        // The assessment is stored as its id text. getByAssessment must be called with that same
        // text to find these rows.
        String assessment = assessmentConverter.fromAssessment(entity.assessment);
        if (assessment == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, assessment);
        }

        stmt.bindLong(6, entity.getId());
      }
    };
    // The deletion adapter is created but never kept
    new EntityDeletionOrUpdateAdapter<Placement>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AssessmentDetail` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Placement entity) {
        stmt.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Placement>(database) {
      @Override
      public String createQuery() {
        // Id is both set and matched with the same id, so the row keeps its id. OR IGNORE
        // skips an update that would break a constraint instead of throwing.
        return "UPDATE OR IGNORE `AssessmentDetail` SET `NameOfNo` = ?,`Comment` = ?,`Photos` = ?,`DetailRecords` = ?,`Assessment` = ?,`Id` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Placement entity) {
        if (entity.plotId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.plotId);
        }
        if (entity.comment == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.comment);
        }
        stmt.bindLong(3, entity.photoCount);

        String detailRecords = pointMapConverter.toJson(entity.detailRecords);
        if (detailRecords == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, detailRecords);
        }

        String assessment = assessmentConverter.fromAssessment(entity.assessment);
        if (assessment == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, assessment);
        }

        // Parameter 6 sets Id and parameter 7 picks the row in WHERE, and both come from getId. A
        // Placement with id 7 therefore rewrites row 7 in place, and an id with no row changes
        // nothing.
        stmt.bindLong(6, entity.getId());
        stmt.bindLong(7, entity.getId());
      }
    };
  }

  /**
   * Reports no converter classes for Room to supply, because this class creates its own converter
   * instances.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }


  @Override
  public List<Placement> getByAssessment(String assessment) {
    // Acquires a pooled query with one argument, which goes back to the pool in the finally block.
    RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire("SELECT * FROM AssessmentDetail WHERE Assessment = ?", 1);

    // A null argument binds NULL, and Assessment = NULL is never true in SQL, so null returns an
    // empty list rather than the rows that have no assessment.
    if (assessment == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, assessment);
    }

    database.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and no cancellation signal is
    // passed.
    Cursor c = DBUtil.query(database, stmt, false, null);
    try {
      // Column positions are looked up once by name before the loop, so a missing column throws
      // before any row is read.
      int iPlotId = CursorUtil.getColumnIndexOrThrow(c, "NameOfNo");
      int iComment = CursorUtil.getColumnIndexOrThrow(c, "Comment");
      int iPhotoCount = CursorUtil.getColumnIndexOrThrow(c, "Photos");
      int iDetailRecords = CursorUtil.getColumnIndexOrThrow(c, "DetailRecords");
      int iAssessment = CursorUtil.getColumnIndexOrThrow(c, "Assessment");
      int iId = CursorUtil.getColumnIndexOrThrow(c, "Id");

      List<Placement> placements = new ArrayList<>(c.getCount());
      while (c.moveToNext()) {
        String plotId = null;
        if (!c.isNull(iPlotId)) {
          plotId = c.getString(iPlotId);
        }

        Placement placement = new Placement(plotId);

        if (
            c.isNull(iComment)) {
          placement.comment = null;
        } else {
          placement.comment = c.getString(iComment);
        }

        placement.photoCount = c.getInt(iPhotoCount);
        String detailRecords = null;
        if (!c.isNull(iDetailRecords)) {
          detailRecords = c.getString(iDetailRecords);
        }
        // A NULL column gives a null map, while text that fails partway gives a map holding only
        // the pairs read before the error.
        placement.detailRecords = pointMapConverter.fromJson(detailRecords);

        String assessmentId = null;
        if (!c.isNull(iAssessment)) {
          assessmentId = c.getString(iAssessment);
        }
        // Each row with an assessment id runs a getById lookup, so n rows can cost n extra
        // queries. The text must parse as a long, or Long.valueOf throws.
        placement.assessment = assessmentConverter.toAssessment(assessmentId);
        placement.setId(c.getLong(iId));
        placements.add(placement);
      }

      return placements;
    } finally {
      // The cursor is closed before the query is released to the pool, on a normal return and on
      // an exception alike.
      c.close();
      stmt.release();
    }
  }

  @Override
  public long insert(Placement obj) {
    // Runs in its own transaction when called alone. Called from upsert, it joins the outer
    // transaction instead of committing by itself.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(obj);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Placement obj) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(obj);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long upsert(final Placement obj) {
    // There is no suspending-transaction check here, because insert and update each make it
    // inside. The outer transaction is marked successful only when the whole upsert completes
    // without throwing.
    database.beginTransaction();
    try {
      long _result = super.upsert(obj);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
