package com.jalnenor.MSC.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDetailDao;
import app.assessment.model.Event;
import app.assessment.model.Placement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        event.author = "4";
        event.category = "3";
        event.location = "2";
        event.setDate(new Date(1_700_000_000_000L));
        List<List<String>> lists = Arrays.asList(event.tags, event.photos, event.guests, event.comments,
                event.sources, event.reminders, event.attachments, event.alerts, event.labels, event.links,
                event.participants, event.ratings, event.history, event.members);
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).addAll(Arrays.asList("a" + i, "b" + i));
        }
        long id = events.upsert(event);
        event.setTimestamp(id);

        Event stored = events.getById(id);
        assertEquals("Trial 7", stored.title);
        assertEquals(Arrays.asList("4", "3", "2"), Arrays.asList(stored.author, stored.category, stored.location));
        assertEquals(event.getDate(), stored.getDate());
        assertEquals(lists, Arrays.asList(stored.tags, stored.photos, stored.guests, stored.comments,
                stored.sources, stored.reminders, stored.attachments, stored.alerts, stored.labels, stored.links,
                stored.participants, stored.ratings, stored.history, stored.members));

        event.title = "Trial 8";
        events.upsert(event);
        assertEquals("Trial 8", events.getById(id).title);
        assertEquals(1, events.getAll().stream().filter(e -> e.timestamp == id).count());

        Placement placement = new Placement("T1R1");
        placement.event = stored;
        placement.markers.put(new Point(2, 3), "17");
        placements.upsert(placement);
        List<Placement> found = placements.getByAssessment(String.valueOf(id));
        assertEquals(1, found.size());
        assertEquals("17", found.get(0).markers.get(new Point(2, 3)));

        events.delete(event);
        assertTrue(placements.getByAssessment(String.valueOf(id)).isEmpty());
    }
}
