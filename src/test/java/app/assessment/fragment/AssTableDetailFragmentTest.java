/*
 * Each test starts MainActivity and stores, under a fixed ID, one assessment with 2 treatments, 2
 * replications and 2 targets of 2 sub-samples each, then shows its plot table. openPlot taps a
 * plot and waits until the detail screen's cells exist. The tests drive the detail screen through
 * its static keypad and navigation buttons and through Screens.say for voice. They then check both
 * the cell EditTexts and the Placement saved in the database.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.assessment.model.Event;
import app.assessment.model.Placement;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.MSC.database.AppDatabase;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The plot detail screen, opened by tapping a plot on the plot table of a 2 x 2 assessment. */
@RunWith(RobolectricTestRunner.class)
public class AssTableDetailFragmentTest {
    /**
     * A fixed ID lets the plot table argument and the DAO queries refer to the same event.
     */
    private static final long ID = 1700000000000L;
    private MainActivity activity;
    private AppDatabase db;

    @Before
    public void openPlotTable() throws Exception {
        activity = Screens.start();
        db = AppDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        Event event = new Event();
        event.id = ID;
        event.title = "Trial 7";
        event.assessmentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        event.treatments = "2";
        event.replications = "2";
        event.targets = "2";
        // One sub-sample entry per target, matching targets "2".
        event.subSample.addAll(Arrays.asList("2", "2"));
        db.getAssessmentDao().upsert(event);
        Bundle arguments = new Bundle();
        arguments.putLong("AssTableListFragment_id", ID);
        AssTableListFragment table = new AssTableListFragment();
        table.setArguments(arguments);
        Screens.show(activity, table);
    }

    /** Taps the plot; the detail screen builds its cells in an AsyncTask: waits for them. */
    private AssTableDetailFragment openPlot(int plotId) throws InterruptedException {
        // The plot table gives plot views IDs equal to their plot numbers, so 101 finds plot 101.
        activity.findViewById(plotId).performClick();
        AssTableDetailFragment detail = (AssTableDetailFragment) Screens.current(activity);
        // Cell tags are "row,column". "0,0" is the first cell, present once the background build
        // is done.
        Screens.idleUntil(() -> cell(detail, "0,0") != null);
        return detail;
    }

    private View cell(AssTableDetailFragment detail, String rowColumn) {
        return detail.getView().findViewWithTag(rowColumn);
    }

    private Placement saved() {
        // Exactly one Placement is expected, since each test edits only one plot; the assert makes
        // a second record fail the test.
        List<Placement> placements = db.getAssessmentDetailDao().getByAssessment(String.valueOf(ID));
        assertEquals(1, placements.size());
        return placements.get(0);
    }

    private String title(AssTableDetailFragment detail) {
        return ((TextView) detail.getView().findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void keypadValueIsSavedFocusMovesOnAndAChangeIsSavedAgain() throws Exception {
        AssTableDetailFragment detail = openPlot(101);
        // The 100 key fills the focused cell 0,0 with 100, saves it and moves focus on to cell
        // 0,1.
        AssTableDetailFragment.key100Button.performClick();
        Screens.idle();
        assertEquals("100", saved().detailRecords.get(new Point(0, 0)));
        assertTrue(cell(detail, "0,1").isFocused());

        // Back to 0,0. Key 5 replaces the 100 rather than appending to it, as both the field and
        // the stored value show.
        AssTableDetailFragment.prevCellButton.performClick();
        AssTableDetailFragment.key5Button.performClick();
        Screens.idle();
        assertEquals("5", ((EditText) cell(detail, "0,0")).getText().toString());
        assertEquals("5", saved().detailRecords.get(new Point(0, 0)));
    }

    @Test
    public void savedValueShowsWhenThePlotIsOpenedAgain() throws Exception {
        openPlot(101);
        AssTableDetailFragment.key100Button.performClick();
        // Back leaves the detail screen, so reopening the same plot must reload 100 from the
        // database.
        AssTableDetailFragment.backButton.performClick();
        Screens.idle();
        assertEquals("100", ((EditText) cell(openPlot(101), "0,0")).getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void dotKeyWritesACommaInOtherLanguages() throws Exception {
        openPlot(101);
        AssTableDetailFragment.key1Button.performClick();
        AssTableDetailFragment.keyDotButton.performClick();
        AssTableDetailFragment.key5Button.performClick();
        assertEquals("1,5", saved().detailRecords.get(new Point(0, 0)));
    }

    @Test
    public void nextAndPreviousFollowThePlotTableOrder() throws Exception {
        AssTableDetailFragment detail = openPlot(101);
        assertEquals("Plot 101 - 1", title(detail));
        // Before 101 the order holds only subtitles, which are skipped: the plot stays.
        AssTableDetailFragment.prevButton.performClick();
        Screens.idle();
        assertEquals("Plot 101 - 1", title(detail));
        // From 102, next goes to 202, so the table order is not plain numeric.
        AssTableDetailFragment.nextButton.performClick();
        Screens.idle();
        assertEquals("Plot 102 - 2", title(detail));
        AssTableDetailFragment.nextButton.performClick();
        Screens.idle();
        assertEquals("Plot 202 - 2", title(detail));
        AssTableDetailFragment.prevButton.performClick();
        Screens.idle();
        assertEquals("Plot 102 - 2", title(detail));
    }

    @Test
    public void noteDialogSavesTheNote() throws Exception {
        openPlot(101);
        // The note button opens a dialog. Dismissing it, with no save button pressed, stores the
        // edited text as the Placement's comment.
        AssTableDetailFragment.noteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_note)).setText("lodged after rain");
        dialog.dismiss();
        Screens.idle();
        assertEquals("lodged after rain", saved().comment);
    }

    @Test
    public void toolsOpensTheAssessmentEdit() throws Exception {
        AssTableDetailFragment detail = openPlot(101);
        // A long press on the tool icon asks for confirmation before it opens the assessment edit
        // form.
        detail.getView().findViewById(R.id.iv_tool).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        assertTrue(Screens.current(activity) instanceof NewAssessmentDescOfCreateFragment);
    }

    @Test
    public void lockedAssessmentIsReadOnly() throws Exception {
        // The switch on the plot table locks the assessment. The dialog it shows is dismissed
        // before the plot is opened.
        activity.findViewById(R.id.switch_on_off).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().dismiss();
        AssTableDetailFragment detail = openPlot(101);
        // The keypad, the note button and the voice commands "5" and "fill 100" are all tried.
        // None of them may write the cell or store a Placement.
        AssTableDetailFragment.key100Button.performClick();
        AssTableDetailFragment.noteButton.performClick();
        Screens.say("5");
        Screens.say("fill 100");
        Screens.idle();
        assertEquals("", ((EditText) cell(detail, "0,0")).getText().toString());
        assertTrue(db.getAssessmentDetailDao().getByAssessment(String.valueOf(ID)).isEmpty());
    }

    @Test
    public void leavingALargePlotBeforeItsFocusIsSetDismissesTheProgress() throws Exception {
        // A single target with 1001 sub-samples makes a large plot, so leaving by voice can happen
        // before its focus is set.
        Event event = db.getAssessmentDao().getById(ID);
        event.targets = "1";
        event.subSample = new ArrayList<>(Arrays.asList("1001"));
        db.getAssessmentDao().upsert(event);
        openPlot(101);
        Screens.say("table");
        // One second lets the delayed work run. Afterwards the table must be back and the progress
        // dialog gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Screens.current(activity) instanceof AssTableListFragment);
        assertFalse(activity.progressDialog.isShowing());
    }
}
