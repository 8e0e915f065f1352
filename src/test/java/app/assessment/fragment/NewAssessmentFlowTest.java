/*
 * Walks the whole new-assessment flow end to end: a naming screen, then a counts screen driven by
 * an on-screen keypad, then a target-rows screen whose fields open list pickers, then a
 * growth-stages form, and finally the stored Event. It also covers editing from the plot table
 * tool and voice commands. The helpers chain together: name() fills in the naming screen and
 * returns the counts screen, target() keys in the counts and returns the target screen, and
 * establish() confirms it and reads back the single stored assessment. Dialogs are always reached
 * through ShadowDialog.getLatestDialog, so every step depends on the dialog it wants being the one
 * opened last.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDetailDao;
import app.assessment.model.Event;
import app.assessment.model.Placement;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewAssessmentFlowTest {

    /**
     * Indexed by digit value, so DIGITS[n] is the key for n. It only reaches 5, so target()
     * accepts between 0 and 5 targets and throws ArrayIndexOutOfBoundsException for more.
     */
    private static final int[] DIGITS = {R.id.btn_kb_n0, R.id.btn_kb_n1, R.id.btn_kb_n2, R.id.btn_kb_n3,
            R.id.btn_kb_n4, R.id.btn_kb_n5};

    /**
     * Kept in the order whose typed values "10" to "15" come back as the Maj, Min, Max,
     * MajPercent, MinPercent and MaxPercent lists in the growth test.
     */
    private static final int[] GROWTH = {R.id.et_assessment_growth_1, R.id.et_assessment_growth_2,
            R.id.et_assessment_growth_3, R.id.et_assessment_growth_4, R.id.et_assessment_growth_5,
            R.id.et_assessment_growth_6};

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Screens.start();
        Screens.show(activity, new MainMenuFragment());
    }

    @Test
    public void namingChecksRequiredFieldsPicksDateAndOpensCounts() {
        activity.findViewById(R.id.btn_new_assessment).performClick();
        Fragment naming = Screens.current(activity);
        assertTrue(naming instanceof NewAssessmentFragment);
        type(naming, R.id.ed_order, "2");
        type(naming, R.id.ed_daa, "14");
        // Kept so that assertNotSame can prove that Next opened a new message dialog rather than
        // leaving an older one latest.
        Dialog before = ShadowDialog.getLatestDialog();
        click(naming, R.id.btn_next);
        Dialog toast = ShadowDialog.getLatestDialog();
        assertNotSame(before, toast);
        assertEquals(activity.getString(R.string.check_fill_each_field), text(toast, R.id.message));

        type(naming, R.id.ed_trial_no, "t-7");
        click(naming, R.id.ed_date);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Choose Date:");
        // The month argument is zero-based here: 2 gives March, as the expected "15/03/2024"
        // shows.
        picker.onDayOfMonthSelected(2024, 2, 15);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Screens.idle();
        assertEquals("15/03/2024", ((EditText) naming.getView().findViewById(R.id.ed_date)).getText().toString());

        click(naming, R.id.btn_next);
        Dialog save = ShadowDialog.getLatestDialog();
        // The trial number typed as "t-7" comes back upper-cased both in the confirmation message
        // and in draft.title.
        assertTrue(text(save, R.id.message).contains("T-7"));
        save.findViewById(R.id.confirmBtn).performClick();
        Fragment counts = Screens.current(activity);
        assertTrue(counts instanceof NewAssessmentDescOfCreateFragment);
        // The unsaved draft reaches the counts screen as a serializable argument under this key;
        // nothing is stored yet.
        Event draft = (Event) counts.getArguments().getSerializable("NewAssessmentDescOfCreateFragment_NEW_ASS");
        assertEquals("T-7", draft.title);
        assertEquals("2", draft.numberOfAssess);
        assertEquals("14", draft.daa);
        assertEquals("15/03/2024", draft.assessmentDate);
    }

    @Test
    public void countsComeFromTheKeypadAndRefuseEmptyOrZero() {
        Fragment counts = name("T1");
        Dialog before = ShadowDialog.getLatestDialog();
        // With nothing keyed in, save is refused with the fill-each-field message.
        click(counts, R.id.btn_save);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.check_fill_each_field), text(ShadowDialog.getLatestDialog(), R.id.message));

        // Keys in 3 treatments, 0 replications and 4 targets. A zero count is refused with the
        // same message as an empty one.
        keys(counts, R.id.btn_kb_n3, R.id.btn_kb_next, R.id.btn_kb_n0, R.id.btn_kb_next, R.id.btn_kb_n4);
        before = ShadowDialog.getLatestDialog();
        click(counts, R.id.btn_save);
        assertEquals(activity.getString(R.string.check_fill_each_field), text(ShadowDialog.getLatestDialog(), R.id.message));
        assertNotSame(before, ShadowDialog.getLatestDialog());

        // Prev moves back to replications, and 1 then 2 give "12". The expected value shows the
        // earlier 0 is not kept in front. Save is pressed in the same call.
        keys(counts, R.id.btn_kb_prev, R.id.btn_kb_n1, R.id.btn_kb_n2, R.id.btn_save);
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("3", text(save, R.id.tv_treatments));
        assertEquals("12", text(save, R.id.tv_replications));
        assertEquals("4", text(save, R.id.tv_target));
        save.findViewById(R.id.confirmBtn).performClick();
        Fragment targets = Screens.current(activity);
        assertTrue(targets instanceof NewAssessmentTargetFragment);
        // The target screen builds one row per target, so 4 targets give 4 rows.
        assertEquals(4, rows(targets).length);
    }

    @Test
    public void targetRowsArePickedSearchedFavouredTypedAndAdded() {
        Fragment targets = target("T2", 1);
        View row = rows(targets)[0];
        // Focusing a row field opens a picker dialog instead of typing into it.
        row.findViewById(R.id.actv_assessment_group).requestFocus();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Assessment group", text(picker, R.id.tv_popup_name));
        pick(picker, 1);
        assertEquals("PES", field(row, R.id.actv_assessment_group));

        row.findViewById(R.id.tv_cropList).requestFocus();
        picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_general)).setText("xyz");
        pick(picker, 0);
        assertEquals("", field(row, R.id.tv_cropList));
        assertTrue(picker.isShowing());
        ((EditText) picker.findViewById(R.id.et_general)).setText("maize");
        pick(picker, 0);
        assertEquals("ZEAMX", field(row, R.id.tv_cropList));

        row.findViewById(R.id.tv_targetList).requestFocus();
        picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.lv_anchored_list);
        // Starring an 11th entry goes past the limit of 10, which produces the warning toast.
        for (int i = 0; i < 11; i++) {
            star(list, i);
        }
        assertEquals("Alert! Favourites Limit is Exceeding! Favourite Limit is 10", ShadowToast.getTextOfLatestToast());
        // The big star changes what the list shows. The 10 rows counted afterwards equal the
        // favourites limit, so the 11th star was not kept.
        picker.findViewById(R.id.iv_favrat_bigStar).performClick();
        layout(list);
        assertEquals(10, countStarred(list));
        picker.findViewById(R.id.btn_custom_text).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.ed_custom_text)).setText("wild oat");
        custom.findViewById(R.id.btn_save_custom_text).performClick();
        assertEquals("WILD OAT", field(row, R.id.tv_targetList));

        row.findViewById(R.id.tv_targetList).requestFocus();
        picker = ShadowDialog.getLatestDialog();
        // A new picker for the same field still shows 10 favourites, so favourites outlive the
        // dialog that set them.
        picker.findViewById(R.id.iv_favrat_bigStar).performClick();
        layout(picker.findViewById(R.id.lv_anchored_list));
        assertEquals(10, countStarred(picker.findViewById(R.id.lv_anchored_list)));

        // The plus icon appends a row: 1 becomes 2.
        click(targets, R.id.iv_plus_icon);
        assertEquals(2, rows(targets).length);
    }

    @Test
    public void favouritesStayStarredAfterAPickFromASearchThatHidesThem() {
        View row = rows(target("T7", 1))[0];
        row.findViewById(R.id.tv_targetList).requestFocus();
        Dialog picker = ShadowDialog.getLatestDialog();
        star(picker.findViewById(R.id.lv_anchored_list), 0);
        star(picker.findViewById(R.id.lv_anchored_list), 1);
        // Back closes the picker without picking, keeping the two stars.
        picker.findViewById(R.id.popup_btn_back).performClick();

        row.findViewById(R.id.tv_targetList).requestFocus();
        picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_general)).setText("oat");
        pick(picker, 0);
        assertEquals("AVEFA", field(row, R.id.tv_targetList));

        // name() clicks btn_new_assessment through the activity, so the main menu has to be on
        // screen again before a second assessment can be started.
        Screens.show(activity, new MainMenuFragment());
        rows(target("T8", 1))[0].findViewById(R.id.tv_targetList).requestFocus();
        picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.iv_favrat_bigStar).performClick();
        layout(picker.findViewById(R.id.lv_anchored_list));
        // Both stars survive the pick made while the "oat" search hid them, and they show up in
        // another assessment's picker.
        assertEquals(2, countStarred(picker.findViewById(R.id.lv_anchored_list)));
    }

    @Test
    public void growthStagesFormSendsItsSixListsBackIntoTheRows() {
        Fragment targets = target("T3", 1);
        View row = rows(targets)[0];
        choose(row, R.id.tv_cropList, 0);
        choose(row, R.id.tv_targetList, 0);
        click(targets, R.id.btn_growth_stage);
        Fragment stages = Screens.current(activity);
        assertTrue(stages instanceof GrowthStagesFragment);
        // The form's heading joins the row's crop and target codes with "/".
        assertEquals("TRZAW/PUCCRT", ((TextView) stages.getView().findViewById(R.id.gs_cropTargetTv)).getText().toString());
        for (int i = 0; i < GROWTH.length; i++) {
            type(stages, GROWTH[i], "1" + i);
        }
        click(stages, R.id.btn_ok_gs);
        // OK returns to the very same target fragment instance, which keeps its rows and typed
        // fields.
        assertSame(targets, Screens.current(activity));

        // An assessment code and a subsample are filled in as well before saving.
        type(targets, R.id.ed_assessment_code, "gs");
        ((EditText) row.findViewById(R.id.et_assessment_subSample)).setText("4");
        Event saved = establish(targets);
        // With one target row, each of the six growth lists holds one value, taken from its field
        // in GROWTH order.
        assertEquals(Arrays.asList("10"), saved.getListOfGrowthStageMaj());
        assertEquals(Arrays.asList("11"), saved.getListOfGrowthStageMin());
        assertEquals(Arrays.asList("12"), saved.getListOfGrowthStageMax());
        assertEquals(Arrays.asList("13"), saved.getListOfGrowthStageMajPercent());
        assertEquals(Arrays.asList("14"), saved.getListOfGrowthStageMinPercent());
        assertEquals(Arrays.asList("15"), saved.getListOfGrowthStageMaxPercent());
    }

    @Test
    public void savedAssessmentHoldsWhatWasEnteredAndOpensItsPlotTable() {
        Fragment targets = target("T4", 2);
        View row = rows(targets)[0];
        int[] pickers = {R.id.actv_assessment_group, R.id.tv_cropList, R.id.tv_targetList,
                R.id.et_assessment_TYPE, R.id.et_assessment_unit, R.id.et_assessment_PR};
        for (int id : pickers) {
            // Only the first of the two rows gets picker values, always the item at position 2, so
            // every list ends with an empty second entry.
            choose(row, id, 2);
        }
        type(targets, R.id.ed_operator, "anna");
        type(targets, R.id.ed_assessment_code, "ac1");
        ((EditText) row.findViewById(R.id.et_assessment_subSample)).setText("5");
        Dialog before = ShadowDialog.getLatestDialog();
        // Refused with the subsample message because the second row's subsample is still empty.
        click(targets, R.id.btn_next);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.check_fill_each_field_subsample), text(ShadowDialog.getLatestDialog(), R.id.message));
        ((EditText) rows(targets)[1].findViewById(R.id.et_assessment_subSample)).setText("3");

        Event saved = establish(targets);
        assertEquals("T4", saved.title);
        assertEquals("2", saved.treatments);
        assertEquals("2", saved.replications);
        assertEquals("2", saved.targets);
        // Operator and assessment code are stored upper-cased.
        assertEquals("ANNA", saved.getOperator());
        assertEquals("AC1", saved.getAssessmentCode());
        assertEquals(Arrays.asList("WEE", ""), saved.getListOfAssessmentGroup());
        assertEquals(Arrays.asList("ZEAMX", ""), saved.getListOfCrop());
        assertEquals(Arrays.asList("ERYSGR", ""), saved.getListOfTarget());
        assertEquals(Arrays.asList("PESSEV", ""), saved.getListOfAssessmentType());
        assertEquals(Arrays.asList("CM", ""), saved.getListOfAssessmentUnit());
        assertEquals(Arrays.asList("STEM", ""), saved.getPartRated());
        assertEquals(Arrays.asList("5", "3"), saved.getSubSample());
        Fragment table = Screens.current(activity);
        assertTrue(table instanceof AssTableListFragment);
        // The plot table receives the id of the stored Event as its argument.
        assertEquals(saved.getId(), table.getArguments().getLong("AssTableListFragment_id"));

        // A table opened from a new assessment goes back to the main menu.
        activity.onBackPressed();
        assertTrue(Screens.current(activity) instanceof MainMenuFragment);
    }

    @Test
    public void editFromPlotToolsSavesTheSameRowAndTrimsRemovedTargets() {
        AssessmentDao dao = AppDatabaseHolder.getInstance(activity).getDatabase().getAssessmentDao();
        Event event = new Event();
        event.title = "T5";
        event.assessmentDate = "01/03/2024";
        event.treatments = "2";
        event.replications = "2";
        event.targets = "3";
        event.operator = "ANNA";
        event.subSample.addAll(Arrays.asList("5", "6", "7"));
        // All six per-target lists get one entry for each of the 3 targets, in the same order as
        // subSample.
        for (List<String> column : Arrays.asList(event.listOfAssessmentGroup, event.listOfCrop, event.listOfTarget, event.listOfAssessmentType, event.listOfAssessmentUnit, event.partRated)) {
            column.addAll(Arrays.asList("A", "B", "C"));
        }
        // upsert returns the row id, which the plot and the detail screen then use.
        event.setId(dao.upsert(event));
        Placement plot = new Placement("101");
        plot.assessment = event;
        for (int x = 0; x < 3; x++) {
            // Three detail records keyed by Point(x, 0) for x = 0, 1 and 2, holding "90", "91" and
            // "92".
            plot.detailRecords.put(new Point(x, 0), "9" + x);
        }
        AssessmentDetailDao plots = AppDatabaseHolder.getInstance(activity).getDatabase().getAssessmentDetailDao();
        plots.upsert(plot);

        Screens.show(activity, AssTableDetailFragment.newInstance(event.getId(), "101", "2", false));
        // A long click on the tool icon, followed by the confirmation, reopens the counts screen
        // for this stored event.
        activity.findViewById(R.id.iv_tool).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        Fragment counts = Screens.current(activity);
        assertTrue(counts instanceof NewAssessmentDescOfCreateFragment);
        // Focuses the target count and keys 2, lowering targets from 3 to 2.
        keys(counts, R.id.ed_ass_target, R.id.btn_kb_n2, R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        Fragment targets = Screens.current(activity);
        assertEquals(2, rows(targets).length);
        // The remaining rows keep their stored values: the second row still shows subsample "6"
        // and target "B".
        assertEquals("6", field(rows(targets)[1], R.id.et_assessment_subSample));
        assertEquals("B", field(rows(targets)[1], R.id.tv_targetList));
        type(targets, R.id.ed_operator, "ben");

        Event saved = establish(targets);
        // The same id, together with establish's check that only one assessment exists, shows the
        // edit updated the row rather than adding one.
        assertEquals(event.getId(), saved.getId());
        assertEquals("BEN", saved.getOperator());
        assertEquals("2", saved.targets);
        assertEquals(Arrays.asList("5", "6"), saved.getSubSample());
        Map<Point, String> detailRecords = plots.getByAssessment(String.valueOf(event.getId())).get(0).detailRecords;
        // Lowering targets to 2 leaves 2 detail records, and the one at x = 1 keeps its value
        // "91".
        assertEquals(2, detailRecords.size());
        assertEquals("91", detailRecords.get(new Point(1, 0)));
    }

    @Test
    public void voiceMovesBetweenTargetRowsAndDictatesTheTarget() {
        Fragment targets = target("T6", 2);
        // The flag is static and can survive from another test, so the activation phrase is said
        // only when voice commands are off.
        if (!MainActivity.voiceCommandsEnabled) {
            say(activity.getString(R.string.activate_voice_key));
        }
        say("next");
        // After "next", the picker that opens is the target picker.
        assertEquals(activity.getString(R.string.Target_title), text(ShadowDialog.getLatestDialog(), R.id.tv_popup_name));
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_back).performClick();
        say("target wild oat");
        // The dictated target goes into the second row and leaves the first one empty.
        assertEquals("", field(rows(targets)[0], R.id.tv_targetList));
        assertEquals("WILD OAT", field(rows(targets)[1], R.id.tv_targetList));
    }

    private void say(String words) {
        Screens.say(words);
        Screens.idle();
    }

    /** Confirms the table; returns the only assessment stored. */
    private Event establish(Fragment targets) {
        // Next opens a confirmation dialog, and its confirm button performs the save.
        click(targets, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        Screens.idle();
        List<Event> all = AppDatabaseHolder.getInstance(activity).getDatabase().getAssessmentDao().getAll();
        // Exactly one stored assessment is expected, so a save that adds a second row fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static void choose(View row, int id, int position) {
        // Focus opens the field's picker, and the pick goes into the latest dialog.
        row.findViewById(id).requestFocus();
        pick(ShadowDialog.getLatestDialog(), position);
    }

    /** Names a new assessment from the main menu and confirms it; returns the counts screen. */
    private Fragment name(String trial) {
        activity.findViewById(R.id.btn_new_assessment).performClick();
        Fragment naming = Screens.current(activity);
        type(naming, R.id.ed_trial_no, trial);
        type(naming, R.id.ed_order, "1");
        click(naming, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        return Screens.current(activity);
    }

    /** Goes on from the counts screen with 2 treatments, 2 replications and the given targets. */
    private Fragment target(String trial, int targets) {
        Fragment counts = name(trial);
        keys(counts, R.id.btn_kb_n2, R.id.btn_kb_next, R.id.btn_kb_n2, R.id.btn_kb_next,
                DIGITS[targets], R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        return Screens.current(activity);
    }

    private static void keys(Fragment screen, int... ids) {
        for (int id : ids) {
            click(screen, id);
        }
    }

    private static View[] rows(Fragment targets) {
        ViewGroup content = targets.getView().findViewById(R.id.target_content_layout);
        // The last child of target_content_layout is skipped and is not counted as a row, so 4
        // targets mean 5 children.
        View[] rows = new View[content.getChildCount() - 1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = content.getChildAt(i);
        }
        return rows;
    }

    private static String field(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // ListView only creates child views once measured and laid out. The fixed 480x4000 size is
        // meant to leave room for the positions used here, since getChildAt only reaches rows that
        // were created.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private static void pick(Dialog picker, int position) {
        ListView list = picker.findViewById(R.id.lv_anchored_list);
        layout(list);
        // The position is passed both as the position and as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        Screens.idle();
    }

    private static void star(ListView list, int position) {
        layout(list);
        list.getChildAt(position).findViewById(R.id.iv_favr_icon).performClick();
    }

    private static int countStarred(ListView list) {
        int starred = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Counts the laid-out rows that contain a star view; it does not look at whether the
            // star is filled.
            starred += list.getChildAt(i).findViewById(R.id.iv_favr_icon) != null ? 1 : 0;
        }
        return starred;
    }

    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        Screens.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
