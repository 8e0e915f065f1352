/*
 * Drives the main menu under Robolectric. Each test starts the activity, shows a fresh
 * MainMenuFragment, clicks one button and checks which fragment the activity then holds. The
 * trial-location and photo-management tests set up permissions and location providers through
 * Robolectric shadows before the click. Other tests answer the recorded permission request
 * afterwards by calling onRequestPermissionsResult themselves. Together these cover opening when
 * access is already held and opening once it arrives through the request callback.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.cs.mscapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

    private MainActivity activity;
    private MainMenuFragment menu;

    // Behind sign-in: the menu is put in fragment_frame as StartingFragment.openMainMenu puts it.
    @Before
    public void openMenu() throws Exception {
        activity = Screens.start();
        menu = Screens.show(activity, new MainMenuFragment());
    }

    /**
     * Looks the id up only inside the menu fragment's own view, so button must belong to that
     * layout. Screens.idle is called before the caller asserts anything.
     */
    private void click(int button) {
        menu.getView().findViewById(button).performClick();
        Screens.idle();
    }

    @Test
    public void newAssessmentOpensWithItsInformation() {
        click(R.id.btn_new_assessment);

        assertTrue(Screens.current(activity) instanceof NewAssessmentFragment);
        // getLatestDialog returns the most recently shown dialog, so the information dialog must
        // be the last one the click opened.
        Dialog inform = ShadowDialog.getLatestDialog();
        assertTrue(inform.isShowing());
        assertEquals(activity.getString(R.string.new_assessment_inform_title_dialog),
                ((TextView) inform.findViewById(R.id.new_assess_inform_title)).getText().toString());
    }

    @Test
    public void assessmentManagementOpens() {
        click(R.id.btn_assessment_management);

        assertTrue(Screens.current(activity) instanceof AssessmentManagementMainFragment);
    }

    @Test
    public void trialLocationOpensWithPermissionAndLocationOn() {
        // With both location permissions held and GPS on, the click needs no permission request
        // and should navigate at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        click(R.id.btn_trial_location);

        assertTrue(Screens.current(activity) instanceof TrialLocationMainFragment);
    }

    @Test
    public void trialLocationStaysClosedWhileLocationIsOff() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers are switched off, so location counts as off even though a permission is
        // held.
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        click(R.id.btn_trial_location);

        assertTrue(Screens.current(activity) instanceof MainMenuFragment);
    }

    @Test
    public void trialLocationAsksForPermissionAndOpensOnceGranted() {
        // No permission is granted here, so the click must raise a request; GPS is on so that,
        // once it is granted, nothing else keeps the screen closed.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        click(R.id.btn_trial_location);
        // Until the request is answered the menu must stay in place.
        assertTrue(Screens.current(activity) instanceof MainMenuFragment);
        grantRequestedPermissions();

        assertTrue(Screens.current(activity) instanceof TrialLocationMainFragment);
    }

    @Test
    public void photoManagementAsksForPermissionAndOpensOnceGranted() {
        click(R.id.btn_photo_management);
        assertTrue(Screens.current(activity) instanceof MainMenuFragment);
        grantRequestedPermissions();

        assertTrue(Screens.current(activity) instanceof PhotoManagementFragment);
    }

    @Test
    public void photoManagementOpensWhenOnlyImagesAreAllowedAsOnAndroid13() {
        click(R.id.btn_photo_management);
        // Android 13 and later always deny the two storage permissions; the person allows images.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Results line up with request.requestedPermissions by index, so this array of three
        // assumes the image permission is the third entry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Screens.current(activity) instanceof PhotoManagementFragment);

        // After going back, the image permission granted above must be enough for the next click
        // to open the screen directly.
        activity.onBackPressed();
        click(R.id.btn_photo_management);
        assertTrue(Screens.current(activity) instanceof PhotoManagementFragment);
    }

    // The person allows every permission in the system's request dialog.
    private void grantRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is made at application level before the callback runs, so any permission check
        // made inside the callback also sees it.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        // One PERMISSION_GRANTED per requested permission; the array length must match
        // requestedPermissions.
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Screens.idle();
    }

    @Test
    public void photoManagementOpensWithStoragePermission() {
        // Only the older storage permission is held, and it alone should let the screen open
        // without a request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        click(R.id.btn_photo_management);

        assertTrue(Screens.current(activity) instanceof PhotoManagementFragment);
    }
}
