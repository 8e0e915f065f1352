/*
 * Checks the database AppDatabaseHolder hands out in three ways. An Event with its many string
 * lists, and a Placement tied to it, must survive storing, updating and deleting through their
 * DAOs. A Placement's detail records must survive Java serialization. A file left at schema
 * version 2 must be upgraded when the app opens it, keeping its rows.
 */
package com.jalnenor.MSC.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDetailDao;
import app.assessment.model.Event;
import app.assessment.model.Placement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void eventsAndTheirPlacementsAreStoredUpdatedAndDeletedTogether() {
        AppDatabase db = AppDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        AssessmentDao events = db.getAssessmentDao();
        AssessmentDetailDao placements = db.getAssessmentDetailDao();

        Event event = new Event();
        event.title = "Trial 7";
        event.treatments = "4";
        event.replications = "3";
        event.targets = "2";
        // A fixed instant, so the written and read dates must compare equal to the millisecond.
        event.setCreateDate(new Date(1_700_000_000_000L));
        // Arrays.asList holds the event's own list objects, so the loop below fills the event
        // itself.
        List<List<String>> lists = Arrays.asList(event.subSample, event.nameOfTargets, event.listOfAssessmentGroup, event.listOfCrop,
                event.listOfTarget, event.listOfAssessmentType, event.listOfAssessmentUnit, event.partRated, event.listOfGrowthStageMaj, event.listOfGrowthStageMajPercent,
                event.listOfGrowthStageMax, event.listOfGrowthStageMaxPercent, event.listOfGrowthStageMin, event.listOfGrowthStageMinPercent);
        for (int i = 0; i < lists.size(); i++) {
            // Each of the fourteen lists gets two entries tagged with its index (a0 and b0 for
            // subSample, up to a13 and b13 for the last), so a list read back from another list's
            // column fails the comparison.
            lists.get(i).addAll(Arrays.asList("a" + i, "b" + i));
        }
        long id = events.upsert(event);
        // The event now carries its row id, so the later upsert targets that row, as the count
        // check below confirms.
        event.setId(id);

        Event stored = events.getById(id);
        assertEquals("Trial 7", stored.title);
        assertEquals(Arrays.asList("4", "3", "2"), Arrays.asList(stored.treatments, stored.replications, stored.targets));
        assertEquals(event.getCreateDate(), stored.getCreateDate());
        // Every list read back must equal the one written, element for element and in order.
        assertEquals(lists, Arrays.asList(stored.subSample, stored.nameOfTargets, stored.listOfAssessmentGroup, stored.listOfCrop,
                stored.listOfTarget, stored.listOfAssessmentType, stored.listOfAssessmentUnit, stored.partRated, stored.listOfGrowthStageMaj, stored.listOfGrowthStageMajPercent,
                stored.listOfGrowthStageMax, stored.listOfGrowthStageMaxPercent, stored.listOfGrowthStageMin, stored.listOfGrowthStageMinPercent));

        event.title = "Trial 8";
        events.upsert(event);
        assertEquals("Trial 8", events.getById(id).title);
        // Only one row has this id after the second upsert, so the update added no copy.
        assertEquals(1, events.getAll().stream().filter(e -> e.id == id).count());

        Placement placement = new Placement("T1R1");
        // The placement is tied to the event read back, whose id links the two rows.
        placement.assessment = stored;
        // Detail records are keyed by Point, whose equals compares x and y, so a new Point(2, 3)
        // later finds the same value.
        placement.detailRecords.put(new Point(2, 3), "17");
        placements.upsert(placement);
        List<Placement> found = placements.getByAssessment(String.valueOf(id));
        assertEquals(1, found.size());
        assertEquals("17", found.get(0).detailRecords.get(new Point(2, 3)));

        // Deleting the event must also take away its placements.
        events.delete(event);
        assertTrue(placements.getByAssessment(String.valueOf(id)).isEmpty());
    }

    @Test
    public void aPlacementWithDetailRecordsIsSerializedWithThem() throws Exception {
        Placement placement = new Placement("T1R1");
        placement.detailRecords.put(new Point(2, 3), "17");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization; the detailRecords map must come back with the
        // placement, keys included.
        new ObjectOutputStream(bytes).writeObject(placement);
        Placement copy = (Placement) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("17", copy.detailRecords.get(new Point(2, 3)));
    }

    @Test
    public void aVersion2DatabaseIsMigratedAndKeepsItsRows() throws Exception {
        // Drops any open database and its file, so the hand-built file below is the one the app
        // opens.
        Databases.reset();
        // Version 3's tables, less the columns that MIGRATION_2_3 adds.
        SQLiteDatabase v2 = RuntimeEnvironment.getApplication().openOrCreateDatabase("msc.db", Context.MODE_PRIVATE, null);
        v2.execSQL("CREATE TABLE `Assessment` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `NumberOfAssess` TEXT, `Daa` TEXT, `Date` TEXT, `Treatments` TEXT, `Replications` TEXT, `Targets` TEXT, `Latitude` TEXT, `Longitude` TEXT, `IsLock` INTEGER NOT NULL, `Disabled` INTEGER NOT NULL, `SubSample` TEXT, `NameOfTargets` TEXT, `ListOfAssessmentType` TEXT, `ListOfAssessmentUnit` TEXT, `PartRated` TEXT, `CreateDate` INTEGER)");
        v2.execSQL("CREATE TABLE `AssessmentDetail` (`NameOfNo` TEXT, `Comment` TEXT, `Photos` INTEGER NOT NULL, `DetailRecords` TEXT, `Assessment` TEXT, `Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`Assessment`) REFERENCES `Assessment`(`Id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        v2.execSQL("CREATE INDEX `index_AssessmentDetail_Assessment` ON `AssessmentDetail` (`Assessment`)");
        // Only the NOT NULL columns and SubSample are set; the text ["4"] must read back as a
        // one-element list.
        v2.execSQL("INSERT INTO Assessment (Title, IsLock, Disabled, SubSample) VALUES ('Trial 2', 0, 0, '[\"4\"]')");
        // Writes schema version 2 into the file, so the app's open sees an older schema and
        // upgrades it.
        v2.setVersion(2);
        // Closed before the app opens the same file.
        v2.close();

        // reset cleared the holder, so getInstance opens the file anew and runs the upgrade here.
        List<Event> kept = AppDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getAssessmentDao().getAll();
        assertEquals("Trial 2", kept.get(0).title);
        assertEquals(Arrays.asList("4"), kept.get(0).subSample);
    }
}
