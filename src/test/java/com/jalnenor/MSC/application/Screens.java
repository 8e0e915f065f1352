/*
 * start must come first in a test. It clears the database and FileProvider's cache and sets up
 * restrictions and a speech service, all before the activity is built, so they are in place while
 * it is created. show and current act on that activity and end in idle. say does not idle, so its
 * callers idle afterwards. That way main-looper work and queued AsyncTasks finish before a test
 * reads the screen.
 */
package com.jalnenor.MSC.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jalnenor.MSC.database.Databases;
import com.jalnenor.cs.mscapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts MainActivity as a device does (an empty database, a speech service, no
 * managed restrictions: the device answers an empty bundle, Robolectric null) and reads or replaces the screen in
 * fragment_frame the way the app's own screens replace each other.
 */
public final class Screens {

    public static MainActivity start() throws Exception {
        Databases.reset();
        // FileProvider keeps the folders it resolved in a static cache; each test has its own folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        // The device has a speech recognition service, so MainActivity listens for phrases.
        ComponentName speech = new ComponentName("org.example.speech", "org.example.speech.Recognizer");
        // The intent filter for RecognitionService is what makes the package manager report this
        // component when recognition services are looked up; adding the component alone would not.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(speech);
        shadowOf(app.getPackageManager()).addIntentFilterForService(speech, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // setup runs create, start, postCreate, resume and visible, so the activity comes back
        // resumed.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static <T extends Fragment> T show(MainActivity activity, T fragment) {
        // A fragment given no arguments gets an empty bundle, so screens that read their arguments
        // find a bundle rather than null.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        // commit only queues the replace; the idle below runs it before the fragment is returned.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commit();
        idle();
        return fragment;
    }

    public static Fragment current(MainActivity activity) {
        // Idles first so that a replace still queued on the main looper is already applied.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /** The speech service recognizes the phrase and hands it to MainActivity's recognizer. */
    public static void say(String phrase) {
        Bundle results = new Bundle();
        // putStringArrayList takes an ArrayList; the phrase is the only, and so the best, result.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        // Goes to the most recently created recognizer, which must be the one MainActivity listens
        // on.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /**
     * For work that the app does on a thread of its own and hands back to the main looper: idles
     * the looper until the condition holds, at most about five seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 10 ms sleep make the five-second bound; the condition is checked before
        // each round, so one already true costs no wait.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs what the main looper holds, waits (at most about five seconds) for the AsyncTasks that
     * started, which run one at a time in order, then runs what they handed back. So no screen's
     * task is still at work when its test has ended and the app's context is gone.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts down only
        // after every task queued before it has finished.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        try {
            // The result of await is not checked: after five seconds idle goes on without failing.
            queued.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        // The second idle runs what the finished tasks posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
