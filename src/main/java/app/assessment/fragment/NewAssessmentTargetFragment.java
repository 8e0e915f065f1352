/*
 * Collects an assessment's header (operator, assessment code) and one row per target (group, crop,
 * target, type, unit, part rated, subsample), then saves it as an Event. onCreate reads the Event,
 * row count and edit/duplicate flags from the arguments, and onCreateView builds the form and
 * finishes with setupRows. Row fields live in seven parallel EditText lists kept in step by
 * setupRows and addRow; saveAssessment reads each list back into the Event. Focusing a tagged row
 * field opens a picker dialog over shared Item lists. The Next button, or the voice copy command,
 * runs confirmSave, whose dialog leads to saveAssessment and then the table list screen.
 * Growth-stage values come back through onActivityResult from the screen that openGrowthStage
 * opens.
 */
package app.assessment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.assessment.model.Event;
import app.assessment.model.Placement;
import app.dialog.AppLogger;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import app.dialog.PrefsUtil;
import app.ui.keyboard.KeyboardFragment;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewAssessmentTargetFragment extends KeyboardFragment implements View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Save confirmation dialog. It is kept so confirmSave does not open a second one while it
     * shows, and so voice confirm or cancel acts only while it is visible.
     */
    Dialog confirmDialog;
    /**
     * Row field whose picker was last opened by onFocusChange; it is passed to the dialog and then
     * loses focus.
     */
    EditText focusedEdit;
    private View rootView;
    private Button backButton, nextButton, growthStageButton;
    private ImageView plusIcon;
    private LinearLayout targetContentLayout;
    private EditText operatorEdit, assessmentCodeEdit;
    /**
     * Parallel lists with one entry per row in creation order, so index i is the same row in every
     * list and readTexts returns lists of equal length for saveAssessment to store side by side.
     */
    private List<EditText> groupEdits, cropEdits, targetNameEdits, assessTypeEdits, assessUnitEdits, partRatedEdits, subSampleEdits;
    /**
     * Labels read from string-array resources in setupRows; each one is copied into the matching
     * Item list.
     */
    ArrayList<CharSequence> groupNames, cropNames, targetNames, assessTypeNames, assessUnitNames, partRatedNames;
    /**
     * Event from the arguments, changed in place by addRow, openGrowthStage, onActivityResult and
     * saveAssessment.
     */
    private Event assessment;
    private ScrollView scrollView;
    /**
     * Y offset computed in onEditorAction and applied later by restoreScroll.
     */
    int scrollPosition = 0;
    /**
     * Number of target rows: parsed from assessment.targets in onCreate, and addRow keeps both in
     * step.
     */
    private int rowCount;
    /**
     * Stays empty unless the arguments carry the duplicate key; the value "change", in any case,
     * makes setupRows pre-fill rows as edit mode does.
     */
    private String duplicateSource = "";
    /**
     * Index into targetNameEdits used by voice dictation and moveFocus.
     */
    public int focusIndex = 0;
    /**
     * Read from the arguments (default false); it turns on pre-filled header and rows and the
     * trimming of placement detail records on save.
     */
    private boolean editMode;
    /**
     * Logs target and subsample counts after each save.
     */
    AppLogger tracker = new AppLogger();
    /**
     * Picker items handed to the selection dialogs. The fields outlive the view, which is why
     * setupRows clears them.
     */
    ArrayList<Item> groupItems = new ArrayList<>(),cropItems = new ArrayList<>(),
            targetItems = new ArrayList<>(),assessTypeItems = new ArrayList<>(),
            assessUnitItems = new ArrayList<>(),partRatedItems = new ArrayList<>();

    /**
     * Builds the row area and must run after context, targetContentLayout, editMode and
     * duplicateSource are set, which is why onCreateView calls it last. It rebuilds the picker
     * items from resources, inflates rowCount rows and finishes with one empty trailing view.
     */
    private void setupRows() {

        groupEdits = new ArrayList<>();
        cropEdits = new ArrayList<>();
        targetNameEdits = new ArrayList<>();
        assessTypeEdits = new ArrayList<>();
        assessUnitEdits = new ArrayList<>();
        partRatedEdits = new ArrayList<>();
        subSampleEdits = new ArrayList<>();
        // The picker lists outlive the view, so a new view starts them again instead of adding to them.
        groupItems.clear(); cropItems.clear(); targetItems.clear();
        assessTypeItems.clear(); assessUnitItems.clear(); partRatedItems.clear();
        groupNames = new ArrayList<>(Arrays.asList(getResources().getTextArray(R.array.Assessment_Group)));
        // Each label becomes an Item with selected false; the same loop is repeated for the five
        // other arrays below.
        for (int i=0;i<groupNames.size();i++){
            Item item = new Item();
            item.label = groupNames.get(i).toString();
            groupItems.add(item);
        }
        cropNames = new ArrayList<>(Arrays.asList(getResources().getTextArray(R.array.Crop_List)));
        for (int i=0;i<cropNames.size();i++){
            Item item = new Item();
            item.label = cropNames.get(i).toString();
            cropItems.add(item);
        }
        targetNames = new ArrayList<>(Arrays.asList(getResources().getTextArray(R.array.Target_List)));
        for (int i=0;i<targetNames.size();i++){
            Item item = new Item();
            item.label = targetNames.get(i).toString();
            targetItems.add(item);
        }
        assessTypeNames = new ArrayList<>(Arrays.asList(getResources().getTextArray(R.array.AssessType_List)));
        for (int i=0;i<assessTypeNames.size();i++){
            Item item = new Item();
            item.label = assessTypeNames.get(i).toString();
            assessTypeItems.add(item);
        }
        assessUnitNames = new ArrayList<>(Arrays.asList(getResources().getTextArray(R.array.AssessUnit_List)));
        for (int i=0;i<assessUnitNames.size();i++){
            Item item = new Item();
            item.label = assessUnitNames.get(i).toString();
            assessUnitItems.add(item);
        }
        partRatedNames = new ArrayList<>(Arrays.asList(getResources().getTextArray(R.array.PartRated_List)));
        for (int i=0;i<partRatedNames.size();i++){
            Item item = new Item();
            item.label = partRatedNames.get(i).toString();
            partRatedItems.add(item);
        }
        // The loop is 1-based, so the first row's tags read "AG_Code 1" and the Event lists are
        // read at i-1.
        for (int i = 1; i <= rowCount; i++) {
            // Each row is inflated with no parent and attached at the end of the loop with 10dp
            // margins on every side.
            final LinearLayout targetLayout = (LinearLayout) View.inflate(context, R.layout.target_column_layout, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(NumberUtils.dpToPx(10, context),
                    NumberUtils.dpToPx(10, context),
                    NumberUtils.dpToPx(10, context),
                    NumberUtils.dpToPx(10, context));
            EditText groupText = (EditText) targetLayout.findViewById(R.id.actv_assessment_group);
            // onFocusChange chooses a picker by the tag prefix alone; the row number after the
            // space is not read.
            groupText.setTag("AG_Code "+i);
            groupText.setOnFocusChangeListener(this);
            EditText cropText = (EditText) targetLayout.findViewById(R.id.tv_cropList);
            cropText.setTag("C_Code "+i);
            cropText.setOnFocusChangeListener(this);
            EditText targetNameText = (EditText) targetLayout.findViewById(R.id.tv_targetList);
            targetNameText.setTag("T_Code "+i);
            targetNameText.setOnFocusChangeListener(this);
            EditText assessTypeText = (EditText) targetLayout.findViewById(R.id.et_assessment_TYPE);
            assessTypeText.setTag("AT_Code "+i);
            assessTypeText.setOnFocusChangeListener(this);
            EditText assessUnitText = (EditText) targetLayout.findViewById(R.id.et_assessment_unit);
            assessUnitText.setTag("AU_Code "+i);
            assessUnitText.setOnFocusChangeListener(this);
            EditText partRatedText = (EditText) targetLayout.findViewById(R.id.et_assessment_PR);
            partRatedText.setTag("PR_Code "+i);
            partRatedText.setOnFocusChangeListener(this);
            // The subsample field gets no tag, so focusing it only changes its border and opens no
            // picker.
            EditText subSampleText = (EditText) targetLayout.findViewById(R.id.et_assessment_subSample);
            assessTypeText.setOnFocusChangeListener(this);
            assessUnitText.setOnFocusChangeListener(this);
            partRatedText.setOnFocusChangeListener(this);
            subSampleText.setOnFocusChangeListener(this);
            // AllCaps upper-cases typed letters in the text columns; LengthFilter(3) limits a
            // subsample to three characters.
            targetNameText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
            assessTypeText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
            assessUnitText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
            partRatedText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
            subSampleText.setFilters(  new InputFilter[] { new InputFilter.LengthFilter(3) });
            // Lets onEditorAction handle the keyboard's Next action from a subsample field.
            subSampleText.setOnEditorActionListener(this);
            groupEdits.add(groupText);
            cropEdits.add(cropText);
            targetNameEdits.add(targetNameText);
            assessTypeEdits.add(assessTypeText);
            assessUnitEdits.add(assessUnitText);
            partRatedEdits.add(partRatedText);
            subSampleEdits.add(subSampleText);


            // Rows are pre-filled when editing and when duplicating with source "change";
            // otherwise they start empty.
            if(editMode || duplicateSource.equalsIgnoreCase("change")){
                // Two separate blocks: if any lookup throws, for example a stored list holding 2
                // entries while rowCount is 3, that block's fields are all emptied. The other
                // block is still tried on its own.
                try{
                    groupText.setText(assessment.getListOfAssessmentGroup().get(i-1));
                    cropText.setText(assessment.getListOfCrop().get(i-1));
                    targetNameText.setText(assessment.getListOfTarget().get(i-1));
                }catch (Exception e){
                    groupText.setText("");
                    cropText.setText("");
                    targetNameText.setText("");
                }

                try{
                    assessTypeText.setText(assessment.getListOfAssessmentType().get(i-1));
                    assessUnitText.setText(assessment.getListOfAssessmentUnit().get(i-1));
                    partRatedText.setText(assessment.getPartRated().get(i-1));
                    subSampleText.setText(assessment.getSubSample().get(i-1));
                }catch (Exception e){
                    assessTypeText.setText("");
                    assessUnitText.setText("");
                    partRatedText.setText("");
                    subSampleText.setText("");
                }
            }


            targetContentLayout.addView(targetLayout, layoutParams);
        }

        // The trailing spacer must stay the last child, because addRow removes the last child
        // before adding a row.
        final View view = new View(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        targetContentLayout.addView(view);


    }

    /**
     * backward == false moves to the next index and true moves to the previous one. A negative
     * focusIndex disables movement, and both ends stop at the list bounds.
     */
    private void moveFocus(boolean backward){

        // For example, with 3 rows a forward move from index 2 does nothing, and a backward move
        // from index 0 does nothing.
        if(focusIndex < 0) return;

        if(!backward){

            if(focusIndex < targetNameEdits.size() -1){
                // Focus is requested before the index changes, so onFocusChange runs for the new
                // field first.
                targetNameEdits.get(focusIndex+1).requestFocus();
                focusIndex+=1;
            }

        }else{

            if(focusIndex != 0){
                targetNameEdits.get(focusIndex - 1).requestFocus();
                focusIndex -= 1;
            }

        }

    }

    /**
     * Applies scrollPosition, which onEditorAction sets just before posting this call.
     */
    private void restoreScroll()
    {
        scrollView.scrollTo(0, scrollPosition);
    }

    /**
     * Listener handed to the confirmation dialog in confirmSave. It ignores both arguments and
     * saves.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        saveAssessment();
    }

    /**
     * Appends one row. It removes the trailing spacer, registers the new fields in all seven
     * lists, bumps rowCount and assessment.targets, then adds the row and a fresh spacer.
     */
    public void addRow() {

        targetContentLayout.removeViewAt(targetContentLayout.getChildCount() - 1);

        final LinearLayout targetLayout = (LinearLayout) View.inflate(context, R.layout.target_column_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(NumberUtils.dpToPx(10, context),
                NumberUtils.dpToPx(10, context),
                NumberUtils.dpToPx(10, context),
                NumberUtils.dpToPx(10, context));
        EditText groupText = (EditText) targetLayout.findViewById(R.id.actv_assessment_group);
        // The child count is read after the spacer is removed, so it equals the existing row
        // count. With 3 rows the new fourth row is tagged "AG_Code 3", "C_Code 31" and so on;
        // picker selection is unaffected because only the prefix is matched.
        groupText.setTag("AG_Code "+targetContentLayout.getChildCount());
        groupText.setOnFocusChangeListener(this);
        EditText cropText = (EditText) targetLayout.findViewById(R.id.tv_cropList);
        cropText.setTag("C_Code "+targetContentLayout.getChildCount()+"1");
        cropText.setOnFocusChangeListener(this);
        EditText targetNameText = (EditText) targetLayout.findViewById(R.id.tv_targetList);
        targetNameText.setTag("T_Code "+targetContentLayout.getChildCount()+"1");
        targetNameText.setOnFocusChangeListener(this);
        EditText assessTypeText = (EditText) targetLayout.findViewById(R.id.et_assessment_TYPE);
        assessTypeText.setTag("AT_Code "+targetContentLayout.getChildCount()+"1");
        assessTypeText.setOnFocusChangeListener(this);
        EditText assessUnitText = (EditText) targetLayout.findViewById(R.id.et_assessment_unit);
        assessUnitText.setTag("AU_Code "+targetContentLayout.getChildCount()+"1");
        assessUnitText.setOnFocusChangeListener(this);
        EditText partRatedText = (EditText) targetLayout.findViewById(R.id.et_assessment_PR);
        partRatedText.setTag("PR_Code "+targetContentLayout.getChildCount()+"1");
        partRatedText.setOnFocusChangeListener(this);
        EditText subSampleText = (EditText) targetLayout.findViewById(R.id.et_assessment_subSample);
        assessTypeText.setOnFocusChangeListener(this);
        assessUnitText.setOnFocusChangeListener(this);
        partRatedText.setOnFocusChangeListener(this);
        subSampleText.setOnFocusChangeListener(this);
        targetNameText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
        assessTypeText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
        assessUnitText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
        partRatedText.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
        subSampleText.setFilters(  new InputFilter[] { new InputFilter.LengthFilter(3) });
        subSampleText.setOnEditorActionListener(this);

        groupEdits.add(groupText);
        cropEdits.add(cropText);
        targetNameEdits.add(targetNameText);
        assessTypeEdits.add(assessTypeText);
        assessUnitEdits.add(assessUnitText);
        partRatedEdits.add(partRatedText);
        subSampleEdits.add(subSampleText);
        // Keeps the targets string equal to the row count; openGrowthStage and the edit-mode
        // trimming in saveAssessment parse it.
        rowCount +=1;
        assessment.targets = String.valueOf(rowCount);


        targetContentLayout.addView(targetLayout, layoutParams);

        final View view = new View(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        targetContentLayout.addView(view);
    }

    /**
     * Returns one string per field in list order, with "" for an empty field.
     */
    public List<String> readTexts(List<EditText> editTexts) {
        List<String> texts = new ArrayList<>();
        for (EditText editText : editTexts) {
            texts.add(editText.getText().toString());
        }
        return texts;
    }

    public void openGrowthStage() {
        // Only crop and target values are written to the Event before it goes to the growth stage
        // screen; the other columns are written at save.
        assessment.setListOfCrop(readTexts(cropEdits));
        assessment.setListOfTarget(readTexts(targetNameEdits));
        Bundle bundle = new Bundle();
        // Throws NumberFormatException if targets is not an integer string.
        bundle.putInt("rowsGS",Integer.parseInt(assessment.targets));
        bundle.putSerializable("gsValue", assessment);
        Fragment fragment = new GrowthStagesFragment();
        fragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right,0,0,R.anim.exit_to_right);
        // Request code 0 pairs with the check in onActivityResult.
        fragment.setTargetFragment(this,0);
        // add keeps this fragment in place under the new one, and the back stack entry lets Back
        // return here with the form intact.
        transaction.add(R.id.fragment_frame, fragment);
        transaction.addToBackStack("GrowthStage_Fragment");
        transaction.commit();
        // Runs the committed transaction at once rather than on a later main-thread pass.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    public void saveAssessment() {
        DebugLog.logDebug("NewAssessmentNamingAssessTarget", "Establish the Assess. Table");
        if (assessment != null) {
            // Every header and row value is copied from the views into the Event before the
            // upsert, so the database row matches what is on screen.
            assessment.setOperator(operatorEdit.getText().toString());
            assessment.setAssessmentCode(assessmentCodeEdit.getText().toString());
            assessment.setListOfAssessmentGroup(readTexts(groupEdits));
            assessment.setListOfCrop(readTexts(cropEdits));
            assessment.setListOfTarget(readTexts(targetNameEdits));
            assessment.setListOfAssessmentType(readTexts(assessTypeEdits));
            assessment.setListOfAssessmentUnit(readTexts(assessUnitEdits));
            assessment.setPartRated(readTexts(partRatedEdits));
            assessment.setSubSample(readTexts(subSampleEdits));
            assessment.setCreateDateFromText(assessment.assessmentDate);

            long id = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().upsert(assessment);
            // The id from the upsert is adopted only when it is not -1 and no id is set
            // yet; a re-save updates the existing row (-1) and keeps its key.
            if (id != -1 && assessment.getId() == 0) {
                assessment.setId(id);
            }

            // In edit mode, placements stored under this id are re-saved with detail records
            // beyond the current row count dropped.
            if(editMode){
                // rows equals the current row count, because addRow keeps targets in step.
                int rows = Integer.parseInt(assessment.targets);
                long assessmentId = assessment.getId();
                // Placements are looked up by the assessment id as a string; a null or empty
                // result skips the trimming.
                ArrayList<Placement> placementList = NumberUtils.queryRecords(String.valueOf(assessmentId));
                if (placementList != null && placementList.size() > 0) {
                    for (Placement placement : placementList) {

                        // Placements without detail records are not written again.
                        if (placement.detailRecords != null) {
                            // 删除超出当前行数的标记
                            Iterator<Map.Entry<Point, String>> iterator = placement.detailRecords.entrySet().iterator();
                            while (iterator.hasNext()) {

                                Map.Entry<Point, String> entry = iterator.next();
                                // Detail record keys use x as a 0-based row index, so with rows = 3 only
                                // x = 0, 1 and 2 survive. Removal goes through the iterator so the
                                // map is not changed under a running loop.
                                if (entry.getKey().x >= rows) {
                                    iterator.remove();
                                }
                            }
                            long placementId = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().upsert(placement);
                            // The id is set from the upsert result only when it is still 0
                            // and the upsert did not return -1 (an existing row is updated).
                            if (placementId != -1 && placement.getId() == 0) {
                                placement.setId(placementId);
                            }
                        }

                    }

                }

            }

            // Re-read after the upsert so the list screen gets the key that may have just been
            // assigned.
            long timestamp =assessment.getId();
            // The log line below reads the row back by id to record what was stored.
            DialogUtils.showAutoDismissToast(context,getString(R.string.established_table));
            DebugLog.logDebug("NewAssessmentNamingAssessTarget", "Establish the Assess. Table save Assessment=" + AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(timestamp));

            // The list screen receives the saved id and a flag marking that it was opened from a
            // new-assessment save.
            Fragment assTableListFragment = new AssTableListFragment();
            // 跳转到Ass Table List模块
            if (assessment != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("AssTableListFragment_id", timestamp);
                bundle.putBoolean("AssTableListFragment_BUNDLE_FROM_NEW", true);
                assTableListFragment.setArguments(bundle);
            }
            // The list screen is added on top and put on the back stack, so this form stays
            // underneath it.
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations( R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            transaction.add(R.id.fragment_frame, assTableListFragment);
            transaction.addToBackStack("AssTableListFragment");
            transaction.commit();

            // Counts are logged after navigation; subSample is logged as the Event holds it.
            tracker.log("Target_Per_Assesment_"+assessment.targets);
            tracker.log("Sub_Samples_"+assessment.subSample);

        }
    }

    /**
     * Matches the spoken text by containment, testing in order, so the first command phrase found
     * wins. Confirm and cancel are matched against lower-cased strings, so that test is
     * case-sensitive. Any other phrase is dictation into the target field at focusIndex.
     */
    public void handleVoice( String eventName ) {
        FileLogger.logWithPermission("Inside handleVoice ==>NewAssessmentNamingAssessTarget");
        // 名称:Menu  动作:Press Menu key  用法:Press MENU.
        if (eventName.contains(getString(R.string.menu_key))) {
            ((MainActivity) getActivity()).popFragmentsToHome();
        }
        // 名称:Back key  动作:Back to the previous state  用法:Press BACK.
        else if (eventName.contains(getString(R.string.back_key))) {
            // Same path as the Back button in onClick.
            getActivity().onBackPressed();

        }else if (eventName.contains(getString(R.string.copy_key))) {
            // Runs the same check and dialog as the Next button.
            confirmSave();
        }
        // 名称:Next key  动作:Edit text to next field  用法:Press NEXT.
        else if (eventName.contains(getString(R.string.next_key))) {
            moveFocus(false);
        }
        // 名称:Prev key  动作:Edit text to prev field  用法:Press PREV.
        else if (eventName.contains(getString(R.string.prev_key))) {
            moveFocus(true);
        }else if (eventName.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())){

            // Confirm and cancel do nothing unless the save dialog is on screen.
            if(confirmDialog != null && confirmDialog.isShowing()){
                confirmDialog.dismiss();
                saveAssessment();
            }

        }else if (eventName.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())){

            if(confirmDialog != null && confirmDialog.isShowing()){
                confirmDialog.dismiss();
            }

        }else{

            try{
                // The target keyword is stripped and the rest, trimmed, replaces the focused
                // target field. An out-of-range focusIndex, such as -1, throws and is caught and
                // printed.
                eventName = eventName.replace(getString(R.string.target_key),"");
                targetNameEdits.get(focusIndex).setText(eventName.trim());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * Only logs when the key is BACK; it has no other effect.
     */
    public void onBackKeyPressed(int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DebugLog.logDebug("NewAssessmentNamingAssessTarget", "myOnKeyDown KEYCODE_BACK performClick!");
        }

    }

    /**
     * Allows saving only when every subsample field holds text. The first empty one stops the
     * check and shows a toast, and with no rows the check passes.
     */
    public void confirmSave(){

        boolean isCorrect = true;

        for(EditText editText : subSampleEdits){

            if(TextUtils.isEmpty(editText.getText())) {
                isCorrect = false;
                break;
            }

        }

        if(!isCorrect){
            DialogUtils.showAutoDismissToast(context,getString(R.string.check_fill_each_field_subsample));
            return;
        }



        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                return;
            }
        } // Show two buttons

        // The dialog is stored so a repeat call returns early while it shows and handleVoice can
        // dismiss it.
        confirmDialog = DialogUtils.showTitleMessageTwoButtonDialog(context, getString(R.string.new_assessment_important_title_dialog),
                getString(R.string.new_assessment_table_final_dialog), this::onSaveConfirmed);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.logDebug("NewAssessmentNamingAssessTarget", "onActivityCreated");
    }

    /**
     * Results from the growth stage screen, which is registered with request code 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {

            // 处理生长阶段页面返回的数据
            ArrayList<String> growth1ET = data.getStringArrayListExtra("growth1ET");
            // Each of the six lists replaces the Event's only when the result carries it; missing
            // extras leave earlier values in place.
            if (growth1ET != null) {
                assessment.setListOfGrowthStageMaj(growth1ET);
            }

            ArrayList<String> growth2ET = data.getStringArrayListExtra("growth2ET");
            if (growth2ET != null) {
                assessment.setListOfGrowthStageMin(growth2ET);
            }

            ArrayList<String> growth3ET = data.getStringArrayListExtra("growth3ET");
            if (growth3ET != null) {
                assessment.setListOfGrowthStageMax(growth3ET);
            }

            ArrayList<String> growth4ET = data.getStringArrayListExtra("growth4ET");
            if (growth4ET != null) {
                assessment.setListOfGrowthStageMajPercent(growth4ET);
            }

            ArrayList<String> growth5ET = data.getStringArrayListExtra("growth5ET");
            if (growth5ET != null) {
                assessment.setListOfGrowthStageMinPercent(growth5ET);
            }

            ArrayList<String> growth6ET = data.getStringArrayListExtra("growth6ET");
            if (growth6ET != null) {
                assessment.setListOfGrowthStageMaxPercent(growth6ET);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched against the four registered views; any other view is
        // ignored.
        if (backButton.equals(v)) {
            // 点击Back按钮返回上一页
            getActivity().onBackPressed();
        } else if (nextButton.equals(v)) {
            // 跳转到Establish the Assess. Table模块
            confirmSave();

        } else if (growthStageButton.equals(v)) {
            // 点击GS按钮
            openGrowthStage();

        } else if (plusIcon.equals(v)) {//这里不是Button控件，而是ImageView控件。
            // 点击+号按钮添加一行
            if(targetContentLayout.getChildCount() <=99){
                // The child count includes the trailing spacer, so rows can be added while there
                // are at most 98. For example, 98 rows plus the spacer is 99, which adds the 99th
                // row; at 99 rows the count is 100 and the toast shows.
                addRow();
            }else{
                Toast.makeText(getActivity(),"Reached Maximum rows!",Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry the Event and a numeric targets string; otherwise this line or the
        // parse below throws.
        assessment = (Event) getArguments().getSerializable("NewAssessmentNamingAssessTarget_new_ass");
        DebugLog.logDebug("NewAssessmentNamingAssessTarget", "onCreate mBundleAssessment==="+assessment);
        // 获取行数
        rowCount = Integer.parseInt(assessment.targets);
        DebugLog.logDebug("NewAssessmentNamingAssessTarget", "onCreate mTarget==="+rowCount);
        editMode = getArguments().getBoolean("NewAssessmentNamingAssessTarget_EDIT",false);
        DebugLog.logDebug("NewAssessmentNamingAssessTarget", "onCreate isEditMode==="+editMode);
        // duplicateSource is left empty when the key is absent.
        if (getArguments().getString("NewAssessmentFragment_DUPPLICATE")!=null)
        {
            duplicateSource= getArguments().getString("NewAssessmentFragment_DUPPLICATE","");
        }
        // 输入法弹出时平移窗口
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set here before setupRows, which inflates rows with it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.new_assessment_details_assess_traget, container, false);

        // 设置触摸监听，一般用于隐藏输入法
        rootView.setOnTouchListener(this);

        operatorEdit = (EditText) rootView.findViewById(R.id.ed_operator);
        assessmentCodeEdit = (EditText) rootView.findViewById(R.id.ed_assessment_code);

        targetContentLayout = (LinearLayout) rootView.findViewById(R.id.target_content_layout);

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

        backButton = (Button) rootView.findViewById(R.id.btn_back);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        growthStageButton = (Button) rootView.findViewById(R.id.btn_growth_stage);
        plusIcon = (ImageView) rootView.findViewById(R.id.iv_plus_icon);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        growthStageButton.setOnClickListener(this);
        plusIcon.setOnClickListener(this);

        operatorEdit.setOnFocusChangeListener(this);
        assessmentCodeEdit.setOnFocusChangeListener(this);

        // Operator starts from the saved preference; edit mode replaces it with the stored
        // operator.
        operatorEdit.setText(PrefsUtil.getPref("MSC_PREF", "email_username", getActivity()));
        operatorEdit.setFilters(  new InputFilter[] { new InputFilter.AllCaps() });
        // The assessment code is upper-cased and limited to six characters.
        assessmentCodeEdit.setFilters(  new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6) });

        if(editMode){
            operatorEdit.setText(assessment.getOperator());
            assessmentCodeEdit.setText(assessment.getAssessmentCode());
        } else{

            // In new mode focus starts on the code field; it has no tag, so no picker opens.
            assessmentCodeEdit.requestFocus();
        }
        setupRows();

        return rootView;
    }

    /**
     * Picker entry: a label shown in the dialog and a selected flag that starts false.
     */
    public static class Item {
        public String label = "";
        public boolean selected = false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            for(int i = 0; i< subSampleEdits.size(); i++) {
                if (v.equals(subSampleEdits.get(i))) {

                    if (i+1 < subSampleEdits.size()) {
                        // The offset is the next subsample field's bottom (relative to its row)
                        // plus 19dp, times the next row's number. For example, bottom 120px, 19dp
                        // as 38px and i = 1 give (120 + 38) × 2 = 316.
                        scrollPosition = (subSampleEdits.get(i+1).getBottom() + NumberUtils.dpToPx(19, context)) * (i + 1);
                        // Posted so the scroll runs after the current event has been handled.
                        scrollView.post(() -> restoreScroll());
                    }
                    // On the last row no scroll is set, but the keyboard is still hidden and focus
                    // cleared.
                    hideKeyboard(this);
                    v.clearFocus();
                    break;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(hasFocus) {
            v.setBackgroundResource(R.drawable.white_block_with_yellow_border);
            if (v.getTag() == null) return;

            if(v.getTag().toString().contains("AG_Code")){
                focusedEdit = (EditText) v;
                hideKeyboard(this);
                // Only the group picker takes its title from a label in the layout; the others use
                // string resources.
                String groupTitle = ((TextView) rootView.findViewById(R.id.tv_assessment_group)).getText().toString();
                DialogUtils.showTargetSelectDialog(context,groupTitle,true,false, groupItems,focusedEdit,false);
            } else if(v.getTag().toString().contains("C_Code")){
                focusedEdit = (EditText) v;
                hideKeyboard(this);
                DialogUtils.showTargetSelectDialog(context,getString(R.string.Crop_title),true,true, cropItems,focusedEdit,true);
            } else if(v.getTag().toString().contains("AT_Code")){
                // AT_Code须在T_Code之前判断，因为前者包含后者
                focusedEdit = (EditText) v;
                hideKeyboard(this);
                DialogUtils.showTargetSelectDialog(context,getString(R.string.assess_type),true,true, assessTypeItems,focusedEdit,true);
            } else if(v.getTag().toString().contains("T_Code")){
                focusedEdit = (EditText) v;
                hideKeyboard(this);
                DialogUtils.showTargetSelectDialog(context,getString(R.string.Target_title),true,true, targetItems,focusedEdit,true);
            } else if(v.getTag().toString().contains("AU_Code")){
                focusedEdit = (EditText) v;
                hideKeyboard(this);
                DialogUtils.showTargetSelectDialog(context,getString(R.string.assess_unit),true,true, assessUnitItems,focusedEdit,true);
            } else if(v.getTag().toString().contains("PR_Code")){
                focusedEdit = (EditText) v;
                hideKeyboard(this);
                DialogUtils.showTargetSelectDialog(context,getString(R.string.part_rated),true,true, partRatedItems,focusedEdit,true);
            } else {
                return;
            }
            // Clearing focus calls this listener again with hasFocus false, which restores the
            // black border and lets a later touch focus the field and reopen its picker.
            focusedEdit.clearFocus();
        }else{
            v.setBackgroundResource(R.drawable.white_block_with_black_border);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        hideKeyboard(this);
        return true;
    }
}
