/*
 * The fragment shows an assessment's plots as a grid of tappable cells and lets the user open,
 * rearrange and export them. Each cell is a vertical LinearLayout whose first TextView shows the
 * plot id, built from the replication followed by a two-digit treatment such as 305, and whose
 * second shows a subtitle. The grid is saved in preferences as a JSON list of "id-subtitle-flag"
 * strings under assessmentId + "TAB_DATA", with its size under "TOL_ROW" and "TOL_COL".
 * onActivityCreated rebuilds from that list or builds a fresh grid from the replication and
 * treatment counts. Locking the assessment can export an .xlsx workbook in the background and
 * share it by intent, and the GPS button stores the last known location in the assessment.
 */
package app.assessment.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.SelectionListener;
import app.dialog.AppLogger;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import app.dialog.PrefsUtil;
import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Event;
import app.assessment.model.Placement;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import common.logging.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Clicks on the buttons and on every grid cell all come to onClick, and the date picker reports
 * back through onDateSet.
 */
public class AssTableListFragment extends KeyboardFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "AssTableListFragment";
    /**
     * Subtitle text of the last cell tapped to open a plot; openPlotDetail hands it to the detail
     * fragment.
     */
    public String selectedPlotName;
    /**
     * Read from the "AssTableListFragment_id" argument in onCreate and used as the prefix of every
     * preference key this fragment reads or writes.
     */
    private Long assessmentId;
    private Button backButton;
    private Button gpsButton;
    private SwitchCompat lockSwitch;
    private ImageView settingsIcon;
    private ImageView heatmapIcon;
    private TextView titleText;
    /**
     * Chooses where leaving goes: when true, back pops to the home screen, otherwise it is an
     * ordinary back press.
     */
    private boolean fromNewAssessment;

    private View rootView;

    /**
     * Parsed from the assessment on each build; in buildDefaultTable, rows above this count and
     * columns above treatmentCount are built disabled.
     */
    private int replicationCount = 0;
    private int treatmentCount = 0;
    /**
     * Set to 8 before each use, in dp, and converted with NumberUtils.dpToPx for the plot index
     * padding.
     */
    private float cellPadding = 0;
    private String tableTitle = null;
    /**
     * Ids of the first and second cell picked in move or swap mode; empty or null means not picked
     * yet, and both go back to "" after the second pick.
     */
    private String firstCellId;
    private String secondCellId;
    /**
     * Modes chosen in the tools menu; handleCellSelection clears the active one once the second
     * cell has been picked.
     */
    private boolean swappingSubtitles, movingCell;
    private String firstCellSubTitle;
    private String secondCellSubTitle;
    private boolean firstCellDisabled;
    private boolean secondCellDisabled;
    /**
     * Set when the tools menu adds a column or a row, so buildDefaultTable takes its add-column or
     * add-row branch once and then clears the flag.
     */
    private boolean columnAddedFlag;
    private boolean rowAddedFlag;
    /**
     * Disabled rows and columns drawn beyond the assessment's own replication and treatment
     * counts.
     */
    private int extraRows = 0;
    private int extraColumns = 0;
    /**
     * Enabled cells only, keyed by the plot id text; markFilledCells finds cells here, so disabled
     * cells are never looked up.
     */
    private Map<String, LinearLayout> cellViewsById;
    private ArrayList<String> savedCellStates;

    /**
     * Fused client used by fetchLastLocation; the two LocationManagers below serve only as an
     * availability check and a source of updates for lastLocation.
     */
    private FusedLocationProviderClient locationClient;
    private LocationManager gpsManager;
    private LocationManager networkManager;
    /**
     * Most recent fix from either listener or from the fused client, which overwrites it on each
     * fetch.
     */
    private Location lastLocation;

    private TableLayout tableLayout = null;
    /**
     * The GPS confirm dialog; showGpsDialog reuses the check on it so only one is shown, and
     * handleVoice dismisses it before acting.
     */
    Dialog gpsDialog;

    //DatePicker
    private int pendingPlotId;
    /**
     * Baselines taken in onCreateView: plots with a comment and matching photos; trackCounts logs
     * only the growth over these.
     */
    public int initialFilledCount = 0;
    public int initialPhotoCount = 0;
    /**
     * Stays 0 until the tools warning has been shown once; onClick then goes straight to the menu.
     */
    public int toolsWarningShown;
    /**
     * Set to true by markFilledCells when any plot has detail records; nothing in this fragment
     * sets it back to false.
     */
    public boolean hasFilledPlots;
    AppLogger analytics = new AppLogger();
    /**
     * Saved grid as rows of "id-subtitle-flag" strings, read by buildGridFromData with row 0 drawn
     * at the top.
     */
    public String[][] tableData;

    /**
     * The attaching context cast in onAttach; each build reports the column count and the id list
     * to it.
     */
    public SelectionListener tableCallback;
    /**
     * False until the first resume, so the switch change made there shows no dialog; true
     * afterwards.
     */
    private boolean lockDialogsEnabled;
    private Event assessment;
    /**
     * Two entries per cell, its id and its subtitle, rebuilt on each build.
     */
    private ArrayList<Integer> plotIds;

    /**
     * Accepts only today's date. Both dates are formatted as dd/MM/yyyy and compared as text, so
     * time of day plays no part. On a match the date is stored and upserted, the plot remembered
     * in onClick opens, and pendingPlotId goes back to 0. Any other date shows a toast and keeps
     * pendingPlotId, so the user can pick again.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        String pickedDate = format.format(myCalendar.getTime());
        Calendar currentDate = Calendar.getInstance();

        String formattedDate = format.format(currentDate.getTime());
        if (pickedDate.equalsIgnoreCase(formattedDate)) {
            assessment.setAssessmentDate(formattedDate);
            AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().upsert(assessment);
            openPlotDetail(pendingPlotId);
            pendingPlotId = 0;
        } else {
            Toast.makeText(context, "Please select today's date", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the picker preset to today, with this fragment as the listener, so the choice arrives
     * in onDateSet.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setOkText(R.string.ok_string);
        dpd.setCancelText(R.string.cancel_string);

        dpd.show(getActivity().getSupportFragmentManager(), "Choose Date:");
    }

    /**
     * Counts files in the app's external pictures folder whose absolute path contains the
     * assessment name plus "_" plus its date, with every "/" turned into "_". The dd/MM/yyyy date
     * therefore appears as dd_MM_yyyy. Any file whose path merely contains that text is counted.
     */
    private int countPhotos() {
        String name = String.format(getString(R.string.ass_naming_regex), assessment.title, assessment.numberOfAssess, assessment.daa);
        String imgName = (name + "_" + assessment.assessmentDate).replaceAll("/", "_");
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = directory.listFiles();
        // Sorts newest first by last-modified time; the count does not depend on this order, only
        // the sequence of debug log lines does.
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }

        });
        int matchCount = 0;
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {

                DebugLog.logDebug(TAG, "Image: " + i + " , Path: " + files[i].getAbsolutePath());

                if (files[i].getAbsolutePath().contains(imgName)) matchCount++;
            }
        }

        return matchCount;
    }

    /**
     * Writes the workbook off the main thread and shares it afterwards. onPreExecute and
     * onPostExecute run on the main thread, so uris is created before the background step fills it
     * and is read only after that step ends.
     */
    @SuppressLint("StaticFieldLeak")
    private void exportAndEmail() {
        new AsyncTask<Void, Void, Void>() {
            ArrayList<Uri> uris;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                uris = new ArrayList<>();
            }

            // The file name is the formatted assessment name plus "_" plus the date with every "/"
            // removed, so a dd/MM/yyyy date becomes ddMMyyyy, followed by .xlsx, in the app's
            // external "Documents" folder.
            @Override
            protected Void doInBackground(Void... voids) {
                String emailContentTitle = String.format(context.getString(R.string.ass_naming_regex), assessment.title, assessment.numberOfAssess, assessment.daa);
                String fileName = (emailContentTitle + "_" + assessment.assessmentDate).replaceAll("/", "");
                fileName = fileName + ".xlsx";
                File mediaStorageDir = context.getExternalFilesDir("Documents");
                File outputFile = new File(mediaStorageDir, fileName);

                // Runs synchronously inside the background step, so the file is complete before
                // its Uri is built and shared.
                writeWorkbook(outputFile, fileName, assessment, emailContentTitle);

                // FileProvider hands out a content Uri for the file; the authority string must
                // match the provider declared for the app, or getUriForFile throws.
                Uri imgUri = FileProvider.getUriForFile(context, "com.jalnenor.cs.mscapp.android.fileprovider", outputFile);
                uris.add(imgUri);
                return null;
            }

            // Back on the main thread, so sendEmail can start an activity and dismiss the progress
            // dialog.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                sendEmail(uris);
            }
        }.execute();
    }

    /**
     * Ends the export that emailSelected started: dismisses its progress dialog, then starts a
     * multi-file send intent with the subject, body and workbook Uri. Only the first Uri in the
     * list gets explicit grants on older platforms, which is enough because exportAndEmail adds
     * exactly one.
     */
    private void sendEmail(ArrayList<Uri> uris) {
        ((MainActivity) context).dismissProgress();
        String subject = context.getResources().getString(R.string.ass_main_email_title);
        String message = context.getResources().getString(R.string.ass_main_email_content_message);
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        // From Lollipop on, the grant flag on the intent covers the Uris it carries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Older platforms need an explicit grant for every app that can take the intent
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = info.activityInfo.packageName;
                context.grantUriPermission(packageName, uris.get(0),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        intent.putExtra(Intent.EXTRA_STREAM, uris);
        // Limits the intent to one mail app package; the check below replaces the intent when that
        // package cannot handle it.
        intent.setPackage("com.google.android.gm");
        // Fall back to any app that can send the files when Gmail is not installed
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The fallback is typed as an .xlsx spreadsheet and has no package, so any app that
            // accepts that type can be chosen.
            intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        context.startActivity(intent);
    }

    /**
     * Builds one sheet, top to bottom: the header rows from data; a blank row; three label rows
     * per target followed by a blank row; two more blank rows; then the per-target rows from
     * Assessment Code to Sub Sample; the Plot header; and one block of rows per plot. With 2
     * targets, the target blocks use rows 9 to 11 and 13 to 15, and Assessment Code lands on row
     * 18. Target-dependent values start at column 3, since columns 0 to 2 hold the labels or Plot,
     * Trt. and Subsample.
     */
    public void writeWorkbook(File file, String fileName, Event assessment, String title) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(fileName);
        int rownum = 0;
        int nextrowRuNum = 0;

        // A HashMap, so its eight rows are written in the key set's iteration order rather than
        // the order of the put calls.
        Map<String, Object[]> data = new HashMap<String, Object[]>();
        data.put("1", new Object[]{"TITLE", title});
        data.put("2", new Object[]{"DATE", assessment.assessmentDate});
        data.put("3", new Object[]{"Days After Application", assessment.daa});
        // treatments holds the treatment count, replications the replication count and targets the
        // target count. All three are parsed as integers below.
        data.put("4", new Object[]{"No. of Treatment", assessment.treatments});
        data.put("5", new Object[]{"Replications", assessment.replications});
        data.put("6", new Object[]{"No. of Target", assessment.targets});
        data.put("7", new Object[]{"GPS code", assessment.getLatitude(), assessment.getLongitude()});
        data.put("8", new Object[]{"Operator", assessment.getOperator()});


        XSSFCellStyle cs = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 12);
        cs.setFont(font);

        Set<String> keyset = data.keySet();
        for (String key : keyset) {
            XSSFRow row = getOrCreateRow(sheet, rownum++);
            Object[] objArr = data.get(key);
            if (objArr != null) {
                XSSFCell cell = row.createCell(0);
                // Column 0 is the label, and every entry here has a String label.
                cell.setCellValue((String) objArr[0]);
                cell.setCellStyle(cs);

                cell = row.createCell(1);
                // A value that is not a String is taken as a list of strings and written through
                // formatList, so a list like a, b shows as "a","b" with its quotes.
                if (objArr[1] instanceof String)
                    cell.setCellValue((String) objArr[1]);
                else
                    cell.setCellValue(formatList((ArrayList<String>) objArr[1]));

                cell.setCellStyle(cs);

                // Only the GPS entry has three parts, putting latitude in column 1 and longitude
                // in column 2.
                if (objArr.length == 3) {
                    cell = row.createCell(2);
                    cell.setCellValue((String) objArr[2]);
                    cell.setCellStyle(cs);
                }

            }
        }
        // rownum is 8 after the header rows, so the target blocks start at row 9 and row 8 stays
        // empty.
        int nextrowNum = rownum + 1;

        // One block of three rows per target, followed by an empty row
        for (int i = 0; i < Integer.parseInt(assessment.getTargets()); i++) {

            // Each target block is three rows by four columns, filled by getCellText from the code
            // j * 10 + k and the target index i.
            for (int j = 0; j < 3; j++) {
                XSSFRow row = getOrCreateRow(sheet, nextrowNum++);

                for (int k = 0; k < 4; k++) {
                    XSSFCell cell = row.createCell(k);
                    // The code is block row times ten plus column. For example, j=1 and k=2 gives
                    // 12, which is that target's listOfGrowthStageMin entry; see getCellText.
                    cell.setCellValue(getCellText(j * 10 + k, i, assessment));
                    cell.setCellStyle(cs);
                }

            }
            // Skips one row, leaving a blank row after each target's block.
            nextrowNum++;
        }
        // Leaves one more blank row, so the rows below start two rows after the last block's
        // trailing blank row.
        nextrowRuNum = nextrowNum + 1;

        //Custom Data
        XSSFRow row = getOrCreateRow(sheet, nextrowRuNum++);
        // From here, each per-target row has its label in column 0 and one value per target from
        // column 3 on, so target t sits in column t + 3.
        XSSFCell c00 = row.createCell(0);
        c00.setCellValue("Assessment Code");
        c00.setCellStyle(cs);
        // The targets text is parsed again on every loop, so it must stay a whole number
        // throughout.
        for (int l = 0; l < Integer.parseInt(assessment.getTargets()); l++) {
            XSSFCell cell = row.createCell(l + 3);
            cell.setCellValue(assessment.getAssessmentCode());
            cell.setCellStyle(cs);

        }

        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Assessment Group");
        c00.setCellStyle(cs);
        for (int m = 0; m < Integer.parseInt(assessment.getTargets()); m++) {
            XSSFCell cell = row.createCell(m + 3);
            // A non-empty group list must have an entry for every target or get throws; an empty
            // list gives blank cells instead.
            cell.setCellValue(assessment.getListOfAssessmentGroup().size() > 0 ? assessment.getListOfAssessmentGroup().get(m) : "");
            cell.setCellStyle(cs);

        }


        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Crop");
        c00.setCellStyle(cs);
        int n;
        for (n = 0; n < Integer.parseInt(assessment.getTargets()); n++) {
            XSSFCell cell = row.createCell(n + 3);
            cell.setCellValue(assessment.getListOfCrop().size() > 0 ? assessment.getListOfCrop().get(n) : "");
            cell.setCellStyle(cs);

        }
        // The column after the last target holds each plot's comment
        int commentColumn = n + 3;
        // With 2 targets, n ends at 2 and commentColumn is 5, just right of the last target
        // column.
        XSSFCell cell = row.createCell(commentColumn);
        cell.setCellStyle(cs);

        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Target");
        c00.setCellStyle(cs);
        int i1;
        for (i1 = 0; i1 < Integer.parseInt(assessment.getTargets()); i1++) {
            cell = row.createCell(i1 + 3);
            cell.setCellValue(assessment.getListOfTarget().size() > 0 ? assessment.getListOfTarget().get(i1) : "");
            cell.setCellStyle(cs);
        }
        // A styled empty cell in the column after the last target, matching the Comment column
        // below.
        cell = row.createCell(i1 + 3);
        cell.setCellStyle(cs);

        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Assessment Type");
        c00.setCellStyle(cs);
        for (i1 = 0; i1 < Integer.parseInt(assessment.getTargets()); i1++) {
            cell = row.createCell(i1 + 3);
            cell.setCellValue(assessment.getListOfAssessmentType().size() > 0 ? assessment.getListOfAssessmentType().get(i1) : "");
            cell.setCellStyle(cs);
        }
        cell = row.createCell(i1 + 3);
        cell.setCellStyle(cs);

        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Assessment Unit");
        c00.setCellStyle(cs);
        for (i1 = 0; i1 < Integer.parseInt(assessment.getTargets()); i1++) {
            cell = row.createCell(i1 + 3);
            cell.setCellValue(assessment.getListOfAssessmentUnit().size() > 0 ? assessment.getListOfAssessmentUnit().get(i1) : "");
            cell.setCellStyle(cs);
        }
        cell = row.createCell(i1 + 3);
        cell.setCellStyle(cs);

        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Part Rated");
        c00.setCellStyle(cs);
        for (i1 = 0; i1 < Integer.parseInt(assessment.getTargets()); i1++) {
            cell = row.createCell(i1 + 3);
            cell.setCellValue(assessment.getPartRated().size() > 0 ? assessment.getPartRated().get(i1) : "");
            cell.setCellStyle(cs);
        }
        cell = row.createCell(i1 + 3);
        cell.setCellStyle(cs);

        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Sub Sample");
        c00.setCellStyle(cs);
        for (i1 = 0; i1 < Integer.parseInt(assessment.getTargets()); i1++) {
            cell = row.createCell(i1 + 3);
            cell.setCellValue(assessment.getSubSample().size() > 0 ? assessment.getSubSample().get(i1) : "");
            cell.setCellStyle(cs);
        }
        // Column targets + 3 of the Sub Sample row carries the "Comment" header above the plot
        // comments.
        cell = row.createCell(i1 + 3);
        cell.setCellValue("Comment");
        cell.setCellStyle(cs);

        // The Plot header row; after it nextrowRuNum points at the first plot row.
        row = getOrCreateRow(sheet, nextrowRuNum++);
        c00 = row.createCell(0);
        c00.setCellValue("Plot");
        c00.setCellStyle(cs);

        cell = row.createCell(1);
        cell.setCellValue("Trt.");
        cell.setCellStyle(cs);

        cell = row.createCell(2);
        cell.setCellValue("Subsample");
        cell.setCellStyle(cs);

        for (i1 = 0; i1 < Integer.parseInt(assessment.getTargets()); i1++) {
            cell = row.createCell(i1 + 3);
            // When listOfTarget is empty the Plot header falls back to nameOfTargets, which then needs an
            // entry per target.
            cell.setCellValue(assessment.getListOfTarget().size() > 0 ? assessment.getListOfTarget().get(i1) : assessment.getNameOfTargets().get(i1));
            cell.setCellStyle(cs);
        }

        //Custom Data
        String chunks = PrefsUtil.getString("MSC_PREF", assessment.getId() + "TAB_DATA", context);
        // Stays null unless a grid was saved; the subsample rows below read it, so they rely on a
        // saved grid under TAB_DATA.
        String[][] result = null;
        // The text "0" is treated as no saved grid, the same test onActivityCreated and
        // loadSavedTable use.
        if (!chunks.equalsIgnoreCase("0")) {
            Gson gson = new Gson();
            //string to arraylist
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // TOL_COL holds the grid's column count, stored by saveTableSize whenever
            // buildDefaultTable runs.
            int columnSize = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessment.getId() + "TOL_COL", context));
            result = NumberUtils.chunkStringArray(gson.fromJson(chunks, listType), columnSize);

        }

        // Plots are visited replication by replication and, within each, treatment by treatment,
        // so the plot blocks follow that order down the sheet.
        int replicationCount = Integer.parseInt(assessment.replications);
        int treatmentCount = Integer.parseInt(assessment.treatments);
        List<String> tags = assessment.getSubSample();
        for (i1 = 1; i1 <= replicationCount; i1++) {
            for (int j1 = 1; j1 <= treatmentCount; j1++) {
                // Matches the grid's cell ids: replication 3 with treatment 5 gives "305", and
                // with treatment 12 gives "312".
                String key = i1 + (j1 < 10 ? "0" : "") + j1;

                // Records are queried again for every plot key; this and everything below for the
                // plot runs only when there is at least one stored record.
                ArrayList<Placement> storedTaps = NumberUtils.queryRecords(String.valueOf(assessment.getId()));
                // With no stored records for the assessment, no plot rows are written at all.
                if (storedTaps != null && storedTaps.size() > 0) {
                    Iterator<Placement> placementIterator = storedTaps.iterator();
                    while (placementIterator.hasNext()) {
                        Placement fetched = placementIterator.next();

                        // Only the placement whose plotId equals this plot's key is written.
                        if (!fetched.plotId.equals(key)) continue;

                        // The comment and detail records share the rows of the plot's subsamples
                        XSSFRow row1 = getOrCreateRow(sheet, nextrowRuNum);
                        // The comment sits on the plot's first row, since nextrowRuNum is not
                        // moved until the subsample rows are added.
                        XSSFCell cell1 = row1.createCell(commentColumn);
                        cell1.setCellValue(fetched.comment);
                        cell1.setCellStyle(cs);

                        Set<Point> keySet = fetched.detailRecords.keySet();
                        // A detail point's y counts rows down from the plot's first row and its x
                        // counts target columns from column 3. Point (1, 2) goes to the first row
                        // plus 2, in column 4.
                        for (Point point : keySet) {
                            XSSFRow row3 = getOrCreateRow(sheet, nextrowRuNum + point.y);
                            XSSFCell cell2 = row3.createCell(point.x + 3);
                            cell2.setCellValue(fetched.detailRecords.get(point));
                            cell2.setCellStyle(cs);
                        }
                        // Stops at the first matching placement, so a later duplicate plotId is
                        // never written.
                        break;
                    }

                    // Every Sub Sample tag must parse as an integer and at least one must exist,
                    // or Collections.max throws. With subSample "3" and "5", each plot gets 5 rows.
                    Set<Integer> subSampleCounts = new HashSet<Integer>(tags.size());

                    // Every Sub Sample tag must parse as an integer or parseInt throws.
                    for (String tag : tags) {
                        subSampleCounts.add(Integer.parseInt(tag));
                    }
                    // The largest tag sets the row count for every plot, so each plot gets the
                    // same number of rows.
                    int reps = Collections.max(subSampleCounts);
                    // These rows start where the comment and detail values were written;
                    // getOrCreateRow reuses those rows, and the loop advances nextrowRuNum past
                    // the plot.
                    for (int i2 = 1; i2 <= reps; i2++) {
                        XSSFRow repRow = getOrCreateRow(sheet, nextrowRuNum++);
                        XSSFCell repCelll = repRow.createCell(0);
                        // Column 0 of each subsample row is the plot key, such as 305.
                        repCelll.setCellValue(key);
                        repCelll.setCellStyle(cs);
                        // Scans the saved grid for the entry whose id equals the key; its subtitle
                        // goes in the Trt. column, so "305-7-1" writes 7.
                        for (int k = 0; k < result.length; k++) {
                            for (int j2 = 0; j2 < result[k].length; j2++) {
                                String ratioNumber = result[k][j2];
                                String[] rr = ratioNumber.split("-");
                                String testKey = rr[0];
                                int testSampleCount = Integer.parseInt(rr[1]);
                                // Once the key matches, break leaves only the inner loop; the
                                // outer loop still scans the remaining rows.
                                if (key.equalsIgnoreCase(testKey)) {
                                    XSSFCell repCell2 = repRow.createCell(1);
                                    repCell2.setCellValue(testSampleCount + "");
                                    repCell2.setCellStyle(cs);

                                    break;
                                }

                            }

                        }

                        // Column 2 is the 1-based subsample number within the plot.
                        XSSFCell singleRowNumber = repRow.createCell(2);
                        singleRowNumber.setCellValue(i2 + "");
                        singleRowNumber.setCellStyle(cs);

                    }
                }
            }
        }
        // An IOException is printed and the method returns normally, so exportAndEmail still
        // shares the Uri.
        try {
            FileOutputStream out = new FileOutputStream(file);
            workbook.write(out);
            out.close();
            System.out.println("Excel written successfully..");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the existing row at rowIndex and creates it only if absent, so cells written earlier
     * to a row, such as a plot's comment or detail values, stay in place when the subsample rows
     * reach it.
     */
    public XSSFRow getOrCreateRow(XSSFSheet sheet, int rowIndex) {
        XSSFRow row = sheet.getRow(rowIndex);
        row = (row == null) ? sheet.createRow(rowIndex) : row;
        return row;
    }

    /**
     * Maps a code of block row times ten plus column to a cell's text for target index. Row 0
     * holds blank, "Maj.", "Min." and "Max."; row 1 holds the target name and its three growth
     * stages; row 2 holds "%" and the three stage percentages. Any failing lookup, such as an
     * index past a list's end or a null entry, gives "". Unknown codes give "" too.
     */
    public String getCellText(int val, int index, Event event2) {
        switch (val) {
            // Code 0 is the blank corner above the target name.
            case 0:
                try {
                    return "";
                } catch (Exception ex) {
                    return "";
                }
            case 1:
                return "Maj.";
            case 2:
                try {
                    return "Min.";
                } catch (Exception ex) {
                    return "";
                }
            case 3:
                try {
                    return "Max.";
                } catch (Exception ex) {

                }
                return "";
            // Codes 10 to 13 read entry index of the target and growth stage lists, trimmed.
            case 10:
                try {
                    return event2.getListOfTarget().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
            case 11:
                try {
                    return event2.getListOfGrowthStageMaj().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
            case 12:
                try {
                    return event2.getListOfGrowthStageMin().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
            case 13:
                try {
                    return event2.getListOfGrowthStageMax().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
            // Codes 20 to 23 form the percentage row, with code 20 as its "%" label.
            case 20:
                try {
                    return "%";
                } catch (Exception ex) {
                    return "";
                }
            case 21:
                try {
                    return event2.getListOfGrowthStageMajPercent().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
            case 22:
                try {
                    return event2.getListOfGrowthStageMinPercent().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
            case 23:
                try {
                    return event2.getListOfGrowthStageMaxPercent().get(index).trim();
                } catch (Exception ex) {
                    return "";
                }
        }
        return "";
    }

    /**
     * Serialises the list to JSON and strips every square bracket, keeping the quotes and commas:
     * a list of a and b becomes "a","b". A bracket inside an element is removed as well.
     */
    private String formatList(ArrayList<String> listData) {
        Gson gson = new GsonBuilder().create();
        String string = gson.toJson(listData);
        string = string.replace("[", "");
        string = string.replace("]", "");
        return string;
    }

    public boolean isFromNewAssessment() {
        return fromNewAssessment;
    }

    /**
     * Picks the build: a saved grid is chunked into tableData and drawn as saved, otherwise a
     * fresh grid is built from the counts. A saved TAB_DATA therefore needs a TOL_COL beside it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String chunks = PrefsUtil.getString("MSC_PREF", assessmentId + "TAB_DATA", context);
        if (!chunks.equalsIgnoreCase("0")) {
            Gson gson = new Gson();
            //string to arraylist
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            int columnSize = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessmentId + "TOL_COL", context));
            tableData = NumberUtils.chunkStringArray(gson.fromJson(chunks, listType), columnSize);
            buildGridFromData();
        } else {
            buildDefaultTable();
        }
    }

    /**
     * The attaching context must implement SelectionListener, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tableCallback = (SelectionListener) context;
    }

    /**
     * Dispatches every click: the back, GPS, heatmap and tools controls first, and any other view
     * is taken as a grid cell carrying the is_cell_disabled tag.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            // Counts are logged and the grid is saved before leaving, while the views still exist.
            trackCounts();
            saveTableState();

            if (fromNewAssessment) {
                ((MainActivity) getActivity()).popFragmentsToHome();
            } else {
                getActivity().onBackPressed();
            }

        } else if (view.equals(gpsButton)) {
            recordGpsLocation();
        } else if (view.equals(heatmapIcon)) {
            openHeatmap();
        } else if (view.equals(settingsIcon)) {
            // The tools warning appears once, and only when some plot has detail records. Later taps go
            // straight to the menu.
            if (hasFilledPlots && toolsWarningShown == 0) {
                toolsWarningShown++;
                showToolsWarning();
            } else {
                showMoveOptions();
            }
        } else {
            // Swap mode ignores disabled cells, while move mode takes any cell, so a disabled cell
            // can be moved but its subtitle cannot be swapped.
            if ((swappingSubtitles && !((boolean) view.getTag(R.string.is_cell_disabled))) || movingCell) {
                handleCellSelection(view);

                // Saved after each pick, so a completed move or swap survives leaving the screen.
                saveTableState();
            } else if (!((boolean) view.getTag(R.string.is_cell_disabled))) {
                // Today's date in the same dd/MM/yyyy form as the stored assessment date, so the
                // two compare as text.
                Calendar now = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = format.format(now.getTime());
                String reportDate = assessment.getAssessmentDate();
                // A plot opens only when the assessment code is today's date. Otherwise the id and
                // subtitle are remembered, the user confirms and picks today's date, and onDateSet
                // opens the plot.
                if (!formattedDate.equalsIgnoreCase(reportDate)) {
                    pendingPlotId = view.getId();
                    // The subtitle is the cell's second child, read now so openPlotDetail can pass
                    // it on after the date is confirmed.
                    selectedPlotName = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
                    DialogUtils.showCalendarConfirmDialog(context, assessment.getAssessmentDate(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDatePicker();
                            dialog.dismiss();
                        }
                    });
                } else {
                    LinearLayout cellLayout = (LinearLayout) view;
                    TextView tvPlot = (TextView) cellLayout.getChildAt(1);
                    selectedPlotName = tvPlot.getText().toString();

                    // Rebuilds the grid from the saved layout before the detail fragment is added
                    // over it.
                    loadSavedTable();

                    // The view id is the plot id, such as 305, set by the builds and by styleCell.
                    openPlotDetail(view.getId());
                }

            }

        }
    }

    /**
     * Handles a two-tap pick. The first tap records the cell's id, subtitle and disabled flag and
     * gives it a blue border. The second either exchanges the two subtitles or exchanges the whole
     * identity of the two cells, then clears all four picked values.
     */
    private void handleCellSelection(View rootView) {
        if (TextUtils.isEmpty(firstCellId)) {
            firstCellId = String.valueOf(rootView.getId());
            // The subtitle tag is an Integer after a build and a String after updateCellSubtitle;
            // String.valueOf handles both.
            firstCellSubTitle = String.valueOf(rootView.getTag(R.string.plot_sub_title));
            firstCellDisabled = (boolean) rootView.getTag(R.string.is_cell_disabled);

            rootView.setBackgroundResource(R.drawable.assessment_management_table_blueborder);
            //If cell is disabled then change the text color codes as per disabled status
            if (firstCellDisabled) {
                ((TextView) ((LinearLayout) rootView).getChildAt(0)).setTextColor(getResources().getColor(R.color.sky_blue));
                ((TextView) ((LinearLayout) rootView).getChildAt(1)).setTextColor(getResources().getColor(R.color.sky_blue));
            }

        } else if (TextUtils.isEmpty(secondCellId)) {
            secondCellId = String.valueOf(rootView.getId());
            secondCellSubTitle = String.valueOf(rootView.getTag(R.string.plot_sub_title));

            secondCellDisabled = (boolean) rootView.getTag(R.string.is_cell_disabled);
            // Both cells are found by the id text their first child shows; index 0 is the first
            // pick.
            List<LinearLayout> list = findCellPair(firstCellId, secondCellId);

            if (swappingSubtitles) {
                // Only the subtitles move; each cell keeps its id and its disabled state.
                updateCellSubtitle(firstCellId, secondCellSubTitle);
                updateCellSubtitle(secondCellId, firstCellSubTitle);

                TextView tvLabel = (TextView) list.get(0).getChildAt(0);
                int labelColor = tvLabel.getCurrentTextColor();
                // White text means the plot has no detail records, because filled plots have black text.
                // The blue border of the first pick is replaced accordingly.
                if (labelColor == Color.WHITE) {
                    list.get(0).setBackgroundResource(R.drawable.assessment_management_table_list_bolder);
                } else {
                    list.get(0).setBackgroundResource(R.drawable.assessment_management_table_list_bolder_filled);
                }
                // Only the first pick had the blue border; the second cell's background is not
                // changed in swap mode.
                swappingSubtitles = false;

            } else {
                // Each cell takes the other's id, subtitle and disabled state. Moving 101 with
                // subtitle 1 and 203 with subtitle 3 leaves 203 with subtitle 3 where 101 was, and
                // 101 with subtitle 1 where 203 was.
                styleCell(list.get(0), secondCellId, secondCellSubTitle, secondCellDisabled);
                styleCell(list.get(1), firstCellId, firstCellSubTitle, firstCellDisabled);
                movingCell = false;
            }
            firstCellId = "";
            secondCellId = "";
            firstCellSubTitle = "";
            secondCellSubTitle = "";
        }
    }

    /**
     * Rewrites a cell to show the given id and subtitle, sets its view id to the parsed id so
     * onClick opens the right plot, and applies the disabled or normal look. If any stored
     * placement for that plot id has detail records, the filled look replaces it.
     */
    private void styleCell(LinearLayout cellLayout, String cellId, String subTitle, boolean disabled) {
        TextView tvIndex = (TextView) cellLayout.getChildAt(0);
        TextView tvSubtitle = (TextView) cellLayout.getChildAt(1);
        tvIndex.setText(cellId);
        tvSubtitle.setText(subTitle);
        // cellId must parse as an int, as every id built by the grid does.
        cellLayout.setId(Integer.parseInt(cellId));
        cellLayout.setTag(R.string.plot_sub_title, subTitle);
        cellLayout.setBackgroundResource(disabled ? R.drawable.assessment_management_table_grayborder
                : R.drawable.assessment_management_table_list_bolder);
        ((TextView) cellLayout.getChildAt(0)).setTextColor(disabled ? getResources().getColor(R.color.disabled_grey)
                : getResources().getColor(R.color.white));
        ((TextView) cellLayout.getChildAt(1)).setTextColor(disabled ? getResources().getColor(R.color.disabled_grey)
                : getResources().getColor(R.color.white));
        // Written back, since onClick and collectCellStates read the disabled state from this tag.
        cellLayout.setTag(R.string.is_cell_disabled, disabled);

        // A plot that already has detail records keeps the filled look
        ArrayList<Placement> placements = NumberUtils.queryRecords(String.valueOf(assessment.getId()));
        // Returns at the first placement with detail records for this plot, so one match is enough
        // for the filled look.
        if (placements != null && placements.size() > 0) {
            for (Placement placement : placements) {
                if (placement.detailRecords.size() > 0 && placement.plotId.equalsIgnoreCase(cellId)) {
                    cellLayout.setBackgroundResource(R.drawable.assessment_management_table_list_bolder_filled);
                    cellLayout.setTag(R.string.is_plot_filled, true);
                    ((TextView) cellLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    ((TextView) cellLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
                    return;
                }
            }
        }
    }

    /**
     * Loads the assessment by the id argument on the calling thread. With no arguments, assessment
     * stays null and fromNewAssessment stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNewAssessment = false;

        Bundle bundle = getArguments();
        if (getArguments() != null) {
            assessmentId = bundle.getLong("AssTableListFragment_id");
            DebugLog.logDebug(TAG, "onCreate mAssId===========" + assessmentId);
            assessment = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(assessmentId);
            DebugLog.logDebug(TAG, "onCreate mBundleAssessment===" + assessment);

            // Set only by the caller that opened this screen from a new assessment, which makes
            // back return home.
            fromNewAssessment = bundle.getBoolean("AssTableListFragment_BUNDLE_FROM_NEW", false);
        }
        // The fused client is created once here and read later by fetchLastLocation.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    /**
     * Sets context before anything here or in the builds reads it, wires the controls and the lock
     * switch, then records the starting comment and photo counts that trackCounts compares
     * against.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.assessment_management_table_list_fragment, container, false);
        // Returning true consumes every touch that reaches the root view, so it does not fall
        // through to views beneath it in the container.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButton = rootView.findViewById(R.id.btn_back);
        heatmapIcon = rootView.findViewById(R.id.iv_heatmap);
        gpsButton = rootView.findViewById(R.id.btn_record_gps);
        titleText = rootView.findViewById(R.id.tv_table_list_name);
        tableLayout = rootView.findViewById(R.id.assess_table_list);
        settingsIcon = rootView.findViewById(R.id.iv_settings);

        lockSwitch = rootView.findViewById(R.id.switch_on_off);
        setupLockSwitch();

        backButton.setOnClickListener(this);
        heatmapIcon.setOnClickListener(this);
        gpsButton.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        // Plots with a non-empty comment form the baseline; detail records play no part in this
        // count.
        ArrayList<Placement> storedTaps = NumberUtils.queryRecords(String.valueOf(assessment.getId()));
        Iterator<Placement> placementIterator = storedTaps.iterator();
        while (placementIterator.hasNext()) {
            Placement fetched = placementIterator.next();
            if (fetched.comment.length() > 0)
                initialFilledCount++;
        }
        initialPhotoCount = countPhotos();

        return rootView;
    }

    /**
     * Handles the location request from recordGpsLocation, code 101. Only the first result, coarse
     * location, is checked before the dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DebugLog.logDebug(TAG, "onRequestPermissionsResult  Permission OK!!!!");
                showGpsDialog();
            } else {
                DebugLog.logDebug(TAG, "onRequestPermissionsResult  Permission DENY!!!! but no open GPS!!!");
                Toast.makeText(context, R.string.gps_permission_deny, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * hideOwnKeyboard does the real work, so returning from the detail fragment picks up its
     * changes.
     */
    @Override
    public void onResume() {
        super.onResume();

        hideOwnKeyboard();
    }

    /**
     * Reloads the assessment from the database, so lock state and detail records saved by other
     * screens show here. It then sets the switch, enables the lock dialogs and repaints filled
     * cells.
     */
    @Override
    public void hideOwnKeyboard() {
        super.onResume();
        assessment = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(assessmentId);

        DebugLog.logDebug(TAG, "onFragmentResume mBundleAssessment===" + assessment);

        // The switch is set before lockDialogsEnabled becomes true, so on the first resume the listener
        // takes its silent branch.
        this.lockSwitch.setChecked(assessment.locked);
        this.lockDialogsEnabled = true;

        // Repaints plots that gained detail records while the detail fragment was on top.
        markFilledCells();
    }

    /**
     * Both managers come from PrefsUtil with their listeners, so updates can refresh lastLocation
     * while the fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        gpsManager = PrefsUtil.getGpsManager(getContext(), gpsLocationListener);
        networkManager = PrefsUtil.getNetworkManager(getContext(), networkLocationListener);
    }

    /**
     * Removes both listeners so no updates arrive after the fragment stops.
     */
    @Override
    public void onStop() {
        if (gpsManager != null)
            gpsManager.removeUpdates(gpsLocationListener);
        if (networkManager != null)
            networkManager.removeUpdates(networkLocationListener);
        super.onStop();
    }

    /**
     * Returns the first pick at index 0 and the second at index 1; either can be null if no cell
     * shows that id.
     */
    private List<LinearLayout> findCellPair(String firstId, String secondId) {
        List<LinearLayout> list = new ArrayList<>();
        list.add(findCellLayout(firstId));
        list.add(findCellLayout(secondId));
        return list;
    }

    /**
     * Finds the first cell whose first child shows cellId, comparing text without regard to case.
     * Returns null when no cell matches, which handleVoice uses to reject numbers that are not on
     * the grid.
     */
    private LinearLayout findCellLayout(String cellId) {
        LinearLayout previousSelectedCell = null;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                LinearLayout cellContainer = (LinearLayout) tableRow.getChildAt(j);
                String gridCellId = ((TextView) cellContainer.getChildAt(0)).getText().toString();
                if (gridCellId.equalsIgnoreCase(cellId)) {
                    previousSelectedCell = cellContainer;
                    break;
                }
            }
            if (previousSelectedCell != null) {
                break;
            }
        }
        return previousSelectedCell;
    }

    /**
     * Adds the heatmap over this fragment with a back stack entry, so back returns here; the
     * assessment id is passed under the same key this fragment reads.
     */
    public void openHeatmap() {
        Fragment mFragment = new AssTableHeatmapFragment();
        Bundle bundle = new Bundle();
                bundle.putLong("AssTableListFragment_id", assessment.getId());
        mFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragment_frame, mFragment);
        fragmentTransaction.addToBackStack("AssTableHeatmapFragment");
        fragmentTransaction.commit();

        analytics.log("Heatmap_Selected");
    }

    public void buildDefaultTable() {

        if (assessment != null) {
            // A yellow GPS button means coordinates are already stored, white means none.
            if (TextUtils.isEmpty(assessment.getCoordinates())) {
                gpsButton.setBackgroundResource(R.drawable.bayermsc_gps_record_white);
            } else {
                gpsButton.setBackgroundResource(R.drawable.bayermsc_gps_record_yellow);
            }
        }
        tableTitle = String.format(getString(R.string.ass_table_list_head_title), assessment.title, assessment.assessmentCode, assessment.assessmentDate);
        titleText.setText(tableTitle);

        // Route the device back key to the back button
        if (getView() != null) {
            // The root view must be focusable and focused to receive key events, so the device
            // back key reaches this listener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            backButton.performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        //Create Table Rows
        cellViewsById = new HashMap<>();
        // Old cells are removed first, and cellViewsById starts empty, so stale cells are never
        // found.
        tableLayout.removeAllViews();
        replicationCount = Integer.parseInt(assessment.replications);
        treatmentCount = Integer.parseInt(assessment.treatments);
        // Both sizes must be stored as whole-number strings, since parseInt throws on anything
        // else.
        int maxRows = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessmentId + "TOL_ROW", context));
        int maxCols = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessmentId + "TOL_COL", context));

        // Rows and columns beyond the assessment's own size come from the saved size or from the tools menu
        if ((extraRows == 0 || extraColumns == 0) && (maxRows > replicationCount || maxCols > treatmentCount) && !(columnAddedFlag || rowAddedFlag)) {
            // Restores extra rows and columns from the saved size. An assessment of 4 replications
            // and 5 treatments saved as 4 by 6 gives extraRows 0 and extraColumns 1, so the sixth
            // column is drawn disabled.
            extraRows = maxRows - replicationCount;
            extraColumns = maxCols - treatmentCount;
        } else if (rowAddedFlag && extraRows == 1) {
            // First row added from the tools menu: from a saved 4 by 6 grid with 4 replications,
            // extraRows becomes 4 + 1 - 4 = 1 and the grid becomes 5 by 6. The flag is cleared so
            // later builds use the saved size.
            extraRows = maxRows + 1 - replicationCount;
            extraColumns = maxCols - treatmentCount;
            rowAddedFlag = false;
        } else if (columnAddedFlag && extraColumns == 1) {
            // First column added: from a saved 4 by 5 grid with 5 treatments, extraColumns becomes
            // 5 + 1 - 5 = 1, giving 4 by 6. When no branch applies, the counters are used as they
            // stand.
            extraRows = maxRows - replicationCount;
            extraColumns = maxCols + 1 - treatmentCount;
            columnAddedFlag = false;
        }

        maxRows = replicationCount + extraRows;
        maxCols = treatmentCount + extraColumns;

        // Stores the final size, so TOL_ROW and TOL_COL match the grid for later builds and for
        // the workbook.
        saveTableSize(maxRows, maxCols);
        plotIds = new ArrayList<>();
        plotIds.clear();
        // Rows are built from the highest replication down, so the top row on screen holds the
        // highest replication.
        for (int i = maxRows; i >= 1; i--) {
            TableRow tableRow = new TableRow(getActivity());
            TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            tableRow.setLayoutParams(rowLayoutParams);

            for (int j = 1; j <= maxCols; j++) {
                // Treatments below 10 are padded to two digits: row 2 and column 3 give "203",
                // column 11 gives "211".
                String cellId = ((j < 10) ? i + "0" + j : i + "" + j);
                int cellIndex = Integer.parseInt(cellId);
                // A fresh grid starts with each cell's subtitle equal to its treatment number.
                int cellSubTitle = j;
                TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams();
                mLayoutParams.weight = 1.0f;

                LinearLayout layout = new LinearLayout(context);
                layout.setId(cellIndex);
                layout.setLayoutParams(rowLayoutParams);
                layout.setOrientation(LinearLayout.VERTICAL);

                TableRow.LayoutParams lmParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                TextView plotIndex = new TextView(getActivity());
                // Both the id and the subtitle go into plotIds; a 1 by 2 grid adds 101, 1, 102 and
                // 2, which sort to 1, 2, 101, 102.
                plotIds.add(cellIndex);
                plotIndex.setId(cellIndex);
                plotIndex.setText(cellId);
                plotIndex.setTextSize(24f);
                plotIndex.setTypeface(null, Typeface.BOLD);
                plotIndex.setGravity(Gravity.CENTER);
                plotIndex.setLayoutParams(lmParams);
                plotIndex.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                TextView plotSubIndex = new TextView(getActivity());
                TableRow.LayoutParams lmParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                plotIds.add(cellSubTitle);
                plotSubIndex.setId(cellSubTitle);
                plotSubIndex.setText(String.valueOf(j));
                plotSubIndex.setTextSize(18f);
                plotSubIndex.setTypeface(null, Typeface.BOLD);
                plotSubIndex.setTextColor(getResources().getColor(R.color.white));
                plotSubIndex.setLayoutParams(lmParams1);
                plotSubIndex.setGravity(Gravity.RIGHT);
                plotSubIndex.setPadding(0, 0, 25, 0);

                // Any cell beyond the assessment's replications or treatments is drawn grey,
                // tagged disabled and left out of cellViewsById.
                if (i > replicationCount || j > treatmentCount) {
                    layout.setBackgroundResource(R.drawable.assessment_management_table_grayborder);
                    plotIndex.setTextColor(getResources().getColor(R.color.disabled_grey));
                    plotSubIndex.setTextColor(getResources().getColor(R.color.disabled_grey));
                    cellPadding = 8f;
                    plotIndex.setPadding(NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(0, getContext()));
                    layout.addView(plotIndex);
                    layout.addView(plotSubIndex);
                    layout.setTag(R.string.is_cell_disabled, true);
                } else {

                    layout.setBackgroundResource(R.drawable.assessment_management_table_list_bolder);
                    plotIndex.setTextColor(getResources().getColor(R.color.white));
                    cellPadding = 8f;
                    plotIndex.setPadding(NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(0, getContext()));
                    layout.setTag(R.string.is_cell_disabled, false);
                    layout.addView(plotIndex);
                    layout.addView(plotSubIndex);

                    // Only enabled cells are mapped, so markFilledCells can style them.
                    cellViewsById.put(cellId, layout);
                }

                // Stored as an Integer here; handleCellSelection reads it with String.valueOf.
                layout.setTag(R.string.plot_sub_title, cellSubTitle);
                layout.setOnClickListener(this);

                tableRow.addView(layout);
                tableRow.getHeight();
            }

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tableLayout.addView(tableRow, tableLayoutParams);
        }

        Collections.sort(plotIds);
        // The column count and the sorted ids go to the listener after the whole grid is built.
        tableCallback.onIndexChanged(maxCols);
        tableCallback.onPositionsSelected(plotIds);

        // Filled styling must follow the build, since it looks cells up in the new cellViewsById.
        markFilledCells();

        // Saves the fresh grid at once, so TAB_DATA matches it on the next open.
        saveTableState();
    }

    /**
     * Redraws the grid exactly as saved: tableData row 0 becomes the top row, matching the
     * top-down order collectCellStates writes. Each entry must split on "-" into id, subtitle and
     * flag, and the first two must parse as ints. Filled styling is not applied here;
     * hideOwnKeyboard runs markFilledCells on resume.
     */
    public void buildGridFromData() {
        if (assessment != null) {
            if (TextUtils.isEmpty(assessment.getCoordinates())) {
                gpsButton.setBackgroundResource(R.drawable.bayermsc_gps_record_white);
            } else {
                gpsButton.setBackgroundResource(R.drawable.bayermsc_gps_record_yellow);
            }
        }
        tableTitle = String.format(getString(R.string.ass_table_list_head_title), assessment.title, assessment.assessmentCode, assessment.assessmentDate);
        titleText.setText(tableTitle);

        // Route the device back key to the back button
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            backButton.performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        //Create Table Rows
        cellViewsById = new HashMap<>();
        tableLayout.removeAllViews();
        replicationCount = Integer.parseInt(assessment.replications);
        treatmentCount = Integer.parseInt(assessment.treatments);
        // The saved column count is what the listener receives, not a count taken from tableData.
        int maxCols = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessmentId + "TOL_COL", context));

        plotIds = new ArrayList<>();
        plotIds.clear();
        // Collects id and subtitle pairs starting from the bottom saved row, the reverse of the
        // drawing order.
        for (int i = tableData.length - 1; i >= 0; i--) {

            for (int j = 0; j < tableData[i].length; j++) {
                String keyValue = tableData[i][j];
                String[] keyValueArr = keyValue.split("-");
                int cellIndex = Integer.parseInt(keyValueArr[0]);
                int cellSubTitle = Integer.parseInt(keyValueArr[1]);

                plotIds.add(cellIndex);
                plotIds.add(cellSubTitle);
            }
        }

        // Draws rows in saved order, each cell configured just as in buildDefaultTable.
        for (int i = 0; i < tableData.length; i++) {
            TableRow tableRow = new TableRow(getActivity());
            TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            tableRow.setLayoutParams(rowLayoutParams);

            for (int j = 0; j < tableData[i].length; j++) {
                String keyValue = tableData[i][j];
                String[] keyValueArr = keyValue.split("-");
                int cellIndex = Integer.parseInt(keyValueArr[0]);
                int cellSubTitle = Integer.parseInt(keyValueArr[1]);

                TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams();
                mLayoutParams.weight = 1.0f;

                LinearLayout layout = new LinearLayout(context);
                layout.setId(cellIndex);
                layout.setLayoutParams(rowLayoutParams);
                layout.setOrientation(LinearLayout.VERTICAL);

                TableRow.LayoutParams lmParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                TextView plotIndex = new TextView(getActivity());

                plotIndex.setId(cellIndex);
                plotIndex.setText(keyValueArr[0]);
                plotIndex.setTextSize(24f);
                plotIndex.setTypeface(null, Typeface.BOLD);
                plotIndex.setGravity(Gravity.CENTER);
                plotIndex.setLayoutParams(lmParams);
                plotIndex.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                TextView plotSubIndex = new TextView(getActivity());
                TableRow.LayoutParams lmParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                plotSubIndex.setId(cellSubTitle);
                plotSubIndex.setText(keyValueArr[1]);
                plotSubIndex.setTextSize(18f);
                plotSubIndex.setTypeface(null, Typeface.BOLD);
                plotSubIndex.setTextColor(getResources().getColor(R.color.white));
                plotSubIndex.setLayoutParams(lmParams1);
                plotSubIndex.setGravity(Gravity.RIGHT);
                plotSubIndex.setPadding(0, 0, 25, 0);

                // Flag "0" marks a disabled cell and any other flag an enabled one, so moved and
                // swapped cells keep their saved state.
                if (keyValueArr[2].equalsIgnoreCase("0")) {
                    layout.setBackgroundResource(R.drawable.assessment_management_table_grayborder);
                    plotIndex.setTextColor(getResources().getColor(R.color.disabled_grey));
                    plotSubIndex.setTextColor(getResources().getColor(R.color.disabled_grey));
                    cellPadding = 8f;
                    plotIndex.setPadding(NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(0, getContext()));
                    layout.addView(plotIndex);
                    layout.addView(plotSubIndex);
                    layout.setTag(R.string.is_cell_disabled, true);
                } else {
                    layout.setBackgroundResource(R.drawable.assessment_management_table_list_bolder);
                    plotIndex.setTextColor(getResources().getColor(R.color.white));
                    cellPadding = 8f;
                    plotIndex.setPadding(NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(cellPadding, getContext()), NumberUtils.dpToPx(0, getContext()));
                    layout.setTag(R.string.is_cell_disabled, false);
                    layout.addView(plotIndex);
                    layout.addView(plotSubIndex);
                    // Keyed by the id text, as in buildDefaultTable, so markFilledCells looks
                    // cells up the same way.
                    cellViewsById.put(keyValueArr[0], layout);
                }

                layout.setTag(R.string.plot_sub_title, cellSubTitle);
                layout.setOnClickListener(this);

                tableRow.addView(layout);
                tableRow.getHeight();
            }

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tableLayout.addView(tableRow, tableLayoutParams);
        }

        // Subtitles first, then plot ids
        ArrayList<Integer> orderedIds = new ArrayList<>();

        // plotIds alternates id and subtitle, so odd positions are subtitles. Saved "101-2-1" and
        // "102-1-1" give 101, 2, 102, 1 and reorder to 2, 1, 101, 102.
        for (int i = 0; i < plotIds.size(); i++) {
            if (i % 2 == 1) {
                orderedIds.add(plotIds.get(i));
            }
        }

        for (int i = 0; i < plotIds.size(); i++) {
            if (i % 2 == 0) {
                orderedIds.add(plotIds.get(i));
            }

        }

        // plotIds is kept sorted, as the default build leaves it.
        Collections.sort(plotIds);
        // The sort of plotIds comes after orderedIds is built, so the listener receives the
        // reordered list, not the sorted one.
        tableCallback.onIndexChanged(maxCols);
        tableCallback.onPositionsSelected(orderedIds);
    }

    /**
     * Shows the progress dialog, then adds the detail fragment over this one with a back stack
     * entry. It passes the plot id as text, the name in selectedPlotName and the new-assessment
     * flag.
     */
    public void openPlotDetail(int plotId) {
        DebugLog.logDebug(TAG, "Item clicked: " + plotId);
        ((MainActivity) getActivity()).showDefaultProgress();
        boolean fromNewAssessment = isFromNewAssessment();

        Fragment mFragment = AssTableDetailFragment.newInstance(assessmentId, String.valueOf(plotId), selectedPlotName, fromNewAssessment);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragment_frame, mFragment);
        fragmentTransaction.addToBackStack("AssTableDetailFragment");
        fragmentTransaction.commit();
    }

    /**
     * Redraws the grid from preferences and does nothing when no grid has been saved.
     */
    void loadSavedTable() {
        String chunks = PrefsUtil.getString("MSC_PREF", assessmentId + "TAB_DATA", context);
        if (!chunks.equalsIgnoreCase("0")) {
            Gson gson = new Gson();
            //string to arraylist
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            int columnSize = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessmentId + "TOL_COL", context));

            tableData = NumberUtils.chunkStringArray(gson.fromJson(chunks, listType), columnSize);
            buildGridFromData();
        }
    }

    /**
     * Stores every cell in screen order, top row first and left to right; an enabled cell showing
     * 203 with subtitle 3 is stored as "203-3-1".
     */
    public void saveTableState() {
        savedCellStates = collectCellStates();
        Gson gson = new Gson();
        String json = gson.toJson(savedCellStates);
        PrefsUtil.putString("MSC_PREF", assessmentId + "TAB_DATA", json, context);
    }

    /**
     * Saved through getActivity, and both values are read back with parseInt by the builds and by
     * writeWorkbook.
     */
    public void saveTableSize(int rows, int cols) {
        PrefsUtil.putString("MSC_PREF", assessmentId + "TOL_ROW", String.valueOf(rows), getActivity());
        PrefsUtil.putString("MSC_PREF", assessmentId + "TOL_COL", String.valueOf(cols), getActivity());
    }

    /**
     * Changes only the subtitle text and tag of the cell showing cellId; the id, background and
     * disabled tag stay as they are.
     */
    private void updateCellSubtitle(String cellId, String newSubtitle) {
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                LinearLayout cellContainer = (LinearLayout) tableRow.getChildAt(j);
                String gridCellId = ((TextView) cellContainer.getChildAt(0)).getText().toString();
                if (gridCellId.equalsIgnoreCase(cellId)) {
                    ((TextView) cellContainer.getChildAt(1)).setText(newSubtitle);
                    // The tag becomes the new subtitle as a String, replacing the Integer set by
                    // the builds.
                    cellContainer.setTag(R.string.plot_sub_title, newSubtitle);
                    break;
                }
            }
        }
    }

    /**
     * Reads each cell's shown id and subtitle and its disabled tag. Flag 0 means disabled and 1
     * enabled, which buildGridFromData reads back.
     */
    private ArrayList<String> collectCellStates() {
        ArrayList<String> plotsStates = new ArrayList<>();
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                LinearLayout cellContainer = (LinearLayout) tableRow.getChildAt(j);
                TextView tvIndex = (TextView) cellContainer.getChildAt(0);
                TextView tvSubtitle = (TextView) cellContainer.getChildAt(1);
                boolean cellStatus = (boolean) cellContainer.getTag(R.string.is_cell_disabled);
                if (cellStatus) {
                    plotsStates.add(tvIndex.getText().toString() + "-" + tvSubtitle.getText().toString() + "-" + "0");
                } else {
                    plotsStates.add(tvIndex.getText().toString() + "-" + tvSubtitle.getText().toString() + "-" + "1");
                }
            }
        }
        return plotsStates;
    }

    public void recordGpsLocation() {
        DebugLog.logDebug(TAG, "record gps location");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested under code 101, the code onRequestPermissionsResult
            // checks.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        } else {
            DebugLog.logDebug(TAG, "onClick record gps location Permission OK!!!!");
            showGpsDialog();
        }
    }

    /**
     * Keeps a non-null fix in lastLocation and unregisters after the first update, so it stays on
     * for one fix at most.
     */
    LocationListener gpsLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            DebugLog.logDebug(TAG, "gpsLocationListener onLocationChanged = " + location);

            if (location != null)
                lastLocation = location;

            if (gpsManager != null)
                gpsManager.removeUpdates(gpsLocationListener);
        }
    };

    /**
     * Same one-shot behaviour as the GPS listener, for the network manager.
     */
    LocationListener networkLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            DebugLog.logDebug(TAG, "networkLocationListener onLocationChanged = " + location);

            if (location != null)
                lastLocation = location;

            if (networkManager != null)
                networkManager.removeUpdates(networkLocationListener);
        }
    };

    /**
     * Asks the fused client for its last known location. On success with a location, the
     * coordinates are stored on the assessment as text and upserted, the GPS button turns yellow,
     * and a success toast follows. A null location only shows the unavailable toast and leaves the
     * assessment unchanged.
     */
    public void fetchLastLocation() {
        locationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location location) {
                lastLocation = location;
                if (lastLocation != null) {
                    assessment.latitude = String.valueOf(lastLocation.getLatitude());
                    assessment.longitude = String.valueOf(lastLocation.getLongitude());

                    Long id = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().upsert(assessment);

                    // An assessment without an id takes the one assigned when it was saved
                    if (id != -1 && assessment.getId() == 0) {
                        assessment.setId(id);
                    }
                    // Yellow matches the check in the builds: coordinates are now stored.
                    gpsButton.setBackgroundResource(R.drawable.bayermsc_gps_record_yellow);

                    DebugLog.logDebug(TAG, "getLocationAndShowGPSDialog gpsRecord mAssessment=" + String.valueOf(assessment));

                    // The success toast is posted 600 ms later on the thread that ran this
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showAutoDismissToast(context, String.format(getString(R.string.ass_table_gps_success_toast), assessment.title, assessment.numberOfAssess, assessment.daa));
                        }
                    }, 600);

                    analytics.log("Record_GPS_Coords");
                } else {
                    Toast.makeText(context, getString(R.string.gps_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches both managers again and shows the unavailable toast only when both are null.
     * Otherwise it shows the confirm dialog, whose positive button calls fetchLastLocation.
     */
    private void showGpsDialog() {
        gpsManager = PrefsUtil.getGpsManager(getContext(), gpsLocationListener);
        networkManager = PrefsUtil.getNetworkManager(getContext(), networkLocationListener);


        if (gpsManager == null && networkManager == null) {
            Toast.makeText(context, getString(R.string.gps_not_available), Toast.LENGTH_LONG).show();
        } else {
            // A new dialog is made only when none is showing, so repeated taps do not stack
            // dialogs.
            if (gpsDialog == null || (gpsDialog != null && !gpsDialog.isShowing())) {
                gpsDialog = DialogUtils.showTitleMessageTwoButtonDialog(context, getString(R.string.ass_table_gps_dialog_title),
                        String.format(getString(R.string.ass_table_gps_dialog_message), assessment.title, assessment.numberOfAssess, assessment.daa),
                        new DialogInterface.OnClickListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchLastLocation();
                            }
                        });
            }
        }
    }

    /**
     * Gives every plot with detail records the filled look and sets hasFilledPlots. A placement's plotId
     * must match an enabled cell in cellViewsById.
     */
    public void markFilledCells() {

        // Records are matched to cells by plotId; text turns black, which handleCellSelection
        // reads to tell filled plots from empty ones.
        ArrayList<Placement> placements = NumberUtils.queryRecords(String.valueOf(assessment.getId()));

        if (placements != null && placements.size() > 0) {
            for (Placement placement : placements) {
                if (placement.detailRecords.size() > 0) {
                    hasFilledPlots = true;
                    // The lookup finds only enabled cells, since disabled ones are never put in
                    // cellViewsById.
                    LinearLayout cellLayout = cellViewsById.get(placement.plotId);
                    cellLayout.setBackgroundResource(R.drawable.assessment_management_table_list_bolder_filled);
                    cellLayout.setTag(R.string.is_plot_filled, true);

                    ((TextView) cellLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    ((TextView) cellLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));

                }
            }
        }
    }

    /**
     * Every change writes the locked state to the database, including the one set by
     * hideOwnKeyboard. Locking with dialogs enabled greys and disables the tools icon and offers
     * the export. Unlocking enables the tools icon and shows a notice. Before the first resume,
     * the silent branch only greys the icon and enables dialogs.
     */
    public void setupLockSwitch() {
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                assessment.setLocked(isChecked);
                AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().upsert(assessment);

                // The dialog's positive button starts the export through emailSelected.
                if (isChecked && lockDialogsEnabled) {
                    settingsIcon.setImageResource(R.drawable.icon_tool_grey);
                    settingsIcon.setEnabled(false);
                    DialogUtils.showTitleMessageTwoButtonDialog(context, getString(R.string.lock_icon_alert_dialog), getString(R.string.lock_icon_alert_content), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            emailSelected();
                        }
                    });
                    analytics.log("Lock_Button_Selected");
                } else if (lockDialogsEnabled) {
                    // Unlocking gives the tools menu back.
                    settingsIcon.setImageResource(R.drawable.icon_tool);
                    settingsIcon.setEnabled(true);
                    DialogUtils.showInformDialog(context, getString(R.string.lock_icon_alert_dialog), getString(R.string.unlock_icon_alert_content), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    // Reached only while lockDialogsEnabled is false; it enables the dialogs so
                    // later changes show them.
                    settingsIcon.setImageResource(R.drawable.icon_tool_grey);
                    settingsIcon.setEnabled(false);
                    lockDialogsEnabled = true;
                }
            }
        });
    }

    /**
     * Shows the progress dialog that sendEmail later dismisses. It sets the three system
     * properties that name the StAX factory classes for POI before exportAndEmail runs, so they
     * are in place when the workbook is written.
     */
    public void emailSelected() {
        ((MainActivity) getActivity()).showDefaultProgress();
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
        exportAndEmail();
        analytics.log("Email_Selected");
    }

    /**
     * Menu choices by index: 0 starts move mode, 1 starts swap mode, 2 adds a column and 3 adds a
     * row. Each add rebuilds the grid at once.
     */
    public void showMoveOptions() {
        DialogUtils.showMoveOptionsDialog(context, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    movingCell = true;
                    swappingSubtitles = false;
                } else if (which == 1) {
                    swappingSubtitles = true;
                } else if (which == 2) {
                    // buildDefaultTable then takes its add-column branch while extraColumns is 1
                    // and columnAddedFlag is set.
                    extraColumns++;
                    columnAddedFlag = true;
                    // Writes treatments back as its parsed integer text, so "05" becomes "5"; the
                    // count itself is unchanged, so the new column is drawn disabled.
                    assessment.treatments = String.valueOf(Integer.parseInt(assessment.treatments));
                    // Only the in-memory assessment is changed here; nothing in this branch
                    // upserts it.
                    assessment.setDisabled(true);
                    buildDefaultTable();
                } else if (which == 3) {
                    extraRows++;
                    rowAddedFlag = true;
                    assessment.replications = String.valueOf(Integer.parseInt(assessment.replications));
                    assessment.setDisabled(true);
                    buildDefaultTable();
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * After the warning is confirmed, the tools menu opens just as on later taps.
     */
    public void showToolsWarning() {
        DialogUtils.showTitleTwoImagesDialog(context, getString(R.string.ass_table_detail_tools_warning_title), getString(R.string.ass_table_detail_tools_warning_content), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showMoveOptions();
            }
        });
    }

    /**
     * Compares the current comment and photo counts with the onCreateView baselines and logs only
     * increases, with the increase in the event name: going from 2 to 5 commented plots logs
     * "Notes_Per_Assesment_3".
     */
    public void trackCounts() {
        int finalFilledCount = 0;
        ArrayList<Placement> storedTaps = NumberUtils.queryRecords(String.valueOf(assessment.getId()));
        Iterator<Placement> placementIterator = storedTaps.iterator();
        while (placementIterator.hasNext()) {
            Placement fetched = placementIterator.next();
            if (fetched.comment.length() > 0)
                finalFilledCount++;
        }

        int finalPhotoCount = countPhotos();

        if (finalFilledCount > initialFilledCount)
            analytics.log("Notes_Per_Assesment_" + (finalFilledCount - initialFilledCount));

        if (finalPhotoCount > initialPhotoCount)
            analytics.log("Photo_Per_Assesment_" + (finalPhotoCount - initialPhotoCount));

    }

    /**
     * Tests the recognised text against each command in turn, and the first match wins. Every
     * branch dismisses an open GPS dialog first. The back and location words are matched as the
     * resources give them, the others in lower case.
     */
    public void handleVoice(String text){
        FileLogger.logWithPermission("Inside handleVoice ==>AssTableListFragment");
        if (text.contains(getString(R.string.back_key))) {
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
            if (fromNewAssessment) {
                ((MainActivity) getActivity()).popFragmentsToHome();
            } else {
                getActivity().onBackPressed();
            }
        }  else if (text.contains(getString(R.string.location_key))) {
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
            // Runs the same permission check and dialog as the GPS button.
            recordGpsLocation();
        } else if (text.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())) {
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
                fetchLastLocation();
            }
        } else if (text.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
            // The cancel word only closes the GPS dialog.
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
        } else if (text.contains(getString(R.string.heat_map_key).toLowerCase())){
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
            // Opens the heatmap just as the heatmap icon does.
            openHeatmap();

        } else {
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
            // NumberUtils.extractNumber gives "ERROR" when no number is found, and the text is
            // then ignored.
            String value = NumberUtils.extractNumber(text);
            if (!value.equals("ERROR")) {
                AppLog.log("kkkk0003 value of recognized text is " + value);

                // Only whole numbers shown as a plot id on the grid open a plot, so a subtitle
                // like 3 does not.
                if (!value.contains(".") && NumberUtils.isNumeric(value) && findCellLayout(value) != null) {
                    AppLog.log("kkkk0004 value of recognized text is " + value);
                    // The number is the plot id, so it opens directly without the date check a tap
                    // would run.
                    openPlotDetail(Integer.parseInt(value));
                }
            }

        }

    }


}
