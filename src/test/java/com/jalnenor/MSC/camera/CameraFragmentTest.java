/*
 * Follows the photo path from an event's detail screen. It sets up a device with the camera
 * permission and the camera feature, stores an event, and opens AssTableDetailFragment for it. It
 * then clicks the camera button and the capture button and returns to the detail screen. The
 * detail screen's buttons are reached through static fields of AssTableDetailFragment, and every
 * click is followed by an idle so fragment changes and background work have finished. It ends by
 * checking the picture file, the stored photo count and that the keypad works again.
 */
package com.jalnenor.MSC.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.FragmentManager;

import app.assessment.fragment.AssTableDetailFragment;
import app.assessment.model.Event;
import app.assessment.model.Placement;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.MSC.database.AppDatabase;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void photoTakenFromPlotDetailIsWrittenCountedAndKeypadEnabledAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The device answers an empty bundle when no restrictions are set.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        // The same holder the app uses, so the event stored here is there when the detail screen
        // loads it.
        AppDatabase db = AppDatabaseHolder.getInstance(app).getDatabase();
        Event event = new Event();
        event.title = "Trial 7";
        event.treatments = "2";
        event.replications = "2";
        event.targets = "2";
        event.subSample.addAll(Arrays.asList("2", "2"));
        long id = db.getAssessmentDao().upsert(event);

        // Built directly rather than through Screens.start, which would reset the database and
        // lose the event stored above.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fragment_frame,
                AssTableDetailFragment.newInstance(id, "101", "2", false)).commitNow();
        Screens.idle();

        AssTableDetailFragment.cameraButton.performClick();
        Screens.idle();
        assertTrue(manager.findFragmentById(R.id.fragment_frame) instanceof CameraFragment);
        // The detail keypad is disabled while the camera screen is up.
        assertFalse(AssTableDetailFragment.key1Button.isEnabled());

        manager.findFragmentById(R.id.fragment_frame).getView().findViewById(R.id.btn_camera_capture).performClick();
        Screens.idle();

        assertTrue(manager.findFragmentById(R.id.fragment_frame) instanceof AssTableDetailFragment);
        // Exactly one non-empty file must have been written to the app's external Pictures folder.
        File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 0);
        // Placements are looked up by the event id given as a string.
        List<Placement> placements = db.getAssessmentDetailDao().getByAssessment(String.valueOf(id));
        assertEquals(1, placements.size());
        // A new plot record counts from 1; the capture raises it and saves it.
        assertEquals(2, placements.get(0).photoCount);
        assertTrue(AssTableDetailFragment.key1Button.isEnabled());
        assertTrue(AssTableDetailFragment.nextButton.isEnabled());
    }
}
