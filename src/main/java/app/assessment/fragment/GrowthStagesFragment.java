/*
 * Shows one editable row for each crop and target pair of an Event, each row holding six
 * growth-stage fields, and hands the entered texts back to the fragment that opened it.
 * onCreateView reads the row count and the Event from the arguments "rowsGS" and "gsValue". It
 * builds the rows into contentLayout and keeps each column's fields in its own list, so index i in
 * every list is row i. The confirm button turns each list into a string list, sends the lists as
 * extras growth1ET to growth6ET through the target fragment's onActivityResult, and pops the back
 * stack.
 */
package app.assessment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.NumberUtils;
import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Event;

import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GrowthStagesFragment extends KeyboardFragment implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {

    private LinearLayout contentLayout;
    private Button confirmButton;
    private View rootView;
    /**
     * growth1 to growth6 are filled from the Event's Maj, Min, Max, MajPercent, MinPercent and
     * MaxPercent lists, in that order, and the same order names the result extras.
     */
    private List<EditText> growth1Inputs;
    private List<EditText> growth2Inputs;
    private List<EditText> growth3Inputs;
    private List<EditText> growth4Inputs;
    private List<EditText> growth5Inputs;
    private List<EditText> growth6Inputs;
    /**
     * A value set here before the view is built is used for the rows, but onCreateView then
     * replaces it with the "gsValue" argument.
     */
    public Event assessment;

    /**
     * This method adds the rows with all of the user input fields for each testing point
     *
     * @param rows   The total number of rows to be created
     */
    private void addGrowthStageRows(int rows) {

        // New lists are made on each call, so the lists only hold the fields of the rows built by
        // the latest call.
        growth1Inputs = new ArrayList<>();
        growth2Inputs = new ArrayList<>();
        growth3Inputs = new ArrayList<>();
        growth4Inputs = new ArrayList<>();
        growth5Inputs = new ArrayList<>();
        growth6Inputs = new ArrayList<>();

        // A row count of 0 builds nothing and leaves every list empty, so confirm then sends no
        // extras.
        for (int i = 0; i < rows; i++) {
            // Inflated without a parent, so the layout params built below are the ones that apply
            // when the row is added at the end of the loop.
            LinearLayout container = (LinearLayout) View.inflate(context, R.layout.growth_stages_minmaxmaj_layout, null);
            LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sets a margin of 10 dp on every side, converted to pixels for the current screen.
            linLayoutParam.setMargins(NumberUtils.dpToPx(10f, context), NumberUtils.dpToPx(10f, context), NumberUtils.dpToPx(10f, context), NumberUtils.dpToPx(10f, context));

            TextView cropTargetTextView = (TextView) container.findViewById(R.id.gs_cropTargetTv);

            EditText growth1Input = (EditText) container.findViewById(R.id.et_assessment_growth_1);
            EditText growth2Input = (EditText) container.findViewById(R.id.et_assessment_growth_2);
            EditText growth3Input = (EditText) container.findViewById(R.id.et_assessment_growth_3);
            EditText growth4Input = (EditText) container.findViewById(R.id.et_assessment_growth_4);
            EditText growth5Input = (EditText) container.findViewById(R.id.et_assessment_growth_5);
            EditText growth6Input = (EditText) container.findViewById(R.id.et_assessment_growth_6);

            // onCreateView calls this method before it assigns assessment, so the first pass loads
            // the Event from the arguments itself and later passes reuse it.
            if (assessment == null) {
                assessment = (Event) getArguments().getSerializable("gsValue");
            }

          // listOfCrop and listOfTarget are read with no size check, so both lists must have at least as
          // many entries as there are rows. The slash is added only when both parts are non-empty.
          if (!TextUtils.isEmpty(assessment.getListOfCrop().get(i)) && !TextUtils.isEmpty(assessment.getListOfTarget().get(i))) {
                cropTargetTextView.setText(assessment.getListOfCrop().get(i) + "/" + assessment.getListOfTarget().get(i));
            } else {
                cropTargetTextView.setText(Objects.toString(assessment.getListOfCrop().get(i), "") + Objects.toString(assessment.getListOfTarget().get(i), ""));
            }
            // Each field is filled only when its list exists and has an entry for this row;
            // otherwise it keeps what the layout gave it. A Maj list of 2 entries with 3 rows
            // fills growth1 in rows 0 and 1 only.
            if(assessment.getListOfGrowthStageMaj()!=null && assessment.getListOfGrowthStageMaj().size()>i) {
                growth1Input.setText(assessment.getListOfGrowthStageMaj().get(i));
            }

            if(assessment.getListOfGrowthStageMin()!=null && assessment.getListOfGrowthStageMin().size()>i) {
                growth2Input.setText(assessment.getListOfGrowthStageMin().get(i));
            }
            if(assessment.getListOfGrowthStageMax()!=null && assessment.getListOfGrowthStageMax().size()>i) {
                growth3Input.setText(assessment.getListOfGrowthStageMax().get(i));
            }
            if(assessment.getListOfGrowthStageMajPercent()!=null && assessment.getListOfGrowthStageMajPercent().size()>i) {
                growth4Input.setText(assessment.getListOfGrowthStageMajPercent().get(i));
            }
            if(assessment.getListOfGrowthStageMinPercent()!=null && assessment.getListOfGrowthStageMinPercent().size()>i) {
                growth5Input.setText(assessment.getListOfGrowthStageMinPercent().get(i));
            }
            if(assessment.getListOfGrowthStageMaxPercent()!=null && assessment.getListOfGrowthStageMaxPercent().size()>i) {
                growth6Input.setText(assessment.getListOfGrowthStageMaxPercent().get(i));
            }

            growth1Input.setOnFocusChangeListener(this);
            growth2Input.setOnFocusChangeListener(this);
            growth3Input.setOnFocusChangeListener(this);
            growth4Input.setOnFocusChangeListener(this);
            growth5Input.setOnFocusChangeListener(this);
            growth6Input.setOnFocusChangeListener(this);
            // Only the first three fields force capitals, and the three percent fields keep what
            // is typed. setFilters replaces any filters the layout set on these three.
            growth1Input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            growth2Input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            growth3Input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            // Appended in row order, which keeps index i of each list on row i.
            growth1Inputs.add(growth1Input);
            growth2Inputs.add(growth2Input);
            growth3Inputs.add(growth3Input);
            growth4Inputs.add(growth4Input);
            growth5Inputs.add(growth5Input);
            growth6Inputs.add(growth6Input);
            contentLayout.addView(container, linLayoutParam);
        }
    }


    /**
     * Returns one string per field in list order, with an empty string for a blank field; an empty
     * list gives an empty result.
     */
    public ArrayList<String> collectTexts(List<EditText> sectionInputs) {
        ArrayList<String> texts = new ArrayList<>();

        for (EditText editText : sectionInputs) {
            texts.add(editText.getText().toString());
        }

        return texts;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard for any touch that reaches the root, and consumes that touch.
        hideKeyboard(this);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (confirmButton.equals(v)) {

            // The Intent only carries extras to onActivityResult below and is never started, so
            // its target class plays no part in delivery.
            Intent result = new Intent(context, NewAssessmentTargetFragment.class);

            // collectTexts runs twice per column. The size test fails only when no rows were
            // built, since every row adds one field to every list.
            if (collectTexts(growth1Inputs).size() > 0) result.putStringArrayListExtra("growth1ET", collectTexts(growth1Inputs));
            if (collectTexts(growth2Inputs).size() > 0) result.putStringArrayListExtra("growth2ET", collectTexts(growth2Inputs));
            if (collectTexts(growth3Inputs).size() > 0) result.putStringArrayListExtra("growth3ET", collectTexts(growth3Inputs));
            if (collectTexts(growth4Inputs).size() > 0) result.putStringArrayListExtra("growth4ET", collectTexts(growth4Inputs));
            if (collectTexts(growth5Inputs).size() > 0) result.putStringArrayListExtra("growth5ET", collectTexts(growth5Inputs));
            if (collectTexts(growth6Inputs).size() > 0) result.putStringArrayListExtra("growth6ET", collectTexts(growth6Inputs));

            // Needs a target fragment set by whoever opened this one, and the result always
            // reports RESULT_OK.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context must be set before addGrowthStageRows, which inflates the rows and converts the
        // margins with it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_growth_stages, container, false);
        rootView.setOnTouchListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.minMaxRelID);
        confirmButton = (Button) rootView.findViewById(R.id.btn_ok_gs);

        // Runs before assessment is read below, which is why addGrowthStageRows loads the Event
        // itself.
        addGrowthStageRows(getArguments().getInt("rowsGS"));

        // Re-reads the argument after the rows are built, so from here on the field holds the
        // argument's Event.
        assessment = (Event) getArguments().getSerializable("gsValue");

        confirmButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // ADJUST_PAN pans the window to keep the focused field visible when the keyboard opens,
        // instead of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }
}
