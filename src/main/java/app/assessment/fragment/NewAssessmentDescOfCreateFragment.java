/*
 * Collects three positive whole numbers for an assessment Event (treatments, replications and
 * targets) through an on-screen digit keypad or spoken commands, then hands the updated Event to
 * NewAssessmentTargetFragment. onCreate reads the Event and mode flags from the arguments,
 * onCreateView binds the views, and onActivityCreated wires the listeners, so editMode is known
 * before the title is chosen. Keypad clicks and voice results both write into whichever field
 * focusedView points at, and expectingInput decides between replacing and appending. trySave
 * validates the fields and opens a confirmation dialog; confirming it by tap or by voice calls
 * goToNextFragment.
 */
package app.assessment.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.keyboard.KeyboardFragment;

import app.assessment.model.Event;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import common.logging.AppLog;

import com.jalnenor.cs.mscapp.R;

public class NewAssessmentDescOfCreateFragment extends KeyboardFragment implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "NewAssessmentDescOfCreateFragment";

    /**
     * Argument keys read in onCreate.
     */
    private final static String BUNDLE_KEY_ASSESSMENT_NEW = "NewAssessmentDescOfCreateFragment_NEW_ASS";
    private final static String BUNDLE_KEY_ASSESSMENT_EDIT = "NewAssessmentDescOfCreateFragment_EDIT";
    private final static String BUNDLE_KEY_DUPLICATE = "NewAssessmentFragment_DUPPLICATE";
    private final static String BUNDLE_KEY_ASSESSMENT_TARGET_NUM = "NewAssessmentDescOfCreateFragment_TARGET_NUMBER";
    /**
     * True when only the target count may change. Treatments and replications are then shown
     * greyed and disabled, and neither the prev/next keys nor the next/prev voice commands are
     * wired.
     */
    private boolean editMode;
    /**
     * Defaults to empty when the argument is absent. The value "Change" makes onActivityCreated
     * prefill all three fields from the Event. It is passed on unchanged to the next fragment.
     */
    private String duplicateState = "";

    /**
     * tv: title
     */
    private TextView titleView;

    private EditText targetField, treatmentsField, replicationsField;
    private Button keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine,
            keyZero, keyPrev, keyNext;
    private Button saveButton, backButton;

    private View rootView;
    private Event assessment;

    /**
     * When true, the next digit replaces the focused field's text instead of appending to it. It
     * is set on every focus change and by prev/next, and cleared after the first replacing digit.
     */
    private boolean expectingInput;
    /**
     * The field that last gained focus. It is only updated on gain, so it keeps pointing at a
     * field after focus leaves it, and it is null until the first field gains focus.
     */
    private View focusedView;

    /**
     * Kept so that repeated save requests do not stack dialogs, and so that voice confirm or
     * cancel can act on the dialog while it shows.
     */
    Dialog saveDialog;


    // Moves focus between the three input fields; the focus listener updates focusedView.
    private void moveFocus(boolean backward) {
        EditText next;
        // Forward goes treatments, replications, target and then stays on target; backward goes
        // target, replications, treatments and then stays on treatments. For example, from
        // replications, forward requests focus on the target field. When focusedView is none of
        // the three fields, nothing moves.
        if (focusedView.equals(treatmentsField)) {
            if (backward) next = treatmentsField;
            else next = replicationsField;
        } else if (focusedView.equals(replicationsField)) {
            if (backward) next = treatmentsField;
            else next = targetField;
        } else if (focusedView.equals(targetField)) {
            if (backward) next = replicationsField;
            else next = targetField;
        } else return;
        next.requestFocus();
    }


    public void goToNextFragment() {

        DebugLog.logDebug(TAG, "showNewAssessmentSaveDialog confirm!!!");
        Fragment nextFragment = new NewAssessmentTargetFragment();
        // The field texts are copied into the Event only when it exists; without an Event the next
        // fragment starts with no arguments.
        if (null != assessment) {
            assessment.treatments = treatmentsField.getText().toString();
            assessment.replications = replicationsField.getText().toString();
            assessment.targets = targetField.getText().toString();
            Bundle bundle = new Bundle();
            // The next fragment reads these literal keys. The duplicate key has the same value as
            // BUNDLE_KEY_DUPLICATE.
            bundle.putSerializable("NewAssessmentNamingAssessTarget_new_ass", assessment);
            bundle.putBoolean("NewAssessmentNamingAssessTarget_EDIT", editMode);
            bundle.putString("NewAssessmentFragment_DUPPLICATE", duplicateState);
            nextFragment.setArguments(bundle);
        }

        // Using add rather than replace keeps this fragment under the new one. With the named
        // back-stack entry, pressing back pops the next fragment and shows this one again.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Only the new fragment's enter animation and its exit on pop are set; this fragment gets
        // no animation either way.
        ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        ft.add(R.id.fragment_frame, nextFragment);
        ft.addToBackStack("NewAssessmentNamingAssessTarget");
        ft.commit();
    }

    public void handleVoiceInput(String result){
        FileLogger.logWithPermission("Inside handleVoice ==>" + TAG);

        // Commands are matched by substring in a fixed order and the first match wins, so a phrase
        // containing both the back word and a number only goes back. If no save dialog is showing,
        // the confirm and cancel branches do nothing, and the number branch is not tried for that
        // phrase.
        result = result.trim();
        String recognizedNumber;

        if (!editMode) {
            if (result.contains(getString(R.string.back_key))) {
                getActivity().onBackPressed();
                return;
            } else if (result.contains(getString(R.string.save_key))) {
                trySave();
                return;
            } else if (result.contains(getString(R.string.next_key))) {
                moveFocus(false);
                expectingInput = true;
                return;
            } else if (result.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())) {
                if ((null != saveDialog && saveDialog.isShowing())) {
                    saveDialog.dismiss();
                    goToNextFragment();
                    return;
                }
            } else if (result.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
                if ((null != saveDialog && saveDialog.isShowing())) {
                    saveDialog.dismiss();
                    return;
                }
            } else if (result.contains(getString(R.string.prev_key))) {
                moveFocus(true);
                expectingInput = true;
                return;
            } else {
                // extractNumber signals failure with the string "ERROR". A recognised number
                // replaces the whole field, unlike keypad digits, which may append.
                recognizedNumber = NumberUtils.extractNumber(result);
                if (recognizedNumber.equals("ERROR")) {
                    return;
                }

                AppLog.log("kkkk0003 value of recognized text is " + recognizedNumber);

                // Decimal results are ignored because the fields hold whole numbers.
                if (recognizedNumber.contains(".")) return;

                if (NumberUtils.isNumeric(recognizedNumber)) {
                    // Nothing is written before any field has gained focus.
                    if (focusedView instanceof EditText) {
                        ((EditText) focusedView).getText().toString();
                        ((EditText) focusedView).setText(recognizedNumber);
                    }
                }
            }
        }else{
            // Edit mode runs the same chain without next and prev, since only the target field
            // takes input.
            if (result.contains(getString(R.string.back_key))) {
                getActivity().onBackPressed();
                return;
            } else if (result.contains(getString(R.string.save_key))) {
                trySave();
                return;
            } else if (result.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())) {
                if ((null != saveDialog && saveDialog.isShowing())) {
                    saveDialog.dismiss();
                    goToNextFragment();
                    return;
                }
            } else if (result.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
                if ((null != saveDialog && saveDialog.isShowing())) {
                    saveDialog.dismiss();
                    return;
                }
            } else {
                recognizedNumber = NumberUtils.extractNumber(result);
                if (recognizedNumber.equals("ERROR")) {
                    return;
                }

                AppLog.log("kkkk0003 value of recognized text is " + recognizedNumber);

                if (recognizedNumber.contains(".")) return;

                if (NumberUtils.isNumeric(recognizedNumber)) {
                    if (focusedView instanceof EditText) {
                        ((EditText) focusedView).getText().toString();
                        ((EditText) focusedView).setText(recognizedNumber);
                    }
                }
            }
        }
    }

    /**
     * The empty check must come before parseInt, which would throw on an empty string. Zero and
     * numbers past the int range are rejected with the same message.
     */
    public void trySave() {
        if (TextUtils.isEmpty(treatmentsField.getText())
                || TextUtils.isEmpty(replicationsField.getText())
                || TextUtils.isEmpty(targetField.getText())) {
            DialogUtils.showAutoDismissToast(context, getString(R.string.check_fill_each_field));
            return;
        }

        // For example, "007" parses to 7 and passes, while "0" parses and is then rejected below.
        // "99999999999" overflows int, so parseInt throws and the same toast is shown.
        int treatments, replications, targets;
        try {
            treatments = Integer.parseInt(treatmentsField.getText().toString());
            replications = Integer.parseInt(replicationsField.getText().toString());
            targets = Integer.parseInt(targetField.getText().toString());
        } catch (NumberFormatException e) {
            DialogUtils.showAutoDismissToast(context, getString(R.string.check_fill_each_field));
            return;
        }

        if (treatments <= 0 || replications <= 0 || targets <= 0) {
            DialogUtils.showAutoDismissToast(context, getString(R.string.check_fill_each_field));
            return;
        }

        // A new dialog is created only when none is showing, so pressing save or saying the save
        // word twice does not stack dialogs. The dialog's confirm button leads to
        // goToNextFragment.
        if (null == saveDialog || (null != saveDialog && !saveDialog.isShowing()))
            saveDialog = DialogUtils.showSaveAssessmentDialog(context, treatments, replications, targets,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToNextFragment();
                        }
                    });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.logDebug(TAG, "onActivityCreated");
        // The soft keyboard is turned off because input comes from the on-screen keypad and from
        // voice.
        treatmentsField.setShowSoftInputOnFocus(false);
        replicationsField.setShowSoftInputOnFocus(false);
        targetField.setShowSoftInputOnFocus(false);

        // The "Change" prefill reads the Event, so that case depends on the Event argument being
        // present.
        if(duplicateState.equalsIgnoreCase("Change")){
            treatmentsField.setText(assessment.treatments);
            replicationsField.setText(assessment.replications);
            targetField.setText(assessment.targets);
        }

        if(!editMode) {
            // The focus listeners are attached before requestFocus below, so the initial focus
            // sets focusedView and the yellow border.
            treatmentsField.setOnFocusChangeListener(this);
            replicationsField.setOnFocusChangeListener(this);
            targetField.setOnFocusChangeListener(this);
            backButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            keyOne.setOnClickListener(this);
            keyTwo.setOnClickListener(this);
            keyThree.setOnClickListener(this);
            keyFour.setOnClickListener(this);
            keyFive.setOnClickListener(this);
            keySix.setOnClickListener(this);
            keySeven.setOnClickListener(this);
            keyEight.setOnClickListener(this);
            keyNine.setOnClickListener(this);
            keyZero.setOnClickListener(this);
            keyPrev.setOnClickListener(this);
            keyNext.setOnClickListener(this);
            treatmentsField.requestFocus();
        }else{
            // Only the target field gets a focus listener here, and prev/next get no click
            // listener, so those keys do nothing in edit mode.
            targetField.setOnFocusChangeListener(this);
            backButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            keyOne.setOnClickListener(this);
            keyTwo.setOnClickListener(this);
            keyThree.setOnClickListener(this);
            keyFour.setOnClickListener(this);
            keyFive.setOnClickListener(this);
            keySix.setOnClickListener(this);
            keySeven.setOnClickListener(this);
            keyEight.setOnClickListener(this);
            keyNine.setOnClickListener(this);
            keyZero.setOnClickListener(this);
            treatmentsField.setText(assessment.treatments);
            treatmentsField.setTextColor(getResources().getColor(R.color.colorLightGray));
            replicationsField.setText(assessment.replications);
            replicationsField.setTextColor(getResources().getColor(R.color.colorLightGray));
            targetField.setText(assessment.targets);
            targetField.requestFocus();
            // Disabled fields cannot take focus, which keeps focusedView on the target field.
            treatmentsField.setEnabled(false);
            replicationsField.setEnabled(false);
            // Tapping the target field clears it, so new digits start from empty.
            targetField.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (backButton.equals(v)) {
            getActivity().onBackPressed();
        } else if (saveButton.equals(v)) {
            trySave();
        } else if (keyPrev.equals(v)) {
            moveFocus(true);
            expectingInput = true;
        } else if (keyNext.equals(v)) {
            moveFocus(false);
            expectingInput = true;
        } else if(targetField.equals(v)){
            targetField.setText("");
        }
        else {

            // Any other clicked view is one of the digit keys, and its label is the digit to
            // enter. For example, after focus moves to a field holding "12", pressing 3 gives "3"
            // and clears expectingInput, then pressing 4 gives "34".
            if (expectingInput) {
                //replace
                if (focusedView instanceof EditText) {
                    String text = ((Button) v).getText().toString();
                    ((EditText) focusedView).setText(text);
                    expectingInput = false;
                }

            } else {
                //append
                if (focusedView instanceof EditText) {
                    String text = ((EditText) focusedView).getText().toString();
                    String append = ((Button) v).getText().toString();
                    ((EditText) focusedView).setText(text + append);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            // The Event may be absent, in which case goToNextFragment passes no arguments.
            assessment = (Event) getArguments().getSerializable(BUNDLE_KEY_ASSESSMENT_NEW);
            duplicateState = getArguments().getString(BUNDLE_KEY_DUPLICATE,"");
            getArguments().getInt(BUNDLE_KEY_ASSESSMENT_TARGET_NUM);
        }
        DebugLog.logDebug(TAG, "onCreate mBundleAssessment===" + assessment);
        // Without arguments this is not edit mode. editMode must be set here, before onCreateView
        // picks the title.
        editMode = null != getArguments() && getArguments().getBoolean(BUNDLE_KEY_ASSESSMENT_EDIT, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is assigned here and used by trySave for the toasts and the save dialog.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.new_assessment_desc_of_create_fragment,
                container, false);
        // Touches on the background hide the keyboard; see onTouch.
        rootView.setOnTouchListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tv_page_title);
        // This relies on editMode having been set by onCreate.
        titleView.setText(getString(editMode?R.string.new_assessment_change_target_title:R.string.new_assessment_des_title));

        treatmentsField = (EditText) rootView.findViewById(R.id.ed_treatments);
        replicationsField = (EditText) rootView.findViewById(R.id.ed_replications);
        targetField = (EditText) rootView.findViewById(R.id.ed_ass_target);

        backButton = (Button) rootView.findViewById(R.id.btn_back);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        keyOne = (Button) rootView.findViewById(R.id.btn_kb_n1);
        keyTwo = (Button) rootView.findViewById(R.id.btn_kb_n2);
        keyThree = (Button) rootView.findViewById(R.id.btn_kb_n3);
        keyFour = (Button) rootView.findViewById(R.id.btn_kb_n4);
        keyFive = (Button) rootView.findViewById(R.id.btn_kb_n5);
        keySix = (Button) rootView.findViewById(R.id.btn_kb_n6);
        keySeven = (Button) rootView.findViewById(R.id.btn_kb_n7);
        keyEight = (Button) rootView.findViewById(R.id.btn_kb_n8);
        keyNine = (Button) rootView.findViewById(R.id.btn_kb_n9);
        keyZero = (Button) rootView.findViewById(R.id.btn_kb_n0);
        keyPrev = (Button) rootView.findViewById(R.id.btn_kb_prev);
        keyNext = (Button) rootView.findViewById(R.id.btn_kb_next);

        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The flag is set on loss as well as gain, so the first digit after any focus move
        // replaces the field's text.
        expectingInput = true;
        if (hasFocus) {
            focusedView = v;
        }

        // The field gaining focus gets the yellow border, and the one losing it gets the black
        // one.
        int resId = hasFocus ? R.drawable.white_block_with_yellow_border : R.drawable.white_block_with_black_border;
        v.setBackgroundResource(resId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the touch as handled.
        hideKeyboard(this);
        return true;
    }

}
