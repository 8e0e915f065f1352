/*
 * Robolectric tests cover the starting screen. The start button or the spoken start key runs a
 * network check behind the activity's progress dialog. The conditions-of-use dialog is driven
 * through StartingFragment's private answer method, and a pending managed-restriction broadcast
 * must finish the activity. messageShown looks through every dialog shown during the test for a
 * message view with the given text.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import app.dialog.DialogUtils;
import app.dialog.PrefsUtil;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.cs.mscapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private static boolean messageShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The message id comes from the Dexter library's R class. Dialogs without that view
            // return null and are skipped.
            TextView message = dialog.findViewById(com.karumi.dexter.R.id.message);
            if (message != null && text.contentEquals(message.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startButtonAsksForATokenAndTheRefusalClearsTheProgress() throws Exception {
        MainActivity activity = Screens.start();
        StartingFragment start = (StartingFragment) Screens.current(activity);

        start.getView().findViewById(R.id.btn_started).performClick();
        // The progress dialog is already showing when the click returns, before the background
        // check ends.
        assertTrue(activity.progressDialog.isShowing());

        // The network check runs on AsyncTask's own thread.
        Screens.idleUntil(() -> !activity.progressDialog.isShowing());
        // With a network present, the refused token ends without the turn-on-network message, the
        // starting screen stays, and the "date" preference still reads "0".
        assertFalse(messageShown(activity.getString(R.string.turn_on_network)));
        assertTrue(Screens.current(activity) instanceof StartingFragment);
        assertEquals("0", PrefsUtil.getString("MSC_PREF", "date", activity));
    }

    @Test
    public void startVoiceKeyWithoutNetworkAsksToTurnItOn() throws Exception {
        MainActivity activity = Screens.start();
        // Spoken commands are handled only with this static flag set.
        MainActivity.voiceCommandsEnabled = true;
        // Setting a null active network makes the device look offline to the check.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Screens.say(activity.getString(R.string.start_key));
        assertTrue(activity.progressDialog.isShowing());

        Screens.idleUntil(() -> messageShown(activity.getString(R.string.turn_on_network)));
        assertFalse(activity.progressDialog.isShowing());
    }

    /**
     * Sign-in never passes here (the stand-in refuses every token), so the dialog is opened as
     * StartingFragment.openNextScreen opens it, answered by StartingFragment's own private handler.
     */
    private static Dialog showConditionsOfUse(MainActivity activity) throws Exception {
        StartingFragment start = (StartingFragment) Screens.current(activity);
        // The answer method is private, so it is fetched by reflection and made accessible before
        // it is invoked.
        Method answer = StartingFragment.class.getDeclaredMethod("onTermsDialogClick", DialogInterface.class, int.class);
        answer.setAccessible(true);
        DialogUtils.showConditionsOfUseDialog(activity, (dialog, which) -> {
            try {
                answer.invoke(start, dialog, which);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are rethrown as AssertionError so that the test fails
                // instead of silently doing nothing.
                throw new AssertionError(e);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedConditionsOfUseAreStoredAndOpenTheMainMenu() throws Exception {
        MainActivity activity = Screens.start();
        Dialog dialog = showConditionsOfUse(activity);
        // Both buttons stay disabled until the checkbox is ticked.
        assertFalse(dialog.findViewById(R.id.btn_cou_confirm).isEnabled());
        assertFalse(dialog.findViewById(R.id.btn_cou_reject).isEnabled());

        dialog.findViewById(R.id.checkBox).performClick();
        assertTrue(dialog.findViewById(R.id.btn_cou_reject).isEnabled());
        dialog.findViewById(R.id.btn_cou_confirm).performClick();

        assertTrue(Screens.current(activity) instanceof MainMenuFragment);
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog, moves to the main menu and stores "6.0.4" under COU.
        assertEquals("6.0.4", PrefsUtil.getString("MSC_PREF", "COU", activity));
    }

    @Test
    public void rejectedConditionsOfUseAreNotStoredAndAskToExit() throws Exception {
        MainActivity activity = Screens.start();
        Dialog dialog = showConditionsOfUse(activity);
        dialog.findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.btn_cou_reject).performClick();

        assertTrue(Screens.current(activity) instanceof StartingFragment);
        // Rejecting stores nothing under COU, keeps the conditions dialog open and shows the exit
        // alert above it.
        assertEquals("0", PrefsUtil.getString("MSC_PREF", "COU", activity));
        assertTrue(dialog.isShowing());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(activity.getString(R.string.exit_edc), shadowOf(exit).getTitle().toString());
    }

    @Test
    public void pendingManagedRestrictionClosesTheApp() throws Exception {
        MainActivity activity = Screens.start();
        Bundle restrictions = new Bundle();
        restrictions.putBoolean("restrictions_pending", true);
        // With "restrictions_pending" set, the restrictions-changed broadcast must make the
        // activity finish once the looper idles.
        shadowOf((RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        activity.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        Screens.idle();

        assertTrue(activity.isFinishing());
    }
}
