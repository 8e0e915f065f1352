/*
 * Drives the assessment management screen through MainActivity. Each test stores events through
 * the DAO and opens the screen from the main menu. It then taps cards, buttons and dialogs, or
 * speaks commands through Screens, and idles the main looper before asserting. Cards are found by
 * adapter position, which counts from the newest event, while DAO getAll lists the oldest first.
 * The tests cover ordering and column count, opening a plot table, deleting checked events with
 * their plot records, duplicating with and without changes (copying the TOL_COL and TAB_DATA
 * layout keys in MSC_PREF), the workbook export behind the email button, and voice scrolling and
 * selection.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.dao.AssessmentDao;
import app.assessment.model.Event;
import app.assessment.model.Placement;
import app.dialog.PrefsUtil;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssessmentManagementTest {

    private MainActivity activity;

    /**
     * Fetched on each call from the shared database holder, so it sees whatever the test has
     * stored so far.
     */
    private static AssessmentDao dao() {
        return AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao();
    }

    /** One target, two treatments, one replication, two sub-samples: plots 101 and 102. */
    private static long store(String trial, String order) {
        Event event = new Event();
        event.title = trial;
        event.numberOfAssess = order;
        event.daa = "7";
        // A fixed date and daa 7 make the export file name predictable: trial T2 with order 1
        // becomes T2_1_7_01022024.xlsx.
        event.assessmentDate = "01/02/2024";
        event.operator = "Ann";
        event.treatments = "2";
        event.replications = "1";
        event.targets = "1";
        // One sub-sample count of 2 for the single target. Each list below holds one entry for
        // that target.
        event.subSample.add("2");
        event.listOfAssessmentGroup.add("PES");
        event.listOfCrop.add("TRZAW");
        event.listOfTarget.add("Weeds");
        event.listOfAssessmentType.add("PESSEV");
        event.listOfAssessmentUnit.add("CM");
        event.partRated.add("STEM");
        // Returns the new row ID, which the duplicate tests use as the prefix of the preference
        // keys.
        return dao().insert(event);
    }

    private AssessmentManagementMainFragment openManagement(int stored) throws Exception {
        activity = Screens.start();
        // Events are stored as T1, T2 and so on, all with order 1, so with three stored the list
        // shows T3 first.
        for (int i = 1; i <= stored; i++) {
            store("T" + i, "1");
        }
        // The screen opens after storing, so its list is built from the stored events.
        return openManagement();
    }

    private AssessmentManagementMainFragment openManagement() {
        Screens.show(activity, new MainMenuFragment());
        activity.findViewById(R.id.btn_assessment_management).performClick();
        return (AssessmentManagementMainFragment) Screens.current(activity);
    }

    private static RecyclerView grid(AssessmentManagementMainFragment screen) {
        return screen.getView().findViewById(R.id.rv_table);
    }

    private static View card(AssessmentManagementMainFragment screen, int position) {
        // Only bound holders are found. A position that is off screen returns null and throws
        // here, hence the scroll before card(screen, 11).
        return grid(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(AssessmentManagementMainFragment screen, int position) {
        return ((TextView) card(screen, position).findViewById(R.id.tv_title)).getText().toString();
    }

    private static void tap(AssessmentManagementMainFragment screen, int position) {
        card(screen, position).performClick();
        // Idling lets the work posted by the click finish before the next step.
        Screens.idle();
    }

    private static void click(AssessmentManagementMainFragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        Screens.idle();
    }

    private void say(String text) {
        Screens.say(text);
        Screens.idle();
    }

    private static void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so a click on a dismissed dialog cannot pass
        // unnoticed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        Screens.idle();
    }

    @Test
    @Config(qualifiers = "w1100dp-h600dp-land")
    public void listShowsEveryAssessmentNewestFirstInColumnsThatFitTheWidth() throws Exception {
        AssessmentManagementMainFragment screen = openManagement(3);

        assertEquals(3, grid(screen).getAdapter().getItemCount());
        assertEquals("T3", title(screen, 0));
        assertEquals("T1", title(screen, 2));
        // btn_position shows the card's 1-based position.
        assertEquals("1", ((TextView) card(screen, 0).findViewById(R.id.btn_position)).getText().toString());
        // 1100 dp less the list's padding, in columns of 500.
        assertEquals(2, ((GridLayoutManager) grid(screen).getLayoutManager()).getSpanCount());
    }

    @Test
    public void tappingACardOpensItsPlotTable() throws Exception {
        AssessmentManagementMainFragment screen = openManagement(2);

        // Position 1 of two cards is the older event, which is index 0 of getAll.
        tap(screen, 1);

        AssTableListFragment table = (AssTableListFragment) Screens.current(activity);
        assertEquals(dao().getAll().get(0).getId(), table.getArguments().getLong("AssTableListFragment_id"));
    }

    @Test
    public void checkedAssessmentsAreDeletedWithTheirPlotRecordsAfterConfirmation() throws Exception {
        AssessmentManagementMainFragment screen = openManagement(3);
        Event kept = dao().getAll().get(0);
        // getAll lists the oldest first: index 0 is T1 and index 2 is T3.
        Event gone = dao().getAll().get(2);
        // A plot record of T3 shows that deleting the event also removes its records.
        Placement plot = new Placement("101");
        plot.assessment = gone;
        AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().insert(plot);

        // Select mode makes taps check cards instead of opening them. Positions 0 and 1 are T3 and
        // T2.
        click(screen, R.id.btn_select);
        tap(screen, 0);
        tap(screen, 1);
        // A checked card shows the yellow block background.
        assertEquals(R.drawable.yellow_block_round_small, shadowOf(card(screen, 0).getBackground()).getCreatedFromResId());
        click(screen, R.id.btn_delete);
        clickInLatestDialog(R.id.confirmBtn);
        // The deletion finishes after a delay, hence one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<Event> left = dao().getAll();
        assertEquals(1, left.size());
        assertEquals(kept.getId(), left.get(0).getId());
        assertTrue(AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao()
                .getByAssessment(String.valueOf(gone.getId())).isEmpty());
        assertEquals(1, grid(screen).getAdapter().getItemCount());
        // Only T1 is left, now at position 0.
        assertEquals("T1", title(screen, 0));
    }

    @Test
    public void duplicateWithoutChangeStoresTheNextOrderWithTodaysDateAndTheTableLayout() throws Exception {
        activity = Screens.start();
        // Orders 1 and 3 are stored for T1, so the copy of order 1 gets 4. The next order is one
        // above the highest order stored for the trial, not the source's order plus one.
        long source = store("T1", "1");
        store("T1", "3");
        // The source's table layout is stored under its ID-prefixed keys; the copy must get the
        // same values under its own ID.
        PrefsUtil.putString("MSC_PREF", source + "TOL_COL", "2", activity);
        PrefsUtil.putString("MSC_PREF", source + "TAB_DATA", "[\"101-1\",\"102-2\"]", activity);
        AssessmentManagementMainFragment screen = openManagement();

        click(screen, R.id.btn_duplicate);
        // The list shows the newest first, so position 1 is the source with order 1.
        tap(screen, 1);
        clickInLatestDialog(R.id.duplicatenochangebtn);
        NewAssessmentFragment form = (NewAssessmentFragment) Screens.current(activity);
        ((EditText) form.getView().findViewById(R.id.ed_daa)).setText("14");
        form.getView().findViewById(R.id.btn_next).performClick();
        Screens.idle();
        clickInLatestDialog(R.id.confirmBtn);

        List<Event> stored = dao().getAll();
        assertEquals(3, stored.size());
        Event copy = stored.get(2);
        assertEquals("T1", copy.title);
        assertEquals("4", copy.numberOfAssess);
        assertEquals("14", copy.daa);
        assertEquals(Arrays.asList("Weeds"), copy.listOfTarget);
        // The copy gets today's date, not the source's 01/02/2024.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), copy.assessmentDate);
        assertEquals("[\"101-1\",\"102-2\"]", PrefsUtil.getString("MSC_PREF", copy.getId() + "TAB_DATA", activity));
        assertEquals("2", PrefsUtil.getString("MSC_PREF", copy.getId() + "TOL_COL", activity));
        // After saving, the app returns to the management screen.
        assertTrue(Screens.current(activity) instanceof AssessmentManagementMainFragment);
    }

    @Test
    public void duplicateWithoutChangeByVoiceCopiesTheNameAndTheTableLayoutToo() throws Exception {
        activity = Screens.start();
        long source = store("T1", "1");
        PrefsUtil.putString("MSC_PREF", source + "TOL_COL", "2", activity);
        PrefsUtil.putString("MSC_PREF", source + "TAB_DATA", "[\"101-1\",\"102-2\"]", activity);
        openManagement();
        // The voice path is duplicate mode, then card number 1, then the without-change option of
        // the dialog.
        say("duplicate");
        say("1");
        say("without change");
        Screens.current(activity).getView().findViewById(R.id.btn_next).performClick();
        Screens.idle();
        clickInLatestDialog(R.id.confirmBtn);

        Event copy = dao().getAll().get(1);
        // The source's operator is carried into the copy, together with the layout keys.
        assertEquals("Ann", copy.getOperator());
        assertEquals("[\"101-1\",\"102-2\"]", PrefsUtil.getString("MSC_PREF", copy.getId() + "TAB_DATA", activity));
    }

    @Test
    public void duplicateWithChangeCarriesTheTargetsThroughTheFormAndStoresTheCopy() throws Exception {
        AssessmentManagementMainFragment screen = openManagement(2);

        // A long press on a card opens the duplicate dialog directly, without duplicate mode.
        // Position 0 is T2.
        card(screen, 0).performLongClick();
        Screens.idle();
        clickInLatestDialog(R.id.duplicatechangebtn);

        NewAssessmentFragment form = (NewAssessmentFragment) Screens.current(activity);
        assertEquals("T2", ((EditText) form.getView().findViewById(R.id.ed_trial_no)).getText().toString());
        // Order 2 is proposed and can be edited, because T2 has only order 1 stored.
        assertEquals("2", ((EditText) form.getView().findViewById(R.id.ed_order)).getText().toString());
        assertTrue(form.getView().findViewById(R.id.ed_order).isEnabled());
        // Nothing is stored until the whole form is finished.
        assertEquals(2, dao().getAll().size());
        form.getView().findViewById(R.id.btn_next).performClick();
        clickInLatestDialog(R.id.confirmBtn);
        // Each page is confirmed in a dialog before the next one opens.
        Screens.current(activity).getView().findViewById(R.id.btn_save).performClick();
        clickInLatestDialog(R.id.confirmBtn);

        View targets = Screens.current(activity).getView();
        assertEquals("TRZAW", ((EditText) targets.findViewById(R.id.tv_cropList)).getText().toString());
        // The target shows in upper case, and the copy is stored that way.
        assertEquals("WEEDS", ((EditText) targets.findViewById(R.id.tv_targetList)).getText().toString());
        assertEquals("2", ((EditText) targets.findViewById(R.id.et_assessment_subSample)).getText().toString());
        ((EditText) targets.findViewById(R.id.ed_assessment_code)).setText("ac");
        targets.findViewById(R.id.btn_next).performClick();
        clickInLatestDialog(R.id.confirmBtn);
        // Index 2 is the copy, since getAll lists the oldest first.
        Event copy = dao().getAll().get(2);
        assertEquals("T2", copy.title);
        assertEquals(Arrays.asList("TRZAW"), copy.listOfCrop);
        assertEquals(Arrays.asList("WEEDS"), copy.listOfTarget);
        assertEquals(Arrays.asList("2"), copy.subSample);
    }

    @Test
    public void emailWritesOneWorkbookPerCheckedAssessmentAndOffersThemForSending() throws Exception {
        AssessmentManagementMainFragment screen = openManagement(2);
        // Index 1 is T2, the card at position 0.
        Event trial = dao().getAll().get(1);
        PrefsUtil.putString("MSC_PREF", trial.getId() + "TOL_COL", "2", activity);
        PrefsUtil.putString("MSC_PREF", trial.getId() + "TAB_DATA", "[\"101-1\",\"102-2\"]", activity);
        Placement plot = new Placement("102");
        plot.assessment = trial;
        // Value 35 for plot 102. The workbook check below finds it under sub-sample 2 of the first
        // target.
        plot.detailRecords.put(new Point(0, 1), "35");
        AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().insert(plot);

        click(screen, R.id.btn_select);
        tap(screen, 0);
        click(screen, R.id.btn_email);
        // The export runs in the background, so the test waits until the send intent has started.
        Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        // The files are shared as FileProvider content URIs, not as file paths.
        assertEquals("com.example.cs.mscapp.android.fileprovider", uris.get(0).getAuthority());
        File[] files = activity.getExternalFilesDir("Documents").listFiles();
        assertEquals(1, files.length);
        // The name is built from title, order, daa and the date without slashes: T2, 1, 7 and
        // 01022024.
        assertEquals("T2_1_7_01022024.xlsx", files[0].getName());
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(files[0]))) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter text = new DataFormatter();
            assertEquals("TITLE", text.formatCellValue(sheet.getRow(0).getCell(0)));
            // The title cell joins trial, order and daa.
            assertEquals("T2_1_7", text.formatCellValue(sheet.getRow(0).getCell(1)));
            Row plotHeader = null;
            int plotRow = -1;
            // Finds the header row that starts with Plot and the first row that starts with 102.
            for (Row row : sheet) {
                String first = text.formatCellValue(row.getCell(0));
                if (first.equals("Plot")) {
                    plotHeader = row;
                } else if (first.equals("102") && plotRow < 0) {
                    plotRow = row.getRowNum();
                }
            }
            // Target columns start at index 3 of the header.
            assertEquals("Weeds", text.formatCellValue(plotHeader.getCell(3)));
            // Sub-sample 2 of plot 102, first target.
            assertEquals("2", text.formatCellValue(sheet.getRow(plotRow + 1).getCell(2)));
            assertEquals("35", text.formatCellValue(sheet.getRow(plotRow + 1).getCell(3)));
        }
    }

    @Test
    public void emailStillSendsTheWorkbookWhenTheUserLeavesFirstAndNoLayoutIsStored() throws Exception {
        AssessmentManagementMainFragment screen = openManagement(1);
        // Unlike the previous test, no TOL_COL or TAB_DATA is stored for this event.
        Placement plot = new Placement("101");
        plot.assessment = dao().getAll().get(0);
        plot.detailRecords.put(new Point(0, 0), "35");
        AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().insert(plot);
        List<Runnable> export = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the user can leave before the export runs.
        ShadowPausedAsyncTask.overrideExecutor(export::add);

        click(screen, R.id.btn_select);
        tap(screen, 0);
        click(screen, R.id.btn_email);
        say("back");
        // The export runs only after the user has left. The send intent must still start, and the
        // progress dialog must be closed.
        export.forEach(Runnable::run);
        Screens.idle();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void voiceScrollsTheListAndASpokenNumberChecksThatCard() throws Exception {
        // Twelve events are more than fit on screen, so scrolling has an effect.
        AssessmentManagementMainFragment screen = openManagement(12);
        // Static flag, set so that spoken scroll and number commands are acted on.
        MainActivity.voiceCommandsEnabled = true;
        GridLayoutManager layout = (GridLayoutManager) grid(screen).getLayoutManager();
        assertEquals(0, layout.findFirstVisibleItemPosition());

        say("scroll down");
        // Smooth scrolling takes time; two seconds of looper time let it settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int first = layout.findFirstVisibleItemPosition();
        assertTrue(first > 0);
        say("scroll up");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(layout.findFirstVisibleItemPosition() < first);

        say("select");
        // Spoken numbers are 1-based card positions.
        say("number " + (layout.findFirstVisibleItemPosition() + 1));
        assertEquals(R.drawable.yellow_block_round_small,
                shadowOf(card(screen, layout.findFirstVisibleItemPosition()).getBackground()).getCreatedFromResId());

        // A card scrolled off screen is checked as well, and shows it once scrolled to.
        assertNull(layout.findViewByPosition(11));
        say("number 12");
        // card() finds only bound holders, so the list is scrolled to the card before its
        // background is read.
        grid(screen).scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.yellow_block_round_small, shadowOf(card(screen, 11).getBackground()).getCreatedFromResId());
    }
}
