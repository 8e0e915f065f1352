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
 * Maps Event fields onto the Assessment table, and the field names do not match the column names:
 * timestamp is Id, subtitle is NumberOfAssess, tags is SubSample, and so on. Writes bind by
 * placeholder position and reads look columns up by name, so adding or moving a column means
 * editing the insert SQL, both bind methods and both read methods together.
 */
public final class AssessmentDaoImpl extends AssessmentDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Event> insertionAdapter;

  /**
   * One converter instance serves both adapters and both read methods.
   */
  private final StringListConverter converter = new StringListConverter();

  private final EntityDeletionOrUpdateAdapter<Event> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Event> updateAdapter;

  public AssessmentDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Event>(database) {
      // An Id of 0 is bound as NULL so SQLite assigns a new row id.
      @Override
      public String createQuery() {
        // OR IGNORE drops a conflicting row instead of throwing. Callers must check the returned
        // id rather than rely on an exception.
        return "INSERT OR IGNORE INTO `Assessment` (`Id`,`Title`,`NumberOfAssess`,`Daa`,`Date`,`Treatments`,`Replications`,`Targets`,`Latitude`,`Longitude`,`IsLock`,`Operator`,`Disabled`,`SubSample`,`AssessmentCode`,`NameOfTargets`,`ListOfAssessmentGroup`,`ListOfCrop`,`ListOfTarget`,`ListOfAssessmentType`,`ListOfAssessmentUnit`,`PartRated`,`ListOfGrowthStageMaj`,`ListOfGrowthStageMajPercent`,`ListOfGrowthStageMin`,`ListOfGrowthStageMinPercent`,`ListOfGrowthStageMax`,`ListOfGrowthStageMaxPercent`,`CreateDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event entity) {
        // Placeholder 1 is the Id column, and it is filled from the timestamp field.
        stmt.bindLong(1, entity.timestamp);
        if (entity.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.title);
        }
        if (entity.subtitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.subtitle);
        }
        if (entity.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.description);
        }
        if (entity.code == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.code);
        }
        if (entity.author == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.author);
        }
        if (entity.category == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.category);
        }
        if (entity.location == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.location);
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
        // Booleans are stored as 1 or 0. The read path treats any nonzero value as true.
        final int _tmp;
        _tmp = entity.selected ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (entity.name == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.name);
        }
        final int _tmp_1;
        _tmp_1 = entity.visible ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // Each list field is stored in a single text column through the shared
        // StringListConverter. When the converter returns null, the column becomes NULL.
        final String _tmp_2 = converter.toJson(entity.tags);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (entity.note == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.note);
        }
        final String _tmp_3 = converter.toJson(entity.photos);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        final String _tmp_4 = converter.toJson(entity.guests);
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        final String _tmp_5 = converter.toJson(entity.comments);
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final String _tmp_6 = converter.toJson(entity.sources);
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        final String _tmp_7 = converter.toJson(entity.reminders);
        if (_tmp_7 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_7);
        }
        final String _tmp_8 = converter.toJson(entity.attachments);
        if (_tmp_8 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_8);
        }
        final String _tmp_9 = converter.toJson(entity.alerts);
        if (_tmp_9 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_9);
        }
        final String _tmp_10 = converter.toJson(entity.labels);
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_10);
        }
        final String _tmp_11 = converter.toJson(entity.links);
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_11);
        }
        final String _tmp_12 = converter.toJson(entity.history);
        if (_tmp_12 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_12);
        }
        final String _tmp_13 = converter.toJson(entity.members);
        if (_tmp_13 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_13);
        }
        final String _tmp_14 = converter.toJson(entity.participants);
        if (_tmp_14 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_14);
        }
        final String _tmp_15 = converter.toJson(entity.ratings);
        if (_tmp_15 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_15);
        }
        // CreateDate is stored as a Long from DateConverter, and a null result is stored as NULL.
        final Long _tmp_16 = DateConverter.fromDate(entity.getDate());
        if (_tmp_16 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_16);
        }
      }
    };
    // Deletion matches on Id alone, so every other field of the Event is ignored. An Id with no
    // row deletes nothing and does not throw.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Assessment` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event entity) {
        // The Id comes from the timestamp field, the same field the insert and update adapters
        // use.
        stmt.bindLong(1, entity.timestamp);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Event>(database) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 29 follow the same order as the insert, and placeholder 30 is the
        // WHERE key. OR IGNORE means a constraint conflict leaves the row unchanged with no error.
        // An Event whose Id matches no row updates nothing.
        return "UPDATE OR IGNORE `Assessment` SET `Id` = ?,`Title` = ?,`NumberOfAssess` = ?,`Daa` = ?,`Date` = ?,`Treatments` = ?,`Replications` = ?,`Targets` = ?,`Latitude` = ?,`Longitude` = ?,`IsLock` = ?,`Operator` = ?,`Disabled` = ?,`SubSample` = ?,`AssessmentCode` = ?,`NameOfTargets` = ?,`ListOfAssessmentGroup` = ?,`ListOfCrop` = ?,`ListOfTarget` = ?,`ListOfAssessmentType` = ?,`ListOfAssessmentUnit` = ?,`PartRated` = ?,`ListOfGrowthStageMaj` = ?,`ListOfGrowthStageMajPercent` = ?,`ListOfGrowthStageMin` = ?,`ListOfGrowthStageMinPercent` = ?,`ListOfGrowthStageMax` = ?,`ListOfGrowthStageMaxPercent` = ?,`CreateDate` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event entity) {
        // Unlike the insert, there is no nullif here, so an Id of 0 is written and matched as a
        // literal 0.
        stmt.bindLong(1, entity.timestamp);
        if (entity.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.title);
        }
        if (entity.subtitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.subtitle);
        }
        if (entity.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.description);
        }
        if (entity.code == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.code);
        }
        if (entity.author == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.author);
        }
        if (entity.category == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.category);
        }
        if (entity.location == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.location);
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
        _tmp = entity.selected ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (entity.name == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.name);
        }
        final int _tmp_1;
        _tmp_1 = entity.visible ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final String _tmp_2 = converter.toJson(entity.tags);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (entity.note == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.note);
        }
        final String _tmp_3 = converter.toJson(entity.photos);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        final String _tmp_4 = converter.toJson(entity.guests);
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        final String _tmp_5 = converter.toJson(entity.comments);
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final String _tmp_6 = converter.toJson(entity.sources);
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        final String _tmp_7 = converter.toJson(entity.reminders);
        if (_tmp_7 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_7);
        }
        final String _tmp_8 = converter.toJson(entity.attachments);
        if (_tmp_8 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_8);
        }
        final String _tmp_9 = converter.toJson(entity.alerts);
        if (_tmp_9 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_9);
        }
        final String _tmp_10 = converter.toJson(entity.labels);
        if (_tmp_10 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_10);
        }
        final String _tmp_11 = converter.toJson(entity.links);
        if (_tmp_11 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_11);
        }
        final String _tmp_12 = converter.toJson(entity.history);
        if (_tmp_12 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_12);
        }
        final String _tmp_13 = converter.toJson(entity.members);
        if (_tmp_13 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_13);
        }
        final String _tmp_14 = converter.toJson(entity.participants);
        if (_tmp_14 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_14);
        }
        final String _tmp_15 = converter.toJson(entity.ratings);
        if (_tmp_15 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_15);
        }
        final Long _tmp_16 = DateConverter.fromDate(entity.getDate());
        if (_tmp_16 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_16);
        }
        // This binds the same field as placeholder 1, so the update never moves a row to a new Id.
        // To change an Id you would have to delete the row and insert it again.
        stmt.bindLong(30, entity.timestamp);
      }
    };
  }

  /**
   * The converters are called directly in this class, so none are declared as required from the
   * database configuration.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final Event event) {
    // This asserts that the blocking call is not made from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // The delete runs in its own transaction. If handle throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the delete back.
    database.beginTransaction();
    try {
      deletionAdapter.handle(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Event> getAll() {
    // There is no ORDER BY, so the row order is whatever SQLite returns and callers must not
    // depend on it.
    final String _sql = "SELECT * FROM Assessment";
    // The query is acquired from a shared pool and must be released once (see the finally block)
    // or the pool entry is lost.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The false argument means the cursor is not copied, and null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indices are looked up by name, so the physical column order does not matter. A renamed or
      // missing column throws instead of mapping silently to the wrong field.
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
      // The list is pre-sized from the row count, and an empty table returns an empty list, not
      // null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Event _item;
        _item = new Event();
        // Id is read without a null check, because the table key is always present on a stored
        // row.
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _item.subtitle = null;
        } else {
          _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _item.category = null;
        } else {
          _item.category = _cursor.getString(_cursorIndexOfCategory);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _item.location = null;
        } else {
          _item.location = _cursor.getString(_cursorIndexOfLocation);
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
        // IsLock maps to selected and Disabled maps to visible. Any nonzero value reads as true.
        _item.selected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp_1 != 0;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        }
        // A NULL column passes null to toStringList. What the field then holds depends on
        // StringListConverter.
        _item.tags = converter.fromJson(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.note = null;
        } else {
          _item.note = _cursor.getString(_cursorIndexOfNote);
        }
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPhotos);
        }
        _item.photos = converter.fromJson(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfGuests)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfGuests);
        }
        _item.guests = converter.fromJson(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfComments);
        }
        _item.comments = converter.fromJson(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSources)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSources);
        }
        _item.sources = converter.fromJson(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfReminders);
        }
        _item.reminders = converter.fromJson(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _item.attachments = converter.fromJson(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfAlerts)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfAlerts);
        }
        _item.alerts = converter.fromJson(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLabels);
        }
        _item.labels = converter.fromJson(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfLinks)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfLinks);
        }
        _item.links = converter.fromJson(_tmp_11);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfHistory)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfHistory);
        }
        _item.history = converter.fromJson(_tmp_12);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMembers)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMembers);
        }
        _item.members = converter.fromJson(_tmp_13);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfParticipants)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfParticipants);
        }
        _item.participants = converter.fromJson(_tmp_14);
        final String _tmp_15;
        if (_cursor.isNull(_cursorIndexOfRatings)) {
          _tmp_15 = null;
        } else {
          _tmp_15 = _cursor.getString(_cursorIndexOfRatings);
        }
        _item.ratings = converter.fromJson(_tmp_15);
        final Long _tmp_16;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getLong(_cursorIndexOfDate);
        }
        // A NULL CreateDate passes null to DateConverter.fromTimestamp.
        _item.setDate(DateConverter.toDate(_tmp_16));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both run in finally, so a
      // mapping error still frees them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Event getById(final Long id) {
    // SQLite table names are case-insensitive, so the lowercase assessment refers to the same
    // Assessment table.
    final String _sql = "SELECT * FROM assessment WHERE Id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, and "Id = NULL" is never true in SQL. So a null id always yields a
    // null result and never matches a row.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Same name-based lookup as getAll, so any column change must be made in both methods.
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
      // Only the first row is read. Because Id is the row key there is at most one match, and no
      // match returns null.
      if (_cursor.moveToFirst()) {
        _result = new Event();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _result.subtitle = null;
        } else {
          _result.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.code = null;
        } else {
          _result.code = _cursor.getString(_cursorIndexOfCode);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _result.category = null;
        } else {
          _result.category = _cursor.getString(_cursorIndexOfCategory);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _result.location = null;
        } else {
          _result.location = _cursor.getString(_cursorIndexOfLocation);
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
        _result.selected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisible);
        _result.visible = _tmp_1 != 0;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        }
        _result.tags = converter.fromJson(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.note = null;
        } else {
          _result.note = _cursor.getString(_cursorIndexOfNote);
        }
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPhotos);
        }
        _result.photos = converter.fromJson(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfGuests)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfGuests);
        }
        _result.guests = converter.fromJson(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfComments);
        }
        _result.comments = converter.fromJson(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSources)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSources);
        }
        _result.sources = converter.fromJson(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfReminders);
        }
        _result.reminders = converter.fromJson(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _result.attachments = converter.fromJson(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfAlerts)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfAlerts);
        }
        _result.alerts = converter.fromJson(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLabels);
        }
        _result.labels = converter.fromJson(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfLinks)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfLinks);
        }
        _result.links = converter.fromJson(_tmp_11);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfHistory)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfHistory);
        }
        _result.history = converter.fromJson(_tmp_12);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfMembers)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfMembers);
        }
        _result.members = converter.fromJson(_tmp_13);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfParticipants)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfParticipants);
        }
        _result.participants = converter.fromJson(_tmp_14);
        final String _tmp_15;
        if (_cursor.isNull(_cursorIndexOfRatings)) {
          _tmp_15 = null;
        } else {
          _tmp_15 = _cursor.getString(_cursorIndexOfRatings);
        }
        _result.ratings = converter.fromJson(_tmp_15);
        final Long _tmp_16;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.setDate(DateConverter.toDate(_tmp_16));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both are freed even when no row matched or mapping threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final Event event) {
    database.assertNotSuspendingTransaction();
    // Same transaction pattern as delete: an exception skips setTransactionSuccessful, so
    // endTransaction rolls back.
    database.beginTransaction();
    try {
      // This returns the new row id. When OR IGNORE skips the row, for example because the Id
      // already exists, the result is -1 and nothing is written. An Event with Id 0 always gets a
      // fresh id from SQLite.
      long _result = insertionAdapter.insertAndReturnId(event);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final Event event) {
    database.assertNotSuspendingTransaction();
    // Same transaction pattern as delete, so a failed update is rolled back.
    database.beginTransaction();
    try {
      // update returns nothing, so a caller sees the same result whether the row changed, was
      // missing or was left alone by OR IGNORE.
      updateAdapter.handle(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Runs the base class's logic inside one transaction.
  @Override
  public long upsert(final Event event) {
    // On this thread, any DAO calls made from super.upsert nest inside this transaction. If the
    // base logic throws, endTransaction rolls back every step together.
    database.beginTransaction();
    try {
      long _result = super.upsert(event);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
