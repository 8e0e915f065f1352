/*
 * Robolectric tests drive the plot table of a stored assessment and the heatmap drawn over it.
 * openTable saves an Event with 2 replications, 3 treatments and two targets through the
 * assessment DAO, opens the assessment list from the main menu and taps the first card, leaving
 * its TableLayout in grid. cellText reads each cell as "plot/treatment" from its first two
 * TextViews. Tests tap cells, the tools dialog, the lock switch, the GPS button and the heatmap
 * icon, then check the DAO, PrefsUtil or the views. openHeatmap first stores per-plot values with
 * store, and its cells are then found by plot number used as view id.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.model.Event;
import app.assessment.model.Placement;
import app.dialog.PrefsUtil;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlotTableAndHeatmapTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * The row id returned by upsert in openTable. It is used to read the event back and to build
     * the per-assessment preference keys.
     */
    private long id;
    private TableLayout grid;
    /** The heatmap lies over the plot table, whose cells carry the same ids. */
    private View heatmap;

    /** Opens, from its card, an assessment of 2 replications × 3 treatments and 2 targets. */
    private void openTable(String code) throws Exception {
        activity = Screens.start();
        Event event = new Event();
        event.title = "Trial 7";
        event.assessmentDate = code;
        event.replications = "2";
        event.treatments = "3";
        event.targets = "2";
        event.subSample.addAll(Arrays.asList("2", "2"));
        event.listOfTarget.addAll(Arrays.asList("Weeds", "Blight"));
        event.listOfAssessmentGroup.addAll(Arrays.asList("A1", "A2"));
        event.listOfCrop.addAll(Arrays.asList("Wheat", "Wheat"));
        id = dao().upsert(event);
        Screens.show(activity, new MainMenuFragment()).getView().findViewById(R.id.btn_assessment_management).performClick();
        openCard();
    }

    private void openCard() {
        RecyclerView cards = Screens.current(activity).getView().findViewById(R.id.rv_table);
        // The card list needs a layout pass before getChildAt(0) returns a view to click.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        cards.getChildAt(0).performClick();
        grid = ((AssTableListFragment) Screens.current(activity)).getView().findViewById(R.id.assess_table_list);
    }

    private static app.assessment.dao.AssessmentDao dao() {
        return AppDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getAssessmentDao();
    }

    /**
     * row is 0-based from the top and col is the position within that row. Each cell is a
     * ViewGroup whose first two children are the plot and treatment TextViews.
     */
    private ViewGroup cell(int row, int col) {
        return (ViewGroup) ((TableRow) grid.getChildAt(row)).getChildAt(col);
    }

    private String cellText(int row, int col) {
        return ((TextView) cell(row, col).getChildAt(0)).getText() + "/" + ((TextView) cell(row, col).getChildAt(1)).getText();
    }

    private void tap(View view) {
        view.performClick();
        Screens.idle();
    }

    private void tapInDialog(int buttonId) {
        tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    private void tools(int optionId) {
        tap(activity.findViewById(R.id.iv_settings));
        tapInDialog(optionId);
    }

    private String detailTitle() {
        AssTableDetailFragment detail = (AssTableDetailFragment) Screens.current(activity);
        return ((TextView) detail.getView().findViewById(R.id.tv_title)).getText().toString();
    }

    private String today() {
        // Uses the same dd/MM/yyyy form as assessmentDate, so an event saved with today() carries
        // today's date, while "01/01/2020" does not.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    @Test
    public void gridShowsReplicationsByTreatmentsAndBackReturnsToTheList() throws Exception {
        openTable(today());
        assertEquals(2, grid.getChildCount());
        assertEquals(3, ((TableRow) grid.getChildAt(0)).getChildCount());
        // The top row holds replication 2: cell (0,0) is plot 201 with treatment 1, and cell (1,2)
        // is plot 103 with treatment 3.
        assertEquals("201/1", cellText(0, 0));
        assertEquals("103/3", cellText(1, 2));

        tap(activity.findViewById(R.id.btn_back));
        assertTrue(Screens.current(activity) instanceof AssessmentManagementMainFragment);
    }

    @Test
    public void tappingAPlotOnAnotherDayAsksForTodayFirst() throws Exception {
        // With an old date, a plot tap asks first. OK opens the date picker, and the picker's OK
        // stores today and then opens the detail of plot 101, which is cell (1,0).
        openTable("01/01/2020");
        tap(cell(1, 0));
        tapInDialog(R.id.OK_Btn);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Choose Date:");
        tap(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));

        assertEquals(today(), dao().getById(id).assessmentDate);
        assertEquals("Plot 101 - 1", detailTitle());
    }

    @Test
    public void recordGpsStoresTheDeviceLocation() throws Exception {
        // Permissions and an enabled GPS provider are set before the table opens, and the fix is
        // simulated afterwards, before the button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openTable(today());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.25);
        fix.setLongitude(8.5);
        shadowOf(manager).simulateLocation(fix);

        tap(activity.findViewById(R.id.btn_record_gps));
        tapInDialog(R.id.confirmBtn);

        // The stored coordinates read "latitude,longitude" in Double text form.
        assertEquals("47.25,8.5", dao().getById(id).getCoordinates());
    }

    @Test
    public void toolsMoveAPlotAndSwapTreatments() throws Exception {
        openTable(today());
        // In move-plot mode the first tap picks a cell and the second its target, and the two
        // whole cells trade places: 101/1 and 203/3 swap.
        tools(R.id.btn_movePlot);
        tap(cell(1, 0));
        tap(cell(0, 2));
        assertEquals("203/3", cellText(1, 0));
        assertEquals("101/1", cellText(0, 2));

        // In move-treatment mode only the treatment numbers trade: plots 102 and 103 stay put
        // while treatments 2 and 3 swap.
        tools(R.id.btn_moveTreatment);
        tap(cell(1, 1));
        tap(cell(1, 2));
        assertEquals("102/3", cellText(1, 1));
        assertEquals("103/2", cellText(1, 2));

        // Reopened, the table shows the stored layout.
        tap(activity.findViewById(R.id.btn_back));
        // openCard rebuilds grid from the list, so the checks below read layout that was saved,
        // not views that were left over.
        openCard();
        assertEquals("101/1", cellText(0, 2));
        assertEquals("203/3", cellText(1, 0));
        assertEquals("102/3", cellText(1, 1));
    }

    @Test
    public void toolsAddARowAndAColumn() throws Exception {
        openTable(today());
        // Adding a row gives 3 rows and adding a column gives 4 cells per row. The new corner cell
        // (0,3) is 304/4, so the new top row is replication 3. Both sizes are saved under id +
        // "TOL_ROW" and id + "TOL_COL" in MSC_PREF.
        tools(R.id.btn_addRows);
        assertEquals(3, grid.getChildCount());
        tools(R.id.btn_addColumn);
        assertEquals(4, ((TableRow) grid.getChildAt(0)).getChildCount());
        assertEquals("304/4", cellText(0, 3));
        assertEquals("3", PrefsUtil.getString("MSC_PREF", id + "TOL_ROW", app));
        assertEquals("4", PrefsUtil.getString("MSC_PREF", id + "TOL_COL", app));
    }

    @Test
    public void lockStoresTheLockAndOffersTheExcelExport() throws Exception {
        // AsyncTask work runs inline, so the export file exists by the time the confirm tap
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openTable(today());
        tap(activity.findViewById(R.id.switch_on_off));
        // Locking is saved at once, and the tools icon is disabled.
        assertTrue(dao().getById(id).locked);
        assertFalse(activity.findViewById(R.id.iv_settings).isEnabled());

        tapInDialog(R.id.confirmBtn);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<?> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The export is named title + "___" + the date without slashes + ".xlsx" in the app's
        // Documents folder, and it must not be empty.
        assertTrue(new File(app.getExternalFilesDir("Documents"), "Trial 7___" + today().replace("/", "") + ".xlsx").length() > 0);
    }

    @Test
    public void lockExportIsStillOfferedWhenTheUserLeavesBeforeItIsWritten() throws Exception {
        openTable(today());
        List<Runnable> export = new ArrayList<>();
        // Export tasks are collected instead of run. The spoken back and 1 s of idle let the
        // screen leave first, and only then does the work run.
        ShadowPausedAsyncTask.overrideExecutor(export::add);
        tap(activity.findViewById(R.id.switch_on_off));
        tapInDialog(R.id.confirmBtn);
        Screens.say("back");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        export.forEach(Runnable::run);
        Screens.idle();
        // The share intent is still started after leaving, and the list screen stays in front.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(Screens.current(activity) instanceof AssessmentManagementMainFragment);
    }

    /** Target 1 averages 2, 1, 3 on plots 101-103 and 5, 8, 9 on 201-203; only 101 has target 2. */
    private View openHeatmap() throws Exception {
        openTable(today());
        Event event = dao().getById(id);
        store(event, "101", "1", "3", "9");
        store(event, "102", "1");
        store(event, "103", "3");
        store(event, "201", "5");
        store(event, "202", "8");
        store(event, "203", "9", "9");
        tap(activity.findViewById(R.id.iv_heatmap));
        heatmap = ((AssTableHeatmapFragment) Screens.current(activity)).getView();
        return heatmap;
    }

    /** Values of the first target at subsamples 0, 1...; a last third value goes to the second target. */
    private static void store(Event event, String plot, String... values) {
        Placement placement = new Placement(plot);
        placement.assessment = event;
        for (int i = 0; i < values.length; i++) {
            // Indices 0 and 1 go to Point(0,0) and Point(0,1), and index 2 goes to Point(1,0). For
            // example, plot 101 gets 1 and 3 for target 1 (average 2) and 9 for target 2.
            placement.detailRecords.put(i < 2 ? new Point(0, i) : new Point(1, 0), values[i]);
        }
        AppDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getAssessmentDetailDao().upsert(placement);
    }

    private int shade(int plot) {
        // Robolectric records which resource id each drawable was created from, which tells the
        // shade apart without comparing pixels.
        return shadowOf(heatmap.findViewById(plot).getBackground()).getCreatedFromResId();
    }

    private String legend() {
        String text = "";
        for (int id : new int[]{R.id.r_tv1, R.id.r_tv2, R.id.r_tv3, R.id.r_tv4}) {
            TextView range = heatmap.findViewById(id);
            // Only visible range labels are joined, each followed by ";", so hidden ranges add
            // nothing.
            text += range.getVisibility() == View.VISIBLE ? range.getText() + ";" : "";
        }
        return text;
    }

    @Test
    public void heatmapShadesCellsByTheirAverageForTheTarget() throws Exception {
        openHeatmap();
        // The averages 1, 2, 3, 5, 8 and 9 fall into three ranges. The lowest range is shade4, the
        // middle shade3 and the highest shade2, so 101 at 2 is shade4 and 202 at 8 is shade2.
        assertEquals("1 - 2;3 - 5;8 - 9;", legend());
        assertEquals(R.drawable.assessment_heatmap_bolder_shade4, shade(101));
        assertEquals(R.drawable.assessment_heatmap_bolder_shade3, shade(103));
        assertEquals(R.drawable.assessment_heatmap_bolder_shade3, shade(201));
        assertEquals(R.drawable.assessment_heatmap_bolder_shade2, shade(202));
    }

    @Test
    public void heatmapNextAndPreviousChangeTheTarget() throws Exception {
        openHeatmap();
        // Only plot 101 has a target-2 value (9), and the others show as 0, giving two
        // single-value labels. Here 0 is shade4 and 9 is shade3.
        assertEquals("Trial 7 -  - _A2 Blight", turn(R.id.btn_next_ass_table));
        assertEquals("0;9;", legend());
        assertEquals(R.drawable.assessment_heatmap_bolder_shade3, shade(101));
        assertEquals(R.drawable.assessment_heatmap_bolder_shade4, shade(202));

        // Going back to target 1 restores its shading, so 202 at 8 is shade2 again.
        assertEquals("Trial 7 -  - _A1 Weeds", turn(R.id.btn_prev_ass_table));
        assertEquals(R.drawable.assessment_heatmap_bolder_shade2, shade(202));
    }

    @Test
    public void heatmapWithOnePlotFarBelowATightClusterShowsBothBounds() throws Exception {
        openTable(today());
        Event event = dao().getById(id);
        // One plot at 1 sits far below five plots at 40–43, and the legend must show just the two
        // bounds, 1 and 43.
        String[] averages = {"1", "40", "41", "42", "43", "43"};
        for (int i = 0; i < 6; i++) {
            // i / 3 + 1 gives replication 1 or 2 and i % 3 + 1 gives the treatment, so i = 4 gives
            // plot 202.
            store(event, String.valueOf((i / 3 + 1) * 100 + i % 3 + 1), averages[i]);
        }
        tap(activity.findViewById(R.id.iv_heatmap));
        heatmap = Screens.current(activity).getView();
        assertEquals("1;43;", legend());
        assertEquals(R.drawable.assessment_heatmap_bolder_shade4, shade(101));
        assertEquals(R.drawable.assessment_heatmap_bolder_shade3, shade(202));
    }

    /** Previous or next rebuilds the heatmap's view; returns its new title. */
    private String turn(int button) {
        tap(heatmap.findViewById(button));
        // The tap rebuilds the view, so heatmap is fetched again before any cell or legend is
        // read.
        heatmap = Screens.current(activity).getView();
        return ((TextView) heatmap.findViewById(R.id.tv_table_list_name)).getText().toString();
    }

    @Test
    public void tappingAHeatmapCellOpensItsDetail() throws Exception {
        // Heatmap cells use the plot number as view id, and a tap opens that plot's detail, shown
        // as "Plot 102 - 2".
        tap(openHeatmap().findViewById(102));
        assertEquals("Plot 102 - 2", detailTitle());
    }
}
