/*
 * Shows the main menu, which opens four screens either from its buttons or from spoken commands,
 * and both routes call the same open methods. Each screen is added on top of R.id.fragment_frame
 * and put on the back stack, so the menu stays underneath and back returns to it. The trial
 * location and photo screens check runtime permissions first. When they are missing, the
 * permissions are requested under codes 101 and 100, and onRequestPermissionsResult opens the
 * screen once they are granted.
 */
package app.assessment.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.PrefsUtil;
import app.ui.keyboard.KeyboardFragment;

import com.jalnenor.cs.mscapp.R;

public class MainMenuFragment extends KeyboardFragment implements View.OnTouchListener, View.OnClickListener {

    private Button newAssessmentButton, assessmentManagementButton, trialLocationButton, photoManagementButton;
    private View rootView;

    /**
     * add rather than replace leaves the menu in place under the new screen. The animations slide
     * the new screen in from the right on open and out to the right on back, with none for the
     * menu.
     */
    public void openAssessmentManagement() {
        AssessmentManagementMainFragment assessmentManagementMainFragment = new AssessmentManagementMainFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        transaction.add(R.id.fragment_frame, assessmentManagementMainFragment);
        transaction.addToBackStack("AssessmentManagementMainFragment");
        transaction.commit();
    }

    public void openTrialLocation() {
        // Only fine location is checked, though coarse and fine are both requested; the answer
        // arrives under code 101.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    101);
        } else {
            // When isLocationEnabled returns false, nothing opens and no message is shown here.
            if (PrefsUtil.isLocationEnabled(getActivity())) {
                TrialLocationMainFragment trialLocationMainFragment = new TrialLocationMainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
                transaction.add(R.id.fragment_frame, trialLocationMainFragment);
                transaction.addToBackStack("TrialLocationMainFragment");
                transaction.commit();
            }
        }
    }

    public void openNewAssessment() {
        // The dialog's listener has an empty body. The transaction below runs straight after the
        // dialog is shown, not from that listener.
        DialogUtils.showInformDialog(context, getString(R.string.new_assessment_inform_title_dialog), getString(R.string.new_assessment_inform_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        NewAssessmentFragment newAssessmentFragment = new NewAssessmentFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        transaction.add(R.id.fragment_frame, newAssessmentFragment);
        transaction.addToBackStack("NewAssessmentFragment");
        transaction.commit();
    }

    public void openPhotoManagement() {
        // Either READ_EXTERNAL_STORAGE or, from Android 13 on, READ_MEDIA_IMAGES opens the screen,
        // while three permissions are requested. The answer arrives in onRequestPermissionsResult
        // under code 100.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_MEDIA_IMAGES
                    },
                    100);
        } else {
            // Reached when either of the two checked read permissions is already held.
            PhotoManagementFragment photoManagementFragment = new PhotoManagementFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            transaction.add(R.id.fragment_frame, photoManagementFragment);
            transaction.addToBackStack("PhotoManagementFragment");
            transaction.commit();
        }
    }

    /**
     * Consumes touches that reach the root view and does nothing with them.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is set first because openNewAssessment shows its dialog with it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.main_menu_fragment, container, false);
        rootView.setOnTouchListener(this);

        newAssessmentButton = (Button) rootView.findViewById(R.id.btn_new_assessment);
        assessmentManagementButton = (Button) rootView.findViewById(R.id.btn_assessment_management);
        trialLocationButton = (Button) rootView.findViewById(R.id.btn_trial_location);
        photoManagementButton = (Button) rootView.findViewById(R.id.btn_photo_management);

        // All four buttons share the one onClick, which tells them apart by the stored references.
        newAssessmentButton.setOnClickListener(this);
        assessmentManagementButton.setOnClickListener(this);
        trialLocationButton.setOnClickListener(this);
        photoManagementButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes other than 100 and 101 are ignored.
        switch (requestCode) {
            case 100: {
                // The storage read permission or READ_MEDIA_IMAGES decides, as in the gate. An
                // empty result, which can come from a cancelled request, or a denial leaves the
                // menu as it is.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    PhotoManagementFragment photoManagementFragment = new PhotoManagementFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
                    transaction.add(R.id.fragment_frame, photoManagementFragment);
                    transaction.addToBackStack("PhotoManagementFragment");
                    // commitAllowingStateLoss lets this run even when the state was already saved
                    // before the permission answer arrived. The cost is that the transaction is
                    // lost if the activity is then restored.
                    transaction.commitAllowingStateLoss();
                }
                return;
            }
            case 101: {
                // Fine location, the second in the request, decides, as in the gate.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Even with the permission granted, the screen opens only when location is
                    // enabled.
                    if (PrefsUtil.isLocationEnabled(getActivity())) {
                        TrialLocationMainFragment trialLocationMainFragment = new TrialLocationMainFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
                        transaction.add(R.id.fragment_frame, trialLocationMainFragment);
                        transaction.addToBackStack("TrialLocationMainFragment");
                        transaction.commitAllowingStateLoss();
                    }
                }
                return;
            }
        }
    }

    /**
     * Processes all of the speech commands to navigate through the app
     *
     * @param res - The speech command
     */
    public void handleVoiceCommand(String res) {


        // Logged on every command, whether it matches a key or not.
        FileLogger.logWithPermission("Inside handleVoice ==>MainMenuFragment");
        // Keys are tested as substrings in this order, and the first hit wins. A phrase holding
        // both the new key and the photo key opens only a new assessment, and a phrase with no key
        // does nothing.
        if (res.contains(getString(R.string.new_key))) {

            openNewAssessment();

        } else if (res.contains(getString(R.string.management_key))) {

            openAssessmentManagement();

        } else if (res.contains(getString(R.string.location_key))) {

            openTrialLocation();

        } else if (res.contains(getString(R.string.photo_key))) {

            openPhotoManagement();

        }

    }

    @Override
    public void onClick(View v) {

        // View does not override equals, so each test is an identity check against the four stored
        // buttons.
        if (newAssessmentButton.equals(v)) {

            openNewAssessment();
        } else if (assessmentManagementButton.equals(v)) {

            openAssessmentManagement();
        } else if (trialLocationButton.equals(v)) {

            openTrialLocation();
        } else if (photoManagementButton.equals(v)) {

            openPhotoManagement();
        }
    }
}
