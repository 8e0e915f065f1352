/*
 * Drives MainActivity through Screens. The first test checks the start screen, then that each
 * policy link asks the system to view an https page. The second test feeds recognized phrases to
 * the activity's speech listener and watches which fragment ends up in fragment_frame. say idles
 * after each phrase, so whatever the phrase triggered has run before the next assertion.
 */
package com.jalnenor.MSC.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.assessment.fragment.AssessmentManagementMainFragment;
import app.assessment.fragment.MainMenuFragment;
import app.assessment.fragment.StartingFragment;

import com.jalnenor.cs.mscapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheStartScreenWhosePolicyLinksOpenTheBrowser() throws Exception {
        MainActivity activity = Screens.start();
        View screen = Screens.current(activity).getView();
        assertTrue(Screens.current(activity) instanceof StartingFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_started).getVisibility());
        // The expected text is fixed here and must match what the start screen shows.
        assertEquals("v6.0.4", ((TextView) screen.findViewById(R.id.version_text)).getText().toString());

        for (int link : new int[] {R.id.bottom_CoU, R.id.bottom_PriState, R.id.bottom_Imprint}) {
            screen.findViewById(link).performClick();
            // Started intents are taken in order, so each click is checked against the intent it
            // produced; a click that started nothing gives null and fails on getAction.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getData().toString().startsWith("https://"));
        }
    }

    @Test
    public void recognizedPhrasesReachTheScreenUntilVoiceCommandsAreTurnedOff() throws Exception {
        // Set before Screens.start so it is in place when the activity is created.
        MainActivity.voiceCommandsEnabled = true;
        MainActivity activity = Screens.start();
        Screens.show(activity, new MainMenuFragment());

        // With voice turned off, the management phrase leaves the main menu in place.
        say(activity, R.string.deactivate_voice_key);
        say(activity, R.string.management_key);
        assertTrue(Screens.current(activity) instanceof MainMenuFragment);

        // Order matters: only after this phrase does the same management phrase change the screen.
        say(activity, R.string.activate_voice_key);
        say(activity, R.string.management_key);
        assertTrue(Screens.current(activity) instanceof AssessmentManagementMainFragment);
    }

    private static void say(MainActivity activity, int phrase) {
        Screens.say(activity.getString(phrase));
        Screens.idle();
    }
}
