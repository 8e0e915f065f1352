/*
 * Collects a trial number, order, days-after-application value and date for an assessment, from
 * typing, a date picker or recognized voice text, and then saves it or passes it on. onCreate
 * reads the Event and a duplicate mode from the arguments. onCreateView binds the fields.
 * onActivityCreated then uses the mode to prefill them, so the three must run in that order. The
 * next button, or the voice word for next, runs confirmSave, which checks the required fields and
 * shows a dialog whose positive action calls saveAssessment. In "NoChange" mode that inserts the
 * Event through the DAO and copies preference data from the duplicate source; in any other mode it
 * sends an Event to the description screen in a Bundle.
 */
package app.assessment.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Event;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import app.dialog.PrefsUtil;
import common.logging.AppLog;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewAssessmentFragment extends KeyboardFragment implements View.OnTouchListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener {


    private View rootView;
    private InputMethodManager inputMethod;
    private EditText trialNoField, orderField, daaField, dateField;
    private Button backButton, nextButton;
    /**
     * Kept so that voice commands can confirm or cancel the open dialog, and so that confirmSave
     * does not open a second one while it is showing.
     */
    Dialog saveDialog;
    /**
     * Created in onCreateView and again on each date-field click; onDateSet writes the chosen date
     * into it.
     */
    private Calendar calendar;
    /**
     * Stays null without arguments, yet the "NoChange" and "Change" paths dereference it
     * unchecked, so those modes need the Event argument.
     */
    private Event assessment;
    /**
     * Compared case-insensitively with "NoChange" and "Change"; any other value, including the
     * empty default, means a fresh assessment.
     */
    private String duplicateMode = "";

    /**
     * Opens the picker at today's date, not at the date shown in the field; the result comes back
     * through onDateSet.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH is zero based, which is also how the picker takes the month and returns
        // monthOfYear.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOkText(R.string.ok_string);
        datePickerDialog.setCancelText(R.string.cancel_string);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Choose Date:");
    }

    public void saveAssessment() {
        if (duplicateMode.equalsIgnoreCase("NoChange")) {
            assessment.title = trialNoField.getText().toString();
            assessment.numberOfAssess = orderField.getText().toString();
            assessment.daa = daaField.getText().toString();
            assessment.assessmentDate = dateField.getText().toString();
            // The returned row id is checked against -1 below, and that value is treated as a
            // failed insert, so no id is set and no preference data is copied.
            final Long newId = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().insert(assessment);

            // The insert result is kept only for a brand-new assessment: the insert must succeed
            // (not -1), the assessment must have no id yet, and no duplicate source may be
            // set. In every other case the existing id stays.
            if (newId == -1 || assessment.getId() != 0 || AssessmentManagementMainFragment.duplicateSourceId != 0) {
                //do nothing
            } else {
                assessment.setId(newId);
            }
            // Copy tolerance data to new duplicated Assessment.
            if (AssessmentManagementMainFragment.duplicateSourceId > 0) {
                if (newId != -1) {
                    // Each key is the id with a suffix added: with source id 5 and new id 12,
                    // "5TOL_ROW" is copied to "12TOL_ROW", and likewise for TOL_COL and TAB_DATA.
                    // Reads use context and writes use getActivity(), and onCreateView sets both
                    // to the same activity.
                    PrefsUtil.putString("MSC_PREF", newId + "TOL_ROW",
                            PrefsUtil.getString("MSC_PREF", AssessmentManagementMainFragment.duplicateSourceId + "TOL_ROW", context), getActivity());
                    PrefsUtil.putString("MSC_PREF", newId + "TOL_COL",
                            PrefsUtil.getString("MSC_PREF", AssessmentManagementMainFragment.duplicateSourceId + "TOL_COL", context), getActivity());
                    PrefsUtil.putString("MSC_PREF", newId + "TAB_DATA",
                            PrefsUtil.getString("MSC_PREF", AssessmentManagementMainFragment.duplicateSourceId + "TAB_DATA", context), getActivity());
                    // The new id is set only after the copies, so the keys above and the
                    // assessment always refer to the same row.
                    assessment.setId(newId);

                }
            }

            // The management screen is added on top of this one and pushed to the back stack, so
            // popping it comes back here, with the exit animation running on pop.
            AssessmentManagementMainFragment assessmentManagementMainFragment = new AssessmentManagementMainFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            transaction.add(R.id.fragment_frame, assessmentManagementMainFragment);
            transaction.addToBackStack("AssessmentManagementMainFragment");
            transaction.commit();
            return;
        }

        // Holds only the four field values and is sent on only when the mode is not "Change".
        Event info = new Event();
        info.title = trialNoField.getText().toString();
        info.numberOfAssess = orderField.getText().toString();
        info.daa = daaField.getText().toString();
        info.assessmentDate = dateField.getText().toString();

        Fragment fragment = new NewAssessmentDescOfCreateFragment();
        Bundle bundle = new Bundle();
        // In "Change" mode the existing Event, with its id and other data, is updated and sent
        // with the "Change" flag. Otherwise the fresh Event goes alone and the next screen sees no
        // flag.
        if (duplicateMode.equalsIgnoreCase("Change")) {
            assessment.title = trialNoField.getText().toString();
            assessment.numberOfAssess = orderField.getText().toString();
            assessment.daa = daaField.getText().toString();
            assessment.assessmentDate = dateField.getText().toString();

            // Uses the receiving screen's key, which differs from the
            // "NewAssessmentFragment_NEW_ASS" key this fragment reads in onCreate.
            bundle.putSerializable("NewAssessmentDescOfCreateFragment_NEW_ASS", assessment);
            bundle.putString("NewAssessmentFragment_DUPPLICATE", "Change");
        } else
            bundle.putSerializable("NewAssessmentDescOfCreateFragment_NEW_ASS", info);

        // set Fragment class Arguments
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragment_frame, fragment);
        fragmentTransaction.addToBackStack("NewAssessmentDescOfCreateFragment");
        fragmentTransaction.commit();

    }

    /**
     * Hides the keyboard only while the input method is active, then lets the activity handle
     * back, which pops this fragment off the back stack when it was added there.
     */
    public void goBack() {
        if (inputMethod.isActive())
            inputMethod.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
        getActivity().onBackPressed();
    }

    @SuppressLint("StringFormatInvalid")
    public void confirmSave() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's visibility. Any exception is swallowed so that
            // the validation below still runs.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception ex) {

        }

        // The days-after-application field is optional; only trial, order and date must be
        // non-empty.
        if (TextUtils.isEmpty(trialNoField.getText())
                || TextUtils.isEmpty(orderField.getText())
                || TextUtils.isEmpty(dateField.getText())) {
            DialogUtils.showAutoDismissToast(context, getString(R.string.check_fill_each_field));
        } else {

            // Creates a dialog only when none exists or the last one is closed, so repeated next
            // commands do not stack dialogs.
            if (saveDialog == null || (saveDialog != null && !saveDialog.isShowing())) {
                // The format arguments come in the order trial, order, date, days after
                // application, and the string resource's placeholders must follow that order.
                saveDialog = DialogUtils.showTitleMessageTwoButtonDialog(context, getString(R.string.new_assessment_save_dialog_title), String.format(
                        getString(R.string.new_assessment_save_dialog_message),
                        trialNoField.getText(), orderField.getText(), dateField.getText(), daaField.getText()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                saveAssessment();

                            }
                        });
            }
        }
    }


    /**
     * Matches the recognized text by substring against localized keywords, and the first match
     * wins: back, then next, then confirm or cancel, then the field names. A message containing
     * both the back and next words therefore goes back. Text that matches no keyword becomes a
     * value for the focused field. In "NoChange" mode it always goes to the days field, since only
     * that field is editable there.
     */
    public void handleVoiceInput(String message) {
        String number = "";
        FileLogger.logWithPermission("Inside handleVoice ==>NewAssessmentFragment");
        if (!duplicateMode.equalsIgnoreCase("NoChange")) {
            if (message.contains(getString(R.string.back_key))) {
                goBack();
                return;
            }
            if (message.contains(getString(R.string.next_key))) {
                confirmSave();
                return;
            } else if (message.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())) {
                // Works only while the dialog is showing; dismissing and then saving matches what
                // the dialog's positive button does.
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                    saveAssessment();
                }
                return;
            } else if (message.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                return;
            }

            // Each keyword moves focus and returns, so the keyword itself is never written into a
            // field. A message naming both the trial and the date focuses the trial field, because
            // that check comes first.
            if (message.contains(getString(R.string.trial_key)) || message.contains(getString(R.string.number_key))) {
                trialNoField.requestFocus();
                return;
            } else if (message.contains(getString(R.string.assessment_key)) || message.contains(getString(R.string.order_key))) {
                orderField.requestFocus();
                return;
            } else if (message.contains(getString(R.string.days_after_application_key)) || message.contains(getString(R.string.after_key)) || message.contains(getString(R.string.days_key))) {
                daaField.requestFocus();
                return;
            } else if (message.contains(getString(R.string.date_key))) {
                dateField.requestFocus();
                return;
            }
            if (trialNoField.isFocused()) {
                AppLog.log("kkkk0002 value of recognized text is " + message);
                // All spaces are removed, so "ab 12" becomes "ab12", and setText passes it through
                // the AllCaps and 14-character filters set in onCreateView, giving "AB12".
                number = message.replaceAll(" ", "");
                trialNoField.setText(number.trim());
            } else if (orderField.isFocused()) {
                AppLog.log("kkkk0002 value of recognized text is " + message);
                // "ERROR" from extractNumber means no number was found. Decimals and non-numeric
                // results are also dropped, so only whole numbers reach the field, and a rejected
                // value leaves the old text in place.
                number = NumberUtils.extractNumber(message.toString());
                if (number.equals("ERROR")) {
                    return;
                }
                AppLog.log("kkkk0003 value of recognized text is " + number);
                if (number.contains(".")) {
                    return;
                }
                if (!NumberUtils.isNumeric(number)) {
                    return;
                }
                AppLog.log("kkkk0002 value of recognized text is " + number);
                orderField.setText(number.trim());
            } else if (daaField.isFocused()) {
                // Uses the same whole-number checks as the order field.
                AppLog.log("kkkk0002 value of recognized text is " + message);
                number = NumberUtils.extractNumber(message.toString());
                if (number.equals("ERROR")) {
                    return;
                }
                AppLog.log("kkkk0003 value of recognized text is " + number);
                if (number.contains(".")) {
                    return;
                }
                if (!NumberUtils.isNumeric(number)) {
                    return;
                }
                AppLog.log("kkkk0002 value of recognized text is " + number);
                daaField.setText(number.trim());
            } else if (dateField.isFocused()) {
                AppLog.log("kkkk00022 value of recognized text is " + message);
                try {
                    String date = NumberUtils.extractDigits(message.toString());
                    if (!date.equals("ERROR")) {
                        // An eight-character result is read as ddMMyyyy: "05032021" becomes 5
                        // March 2021 and shows as "05/03/2021". SimpleDateFormat is lenient by
                        // default, so "32012021" rolls over to "01/02/2021". Any other length,
                        // "ERROR" or a parse failure clears the field.
                        if (date.length() == 8) {
                            SimpleDateFormat in = new SimpleDateFormat("ddMMyyyy");
                            Date d = in.parse(date.trim());

                            SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
                            String finalDate = out.format(d);
                            dateField.setText(finalDate);
                        } else {
                            dateField.setText("");
                        }
                    } else {
                        dateField.setText("");
                    }
                } catch (Exception ex) {
                    dateField.setText("");
                }
            }
        } else {
            if (message.contains(getString(R.string.back_key))) {
                goBack();
                return;
            }
            if (message.contains(getString(R.string.next_key))) {
                confirmSave();
                return;
            } else if (message.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())) {
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                    saveAssessment();
                }
                return;
            } else if (message.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                return;
            }
            // In "NoChange" mode any leftover text goes through the whole-number checks and into
            // the days field, whatever has focus.
            AppLog.log("kkkk0002 value of recognized text is " + message);
            number = NumberUtils.extractNumber(message.toString());
            if (number.equals("ERROR")) {
                return;
            }
            AppLog.log("kkkk0003 value of recognized text is " + number);
            if (number.contains(".")) {
                return;
            }
            if (!NumberUtils.isNumeric(number)) {
                return;
            }
            AppLog.log("kkkk0002 value of recognized text is " + number);
            daaField.setText(number.trim());
        }

    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero based, so year 2021, month 2 and day 5 format as "05/03/2021". The
        // time of day already in calendar is kept, and only the date changes.
        calendar.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateText = simpleDateFormat.format(calendar.getTime());

        dateField.setText(dateText);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugLog.logDebug("NewAssessmentFragment", "onActivityCreated");

        // The trial, order and date are locked and greyed out. The date from the Event is
        // overwritten with today's date two steps later, and the days field is cleared and focused
        // because it is the only one left to fill.
        if (duplicateMode.equalsIgnoreCase("NoChange")) {
            trialNoField.setText(assessment.title);
            orderField.setText(assessment.numberOfAssess);
            dateField.setText(assessment.assessmentDate);
            daaField.setText("");
            trialNoField.setEnabled(false);
            orderField.setEnabled(false);
            dateField.setEnabled(false);
            Date today = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String dateText = simpleDateFormat.format(today);
            dateField.setText(dateText);
            trialNoField.setTextColor(getResources().getColor(R.color.colorLightGray));
            orderField.setTextColor(getResources().getColor(R.color.colorLightGray));
            dateField.setTextColor(getResources().getColor(R.color.colorLightGray));
            daaField.requestFocus();
        } else if (duplicateMode.equalsIgnoreCase("Change")) {
            // The fields stay editable. The days field is not prefilled from the Event.
            trialNoField.setText(assessment.title);
            orderField.setText(assessment.numberOfAssess);
            dateField.setText(assessment.assessmentDate);
        }
    }

    @Override
    public void onClick(View v) {
        if (backButton.equals(v)) {
            goBack();
        } else if (nextButton.equals(v)) {
            confirmSave();
        } else if (dateField.equals(v)) {
            // A fresh calendar is made on each click, so onDateSet writes into a current instance.
            calendar = Calendar.getInstance();
            showDatePicker();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the Event stays null and the mode stays empty, which gives the
        // fresh-assessment path.
        if (getArguments() != null) {
            assessment = (Event) getArguments().getSerializable("NewAssessmentFragment_NEW_ASS");
            duplicateMode = getArguments().getString("NewAssessmentFragment_DUPPLICATE", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inherited context is set here, and confirmSave and saveAssessment use it, so both
        // need the view to have been created.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.new_assessment_fragment, container, false);
        rootView.setOnTouchListener(this);
        inputMethod = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        trialNoField = rootView.findViewById(R.id.ed_trial_no);
        orderField = rootView.findViewById(R.id.ed_order);
        daaField = rootView.findViewById(R.id.ed_daa);
        dateField = rootView.findViewById(R.id.ed_date);

        // The date field starts at today's date in the same dd/MM/yyyy form that onDateSet and the
        // voice path write.
        calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateText = simpleDateFormat.format(calendar.getTime());
        dateField.setText(dateText);

        //Assessment No shoud have a max length of 14
        trialNoField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(14)});

        backButton = rootView.findViewById(R.id.btn_back);
        nextButton = rootView.findViewById(R.id.btn_next);

        dateField.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        trialNoField.setOnFocusChangeListener(this);
        orderField.setOnFocusChangeListener(this);
        daaField.setOnFocusChangeListener(this);
        dateField.setOnFocusChangeListener(this);

        // No keyboard opens for the date field; it is filled through the picker or by voice.
        dateField.setShowSoftInputOnFocus(false);

        trialNoField.requestFocus();

        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field gets a yellow border and a field losing focus returns to black, which
        // shows voice users where recognized text will go.
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.white_block_with_yellow_border);
        } else {
            v.setBackgroundResource(R.drawable.white_block_with_black_border);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // A touch on the background hides the keyboard, and returning true consumes the event.
        hideKeyboard(this);
        return true;
    }
}
