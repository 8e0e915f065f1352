/*
 * Shows the stored assessments in a grid and lets the user open one, select several to email or
 * delete, or duplicate one, by touch or by spoken phrases routed through handleVoice. The list
 * comes from the assessment DAO and is loaded again after deletes and on resume. The adapter shows
 * the same Event objects, and each Event's `checked` flag holds the selection that emailSelected
 * and deleteSelected read. Email export runs on an AsyncTask that writes one .xlsx workbook per
 * checked assessment with Apache POI, then passes the file URIs to a send intent. Duplication
 * builds a draft Event in showDuplicateDialog, and either dialog button opens
 * NewAssessmentFragment with it; selectMode and duplicateMode are never both true, because each
 * toggle clears the other.
 */
package app.assessment.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AssessmentTableAdapter;
import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Event;
import app.assessment.model.Placement;
import app.callback.SelectionListener;
import app.dialog.AppLogger;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import app.dialog.PrefsUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.jalnenor.MSC.adapter.recycler.AutoFitGridLayoutManager;
import com.jalnenor.MSC.adapter.recycler.SpacingItemDecoration;
import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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

public class AssessmentManagementMainFragment extends KeyboardFragment implements View.OnTouchListener, View.OnClickListener, AssessmentTableAdapter.ItemClickListener {
    /**
     * Static, so every instance shares it. It is set true when the view is built and by
     * enableTableOpen, and set false as a table opens, so repeated taps open at most one
     * AssTableListFragment until it is enabled again.
     */
    public static boolean canOpenTable = false;
    /**
     * Written only by openNoChangeDuplicate, with the source id narrowed to int. Because it is
     * static, it keeps the value from the most recent no-change duplicate.
     */
    public static int duplicateSourceId;
    AppLogger tracker = new AppLogger();
    /**
     * Holds the last delete confirmation. confirmDelete opens a new one only when this one is not
     * showing, and handleVoice uses it to confirm or cancel by voice.
     */
    Dialog deleteDialog;
    /**
     * Recolours the select button only while select mode is on: yellow border and text once at
     * least one item is selected, white again when the selection is empty. Outside select mode the
     * button is left unchanged.
     */
    AssessmentTableAdapter.SelectionListener selectionListener = new AssessmentTableAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int position, ArrayList selectedFiles) {
            DebugLog.logDebug(AssessmentManagementMainFragment.class.getSimpleName(), "adapterCallback position: " + position + " , selectedFiles: " + selectedFiles.size());
            if (selectMode) {
                if (selectedFiles.size() > 0) {
                    selectButton.setTextColor(getResources().getColor(R.color.colorYellow));
                    selectButton.setBackgroundResource(R.drawable.new_assessment_button_yellow_border);
                } else if (selectedFiles.size() == 0 && selectMode) {
                    selectButton.setTextColor(getResources().getColor(R.color.white));
                    selectButton.setBackgroundResource(R.drawable.new_assessment_button_white_border);
                }
            }
        }
    };
    /**
     * Holds the last duplicate dialog, so voice commands can press its buttons or dismiss it and
     * showDuplicateDialog does not stack a second one.
     */
    Dialog duplicateDialog;
    AssessmentTableAdapter listAdapter;
    private View rootView;
    private Button backButton, selectButton, emailButton, deleteButton, duplicateButton;
    private boolean selectMode;
    private boolean duplicateMode;
    private RecyclerView recyclerView;
    /**
     * The Events the adapter shows, in display order. Positions given to onAssessmentClicked and
     * indexes derived from spoken numbers both refer to this list.
     */
    private ArrayList<Event> assessments;
    private ArrayList<Long> assessmentIds;
    /**
     * Rebuilt by each showDuplicateDialog call and read by whichever duplicate button is pressed
     * afterwards.
     */
    private Event draftAssessment;
    /**
     * Set in onAttach by casting the host Activity, so the Activity must implement
     * SelectionListener or attaching throws ClassCastException.
     */
    public SelectionListener host; // Reference to host Activity


    /**
     * Runs after onCreateView, so recyclerView already exists when the adapter is set. Loads every
     * assessment, orders them by id with the newest first, binds the adapter with this fragment as
     * its click listener, and sends the ids to the host in display order. For example, stored ids
     * 3, 7 and 5 are shown as 7, 5, 3 and sent as [7, 5, 3].
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logDebug("AssessmentManagementMainFragment", "onActivityCreated==============");
        super.onActivityCreated(savedInstanceState);

        assessmentIds = new ArrayList<>();
        assessmentIds.clear();
        assessments = (ArrayList<Event>) AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getAll();
        // Sorts by id, newest first. Long.compare avoids the overflow that subtracting two ids
        // could cause.
        Collections.sort(assessments, (a1, a2) -> Long.compare(a2.getId(), a1.getId()));
        listAdapter = new AssessmentTableAdapter(getActivity(), assessments, this);
        listAdapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(listAdapter);
        assessmentIds.clear();
        for (int i = 0; i < assessments.size(); i++) {
            assessmentIds.add(assessments.get(i).getId());
        }

        // Pass assessment ids to host activity
        host.onIdsSelected(assessmentIds);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement
        // SelectionListener, instead of failing later when ids are sent.
        host = (SelectionListener) context;
    }

    /**
     * Routes the five buttons wired in onCreateView. Any other id is ignored, and Back goes
     * through the Activity's own back handling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_select:
                toggleSelectMode();
                break;
            case R.id.btn_email:
                emailSelected();
                break;
            case R.id.btn_delete:
                confirmDelete();
                break;
            case R.id.btn_duplicate:
                enableDuplicateMode();
                break;
        }
    }

    /**
     * Resets both modes and canOpenTable each time the view is built. Stores the Activity in
     * context, which the dialogs, the export and the share intent use later, and wires every
     * button to onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logDebug("AssessmentManagementMainFragment", "onCreateView==============");
        canOpenTable = true;
        selectMode = duplicateMode = false;
        context = getActivity();
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.assessment_management_main_fragment, container, false);
        // onTouch returns true, so touches that reach the root view stop here.
        rootView.setOnTouchListener(this);

        backButton = (Button) rootView.findViewById(R.id.btn_back);
        selectButton = (Button) rootView.findViewById(R.id.btn_select);
        emailButton = (Button) rootView.findViewById(R.id.btn_email);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        duplicateButton = (Button) rootView.findViewById(R.id.btn_duplicate);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_table);


        int mSpacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(mSpacing));

        // The scroll commands in handleVoice cast this layout manager to GridLayoutManager.
        AutoFitGridLayoutManager lLayout = new AutoFitGridLayoutManager(getActivity(), 500);
        recyclerView.setLayoutManager(lLayout);

        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        duplicateButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Reloads on every resume, so returning from an opened table or a new assessment shows current
     * data. This path reverses the DAO's order instead of sorting by id.
     */
    @Override
    public void onResume() {
        super.onResume();
        assessments = (ArrayList<Event>) AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getAll();
        Collections.reverse(assessments);
        listAdapter.updateItems(assessments);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returning true marks every touch on the root view as handled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onItemClick(final Event assessment, View itemView, int position) {
        onAssessmentClicked(assessment, position, itemView);
    }

    /**
     * A long press opens the duplicate dialog in any mode, including select mode.
     */
    @Override
    public void onItemLongClick(final Event assessment, View itemView, int position) {
        showDuplicateDialog(assessment);
    }

    /**
     * Duplicate mode takes precedence over select mode, and select mode takes precedence over
     * opening the table. In select mode the `checked` flag marks the chosen assessments, and the
     * email and delete actions read it.
     */
    public void onAssessmentClicked(Event assessment, int position, View view) {
        if (duplicateMode) {
            showDuplicateDialog(assessment);
        } else {
            if (selectMode) {
                // Flips the passed object's flag, then gives the list item at position the same
                // value. These are one object when the caller passes assessments.get(position), as
                // selectByVoiceNumber does.
                assessment.checked = !assessment.checked;

                Event item = assessments.get(position);
                if (assessment.checked) {
                    item.checked = true;
                    listAdapter.setItemChecked(position, true);
                    // view is null when the item is not laid out, for example a voice selection of
                    // an item scrolled off screen. In that case only the Event and the adapter
                    // state change.
                    if (view != null) view.setBackgroundResource(R.drawable.yellow_block_round_small);
                } else {
                    item.checked = false;
                    listAdapter.setItemChecked(position, false);
                    if (view != null) view.setBackgroundResource(R.drawable.white_block_round_small);
                }
            } else {
                if (canOpenTable) {
                    // Cleared before the transaction, so a second tap arriving before the new
                    // fragment appears does nothing.
                    canOpenTable = false;
                    Fragment someFragment = new AssTableListFragment();
                    if (assessment != null) {
                        Bundle arguments = new Bundle();
                        // With a null assessment the new fragment gets no arguments at all.
                        arguments.putLong("AssTableListFragment_id", assessment.getId());
                        someFragment.setArguments(arguments);
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
                    // add rather than replace keeps this fragment underneath, and the back-stack
                    // entry lets Back pop the table off again.
                    transaction.add(R.id.fragment_frame, someFragment);
                    transaction.addToBackStack("AssTableListFragment");
                    transaction.commit();
                }
            }
        }
    }

    /**
     * Re-arms opening a table after canOpenTable was cleared by onAssessmentClicked.
     */
    public void enableTableOpen() {
        canOpenTable = true;
    }

    /**
     * Same reload as onResume: DAO order reversed, then pushed to the adapter.
     */
    public void reloadAssessments() {
        assessments = (ArrayList<Event>) AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getAll();
        Collections.reverse(assessments);
        listAdapter.updateItems(assessments);

    }

    /**
     * Spoken numbers count from 1, so "3" acts on index 2. The literal "ERROR" from extractNumber
     * counts as no number. Zero and numbers past the end are ignored: with 5 items, "6" gives
     * index 5, which is not below 5.
     */
    public void selectByVoiceNumber(String voiceString) {
        String number = NumberUtils.extractNumber(voiceString);
        if (!number.equals("ERROR") && NumberUtils.isNumeric(number)) {
            int num = Integer.parseInt(number) - 1;
            if (num < 0) {
                return;
            }
            if (num < assessments.size()) {
                // Returns null for items not currently laid out, which onAssessmentClicked
                // accepts.
                View view = recyclerView.getLayoutManager().findViewByPosition(num);
                onAssessmentClicked(assessments.get(num), num, view);
            }

        }
    }

    /**
     * Uses the same 1-based numbering as selectByVoiceNumber, but always opens the duplicate
     * dialog for the chosen item.
     */
    public void duplicateByVoiceNumber(String voiceString) {
        String number = NumberUtils.extractNumber(voiceString);
        if (!number.equals("ERROR") && NumberUtils.isNumeric(number)) {
            int num = Integer.parseInt(number) - 1;
            if (num < 0) {
                return;
            }
            if (num < assessments.size()) {
                showDuplicateDialog(assessments.get(num));
            }

        }
    }

    /**
     * The first matching phrase wins, in the order written. "without" is tested before "with"
     * because any phrase containing "without" also contains "with"; swapping them would send
     * "without" down the with-change path. The back, email and delete keys are matched as the
     * resources give them, while the rest are lowercased, so voiceString is expected in lower
     * case. Any other phrase is read as a number: it duplicates in duplicate mode and selects
     * otherwise.
     */
    public void handleVoice(String voiceString) {
        FileLogger.logWithPermission("Inside handleVoice ==>" + AssessmentManagementMainFragment.class.getSimpleName());
        if (voiceString.contains(getString(R.string.back_key))) {
            getActivity().onBackPressed();
        } else if (voiceString.contains(getString(R.string.email_key))) {
            emailSelected();
        } else if (voiceString.contains(getString(R.string.delete_key))) {
            confirmDelete();
        } else if (voiceString.contains(getString(R.string.photo_management_select).toLowerCase())) {
            toggleSelectMode();
        } else if (voiceString.contains(getString(R.string.without).toLowerCase())) {
            // Clicks the dialog's own button, so the copy gets the same name, lists and source id
            // as by a tap.
            if (duplicateDialog != null && duplicateDialog.isShowing()) {
                duplicateDialog.findViewById(R.id.duplicatenochangebtn).performClick();
                duplicateDialog.dismiss();
            }
        } else if (voiceString.contains(getString(R.string.with).toLowerCase())) {
            if (duplicateDialog != null && duplicateDialog.isShowing()) {
                // Reads draftAssessment directly, as set by the showDuplicateDialog call that
                // opened this dialog.
                openChangeDuplicate();
                duplicateDialog.dismiss();
            }
        } else if (voiceString.contains(getString(R.string.duplicate).toLowerCase())) {
            enableDuplicateMode();
        } else if (voiceString.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase())) {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
                // Dismisses first and then deletes, matching what a tap on the dialog's confirm
                // button leads to.
                deleteSelected();
            }
        } else if (voiceString.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } else if (voiceString.contains(getString(R.string.cancel_string).toLowerCase())) {
            if (duplicateDialog != null && duplicateDialog.isShowing()) {
                duplicateDialog.dismiss();
            }
        } else if (voiceString.contains(getString(R.string.scroll_up).toLowerCase())) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
            int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            // -1 means nothing is visible and 0 means already at the top; both stop here.
            // Otherwise the list scrolls one item up, for example from 4 to 3.
            if (firstVisiblePosition <= 0) {
                return;
            }
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, firstVisiblePosition - 1);
        } else if (voiceString.contains(getString(R.string.scroll_down).toLowerCase())) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
            int itemCount = recyclerView.getAdapter().getItemCount();
            // An empty list cannot scroll. Otherwise, with 10 items, a last visible position of 9
            // stops, and 6 scrolls to 7.
            if (itemCount <= 0) {
                return;
            }
            int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            if (lastVisiblePosition >= itemCount - 1) {
                return;
            }
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, lastVisiblePosition + 1);
        } else {
            if (duplicateMode) {
                duplicateByVoiceNumber(voiceString);
            } else {
                selectByVoiceNumber(voiceString);
            }
        }


    }

    /**
     * Does nothing but log when no assessment is checked. Otherwise it shows the progress
     * indicator, which shareByEmail dismisses once the export finishes.
     */
    public void emailSelected() {
        boolean selected = false;
        for (int i = 0; i < assessments.size(); i++) {
            if (assessments.get(i).checked) {
                selected = true;
                break;
            }
        }
        if (selected) {
            ((MainActivity) requireActivity()).showDefaultProgress();
            // Points POI's StAX factory lookups at the Aalto implementations. They are set before
            // exportSelectedToExcel creates any workbook.
            System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
            System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
            System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
            exportSelectedToExcel();
        }
        // Logged whether or not anything was exported.
        tracker.log("Email_Selected");
    }

    /**
     * Serialises the list as a JSON array and strips every bracket, so ["a","b"] becomes "a","b"
     * with the quotes kept. A bracket inside an element is removed as well.
     */
    private String joinWithCommas(ArrayList array) {
        return new GsonBuilder().create().toJson(array).replace("[", "").replace("]", "");
    }

    /**
     * Workbooks are written in doInBackground on a worker thread. onPreExecute runs first on the
     * UI thread and creates uris, and onPostExecute runs afterwards on the UI thread with the
     * filled list. While the task runs, it reads assessments and their checked flags from the
     * worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void exportSelectedToExcel() {
        new AsyncTask<Void, Void, Void>() {

            ArrayList<Uri> uris;

            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < assessments.size(); i++) {
                    Event ass = assessments.get(i);
                    if (ass.checked) {

                        // The same formatted title is written into the workbook's TITLE row and
                        // starts the file name.
                        String title = String.format(context.getString(R.string.ass_naming_regex), ass.title, ass.numberOfAssess, ass.daa);
                        String fileName = title + "_" + ass.assessmentDate;
                        // Slashes are removed because a file name would treat them as directory
                        // separators. Dates made by showDuplicateDialog use dd/MM/yyyy, so they
                        // contain two slashes.
                        fileName = fileName.replaceAll("/", "") + ".xlsx";
                        // Files go to the app's external "Documents" directory, and a later export
                        // with the same name overwrites the earlier file.
                        File outputFile = new File(context.getExternalFilesDir("Documents"), fileName);
                        writeWorkbook(outputFile, fileName, ass, title);
                        // The authority must match a FileProvider declared for this app, or
                        // getUriForFile throws IllegalArgumentException. The content URI lets the
                        // receiving app read a file in app-specific storage.
                        Uri mPhotoURI = FileProvider.getUriForFile(context, "com.example.cs.mscapp.android.fileprovider", outputFile);
                        uris.add(mPhotoURI);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                shareByEmail(uris);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                uris = new ArrayList<>();
            }
        }.execute();
    }

    /**
     * First tries a text/plain send intent limited to one mail app's package. If no activity
     * resolves it, the same subject and text go out with the xlsx MIME type to any app that
     * handles it, and startActivity throws ActivityNotFoundException if none does.
     */
    private void shareByEmail(ArrayList<Uri> uris) {
        ((MainActivity) context).dismissProgress();
        String title = context.getResources().getString(R.string.ass_main_email_title);

        String content_message = context.getResources().getString(R.string.ass_main_email_content_message);

        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content_message);
        emailIntent.setType("text/plain");

        // Before Lollipop, read and write grants are given for each URI to every package that can
        // handle the intent. From Lollipop on, the flag set on the intent is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Uri uri : uris) {
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else {
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
        emailIntent.setPackage("com.google.android.gm");
        if (emailIntent.resolveActivity(context.getPackageManager()) == null) {
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, content_message);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(intent);
        } else {
            context.startActivity(emailIntent);
        }
    }

    /**
     * Lays out, top to bottom: eight header rows; a blank row; a three-row growth-stage block plus
     * a blank row for each target; another blank row; eight per-target setting rows starting at
     * column 3; a column-header row; and one row per plot and sub-sample. The sheet takes the file
     * name as its name. getTargets(), replications, treatments and every sub-sample entry must
     * parse as int.
     */
    public void writeWorkbook(File outputFile, String sheetName, Event ass, String titleName) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);

        // HashMap keeps no insertion order. Here the keys "1" to "8" hash to 49 to 56, which fall
        // in buckets 1 to 8 of the default 16-slot table, so iteration runs from "1" to "8". A key
        // such as "10" would land in another bucket and change the row order.
        Map<String, Object[]> cellData = new HashMap<>();
        cellData.put("1", new Object[]{"TITLE", titleName});
        cellData.put("2", new Object[]{"DATE", ass.assessmentDate});
        cellData.put("3", new Object[]{"Days After Application", ass.daa});
        cellData.put("4", new Object[]{"No. of Treatment", ass.treatments});
        cellData.put("5", new Object[]{"Replications", ass.replications});
        cellData.put("6", new Object[]{"No. of Target", ass.targets});
        cellData.put("7", new Object[]{"GPS code", ass.getLatitude(), ass.getLongitude()});
        cellData.put("8", new Object[]{"Operator", ass.getOperator()});

        XSSFCellStyle style = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 12);
        style.setFont(font);

        int rowCount = 0;
        for (String key : cellData.keySet()) {
            XSSFRow row = getOrCreateRow(sheet, rowCount++);
            Object[] cellValues = cellData.get(key);
            if (cellValues != null) {
                XSSFCell cell = row.createCell(0);
                cell.setCellValue((String) cellValues[0]);
                cell.setCellStyle(style);

                XSSFCell cell2 = row.createCell(1);
                // A String value is written as is. Anything else must be an ArrayList, which is
                // joined with commas. In the GPS row the latitude goes here and the longitude goes
                // into the third cell, whose cast requires a String.
                cell2.setCellValue(((cellValues[1] instanceof String) ? (String) cellValues[1] : joinWithCommas((ArrayList) cellValues[1])));
                cell2.setCellStyle(style);
                if (cellValues.length == 3) {
                    XSSFCell cell3 = row.createCell(2);
                    cell3.setCellValue((String) cellValues[2]);
                    cell3.setCellStyle(style);
                }
            }
        }
        // Leaves row 8 blank, so the target blocks start at row 9.
        rowCount += 1;

        // Each target gets three rows of four columns, and cellIndex is row * 10 + column, so row
        // 1, column 2 asks for code 12, the minor growth stage. With targets "2", the blocks fill
        // rows 9 to 11 and 13 to 15, rows 12 and 16 stay blank, and rowCount ends at 17.
        for (int helpCount = 0; helpCount < Integer.parseInt(ass.getTargets()); helpCount++) {
            for (int countHelper = 0; countHelper < 3; countHelper++) {
                XSSFRow row = getOrCreateRow(sheet, rowCount++);

                for (int colCount = 0; colCount < 4; colCount++) {
                    XSSFCell cell = row.createCell(colCount);
                    cell.setCellValue(getCellText(countHelper * 10 + colCount, helpCount, ass));
                    cell.setCellStyle(style);
                }

            }
            rowCount += 1;
        }

        // Adds one more blank row, so with two targets "Assessment Code" lands on row 18.
        rowCount += 1;
        XSSFRow row = getOrCreateRow(sheet, rowCount++);
        XSSFCell cell = row.createCell(0);
        cell.setCellValue("Assessment Code");
        cell.setCellStyle(style);
        // Per-target values start at column 3, leaving columns 1 and 2 free; these line up with
        // Trt. and Subsample in the plot header row.
        for (int assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getAssessmentCode());
            cell3.setCellStyle(style);
        }

        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Assessment Group");
        cell.setCellStyle(style);
        for (int assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            // An empty list gives empty cells. A non-empty list needs at least one entry per
            // target, or get throws IndexOutOfBoundsException; the same holds for the setting rows
            // below.
            cell3.setCellValue(ass.getListOfAssessmentGroup().size() > 0 ? ass.getListOfAssessmentGroup().get(assIndx) : "");
            cell3.setCellStyle(style);
        }

        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Crop");
        cell.setCellStyle(style);
        // Declared outside the loops because its final value, the target count, is used afterwards
        // as the first column past the last target. Plot rows write comments at assIndx + 3.
        int assIndx;

        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getListOfCrop().size() > 0 ? ass.getListOfCrop().get(assIndx) : "");
            cell3.setCellStyle(style);
        }
        // Adds a styled empty cell in the column just after the last target.
        cell = row.createCell(assIndx + 3);
        cell.setCellStyle(style);


        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Target");
        cell.setCellStyle(style);
        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getListOfTarget().size() > 0 ? ass.getListOfTarget().get(assIndx) : "");
            cell3.setCellStyle(style);
        }
        cell = row.createCell(assIndx + 3);
        cell.setCellStyle(style);


        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Assessment Type");
        cell.setCellStyle(style);
        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getListOfAssessmentType().size() > 0 ? ass.getListOfAssessmentType().get(assIndx) : "");
            cell3.setCellStyle(style);
        }
        cell = row.createCell(assIndx + 3);
        cell.setCellStyle(style);


        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Assessment Unit");
        cell.setCellStyle(style);
        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getListOfAssessmentUnit().size() > 0 ? ass.getListOfAssessmentUnit().get(assIndx) : "");
            cell3.setCellStyle(style);
        }
        cell = row.createCell(assIndx + 3);
        cell.setCellStyle(style);


        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Part Rated");
        cell.setCellStyle(style);
        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getPartRated().size() > 0 ? ass.getPartRated().get(assIndx) : "");
            cell3.setCellStyle(style);
        }
        cell = row.createCell(assIndx + 3);
        cell.setCellStyle(style);


        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Sub Sample");
        cell.setCellStyle(style);
        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            cell3.setCellValue(ass.getSubSample().size() > 0 ? ass.getSubSample().get(assIndx) : "");
            cell3.setCellStyle(style);
        }
        cell = row.createCell(assIndx + 3);
        // This is the column where plot rows write placement comments.
        cell.setCellValue("Comment");
        cell.setCellStyle(style);

        row = getOrCreateRow(sheet, rowCount++);
        cell = row.createCell(0);
        cell.setCellValue("Plot");
        cell.setCellStyle(style);
        cell = row.createCell(1);
        cell.setCellValue("Trt.");
        cell.setCellStyle(style);
        cell = row.createCell(2);
        cell.setCellValue("Subsample");
        cell.setCellStyle(style);
        // When this loop ends, assIndx again equals the target count, which the plot rows rely on
        // to find the comment column.
        for (assIndx = 0; assIndx < Integer.parseInt(ass.getTargets()); assIndx++) {
            XSSFCell cell3 = row.createCell(assIndx + 3);
            // When listOfTarget is empty, the header falls back to nameOfTargets, which then needs one entry
            // per target.
            cell3.setCellValue(ass.getListOfTarget().size() > 0 ? ass.getListOfTarget().get(assIndx) : ass.getNameOfTargets().get(assIndx));
            cell3.setCellStyle(style);
        }

        // Tab data is stored per assessment under its id plus "TAB_DATA". The string "0"
        // means nothing is stored. TOL_COL, under the same id prefix, gives the column
        // count used to chunk the list.
        String tabValueStr = PrefsUtil.getString("MSC_PREF", ass.getId() + "TAB_DATA", context);
        String[][] splittedChunks = null;
        if (!tabValueStr.equalsIgnoreCase("0")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // TOL_COL must be stored and parse as int whenever TAB_DATA is present.
            int tableCol = Integer.parseInt(PrefsUtil.getString("MSC_PREF", ass.getId() + "TOL_COL", context));
            splittedChunks = NumberUtils.chunkStringArray(gson.fromJson(tabValueStr, type), tableCol);
        }
        // replications holds the replication count and treatments the treatment count. Both must
        // parse as int, or the export stops with NumberFormatException.
        int replications = Integer.parseInt(ass.replications);
        int treatments = Integer.parseInt(ass.treatments);
        List<String> areas = ass.getSubSample();
        for (int i = 1; i <= replications; i++) {
            for (int j = 1; j <= treatments; j++) {
                // The plot number is the replication followed by the treatment padded to two
                // digits: replication 2 and treatment 5 give "205", and treatment 12 gives "212".
                // Treatment 100 or more gives three digits, for example "1100".
                String plotValue = (j < 10) ? (i + "0" + j) : (i + "" + j);
                // Runs the same query by assessment id on every pass. If it returns nothing, no
                // plot rows are written for any plot, and the sheet ends at the column-header row.
                ArrayList<Placement> placements = NumberUtils.queryRecords(String.valueOf(ass.getId()));
                if (placements != null && placements.size() > 0) {
                    for (Placement placement : placements) {
                        if (placement.plotId.equals(plotValue)) {
                            // Only the first placement whose plot id matches is used, because of
                            // the break below. Its comment goes into the plot's first sub-sample
                            // row, since rowCount has not advanced yet.
                            row = getOrCreateRow(sheet, rowCount);
                            cell = row.createCell(assIndx + 3);
                            cell.setCellValue(placement.comment);
                            cell.setCellStyle(style);
                            for (Map.Entry<Point, String> entry : placement.detailRecords.entrySet()) {
                                Point key = entry.getKey();
                                String value = entry.getValue();
                                // Detail positions are offsets from the plot's first sub-sample
                                // row and from column 3. For example, Point(1, 2) writes the
                                // second target's value on the third sub-sample row. Rows created
                                // here ahead of rowCount are picked up again by getOrCreateRow, so
                                // these cells survive.
                                XSSFRow row1 = getOrCreateRow(sheet, rowCount + key.y);
                                XSSFCell cell4 = row1.createCell(key.x + 3);
                                cell4.setCellValue(value);
                                cell4.setCellStyle(style);
                            }
                            break;
                        }
                    }


                    // Sub-sample counts must all parse as integers, and the largest sets how many
                    // sub-sample rows each plot gets. For example, "2", "5", "3" give rows numbered 1
                    // to 5. An empty list makes Collections.max throw NoSuchElementException.
                    Set<Integer> brandShareSet = new HashSet<>(areas.size());
                    for (String item : areas) {
                        brandShareSet.add(Integer.parseInt(item));
                    }

                    int max = Collections.max(brandShareSet);
                    for (int k = 1; k <= max; k++) {
                        // Each sub-sample row advances rowCount and repeats the plot number in
                        // column 0, with the sub-sample number k in column 2.
                        row = getOrCreateRow(sheet, rowCount++);
                        cell = row.createCell(0);
                        cell.setCellValue(plotValue);
                        cell.setCellStyle(style);
                        // Each chunk entry has the form "plot-subsample". For example, "205-3"
                        // writes 3 in the Trt. column of plot 205's rows. The break leaves only
                        // the inner loop, so a matching entry in a later chunk overwrites column
                        // 1. Without stored TAB_DATA, splittedChunks stays null and the Trt.
                        // column stays empty.
                        for (int l = 0; splittedChunks != null && l < splittedChunks.length; l++) {
                            for (int p = 0; p < splittedChunks[l].length; p++) {
                                String[] splitted = splittedChunks[l][p].split("-");
                                String plot = splitted[0];
                                int subSample = Integer.parseInt(splitted[1]);
                                if (plotValue.equalsIgnoreCase(plot)) {
                                    cell = row.createCell(1);
                                    cell.setCellValue(subSample + "");
                                    cell.setCellStyle(style);
                                    break;
                                }
                            }
                        }
                        cell = row.createCell(2);
                        cell.setCellValue("" + k);
                        cell.setCellStyle(style);
                    }
                }

            }
        }


        // try-with-resources closes the stream. An IOException is only printed, so the caller
        // still adds a URI for the file.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            workbook.write(outputStream);
            System.out.println("Excel written successfully..");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the existing row when there is one, so cells already written into it are kept, and
     * creates a row only when it is absent. Detail cells and plot labels reach the same rows at
     * different times, which is why this matters.
     */
    public XSSFRow getOrCreateRow(XSSFSheet sheet, int rowId) {
        XSSFRow row = sheet.getRow(rowId);
        if (row == null) {
            row = sheet.createRow(rowId);
        }
        return row;
    }

    /**
     * Decodes cellIndex as row * 10 + column for the three-row target block. Row 0 holds fixed
     * labels, row 1 the target name and the major, minor and maximum growth stages, and row 2 "%"
     * and their percentages. helper is the target index, and any other code gives "".
     */
    public String getCellText(int cellIndex, int helper, Event assessment) {
        // A missing list entry leaves the value empty
        String value = "";
        switch (cellIndex) {
            case 0:
                try {
                    value = "";
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    value = "Maj.";
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    value = "Min.";
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    value = "Max.";
                } catch (Exception e) {
                }
                break;
            case 10:
                try {
                    value = assessment.getListOfTarget().get(helper).trim();
                } catch (Exception e) {
                }
                break;
            case 11:
                try {
                    value = assessment.getListOfGrowthStageMaj().get(helper).trim();
                } catch (Exception e) {
                }
                break;
            case 12:
                try {
                    value = assessment.getListOfGrowthStageMin().get(helper).trim();
                } catch (Exception e) {
                }
                break;
            case 13:
                try {
                    value = assessment.getListOfGrowthStageMax().get(helper).trim();
                } catch (Exception e) {
                }
                break;
            case 20:
                try {
                    value = "%";
                } catch (Exception e) {
                }
                break;
            case 21:
                try {
                    value = assessment.getListOfGrowthStageMajPercent().get(helper).trim();
                } catch (Exception e) {
                }
                break;
            case 22:
                try {
                    value = assessment.getListOfGrowthStageMinPercent().get(helper).trim();
                } catch (Exception e) {
                }
                break;
            case 23:
                try {
                    value = assessment.getListOfGrowthStageMaxPercent().get(helper).trim();
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
        return value;
    }

    /**
     * Opens the confirmation only when some assessment is checked and no delete dialog is showing.
     * Confirming calls deleteSelected.
     */
    public void confirmDelete() {
        boolean selected = false;
        for (int i = 0; i < assessments.size(); i++) {
            if (assessments.get(i).checked) {
                selected = true;
                break;
            }
        }
        if (selected) {
            if (deleteDialog == null || (deleteDialog != null && !deleteDialog.isShowing())) {
                deleteDialog = DialogUtils.showTitleMessageTwoButtonDialog(context,
                        getString(R.string.ass_main_delete_dialog_title),
                        getString(R.string.ass_main_delete_dialog_content),
                        (dialog, which) -> onDeleteConfirmed(dialog, which));
            }
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelected();
    }

    /**
     * Deletes each checked Event from the DAO and removes it through the iterator, which avoids
     * ConcurrentModificationException. The list is then loaded again from the database in reversed
     * DAO order and handed to the adapter.
     */
    public void deleteSelected() {
        Iterator<Event> iterator = assessments.listIterator();
        while (iterator.hasNext()) {
            Event assess = iterator.next();
            if (assess.checked) {
                AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().delete(assess);
                iterator.remove();
            }
        }
        assessments = (ArrayList<Event>) AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getAll();
        Collections.reverse(assessments);
        listAdapter.updateItems(assessments);
        // After 600 ms this clicks the select button, which reaches toggleSelectMode through
        // onClick; if select mode is on, that turns it off. Handler() binds to the calling
        // thread's looper, so the click runs on that thread.
        new Handler().postDelayed(() -> clickSelectButton(), 600);
    }

    private void clickSelectButton() {
        selectButton.performClick();
    }

    /**
     * Leaving select mode clears every `checked` flag and repaints items: green if `locked`
     * is set, white otherwise. Both branches turn duplicate mode off.
     */
    public void toggleSelectMode() {
        if (selectMode) {
            selectButton.setBackground(null);
            selectMode = false;
            for (int i = 0; i < assessments.size(); i++) {
                assessments.get(i).checked = false;
                if (recyclerView.getLayoutManager().findViewByPosition(i) != null && !assessments.get(i).locked) {
                    recyclerView.getLayoutManager().findViewByPosition(i).setBackgroundResource(R.drawable.white_block_round_small);
                } else if (recyclerView.getLayoutManager().findViewByPosition(i) != null) {
                    recyclerView.getLayoutManager().findViewByPosition(i).setBackgroundResource(R.drawable.green_block_round_small);
                }
            }
        } else {
            selectButton.setBackgroundResource(R.drawable.new_assessment_button_white_border);
            selectMode = true;
        }
        selectButton.setTextColor(getResources().getColor(R.color.white));
        duplicateButton.setBackground(null);
        duplicateMode = false;
    }

    /**
     * Always leaves select mode, clears every checked flag and the adapter's selection, and
     * repaints visible items (green if locked, white otherwise). It then flips duplicate mode, so
     * a second call turns it off.
     */
    public void enableDuplicateMode() {
        selectButton.setBackground(null);
        selectMode = false;
        listAdapter.clearSelection();
        for (int i = 0; i < assessments.size(); i++) {
            assessments.get(i).checked = false;
            if (recyclerView.getLayoutManager().findViewByPosition(i) != null && !assessments.get(i).locked) {
                recyclerView.getLayoutManager().findViewByPosition(i).setBackgroundResource(R.drawable.white_block_round_small);
            } else if (recyclerView.getLayoutManager().findViewByPosition(i) != null) {
                recyclerView.getLayoutManager().findViewByPosition(i).setBackgroundResource(R.drawable.green_block_round_small);
            }
        }
        if (duplicateMode) {
            duplicateButton.setBackground(null);
            duplicateMode = false;
        } else {
            duplicateButton.setBackgroundResource(R.drawable.new_assessment_button_white_border);
            duplicateMode = true;
        }
        selectButton.setTextColor(getResources().getColor(R.color.white));
        duplicateButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The copy gets a numberOfAssess one above the highest among assessments with the same title,
     * ignoring case. For example, existing numbers 1 and 3 give 4. The clicked assessment is in the
     * list, so max is at least its own number. Every numberOfAssess of a same-titled assessment
     * must parse as int.
     */
    public void showDuplicateDialog(Event assessment) {
        int max = -1;
        for (Event a : assessments) {
            if (a.title.equalsIgnoreCase(assessment.title)) {
                if (max < Integer.parseInt(a.numberOfAssess)) {
                    max = Integer.parseInt(a.numberOfAssess);
                }
            }
        }
        // The dialog title shows the source's formatted name with its date on a second line.
        String title = String.format(getString(R.string.ass_naming_regex), assessment.title, assessment.numberOfAssess, assessment.daa) + "\n(" + assessment.assessmentDate + ")";

        // Prepare for new assessment
        draftAssessment = new Event();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Today's date in dd/MM/yyyy becomes both the draft's assessment date and its creation
        // date.
        String date = dateFormat.format(calendar.getTime());
        draftAssessment.title = assessment.title;
        draftAssessment.numberOfAssess = String.valueOf(max + 1);
        draftAssessment.daa = assessment.daa;
        draftAssessment.assessmentDate = date;
        draftAssessment.treatments = assessment.treatments;
        draftAssessment.replications = assessment.replications;
        draftAssessment.targets = assessment.targets;
        // The lists are assigned by reference, so the draft and the source share these list
        // objects.
        draftAssessment.subSample = assessment.subSample;
        draftAssessment.setListOfAssessmentGroup(assessment.getListOfAssessmentGroup());
        draftAssessment.setListOfCrop(assessment.getListOfCrop());
        draftAssessment.setListOfTarget(assessment.getListOfTarget());
        draftAssessment.setListOfAssessmentType(assessment.getListOfAssessmentType());
        draftAssessment.setListOfAssessmentUnit(assessment.getListOfAssessmentUnit());
        draftAssessment.setPartRated(assessment.getPartRated());
        draftAssessment.latitude = assessment.latitude;
        draftAssessment.longitude = assessment.longitude;
        draftAssessment.nameOfTargets = assessment.nameOfTargets;
        // The coordinates copied just above are cleared, so the draft carries no location.
        draftAssessment.latitude = null;
        draftAssessment.longitude = null;
        draftAssessment.setCreateDateFromText(date);
        // The draft is rebuilt on every call, even while a dialog is showing, and the buttons read
        // draftAssessment when pressed. A dialog left open therefore uses the latest draft.
        if (duplicateDialog == null || (duplicateDialog != null && !duplicateDialog.isShowing())) {
            duplicateDialog = DialogUtils.showDuplicateSelectDialog(context,
                    title, (dialog, which) -> onNoChangeDuplicate(assessment, dialog, which),
                    (dialog, which) -> onChangeDuplicate(dialog, which));
        }
    }

    /**
     * The assessment is the one captured when the dialog was created.
     */
    private void onNoChangeDuplicate(Event assessment, DialogInterface dialog, int which) {
        openNoChangeDuplicate(assessment);
    }

    /**
     * Unlike the change path, this records the source id in duplicateSourceId, copies the operator
     * and sets the lists from the source again, with sub-sample set through its setter. If no
     * draft exists, the fragment opens with no arguments.
     */
    private void openNoChangeDuplicate(Event assessment) {
        DebugLog.logDebug("AssessmentManagementMainFragment", "DuplicateChoice Nochange!!!");
        Fragment someFragment = new NewAssessmentFragment();
        if (draftAssessment != null) {
            if (assessment != null) {
                // The long id is narrowed to int here, which keeps only its low 32 bits.
                duplicateSourceId = (int) assessment.getId();
                draftAssessment.setOperator(assessment.getOperator());
                draftAssessment.setListOfAssessmentGroup(assessment.getListOfAssessmentGroup());
                draftAssessment.setListOfCrop(assessment.getListOfCrop());
                draftAssessment.setListOfTarget(assessment.getListOfTarget());
                draftAssessment.setListOfAssessmentType(assessment.getListOfAssessmentType());
                draftAssessment.setListOfAssessmentUnit(assessment.getListOfAssessmentUnit());
                draftAssessment.setPartRated(assessment.getPartRated());
                draftAssessment.setSubSample(assessment.getSubSample());
            }
            Bundle arguments = new Bundle();
            arguments.putString("NewAssessmentFragment_DUPPLICATE", "NoChange");
            arguments.putSerializable("NewAssessmentFragment_NEW_ASS", draftAssessment);
            someFragment.setArguments(arguments);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        transaction.add(R.id.fragment_frame, someFragment);
        transaction.addToBackStack("NewAssessmentFragment");
        transaction.commit();
        tracker.log("Duplicate_Without_Change");
    }

    private void onChangeDuplicate(DialogInterface dialog, int which) {
        openChangeDuplicate();
    }

    /**
     * Passes the draft with the "Change" flag. It sets neither duplicateSourceId nor the operator,
     * so the draft carries only what showDuplicateDialog gave it.
     */
    private void openChangeDuplicate() {
        DebugLog.logDebug("AssessmentManagementMainFragment", "DuplicateChoice Change!!!");
        Fragment someFragment = new NewAssessmentFragment();
        if (draftAssessment != null) {
            Bundle arguments = new Bundle();
            arguments.putString("NewAssessmentFragment_DUPPLICATE", "Change");
            arguments.putSerializable("NewAssessmentFragment_NEW_ASS", draftAssessment);
            someFragment.setArguments(arguments);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        transaction.add(R.id.fragment_frame, someFragment);
        transaction.addToBackStack("NewAssessmentFragment");
        transaction.commit();
        tracker.log("Duplicate_With_Change");
    }

}
