/*
 * Stores Event objects in the Assessment table of a Room database and loads them back. Three
 * adapters write: the insertion and update adapters bind every Event field to a statement
 * parameter, and the deletion adapter binds only the id. getAll and getById turn cursor rows back
 * into Events. One StringListConverter instance turns list fields into JSON text on the way in and
 * back out on the way out, and DateConverter turns the creation date into a long and back. delete,
 * insert and update each assert they are not inside a suspending transaction and run their adapter
 * in a transaction, while upsert wraps the base class's logic in one.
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

import app.assessment.converter.DateConverter;
import app.assessment.converter.StringListConverter;
import app.assessment.model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps Event fields onto the Assessment table; each field is named after its column: id is Id,
 * numberOfAssess is NumberOfAssess, subSample is SubSample, and so on. Writes bind by
 * placeholder position and reads look columns up by name, so adding or moving a column means
 * editing the insert SQL, both bind methods and both read methods together.
 */
public final class AssessmentDaoImpl extends AssessmentDao {
  /**
   * The database Room passes in. Every adapter is built on it, and every method runs its queries
   * or begins, commits and ends its transactions through it.
   */
  private final RoomDatabase database;

  /**
   * Built once per DAO. insert uses it through insertAndReturnId, which compiles the INSERT below,
   * binds one Event to it and runs it.
   */
  private final EntityInsertionAdapter<Event> insertionAdapter;

  /**
   * Shared by both bind methods and both readers, so the JSON written by one path is decoded by
   * the same instance. As a field initializer it already exists when the constructor builds the
   * anonymous adapters, which reach it through this DAO.
   */
  private final StringListConverter converter = new StringListConverter();

  /**
   * Used only by delete; it binds just the Event's id to the DELETE statement.
   */
  private final EntityDeletionOrUpdateAdapter<Event> deletionAdapter;

  /**
   * Used only by update; it binds every column plus the key for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Event> updateAdapter;

  public AssessmentDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Event>(database) {
      // An Id of 0 is bound as NULL so SQLite assigns a new row id.
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips a row that would break a constraint, such as an Id that is
        // already stored, instead of throwing. insertAndReturnId then returns -1 rather than a row
        // id. The 29 column names and 29 placeholders must stay in the same order as the bind
        // calls below. For example, an Event with id 7 inserts row 7 when no row 7 exists; when
        // row 7 exists, the stored row is left untouched.
        return "INSERT OR IGNORE INTO `Assessment` (`Id`,`Title`,`NumberOfAssess`,`Daa`,`Date`,`Treatments`,`Replications`,`Targets`,`Latitude`,`Longitude`,`IsLock`,`Operator`,`Disabled`,`SubSample`,`AssessmentCode`,`NameOfTargets`,`ListOfAssessmentGroup`,`ListOfCrop`,`ListOfTarget`,`ListOfAssessmentType`,`ListOfAssessmentUnit`,`PartRated`,`ListOfGrowthStageMaj`,`ListOfGrowthStageMajPercent`,`ListOfGrowthStageMin`,`ListOfGrowthStageMinPercent`,`ListOfGrowthStageMax`,`ListOfGrowthStageMaxPercent`,`CreateDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event entity) {
        // Placeholder 1 is the Id column, and it is filled from the id field.
        stmt.bindLong(1, entity.id);
        // bindString does not accept null, so each nullable text field is bound as SQL NULL
        // instead. The same pattern repeats for every text column.
        if (entity.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.title);
        }
        if (entity.numberOfAssess == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.numberOfAssess);
        }
        if (entity.daa == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.daa);
        }
        // The Date column takes assessmentDate as plain text. It is separate from the creation
        // date, which goes to CreateDate as a number at placeholder 29.
        if (entity.assessmentDate == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.assessmentDate);
        }
        if (entity.treatments == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.treatments);
        }
        if (entity.replications == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.replications);
        }
        if (entity.targets == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.targets);
        }
        if (entity.latitude == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.latitude);
        }
        if (entity.longitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.longitude);
        }
        final int _tmp;
        // SQLite has no boolean type, so locked is stored in IsLock as 1 for true and 0 for false.
        // disabled is stored the same way in Disabled a few binds later.
        _tmp = entity.locked ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (entity.operator == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.operator);
        }
        final int _tmp_1;
        _tmp_1 = entity.disabled ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // List fields are turned into a JSON string by the shared converter before binding, and a
        // null from toJson binds NULL. Whether an empty or null list comes out as null or as text
        // is decided by StringListConverter.
        final String _tmp_2 = converter.toJson(entity.subSample);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        // AssessmentCode sits among the list columns but is plain text, so placeholder 15 skips
        // the converter. Keep this in mind when shifting placeholder numbers.
        if (entity.assessmentCode == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.assessmentCode);
        }
        final String _tmp_3 = converter.toJson(entity.nameOfTargets);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        final String _tmp_4 = converter.toJson(entity.listOfAssessmentGroup);
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        final String _tmp_5 = converter.toJson(entity.listOfCrop);
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final String _tmp_6 = converter.toJson(entity.listOfTarget);
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        final String _tmp_7 = converter.toJson(entity.listOfAssessmentType);
        if (_tmp_7 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_7);
        }
        final String _tmp_8 = converter.toJson(entity.listOfAssessmentUnit);
        if (_tmp_8 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_8);
        }
        // PartRated goes through toJson like the ListOf columns. Changing its field type means
        // changing both bind methods and both readers.
        final String _tmp_9 = converter.toJson(entity.partRated);
        if (_tmp_9 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_9);
        }
        final String _tmp_10 = converter.toJson(entity.listOfGrowthStageMaj);
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_10);
        }
        final String _tmp_11 = converter.toJson(entity.listOfGrowthStageMajPercent);
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_11);
        }
        final String _tmp_12 = converter.toJson(entity.listOfGrowthStageMin);
        if (_tmp_12 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_12);
        }
        final String _tmp_13 = converter.toJson(entity.listOfGrowthStageMinPercent);
        if (_tmp_13 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_13);
        }
        final String _tmp_14 = converter.toJson(entity.listOfGrowthStageMax);
        if (_tmp_14 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_14);
        }
        final String _tmp_15 = converter.toJson(entity.listOfGrowthStageMaxPercent);
        if (_tmp_15 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_15);
        }
        // The creation date is read through getCreateDate, not a field, and DateConverter.fromDate
        // turns it into a Long. A null Long binds NULL; otherwise CreateDate stores a number, not
        // text.
        final Long _tmp_16 = DateConverter.fromDate(entity.getCreateDate());
        if (_tmp_16 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_16);
        }
      }
    };
    // Deletes by Id alone, so an Event that carries only the right id is enough to remove the
    // stored row.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // An Id with no matching row deletes nothing and raises no error.
        return "DELETE FROM `Assessment` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event entity) {
        // The Id comes from the id field, the same field the insert and update adapters
        // use.
        stmt.bindLong(1, entity.id);
      }
    };
    // Rewrites every column of the row whose Id equals the Event's id.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR IGNORE skips a change that would break a constraint instead of throwing. There
        // are 30 placeholders: 29 for the SET list, in the same order as the insert columns, and
        // one for WHERE. SET Id and WHERE Id both get entity.id, so an update never moves a row to
        // a new Id. An Event with id 5 rewrites row 5 only, and if no row 5 exists nothing is
        // written.
        return "UPDATE OR IGNORE `Assessment` SET `Id` = ?,`Title` = ?,`NumberOfAssess` = ?,`Daa` = ?,`Date` = ?,`Treatments` = ?,`Replications` = ?,`Targets` = ?,`Latitude` = ?,`Longitude` = ?,`IsLock` = ?,`Operator` = ?,`Disabled` = ?,`SubSample` = ?,`AssessmentCode` = ?,`NameOfTargets` = ?,`ListOfAssessmentGroup` = ?,`ListOfCrop` = ?,`ListOfTarget` = ?,`ListOfAssessmentType` = ?,`ListOfAssessmentUnit` = ?,`PartRated` = ?,`ListOfGrowthStageMaj` = ?,`ListOfGrowthStageMajPercent` = ?,`ListOfGrowthStageMin` = ?,`ListOfGrowthStageMinPercent` = ?,`ListOfGrowthStageMax` = ?,`ListOfGrowthStageMaxPercent` = ?,`CreateDate` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event entity) {
        // Placeholders 1 through 29 are bound exactly as in the insertion adapter, so a change to
        // one bind method must be copied to the other. Here Id is bound directly, with no nullif,
        // so an id of 0 matches only a row whose Id is 0.
        stmt.bindLong(1, entity.id);
        if (entity.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.title);
        }
        if (entity.numberOfAssess == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.numberOfAssess);
        }
        if (entity.daa == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.daa);
        }
        if (entity.assessmentDate == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.assessmentDate);
        }
        if (entity.treatments == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.treatments);
        }
        if (entity.replications == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.replications);
        }
        if (entity.targets == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.targets);
        }
        if (entity.latitude == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.latitude);
        }
        if (entity.longitude == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.longitude);
        }
        final int _tmp;
        _tmp = entity.locked ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (entity.operator == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.operator);
        }
        final int _tmp_1;
        _tmp_1 = entity.disabled ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // The same converter calls as the insert path, in the same column order, so a row
        // rewritten here reads back the same way as a freshly inserted one.
        final String _tmp_2 = converter.toJson(entity.subSample);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (entity.assessmentCode == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.assessmentCode);
        }
        final String _tmp_3 = converter.toJson(entity.nameOfTargets);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        final String _tmp_4 = converter.toJson(entity.listOfAssessmentGroup);
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        final String _tmp_5 = converter.toJson(entity.listOfCrop);
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final String _tmp_6 = converter.toJson(entity.listOfTarget);
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        final String _tmp_7 = converter.toJson(entity.listOfAssessmentType);
        if (_tmp_7 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_7);
        }
        final String _tmp_8 = converter.toJson(entity.listOfAssessmentUnit);
        if (_tmp_8 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_8);
        }
        final String _tmp_9 = converter.toJson(entity.partRated);
        if (_tmp_9 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_9);
        }
        final String _tmp_10 = converter.toJson(entity.listOfGrowthStageMaj);
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_10);
        }
        final String _tmp_11 = converter.toJson(entity.listOfGrowthStageMajPercent);
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_11);
        }
        final String _tmp_12 = converter.toJson(entity.listOfGrowthStageMin);
        if (_tmp_12 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_12);
        }
        final String _tmp_13 = converter.toJson(entity.listOfGrowthStageMinPercent);
        if (_tmp_13 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_13);
        }
        final String _tmp_14 = converter.toJson(entity.listOfGrowthStageMax);
        if (_tmp_14 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_14);
        }
        final String _tmp_15 = converter.toJson(entity.listOfGrowthStageMaxPercent);
        if (_tmp_15 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_15);
        }
        // CreateDate is converted and bound as in the insertion adapter, as a Long or NULL at
        // placeholder 29.
        final Long _tmp_16 = DateConverter.fromDate(entity.getCreateDate());
        if (_tmp_16 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_16);
        }
        // Placeholder 30 is the WHERE key. It reuses entity.id, so the row updated is the one
        // whose Id the Event already carries.
        stmt.bindLong(30, entity.id);
      }
    };
  }

  /**
   * Returns an empty list. This class creates its StringListConverter itself and calls
   * DateConverter statically, so no converter instance has to be supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final Event event) {
    // Room throws IllegalStateException if this blocking call is made from inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    // The adapter runs inside a transaction. If handle throws, setTransactionSuccessful is skipped
    // and endTransaction in the finally block rolls the delete back.
    database.beginTransaction();
    try {
      // handle returns the number of rows deleted, 0 when no Id matched, but the count is
      // discarded, so a caller cannot tell whether a row existed.
      deletionAdapter.handle(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Event> getAll() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
    final String _sql = "SELECT * FROM Assessment";
    // acquire hands out a pooled query object sized for zero arguments. It must be released once
    // the cursor is finished, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal. The cursor stays open until the finally block.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the table. The variable names do not
      // follow the columns: _cursorIndexOfTimestamp holds Id's index and _cursorIndexOfSubtitle
      // holds NumberOfAssess's, so match each variable by its lookup string.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "NumberOfAssess");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Daa");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "Treatments");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Replications");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Targets");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLock");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Operator");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "Disabled");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "SubSample");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "AssessmentCode");
      final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "NameOfTargets");
      final int _cursorIndexOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfAssessmentGroup");
      final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfCrop");
      final int _cursorIndexOfSources = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfTarget");
      final int _cursorIndexOfReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfAssessmentType");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfAssessmentUnit");
      final int _cursorIndexOfAlerts = CursorUtil.getColumnIndexOrThrow(_cursor, "PartRated");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMaj");
      final int _cursorIndexOfLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMajPercent");
      final int _cursorIndexOfHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMin");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMinPercent");
      final int _cursorIndexOfParticipants = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMax");
      final int _cursorIndexOfRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMaxPercent");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreateDate");
      // The list is sized by the row count, so an empty table gives an empty list, never null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Event _item;
        // Each row gets a fresh Event, filled field by field in the same column order the writers
        // use.
        _item = new Event();
        // Id is read with getLong and no null check, unlike the text columns around it.
        _item.id = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _item.numberOfAssess = null;
        } else {
          _item.numberOfAssess = _cursor.getString(_cursorIndexOfSubtitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.daa = null;
        } else {
          _item.daa = _cursor.getString(_cursorIndexOfDescription);
        }
        // The Date column is read back into assessmentDate as text, mirroring placeholder 5 on
        // write.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.assessmentDate = null;
        } else {
          _item.assessmentDate = _cursor.getString(_cursorIndexOfCode);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.treatments = null;
        } else {
          _item.treatments = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _item.replications = null;
        } else {
          _item.replications = _cursor.getString(_cursorIndexOfCategory);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _item.targets = null;
        } else {
          _item.targets = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        // IsLock maps to locked and Disabled maps to disabled. Any nonzero value reads as true.
        _item.locked = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.operator = null;
        } else {
          _item.operator = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _item.disabled = _tmp_1 != 0;
        final String _tmp_2;
        // Each list column is first read as raw text, with NULL kept as null, and then decoded by
        // the same converter that encoded it on write.
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        }
        // A NULL column passes null to fromJson. What the field then holds depends on
        // StringListConverter.
        _item.subSample = converter.fromJson(_tmp_2);
        // AssessmentCode is read as plain text even though it sits among the list columns,
        // mirroring placeholder 15.
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.assessmentCode = null;
        } else {
          _item.assessmentCode = _cursor.getString(_cursorIndexOfNote);
        }
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPhotos);
        }
        _item.nameOfTargets = converter.fromJson(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfGuests)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfGuests);
        }
        _item.listOfAssessmentGroup = converter.fromJson(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfComments);
        }
        _item.listOfCrop = converter.fromJson(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSources)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSources);
        }
        _item.listOfTarget = converter.fromJson(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfReminders);
        }
        _item.listOfAssessmentType = converter.fromJson(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _item.listOfAssessmentUnit = converter.fromJson(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfAlerts)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfAlerts);
        }
        // PartRated is decoded with fromJson like the ListOf columns, the reverse of its toJson on
        // write.
        _item.partRated = converter.fromJson(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLabels);
        }
        _item.listOfGrowthStageMaj = converter.fromJson(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfLinks)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfLinks);
        }
        _item.listOfGrowthStageMajPercent = converter.fromJson(_tmp_11);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfHistory)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfHistory);
        }
        _item.listOfGrowthStageMin = converter.fromJson(_tmp_12);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMembers)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMembers);
        }
        _item.listOfGrowthStageMinPercent = converter.fromJson(_tmp_13);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfParticipants)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfParticipants);
        }
        _item.listOfGrowthStageMax = converter.fromJson(_tmp_14);
        final String _tmp_15;
        if (_cursor.isNull(_cursorIndexOfRatings)) {
          _tmp_15 = null;
        } else {
          _tmp_15 = _cursor.getString(_cursorIndexOfRatings);
        }
        _item.listOfGrowthStageMaxPercent = converter.fromJson(_tmp_15);
        final Long _tmp_16;
        // CreateDate is read as a long and turned back into a date by DateConverter.toDate, the
        // reverse of fromDate in the writers.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getLong(_cursorIndexOfDate);
        }
        // A NULL CreateDate passes null to DateConverter.toDate.
        _item.setCreateDate(DateConverter.toDate(_tmp_16));
        // Rows are appended in cursor order, one Event per row.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup or converter
      // call throws. The query must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Event getById(final Long id) {
    // The lower-case table name still matches Assessment, because SQLite table names are
    // case-insensitive.
    final String _sql = "SELECT * FROM assessment WHERE Id = ?";
    // A pooled query sized for one argument, which the bind below fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, and Id = NULL is never true in SQL. So getById(null) finds no row and
    // returns null rather than throwing.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // These lookups repeat getAll's with the same variable names, and the row copy below repeats
      // getAll's too, so the two readers must be changed together.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "NumberOfAssess");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Daa");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "Treatments");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Replications");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Targets");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLock");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Operator");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "Disabled");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "SubSample");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "AssessmentCode");
      final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "NameOfTargets");
      final int _cursorIndexOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfAssessmentGroup");
      final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfCrop");
      final int _cursorIndexOfSources = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfTarget");
      final int _cursorIndexOfReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfAssessmentType");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfAssessmentUnit");
      final int _cursorIndexOfAlerts = CursorUtil.getColumnIndexOrThrow(_cursor, "PartRated");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMaj");
      final int _cursorIndexOfLinks = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMajPercent");
      final int _cursorIndexOfHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMin");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMinPercent");
      final int _cursorIndexOfParticipants = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMax");
      final int _cursorIndexOfRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ListOfGrowthStageMaxPercent");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreateDate");
      final Event _result;
      // Only the first row is read. With no matching row the method returns null instead of
      // throwing, so callers must check for null.
      if (_cursor.moveToFirst()) {
        _result = new Event();
        _result.id = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _result.numberOfAssess = null;
        } else {
          _result.numberOfAssess = _cursor.getString(_cursorIndexOfSubtitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.daa = null;
        } else {
          _result.daa = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.assessmentDate = null;
        } else {
          _result.assessmentDate = _cursor.getString(_cursorIndexOfCode);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.treatments = null;
        } else {
          _result.treatments = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _result.replications = null;
        } else {
          _result.replications = _cursor.getString(_cursorIndexOfCategory);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _result.targets = null;
        } else {
          _result.targets = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _result.locked = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.operator = null;
        } else {
          _result.operator = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _result.disabled = _tmp_1 != 0;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        }
        _result.subSample = converter.fromJson(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.assessmentCode = null;
        } else {
          _result.assessmentCode = _cursor.getString(_cursorIndexOfNote);
        }
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPhotos);
        }
        _result.nameOfTargets = converter.fromJson(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfGuests)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfGuests);
        }
        _result.listOfAssessmentGroup = converter.fromJson(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfComments);
        }
        _result.listOfCrop = converter.fromJson(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSources)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSources);
        }
        _result.listOfTarget = converter.fromJson(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfReminders);
        }
        _result.listOfAssessmentType = converter.fromJson(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _result.listOfAssessmentUnit = converter.fromJson(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfAlerts)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfAlerts);
        }
        _result.partRated = converter.fromJson(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLabels);
        }
        _result.listOfGrowthStageMaj = converter.fromJson(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfLinks)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfLinks);
        }
        _result.listOfGrowthStageMajPercent = converter.fromJson(_tmp_11);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfHistory)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfHistory);
        }
        _result.listOfGrowthStageMin = converter.fromJson(_tmp_12);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMembers)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMembers);
        }
        _result.listOfGrowthStageMinPercent = converter.fromJson(_tmp_13);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfParticipants)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfParticipants);
        }
        _result.listOfGrowthStageMax = converter.fromJson(_tmp_14);
        final String _tmp_15;
        if (_cursor.isNull(_cursorIndexOfRatings)) {
          _tmp_15 = null;
        } else {
          _tmp_15 = _cursor.getString(_cursorIndexOfRatings);
        }
        _result.listOfGrowthStageMaxPercent = converter.fromJson(_tmp_15);
        final Long _tmp_16;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.setCreateDate(DateConverter.toDate(_tmp_16));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool whether or not a row was found or
      // a converter threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final Event event) {
    // Room throws IllegalStateException if this blocking insert is made from inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // insertAndReturnId binds the Event and returns the row id. An Event with id 0 gets NULL
      // through nullif, so SQLite picks a new id. An Event with id 3 is stored as row 3, unless
      // row 3 already exists, in which case -1 comes back. The id is only returned; this method
      // does not write it into event.
      long _result = insertionAdapter.insertAndReturnId(event);
      // Marking success before the finally block lets endTransaction commit. An exception from the
      // adapter skips this line, so the insert is rolled back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final Event event) {
    // Room throws IllegalStateException if this blocking update is made from inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle's count of changed rows is discarded, so updating an Id that is not stored returns
      // normally and changes nothing.
      updateAdapter.handle(event);
      // Only reached when handle returns normally; otherwise endTransaction rolls the update back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Runs the base class's logic inside one transaction.
  @Override
  public long upsert(final Event event) {
    // Whatever database work super.upsert does shares this one transaction. If it throws,
    // setTransactionSuccessful is skipped and endTransaction rolls all of that work back together.
    database.beginTransaction();
    try {
      // The base class's result is returned unchanged; what the number means is decided there.
      long _result = super.upsert(event);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
