/*
 * Shows one plot of an assessment as a grid of editable cells, with a header row of column
 * numbers, a column of target labels and a detail grid whose target rows may each hold a different
 * number of cells. onCreate loads the assessment and this plot's record through
 * loadAssessmentState. Once the activity exists, setupScrollSync waits for layout to size the
 * tables, and loadCells hands cell creation to TableLoadTask. Input from the on-screen keys
 * (onClick) or from recognized speech (handleVoice) is written into the focused cell and stored by
 * saveDetailRecord under the row and column that onFocusChange and moveFocus keep current.
 * movePlot switches to another plot by reloading state and detaching and reattaching the fragment,
 * and photos go through CameraFragment and onActivityResult, which stamps a watermark and caption
 * into the saved JPEG.
 */
package app.assessment.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.jalnenor.MSC.camera.CameraFragment;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.MSC.ui.AutoResizeTextView;
import com.jalnenor.MSC.ui.NoteCallback;
import com.jalnenor.MSC.ui.ObservableHorizontalScrollView;
import com.jalnenor.MSC.ui.ObservableScrollView;
import com.jalnenor.MSC.ui.ScrollListener;
import com.jalnenor.cs.mscapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.logging.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own touch, click, focus, scroll and long-click listener, so each callback
 * below branches on which view fired it rather than on separate listener objects.
 */
public class AssTableDetailFragment extends KeyboardFragment
        implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener, ScrollListener, View.OnLongClickListener {
    /**
     * Request code given to CameraFragment through setTargetFragment in startPhotoCapture and
     * matched again in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 11;
    /**
     * Request code for the camera permission request made in openCamera and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_PERMISSION = 101;

    /**
     * Static, so it is shared by every instance: the target row to focus once the table is built.
     * The factory methods set it, moveFocus sets it to the focused row, movePlot resets it to 0,
     * and -1 means no row was chosen, in which case the first cell gets focus and it becomes 0.
     */
    public static int targetIndex = -1;

    /**
     * Static view references assigned in onCreateView. onClick identifies the pressed view by
     * comparing it against these, and startPhotoCapture disables them.
     */
    public static ImageButton noteButton, cameraButton;
    public static Button backButton, prevButton, nextButton, key1Button, key2Button, key3Button,
            key4Button, key5Button, key6Button, key7Button, key8Button, key9Button,
            key0Button, key100Button, keyDotButton, prevCellButton, nextCellButton, key000Button;

    /**
     * The EditText cell that last gained focus. Key and voice input write into it and do nothing
     * when it is not an EditText.
     */
    private View focusedView;
    /**
     * Row and column of the focused cell, parsed from the cell's "row,column" tag in onFocusChange
     * and changed by moveFocus. saveDetailRecord uses them as the record key.
     */
    private int focusRow;
    private int focusColumn;
    /**
     * Upper bounds for moveFocus, set in loadCells to rowCount - 1 and maxColumns - 1.
     */
    private int lastRow;
    private int lastColumn;
    /**
     * When true, the next digit or dot key replaces the cell's text; when false, keys append to
     * it. Focus changes and the previous/next cell actions set it, and the first replacing key
     * clears it.
     */
    private boolean inputPending;
    /**
     * Label of the plot being shown. It comes from the arguments and movePlot replaces it.
     */
    private String plotId;
    /**
     * Language of the UI locale, set by initLanguage and compared with the three codes set in
     * onCreate to choose the dot key's character.
     */
    public String languageCode;
    public String englishCode;
    public String chineseCode;
    public String japaneseCode;
    /**
     * Database id of the assessment, read from the arguments and used to reload it.
     */
    private Long assessmentId;
    /**
     * Text shown after the title. It comes from the arguments, or loadAssessmentState replaces it
     * with the plot's cell count when the stored table data lists this plot.
     */
    private String subtitle;
    /**
     * Stored table data as rows of strings split on "-": piece 0 is a plot label, piece 1 is
     * parsed as the cell count, and piece 2 is an integer where 0 marks the plot incomplete. It
     * stays null when nothing is stored.
     */
    private String[][] plotData = null;
    /**
     * Absolute path chosen by createPhotoFile and read back in onActivityResult to find the
     * captured file.
     */
    private String currentPhotoPath;
    /**
     * This plot's record. Its detailRecords maps Point(row, column) to cell text, and it also
     * holds the note comment and photoCount.
     */
    private Placement tableRecord;
    private View rootView;
    private TextView titleView;
    private ImageView toolsIcon;
    private ObservableHorizontalScrollView headerScroll;
    private ObservableScrollView targetScroll;
    private ObservableScrollView verticalScroll;
    private ObservableHorizontalScrollView horizontalScroll;
    private TableLayout headerTable;
    private TableLayout targetTable;
    private TableLayout detailTable;
    public Event assessment;
    public SelectionListener plotNavigator;
    /**
     * Key buttons, navigation buttons, the tools icon and, after TableLoadTask runs, every cell.
     * setTableLocked walks it to remove or restore listeners, and onCreateView creates a new list
     * for each view.
     */
    private List<View> focusableViews;
    /**
     * Sized [rowCount][maxColumns]. Rows with fewer cells than maxColumns keep null slots at their
     * right end, and moveFocus steps over those nulls.
     */
    private TextView[][] cellViews;
    AppLogger analytics = new AppLogger();
    /**
     * Kept so a dialog is not opened twice and so voice commands can type into, confirm or dismiss
     * the one that is showing.
     */
    Dialog noteDialog;
    Dialog toolsDialog;


    private Bitmap addWatermark(Bitmap src, String strPhotoCaption) {
        int w = src.getWidth();
        int h = src.getHeight();
        // A new bitmap of the same size and config; the source is drawn onto it first so the text
        // is stamped over the photo.
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        // initialize values for watermark text
        int iTextSize = w > 3000 ? 80 : w > 2000 ? 60 : w > 1000 ? 48 : 32;
        // Each size picks the first threshold the dimension exceeds. For example, w = 1200 gives
        // text 48, right padding 60 and icon 100, and h = 900 gives bottom padding 20.
        int iBottomPadding = h > 2000 ? 60 : h > 1500 ? 40 : h > 1000 ? 30 : 20;
        int iRightPadding = w > 3000 ? 120 : w > 2000 ? 100 : w > 1000 ? 60 : 40;
        int iMetricFont = w > 3000 ? 160 : w > 2000 ? 120 : w > 1000 ? 100 : 60;

        Paint paint = new Paint();
        Paint.FontMetrics fm = new Paint.FontMetrics();

        paint.setColor(Color.BLACK);
        paint.setTextSize(iTextSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.getFontMetrics(fm);

        // getTextBounds measures the string at the chosen size, so its width can right-align it
        // and its height can centre the icon.
        String strWatermark = getString(R.string.photo_copy_right);
        Rect rectText = new Rect();
        paint.getTextBounds(strWatermark, 0, strWatermark.length(), rectText);

        // get text height & width
        int textHeight = rectText.height();
        // With w = 2500, a text width of 400 and right padding 100, the text starts at x = 2000.
        int textWidth = rectText.width();

        // draw watermark text
        float watermarkHeight = h - iBottomPadding;
        // The baseline sits iBottomPadding above the bottom edge, and x leaves iRightPadding
        // between the text's end and the right edge.
        float watermarkWidth = w - textWidth - iRightPadding;
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawText(strWatermark, watermarkWidth, watermarkHeight, paint);

        Drawable d;
        // From Lollipop on the drawable is resolved against the application theme; older releases
        // use the theme-less call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            d = getResources().getDrawable(R.drawable.bayer_round_icon,  getActivity().getApplicationContext().getTheme());
        else
            d = getResources().getDrawable(R.drawable.bayer_round_icon);
        // The icon is a square of side iMetricFont that ends 20 px left of the text and is centred
        // half a text height above the baseline. With x = 2000 and side 120, it spans 1860 to 1980
        // horizontally.
        d.setBounds((int)(watermarkWidth - 20 - iMetricFont), (int)(watermarkHeight -
                textHeight/2 - iMetricFont/2), (int)(watermarkWidth - 20), (int)(watermarkHeight -
                textHeight/2 + iMetricFont/2));
        d.draw(canvas);

        // The watermark's left x becomes the width the caption is centred within.
        return drawPhotoCaption(result, strPhotoCaption, watermarkWidth);
    }

    /** draw photo name at the bottom, left of the watermark */
    private Bitmap drawPhotoCaption(Bitmap src, String caption, float squareWidth) {
        // Works on a copy again, so the watermarked bitmap passed in is left as it is.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        // initialize values for caption text
        int iTextSize = w > 3000 ? 80 : w > 2000 ? 60 : w > 1000 ? 48 : 32;
        // The bottom padding is larger than the watermark's, so the caption baseline sits higher.
        // For h = 1800 it is 60 px up, against 40 for the watermark.
        int iBottomPadding = h > 2000 ? 80 : h > 1500 ? 60 : h > 1000 ? 50 : 40;

        Paint paint = new Paint();
        Paint.FontMetrics fm = new Paint.FontMetrics();

        paint.setColor(Color.BLACK);
        paint.setTextSize(iTextSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.getFontMetrics(fm);

        // draw Photocaption text
        paint.setStrokeWidth(350);

        // Measures the caption in bold at the chosen size, and centring uses its width.
        Rect rectText = new Rect();
        paint.getTextBounds(caption, 0, caption.length(), rectText);
        int textHeight = rectText.height();
        int textWidth = rectText.width();

        float watermarkHeight = h - iBottomPadding;
        // Centres the caption between 0 and squareWidth. With squareWidth 2000 and a caption 600
        // px wide, it starts at x = 700.
        float watermarkWidth = (squareWidth - textWidth) / 2;
        int paddingThreshold = 5;
        // Black box behind the caption, drawn while the paint is still black. It extends 55 px (5
        // + 50) beyond the text on every side, and fm.top is negative, so the top edge sits above
        // the baseline.
        canvas.drawRect(watermarkWidth - paddingThreshold - 50, watermarkHeight + fm.top - paddingThreshold - 50, watermarkWidth + paint.measureText(caption) + paddingThreshold + 50, watermarkHeight + fm.bottom + paddingThreshold + 50, paint);
        // The colour switches only after the box is drawn, so the caption is white on black.
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The caption is drawn last so it sits over the box.
        canvas.drawText(caption, watermarkWidth, watermarkHeight, paint);
        return result;
    }

    /**
     * Builds the cell rows for the detail table and then attaches them, restores saved values and
     * sets focus. The fragment is held through a WeakReference. The cell array, focusable list,
     * record and activity are read from it once at construction, so the fragment must be present
     * then; the activity still dismisses the progress after the user has left the screen.
     */
    private static class TableLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The fragment is held weakly; the other fields are copied at construction so the task can
         * still reach them later.
         */
        private final WeakReference<AssTableDetailFragment> fragmentRef;
        /**
         * Cell size, row count and widest row count come from loadCells. rowColumnCounts gives the
         * number of cells in each row as strings.
         */
        private final int cellWidth, cellHeight, rowCount, maxColumns;
        private final List<String> rowColumnCounts;
        private final TextView[][] cells;
        private final List<View> focusables;
        private final List<TableRow> rows;
        private final Placement tableRecord;
        private final MainActivity mainActivity;

        public TableLoadTask(AssTableDetailFragment fragment, int cellWidth, int cellHeight, int rowCount, int maxColumns, List<String> rowColumnCounts) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.rowCount = rowCount;
            this.maxColumns = maxColumns;
            this.rowColumnCounts = rowColumnCounts;
            // cellViews is read here, so loadCells must allocate it before creating the task; the
            // task then fills that same array.
            cells = fragmentRef.get().cellViews;
            focusables = fragmentRef.get().focusableViews;
            tableRecord = fragmentRef.get().tableRecord;
            mainActivity = (MainActivity) fragmentRef.get().getActivity();
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Row i gets as many cells as rowColumnCounts[i] holds, so rows may differ in length
            // and leave null slots in cells.
            for (int i = 0; i < rowCount; i++) {
                TableRow tableRow = new TableRow(mainActivity);
                tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int j = 0; j < Integer.parseInt(rowColumnCounts.get(i)); j++) {
                    String tagInfo=Integer.toString(i)+","+Integer.toString(j); // Find current focus row index and column index by tag
                    TableRow.LayoutParams p2 = new TableRow.LayoutParams(cellWidth, cellHeight, 1);
                    EditText cell = (EditText) LayoutInflater.from(mainActivity).inflate(R.layout.detail_edittext, null);
                    // The "row,column" tag is what onFocusChange parses to update focusRow and
                    // focusColumn.
                    cell.setTag(tagInfo);
                    cell.setTextSize(20);
                    cell.setGravity(Gravity.LEFT);
                    cell.setBackgroundResource(R.drawable.assessment_management_table_list_bolder);
                    cell.setTextColor(mainActivity.getResources().getColor(R.color.white));
                    cell.setTypeface(null, Typeface.BOLD);
                    InputFilter[] FilterArray = new InputFilter[1];
                    // Cells accept at most five characters, the same cap onClick applies when
                    // appending digits.
                    FilterArray[0] = new InputFilter.LengthFilter(5);
                    cell.setFilters(FilterArray);
                    cell.setMovementMethod(null);
                    cell.setLayoutParams(p2);
                    // The fragment receives focus and click events for every cell, so
                    // onFocusChange tracks which cell is active.
                    cell.setOnFocusChangeListener(fragmentRef.get());
                    cell.setOnClickListener(fragmentRef.get());
                    // The soft keyboard stays hidden on focus, and values come only from the key
                    // buttons or voice.
                    cell.setShowSoftInputOnFocus(false);
                    tableRow.addView(cell);
                    // Writes into the fragment's own cellViews array, which moveFocus reads.
                    cells[i][j] = cell;
                    // Cells are appended after the buttons that onCreateView already added, so
                    // setTableLocked reaches them too.
                    focusables.add(cell);
                }
                rows.add(tableRow);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // Clears any rows from a previous load, so a rebuilt view does not show rows twice.
            fragmentRef.get().detailTable.removeAllViews();
            for (int i = 0; i < rowCount; i++) {
                TableRow row = rows.get(i);
                fragmentRef.get().detailTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Detail record keys are Point(x = row, y = column), as written by saveDetailRecord. A
            // record whose point falls outside the current table, or on an empty slot of a short
            // row, throws here and is skipped, so the other records still load.
            for (Map.Entry<Point,String> marker : tableRecord.detailRecords.entrySet()) {
                try {
                    Point point = marker.getKey();
                    cells[point.x][point.y].setText(marker.getValue());
                }
                catch (Exception e) {
                }
            }
            // A locked assessment is made read-only here, once every cell is in focusables.
            if (fragmentRef.get().assessment.locked) {
                fragmentRef.get().setTableLocked(true);
            }
            // Tables with more than 1000 slots, for example 40 rows by 30 columns, wait 600 ms
            // before closing the progress and setting focus; smaller tables do it at once.
            if (rowCount * maxColumns > 1000) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.dismissProgress();
                        // Focuses column 0 of the remembered target row, or else the first cell,
                        // which also sets targetIndex to 0.
                        if(targetIndex > -1){
                            cells[targetIndex][0].requestFocus();
                        }else {
                            cells[0][0].requestFocus();
                            targetIndex = 0;
                        }
                    }
                }, 600);
            } else {
                mainActivity.dismissProgress();
                if(targetIndex > -1){
                    cells[targetIndex][0].requestFocus();
                }else {
                    cells[0][0].requestFocus();
                    targetIndex = 0;
                }
            }
        }
    }

    /** check and load rowCount, ColumnCount*/
    private void loadCells(int width, int height) {
         ((MainActivity) (getActivity())).showDefaultProgress();

        // Check and load rowCount, ColumnCount
        int rowCount = Integer.parseInt(assessment.targets);

        // Retrieve mAssessment columns and inflate EditText in order to build the table
        List<String> rowColumnCounts = assessment.getSubSample();
        // maxColumns is the largest per-row count and sizes the cell array. For example subSample
        // ["4","6","5"] give 6, and rows with fewer cells leave null slots at their right end.
        int maxColumns = Integer.parseInt(rowColumnCounts.get(0));
        // Scans every row's count so the largest one sizes the cell array and the moveFocus
        // bounds.
        for (String s : rowColumnCounts) {
            if (maxColumns < Integer.parseInt(s)) {
                maxColumns = Integer.parseInt(s);
            }
        }

        // moveFocus treats these as the last valid indexes.
        lastRow = rowCount - 1;
        lastColumn = maxColumns - 1;
        // Allocated before the task is created, because the TableLoadTask constructor reads this
        // array.
        cellViews = new TextView[rowCount][maxColumns];

        // The task builds the rows and fills cellViews, and its onPostExecute attaches them,
        // restores values and sets focus.
        TableLoadTask task = new TableLoadTask(this, width, height, rowCount, maxColumns, assessment.getSubSample());
        task.execute();

        // Runs before the task finishes. Besides setting the title, it resets focusRow and
        // focusColumn to 0.
        updateTitle();
    }

    /**
     * Fills the header with column numbers 1 to the largest per-row cell count, the same maximum
     * loadCells uses, so the header has one label per detail column.
     */
    private void buildHeaderRow(int width, int height) {
        int maxColumnNumber = 0;
        List<String> rowColumnCounts = assessment.getSubSample();
        maxColumnNumber = Integer.parseInt(rowColumnCounts.get(0));
        for (String s : rowColumnCounts) {
            if (maxColumnNumber < Integer.parseInt(s)) {
                maxColumnNumber = Integer.parseInt(s);
            }
        }

        TableRow tableRow = new TableRow(getActivity());
        tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Labels are 1-based. With a largest count of 6, the header reads 1 to 6.
        for (int i = 1; i <= maxColumnNumber; i++) {
            TableRow.LayoutParams p2 = new TableRow.LayoutParams(width, height, 1);
            TextView cell = new TextView(getActivity());
            cell.setText(i + "");
            cell.setTextSize(20);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(getResources().getColor(R.color.white));
            cell.setTypeface(null, Typeface.BOLD);
            cell.setLayoutParams(p2);
            cell.setOnClickListener(this);
            tableRow.addView(cell);
        }
        // Old header rows are removed so a rebuilt view shows only one header row.
        headerTable.removeAllViews();
        headerTable.addView(tableRow);
    }

    /**
     * Create Photo file name on save to file system with required plot  related naming details.
     */
    private File createPhotoFile() throws IOException {
        String columnSeparator = "_";
        // photoCount in brackets keeps names distinct per plot. With plotId "101" and photoCount
        // 2, the name ends in "_101(2)".
        String photoName = String.format(getString(R.string.ass_naming_regex), assessment.title, assessment.numberOfAssess, assessment.daa) + columnSeparator
                + assessment.assessmentDate + columnSeparator + plotId + "(" + tableRecord.photoCount + ")";

        // A "/" in any part, for example in the date, would act as a path separator, so it becomes
        // "_".
        String photoFileName = photoName.replaceAll("/", "_") + ".jpg";
        // The photo goes in the app's external pictures directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoFile = new File(storageDir, photoFileName);
        // Remembered so onActivityResult can open and rewrite the same file.
        currentPhotoPath = photoFile.getAbsolutePath();
        return photoFile;
    }

    /**
     * Builds one label row per target, each with an info icon. Tapping a row opens
     * DialogUtils.showAssessmentDetails for that row index.
     */
    private void buildTargetRows(int width, int height) {
        int rowCount = 0;
        rowCount = Integer.parseInt(assessment.targets);
        targetTable.removeAllViews();
        for (int i = 0; i < rowCount; i++) {

            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TableRow.LayoutParams p2 = new TableRow.LayoutParams(width, height, 1);
            tableRow.setBackgroundResource(R.drawable.assessment_management_table_list_bolder);
            AutoResizeTextView cell = new AutoResizeTextView(getActivity());
            String display = " ";
            // When listOfTarget has an entry for this row, the label joins group, crop and target.
            // Otherwise it uses nameOfTargets[i], or a blank when that list is also too short.
            if (assessment.getListOfTarget().size() > i) {
                display = assessment.getListOfAssessmentGroup().get(i) + " " + assessment.getListOfCrop().get(i) + " " + assessment.getListOfTarget().get(i);
                cell.setText(display);
            } else if (assessment.getNameOfTargets().size() <= i) {
                cell.setText(" ");
            } else {
                display = assessment.nameOfTargets.get(i);
                cell.setText(display);
            }

            // The size passes through NumberUtils.spToPx before it reaches setTextSize.
            cell.setTextSize(NumberUtils.spToPx(20, context));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(getResources().getColor(R.color.white));
            cell.setPadding(5, 0, 5, 0);
            cell.setTypeface(null, Typeface.BOLD);
            cell.setLayoutParams(p2);
            // The row index is stored as the tag, and the click listener reads it back to say
            // which target's details to show.
            tableRow.setTag(i);

            TableRow.LayoutParams paramsImg = new TableRow.LayoutParams(60, 60);
            ImageView rowImgView = new ImageView(getActivity());
            rowImgView.setTag(i);
            rowImgView.setImageResource(R.drawable.temp_info_icon);
            paramsImg.gravity = Gravity.BOTTOM;
            rowImgView.setPadding(10, 5, 5, 13);
            rowImgView.setLayoutParams(paramsImg);

            // The listener is on the whole row, so a tap on the label or the icon opens the
            // details.
            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int rowNumber = (int) v.getTag();
                    DialogUtils.showAssessmentDetails(context, assessment, rowNumber);
                }
            });
            tableRow.addView(cell);
            tableRow.addView(rowImgView);
            targetTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Start the one time photo capture activity for current plot.
     */
    private void startPhotoCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every key and navigation button is disabled before the camera screen is added.
        key1Button.setEnabled(false);
        key2Button.setEnabled(false);
        key3Button.setEnabled(false);
        key4Button.setEnabled(false);
        key5Button.setEnabled(false);
        key6Button.setEnabled(false);
        key7Button.setEnabled(false);
        key8Button.setEnabled(false);
        key9Button.setEnabled(false);
        key0Button.setEnabled(false);
        key100Button.setEnabled(false);
        key000Button.setEnabled(false);
        keyDotButton.setEnabled(false);
        prevCellButton.setEnabled(false);
        nextCellButton.setEnabled(false);
        backButton.setEnabled(false);
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        cameraButton.setEnabled(false);
        noteButton.setEnabled(false);
        File photoFile = null;

        try {
            photoFile = createPhotoFile();
        } catch (IOException  ex) {
            // Error occurred while creating the File
        }

        if (photoFile != null) {
            // The file goes to CameraFragment under "IMAGEPATH", and the fragment is pushed onto
            // the back stack over this one.
            CameraFragment cameraFragment = new CameraFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("IMAGEPATH", photoFile);
            cameraFragment.setArguments(bundle);
            // Registers this fragment as target with REQUEST_IMAGE_CAPTURE, the code
            // onActivityResult checks.
            cameraFragment.setTargetFragment(this, REQUEST_IMAGE_CAPTURE);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            fragmentTransaction.add(R.id.fragment_frame, cameraFragment);
            fragmentTransaction.addToBackStack("AssTableDetailFragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Builds a new tools dialog only when none is showing. Its confirm action opens the assessment
     * edit screen.
     */
    private void showToolsDialog() {

        if (toolsDialog == null || (toolsDialog != null && !toolsDialog.isShowing())) {
            toolsDialog = DialogUtils.showTitleTwoButtonDialog(context, getString(R.string.ass_table_detail_tools_dialog_title),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openAssessmentEdit();
                        }
                    });
        }
    }

    /**
     * Locking removes click, focus and long-click listeners from the views in focusableViews, so
     * no key, cell or tools action responds. Unlocking puts this fragment back as their listener
     * and needs focusedView to be non-null, since it clears and then requests that view's focus.
     */
    private void setTableLocked(boolean locked) {
        if (locked) {
            for (int i = 0; i < targetTable.getChildCount(); i++) {
                View temp = targetTable.getChildAt(0);
                if (temp instanceof TableRow) {
                    for (int j = 0; j < ((TableRow) temp).getChildCount(); j++) {
                        targetTable.getChildAt(i).setEnabled(false);
                    }
                }
            }
            // Type checks pick the listener each view uses: buttons and image buttons use click,
            // cells use focus and the tools image uses long click.
            for (View view : focusableViews) {
                if (view instanceof ImageButton || view instanceof Button) {
                    view.setOnClickListener(null);
                } else if (view instanceof EditText) {
                    view.setOnFocusChangeListener(null);
                } else if (view instanceof ImageView) {
                    view.setOnLongClickListener(null);
                }
            }
        } else {
            focusedView.clearFocus();
            for (View view : focusableViews) {
                if (view instanceof ImageButton || view instanceof Button) {
                    view.setOnClickListener(this);
                } else if (view instanceof EditText) {
                    view.setOnFocusChangeListener(this);
                } else if (view instanceof ImageView) {
                    view.setOnLongClickListener(this);
                }
            }
            focusedView.requestFocus();
        }
    }

    /**
     * Returns the stored record whose plotId equals this plot's label. Otherwise it returns a new
     * record linked to the assessment and kept only in memory until the first upsert.
     */
    private Placement loadOrCreateRecord() {
        // The records are queried by the assessment id as a string.
        final List<Placement> records = NumberUtils.queryRecords(String.valueOf(assessment.getId()));
        for (Placement placement : records) {
            // Check if a record for this plot exists in database already and return it if so
            if (placement.plotId.equals(plotId)) {
                return placement;
            }
        }

        // Create a fresh record in memory, do not create database record yet
        final Placement record = new Placement(plotId);
        record.assessment = assessment;
        return record;
    }

    /**
     * Broadcasts a media-scan request for the photo at currentPhotoPath, so gallery apps index it.
     */
    private void addPhotoToGallery() {
        DebugLog.logDebug("AssTableDetailFragment", "galleryAddPic  mCurrentPhotoPath=" + currentPhotoPath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Moves focus one cell backward or forward in row-major order over rows of uneven length. With
     * subSample ["4","6","5"], lastColumn is 5. Forward from (0,3) finds slot (0,4) null and goes
     * to (1,0). Backward from (2,0) goes to (1,5). Forward from (2,4), on the last row, stays at
     * (2,4), because starting at column 5 it steps left past the null slot.
     */
    private void moveFocus(boolean shouldMoveBackward) {
        if (shouldMoveBackward) {
            // At the first cell, backward leaves focus where it is. At column 0 of a later row, it
            // starts at lastColumn of the previous row and walks left to that row's last real
            // cell.
            if (focusColumn == 0) {
                if (focusRow == 0) {
                    focusColumn = 0;
                    focusRow = 0;
                } else {
                    focusColumn = lastColumn;
                    focusRow--;
                    while (cellViews[focusRow][focusColumn] == null) {
                        focusColumn--;
                    }
                }
            } else if (focusColumn > 0) {
                focusColumn--;
            }
        } else {
            // Forward moves right while a real cell exists there; at a row's end it goes to column
            // 0 of the next row.
            if (focusColumn < lastColumn && cellViews[focusRow][focusColumn + 1] != null) {
                focusColumn++;
            } else if (focusRow == lastRow) {
                focusColumn = lastColumn;
                focusRow = lastRow;
                while (cellViews[focusRow][focusColumn] == null) {
                    focusColumn--;
                }
            } else {
                focusColumn = 0;
                focusRow++;
            }
        }
        cellViews[focusRow][focusColumn].requestFocus();
        // The focused row becomes the remembered target row, which openAssessmentEdit passes on.
        targetIndex = focusRow;
    }

    /**
     * Factory that also sets the static targetIndex, so the table opens focused on that row. It
     * passes no subtitle and no from-new flag.
     */
    public static AssTableDetailFragment newInstanceWithTarget(Long id, String plotId, int position) {
        targetIndex = position;
        AssTableDetailFragment assessmentFragment = new AssTableDetailFragment();
        Bundle args = new Bundle();
        args.putLong("AssTableDetailFragment_id", id);
        args.putString("AssTableDetailFragment_title", plotId);
        assessmentFragment.setArguments(args);
        return assessmentFragment;
    }

    /**
     * Factory that resets the static targetIndex to -1, so the first cell gets focus.
     */
    public static AssTableDetailFragment newInstance(Long id, String plotId, String subtitle, boolean fromNew) {
        targetIndex = -1;
        AssTableDetailFragment assessmentFragment = new AssTableDetailFragment();
        Bundle args = new Bundle();
        args.putLong("AssTableDetailFragment_id", id);
        args.putString("AssTableDetailFragment_title", plotId);
        args.putString("AssTableDetailFragment_subtitle", subtitle);
        args.putBoolean("AssTableListFragment_BUNDLE_FROM_NEW", fromNew);
        assessmentFragment.setArguments(args);
        return assessmentFragment;
    }

    /**
     * The value is stored under the current focus position, and the whole record is written
     * through upsert. The record gets its database id only on the first write, while its id is
     * still 0; -1 from upsert means the existing row was updated.
     */
    private void saveDetailRecord(final String value) {

        DebugLog.logDebug("AssTableDetailFragment", "saveDetailRecord ===========" + value);
        // Key is Point(x = row, y = column), the form TableLoadTask reads back when it restores
        // cell text.
        Point point = new Point(focusRow, focusColumn);
        // Putting a value under an existing point replaces the earlier value for that cell.
        tableRecord.detailRecords.put(point, value);

        // The whole record, including every other cell, the comment and the photo count, is
        // written on each keystroke.
        Long nId = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().upsert(tableRecord);
        if (nId != -1 && tableRecord.getId() == 0) {
            tableRecord.setId(nId);
        }
        // This read-back only feeds the debug log.
        Event savedAssessment = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(assessmentId);
        DebugLog.logDebug("AssTableDetailFragment", "saveDetailRecords save mAssessment===========" + savedAssessment);
    }

    /**
     * Sets the title from the localized format with the plot label, followed by " - " and the
     * subtitle.
     */
    private void updateTitle() {
        String titleDetailed = String.format(getString(R.string.ass_table_detail_title), tableRecord.plotId);
        titleView.setText(String.format("%s - %s", titleDetailed, subtitle));
        // Focus indices are reset to the first cell whenever the table is loaded.
        focusRow = 0;
        focusColumn = 0;
    }

    /** open the assessment description screen for the user to edit the details */
    private void openAssessmentEdit() {
        // Opens the description screen in edit mode with the assessment and the current target
        // row, on the back stack over this fragment.
        NewAssessmentDescOfCreateFragment assessmentDescFragment = new NewAssessmentDescOfCreateFragment();
        Bundle bundleEdit = new Bundle();
        bundleEdit.putBoolean("NewAssessmentDescOfCreateFragment_EDIT", true);
        bundleEdit.putSerializable("NewAssessmentDescOfCreateFragment_NEW_ASS", assessment);
        // The row last focused or chosen in a factory method is passed on to the edit screen.
        bundleEdit.putInt("NewAssessmentDescOfCreateFragment_TARGET_NUMBER" , targetIndex);
        assessmentDescFragment.setArguments(bundleEdit);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragment_frame, assessmentDescFragment);
        fragmentTransaction.addToBackStack("NewAssessmentDescOfCreateFragment");//can back to top mAssessment fragment when click back button
        fragmentTransaction.commit();
        analytics.log("Tools_Button_Selected");

    }

    /**
     * Callback when any one scrollview is scrolled and adjust the linked scrollview
     * to the same position
     *
     * @param scrollView scrollView which is scrolled
     * @param x          new horizontal scroll position
     * @param y          new vertical scroll position
     * @param oldX       previous horizontal scroll position
     * @param oldY       previous vertical scroll position
     */
    @Override
    public void onScrollChanged(View scrollView, int x, int y,
                                int oldX, int oldY) {
        // Pairs are the detail vertical scroll with the target column, and the detail horizontal
        // scroll with the header. Each side follows the other, and scrollTo to an unchanged
        // position fires no further change, so the pair does not keep echoing.
        if (scrollView == verticalScroll) {
            targetScroll.scrollTo(x, y);
        } else if (scrollView == targetScroll) {
            verticalScroll.scrollTo(x, y);
        } else if (scrollView == horizontalScroll) {
            headerScroll.scrollTo(x, y);
        } else if (scrollView == headerScroll) {
            horizontalScroll.scrollTo(x, y);
        }
    }

    /**
     * Closes the progress, then waits for the first layout of the header and target scroll views,
     * because their measured sizes are 0 before layout.
     */
    public void setupScrollSync() {
        ((MainActivity) (getActivity())).dismissProgress();
        headerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each listener removes itself first, so every table is built once per view.
                headerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = headerScroll.getMeasuredWidth();
                int height = headerScroll.getHeight();
                // Header cells are half the header's width wide, matching the width of the detail
                // cells.
                buildHeaderRow(width / 2, height);
            }
        });

        targetScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                targetScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = targetScroll.getMeasuredHeight();
                int width= targetScroll.getMeasuredWidth();

                // Targets and cells are a quarter of the target column's height tall, and detail
                // cells are half its width wide. A 400 x 800 target view gives 400 x 200 labels
                // and 200 x 200 cells.
                buildTargetRows(width, height/ 4);
                loadCells(width / 2, height / 4);
            }
        });
    }

    /**
     * Reads the stored table as a JSON list of strings under "<id>TAB_DATA", together with a
     * column count under "<id>TOL_COL", and passes both to NumberUtils.chunkStringArray to get
     * rows.
     */
    public String[][] loadPlotData() {
        final String cellidArrString = PrefsUtil.getString("MSC_PREF", assessment.getId() + "TAB_DATA", context);
        String[][] finalCellIdsStr = null;

        // A stored value of "0" means no table data, and the method then returns null.
        if (!cellidArrString.equalsIgnoreCase("0")) {
            final Gson gson = new Gson();
            final Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();

            // The column count is stored as text and parsed here.
            final int columnSize = Integer.parseInt(PrefsUtil.getString("MSC_PREF", assessment.getId() + "TOL_COL", context));

            finalCellIdsStr = NumberUtils.chunkStringArray(gson.fromJson(cellidArrString, listType), columnSize);
        }
        return finalCellIdsStr;
    }

    /**
     * Saves the note as the record's comment with the same upsert and first-id rule as
     * saveDetailRecord.
     */
    public void saveNote(String note){
        tableRecord.comment = note;
        // The record gets an id only while it still has id 0; -1 from upsert is not taken as an
        // id.
        Long nId = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().upsert(tableRecord);
        if (nId != -1 && tableRecord.getId() == 0) {
            tableRecord.setId(nId);
        }
        Event savedAssessment = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(assessmentId);
        DebugLog.logDebug("AssTableDetailFragment", "onEditNoteDone save mAssessment===========" + savedAssessment);

    }

    /**
     * Matches recognized speech against localized keywords in a fixed order, and the first match
     * wins. A phrase holding both the next and plot words moves plot, because that check runs
     * before the plain next word, which moves one cell. While the note dialog is open, all text
     * except the back word goes into the note.
     */
    public void handleVoice(String voiceText) {
        FileLogger.logWithPermission("Inside handleVoice ==>AssTableDetailFragment");

        // If user has opened the Note dialog to enter some text by voice, we should forward this text to
        // Note's Edit Text Input field instead of handling the commands.
        if (noteDialog != null && noteDialog.isShowing() && !voiceText.contains(getString(R.string.back_key))) {
            // Appends the text after a space, so successive phrases build up the note.
            EditText noteEditText = (EditText) noteDialog.findViewById(R.id.ed_note);
            noteEditText.setText(noteEditText.getText().toString() + " " + voiceText);
        } else {
            // The table keyword goes back, the same as the back button.
            if (voiceText.contains(getString(R.string.table_key))) {
                getActivity().onBackPressed();
                return;
            }

            // Switching to next or previous plots
            if (voiceText.contains(getString(R.string.next_key)) && voiceText.contains(getString(R.string.plot_key))) {
                // movePlot skips plots below 100 and plots marked incomplete.
                movePlot(true);
                return;
            }
            if (voiceText.contains(getString(R.string.prev_key)) && voiceText.contains(getString(R.string.plot_key))) {
                movePlot(false);
                return;
            }
            // Autofill with "100" or the hundred word writes 100 into the focused cell, saves it
            // and advances.
            if (voiceText.contains(getString(R.string.autofill_key)) && (voiceText.contains("100") || voiceText.contains(getString(R.string.hundred_key)))) {
                if (!(focusedView instanceof EditText)) return;
                ((EditText) focusedView).setText("100");
                saveDetailRecord("100");
                nextCellButton.performClick();
                return;
            }
            //Focus on Next View
            if (voiceText.contains(getString(R.string.next_key))) {
                // Moving cells sets inputPending, so the next value replaces the new cell's text.
                moveFocus(false);
                inputPending = true;
                return;
            }
            //Focus on Previous View
            if (voiceText.contains(getString(R.string.prev_key))) {
                moveFocus(true);
                inputPending = true;
                return;
            }
            // Closing the Notes window if it is open, otherwise going back
            if (voiceText.contains(getString(R.string.back_key))) {
                // The back word closes the note dialog when it is open; otherwise it navigates
                // back.
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.dismiss();
                    return;
                }
                getActivity().onBackPressed();
                return;
            }
            // Camera and tools words act the same as the camera button and the tools long press.
            if (voiceText.contains(getString(R.string.camera_key))) {
                openCamera();
                return;
            }
            if (voiceText.contains(getString(R.string.tools))) {
                showToolsDialog();
                return;
            }
            // Assessment Info Dialog Voice Commands
            if ((voiceText.contains(getString(R.string.new_assessment_save_dialog_confirm).toLowerCase()))) {
                // The confirm word acts only while the tools dialog is showing; otherwise it is
                // swallowed without effect.
                if (toolsDialog != null && toolsDialog.isShowing()) {
                    openAssessmentEdit();
                    toolsDialog.dismiss();
                }
                return;
            }
            // Note Dialog Voice Commands
            if ((voiceText.contains(getString(R.string.note_key).toLowerCase())) || (voiceText.contains(getString(R.string.edit_key).toLowerCase()))) {
                // Either the note word or the edit word opens the note dialog.
                showNoteDialog();
                return;
            }
            // The cancel word closes the tools dialog if it is open, and is otherwise ignored.
            if ((voiceText.contains(getString(R.string.new_assessment_save_dialog_cancel).toLowerCase()))) {
                if (toolsDialog != null && toolsDialog.isShowing()) {
                    toolsDialog.dismiss();
                }
                return;
            }
            // Check if the voice command is to enter a dot
            if ((voiceText.contains(getString(R.string.dot).toLowerCase())) || (voiceText.contains(getString(R.string.decimal).toLowerCase()))) {
                // A spoken dot always writes ".", unlike the dot key, which writes "," for
                // languages other than English, Japanese and Chinese.
                AppLog.log("kkkk0004 value of recognized text is " + voiceText);
                if (!(focusedView instanceof EditText)) return;
                ((EditText) focusedView).setText(".");
                saveDetailRecord(".");
                nextCellButton.performClick();
                return;
            }
            // Otherwise try to read a number from the recognized text
            String extractedValue = NumberUtils.extractNumber(voiceText);
            // Only a result other than "ERROR" that isNumeric also accepts is written, and it
            // replaces the whole cell text instead of appending.
            if (!extractedValue.equals("ERROR")){
                AppLog.log("kkkk0003 value of recognized text is " + extractedValue);
                if (NumberUtils.isNumeric(extractedValue)) {
                    AppLog.log("kkkk0004 value of recognized text is " + extractedValue);
                    if (focusedView instanceof EditText) {
                        ((EditText) focusedView).setText(extractedValue);
                        // After saving, the click on the next-cell button runs onClick, which
                        // moves focus forward and sets inputPending.
                        saveDetailRecord(extractedValue);
                        nextCellButton.performClick();
                        ((MainActivity) (getActivity())).onProgressMessage(extractedValue);
                    }
                }
            }
        }
    }

    /**
     * Plot labels are parsed as integers, and any label below 100 counts as incomplete, so
     * movePlot steps past it. This includes the "0" end marker, which movePlot checks separately.
     * Without stored table data, plotData is null and every other label counts as complete.
     */
    public Boolean isPlotIncomplete(final String currentPlotLabel) {
        // Labels are parsed as integers, so a non-numeric label throws NumberFormatException here.
        if (Integer.parseInt(currentPlotLabel) < 100) {
            return true;
        } else {
            boolean isPlotIncomplete = false;
            for (int i = 0; plotData != null && i < plotData.length; i++) {
                for (int j = 0; j < plotData[i].length; j++) {
                    // Each entry is split on "-". Piece 0 is compared with the label and piece 2
                    // is parsed, so "105-6-0" marks plot 105 incomplete.
                    final String pData[] = plotData[i][j].split("-");
                    final String pid = pData[0];
                    if (currentPlotLabel.equalsIgnoreCase(pid)) {
                        // Any matching entry with a 0 flag makes the result true, even if other
                        // rows match with other flags.
                        if (Integer.parseInt(pData[2]) == 0) {
                            isPlotIncomplete = true;
                        }
                        // only the first match in each row counts
                        break;
                    }
                }
            }
            return isPlotIncomplete;
        }

    }

    /**
     * Asks the host's SelectionListener for the neighbouring label and keeps stepping while that
     * label counts as incomplete. A label of "0" ends the search and leaves the current plot in
     * place.
     */
    public void movePlot(boolean nextPlot) {
        String newPlotLabel = plotNavigator.formatLabel(nextPlot, plotId);
        boolean isPlotIncomplete = isPlotIncomplete(newPlotLabel);

        // Each step starts from the last label tried, so several incomplete plots in a row are
        // skipped in one move.
        while (isPlotIncomplete) {
            newPlotLabel = plotNavigator.formatLabel(nextPlot, newPlotLabel);
            isPlotIncomplete = isPlotIncomplete(newPlotLabel);
            if (newPlotLabel.equalsIgnoreCase("0")) {
                isPlotIncomplete = false;
                break;
            }
        }

        // A real new plot resets the target row, switches plotId and reloads the assessment and
        // record before the view is rebuilt.
        if (!newPlotLabel.equalsIgnoreCase("0")) {
            targetIndex = 0;
            plotId = newPlotLabel;
            loadAssessmentState();
            // Detaching and then reattaching the fragment destroys and recreates its view, so
            // onCreateView and the table builders run again for the new plot. Both transactions
            // use commitAllowingStateLoss.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this);
            ft.commitAllowingStateLoss();
            FragmentTransaction ftn = getFragmentManager().beginTransaction();
            ftn.attach(this);
            ftn.commitAllowingStateLoss();
        }
    }

    /**
     * Requests the camera permission when it is missing, and onRequestPermissionsResult then
     * starts the capture.
     */
    public void openCamera() {
        // Only when the device has a camera; ask for the permission if it is not granted yet
        if (NumberUtils.hasCamera(context)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startPhotoCapture();
            } else {
                // The result of this request arrives in onRequestPermissionsResult with
                // REQUEST_IMAGE_PERMISSION.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_PERMISSION);
            }
        }
    }

    /**
     * Reloads the assessment and this plot's record, loads the stored table data once, and sets
     * the subtitle to the plot's cell count. movePlot calls it too, after changing plotId.
     */
    public void loadAssessmentState(){
        assessment = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(assessmentId);
        DebugLog.logDebug("AssTableDetailFragment", "onCreate mBundleAssessment===========" + assessment);

        // When the assessment is found, the record comes from the database or is created in
        // memory.
        if (assessment != null) {
            tableRecord = loadOrCreateRecord();
        } else {
            // When no assessment is found, an in-memory Event with targets "3" and three target
            // names is built so the table can still be drawn.
            tableRecord = new Placement(plotId);
            assessment = new Event();
            assessment.targets = "3";
            assessment.nameOfTargets = new ArrayList<String>();
            assessment.nameOfTargets.add("AA");
            assessment.nameOfTargets.add("AB");
            assessment.nameOfTargets.add("AC");
            tableRecord.assessment = assessment;
        }


        // plotData is loaded only while null, so it is kept across plot changes.
        if (plotData == null) {
            plotData = loadPlotData();
        }
        if (plotData != null) {
            for (int i = 0; i < plotData.length; i++) {
                for (int j = 0; j < plotData[i].length; j++) {
                    final String pData[] = plotData[i][j].split("-");
                    final String pid = pData[0];
                    // The count is parsed for every entry before the label is compared, so each
                    // entry needs a numeric second piece. A matching entry "101-6-1" gives
                    // subtitle "6".
                    final int cellCount = Integer.parseInt(pData[1]);
                    if (plotId.equalsIgnoreCase(pid)) {
                        subtitle = String.valueOf(cellCount);
                        break;
                    }
                }
            }
        }

        // With voice commands on, the activity's progress message announces the plot.
        if (MainActivity.voiceCommandsEnabled) {
            ((MainActivity) (getActivity())).onProgressMessage(getString(R.string.plot_key) + " " + plotId);
        }
    }

    /**
     * The tables are built here through setupScrollSync, after onCreate has loaded the assessment
     * and onCreateView has found the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.logDebug("AssTableDetailFragment", "onActivityCreated==========");
        setupScrollSync();
    }

    /**
     * On a successful capture, the photo at currentPhotoPath is decoded, stamped with the
     * watermark and the same name createPhotoFile built, written back over the same file as JPEG
     * at quality 85, and announced to the media scanner. Then the photo count is raised and the
     * record is upserted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugLog.logDebug("AssTableDetailFragment", "mCurrentPhotoPath  =" + currentPhotoPath);
        DebugLog.logDebug("AssTableDetailFragment", "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The name is rebuilt before photoCount is raised, so the caption matches the file
                // name.
                if (currentPhotoPath != null) {
                    try {
                        final String columnSeparator = "_";
                        String photoName = String.format(getString(R.string.ass_naming_regex), assessment.title, assessment.numberOfAssess, assessment.daa) + columnSeparator
                                + assessment.assessmentDate + columnSeparator + plotId + "(" + tableRecord.photoCount + ")";
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File photoFile = new File(currentPhotoPath);
                        Uri contentUri = Uri.fromFile(photoFile);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentUri);
                        Bitmap watermarkAppliedBitmap =  addWatermark(bitmap, photoName);
                        /* Save the bitmap which contains the watermark and the photo name */
                        OutputStream fOut = new FileOutputStream(photoFile);
                        // The stamped bitmap replaces the captured file at the same path.
                        watermarkAppliedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();
                        mediaScanIntent.setData(contentUri);
                        getActivity().sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                    }
                }
                addPhotoToGallery();
                // Raising the count after the save gives the next photo a new suffix. With count
                // 0, the first photo is "(0)" and the next is "(1)".
                tableRecord.photoCount +=1;
                Long nId = AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDetailDao().upsert(tableRecord);
                /** set the record's id to the saved row id.*/
                if (nId != -1) {
                    tableRecord.setId(nId);
                }
            }

        }
    }

    /**
     * Casts the host to SelectionListener, so a host that does not implement it throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        plotNavigator = (SelectionListener) context;
    }

    /**
     * Dispatches navigation and keys. The 100 and fill-zero keys write "100" or "0", save and fall
     * through to advance one cell. With inputPending true, another key replaces the cell text,
     * saves and stays. With it false, the key is appended, capped at five characters.
     */
    @Override
    public void onClick(final View v) {
        // The view is compared with each button in turn, and the first match decides the action.
        if (backButton.equals(v)) {//back setting page
            getActivity().onBackPressed();
        } else if (prevButton.equals(v)) {
            movePlot(false);
        } else if (nextButton.equals(v)) {
            movePlot(true);
        } else if (noteButton.equals(v)) {
            showNoteDialog();
        } else if (cameraButton.equals(v)) {
            openCamera();
        } else if (v.equals(prevCellButton)) {
            moveFocus(true);
            inputPending = true;
        } else if (v.equals(nextCellButton)) {
            moveFocus(false);
            inputPending = true;
        } else if (key1Button.equals(v) || key2Button.equals(v) || key3Button.equals(v) || key4Button.equals(v) || key5Button.equals(v) || key6Button.equals(v) ||
                key7Button.equals(v) || key8Button.equals(v) || key9Button.equals(v) || key0Button.equals(v) || key100Button.equals(v) || key000Button.equals(v) ||
                keyDotButton.equals(v)) {
            // Right after a focus change, the first key replaces what the cell held instead of
            // appending to it.
            if (inputPending) {
                if (!(focusedView instanceof EditText))
                    return;
                final String keyValue = ((Button) v).getText().toString();

                // The key000 button writes a single "0", not three zeros.
                if (key100Button.equals(v)) {
                    ((EditText) focusedView).setText("100");
                    saveDetailRecord("100");
                    analytics.log("Fill_100_Selected");
                } else if (key000Button.equals(v)) {
                    ((EditText) focusedView).setText("0");
                    saveDetailRecord("0");
                    analytics.log("Fill_0_Selected");
                } else {
                    // The dot key enters a dot for English, Japanese and Chinese,
                    // and a comma for all other languages.
                    String btnDotValue = ".";
                    // The same dot-or-comma choice as the append branch below; for digit keys, the
                    // key's own label is used.
                    if (keyDotButton.equals(v) &&
                            (languageCode.equals(englishCode) ||
                                    languageCode.equals(japaneseCode) ||
                                    languageCode.equals(chineseCode))) {
                        btnDotValue = ".";
                    } else if (keyDotButton.equals(v)) {
                        btnDotValue = ",";
                    } else {
                        btnDotValue = keyValue;
                    }
                    ((EditText) focusedView).setText(btnDotValue);
                    saveDetailRecord(btnDotValue);
                    // Cleared so the following keys in this cell append after the first one.
                    inputPending = false;
                    return;
                }
            } else {
                // In append mode the current text is read first, so the key is added after it.
                if (!(focusedView instanceof EditText))
                    return;
                final String editTextValue = ((EditText) focusedView).getText().toString();
                if (key100Button.equals(v)) {
                    ((EditText) focusedView).setText("100");
                    saveDetailRecord("100");
                    analytics.log("Fill_100_Selected");
                } else if (key000Button.equals(v)) {
                    ((EditText) focusedView).setText("0");
                    saveDetailRecord("0");
                    analytics.log("Fill_0_Selected");
                } else {
                    final String keyValue = ((Button) v).getText().toString();

                    String btnDotValue = ".";
                    if (keyDotButton.equals(v) &&
                            (languageCode.equals(englishCode) ||
                                    languageCode.equals(japaneseCode) ||
                                    languageCode.equals(chineseCode))) {
                        btnDotValue = ".";
                    } else if (keyDotButton.equals(v)) {
                        btnDotValue = ",";
                    } else {
                        btnDotValue = keyValue;
                    }
                    // Appends the key to the current text. "12" followed by "3" gives "123".
                    String newValue = new StringBuilder().append(editTextValue).append(btnDotValue).toString();
                    int newValLength = newValue.length();
                    // Cuts to five characters, the same cap as the cells' LengthFilter. "12.34"
                    // followed by "5" stays "12.34".
                    if (newValLength > 5) {
                        newValue = newValue.substring(0, 5);
                    }
                    ((EditText) focusedView).setText(newValue);
                    saveDetailRecord(newValue);
                    return;
                }
            }
            // Reached only by the 100 and fill-zero keys, which then move on to the next cell.
            nextCellButton.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The codes are set before initLanguage so the dot key can compare the locale against
        // them.
        englishCode = "en";
        japaneseCode = "ja";
        chineseCode = "zh";
        super.onCreate(savedInstanceState);
        // Init Language
        initLanguage();
        boolean isFromNew = false;
        if (getArguments() != null) {
            isFromNew = getArguments().getBoolean("AssTableListFragment_BUNDLE_FROM_NEW", false);
        }
        // The assessment id, plot label and subtitle come from the factory arguments.
        assessmentId = getArguments().getLong("AssTableDetailFragment_id");
        plotId = getArguments().getString("AssTableDetailFragment_title");
        subtitle = getArguments().getString("AssTableDetailFragment_subtitle");
        DebugLog.logDebug("AssTableDetailFragment", "onCreate mAssId===========" + assessmentId);
        // context is set before loadAssessmentState, which reads preferences through it in
        // loadPlotData.
        context = getActivity();
        // The assessment and record are loaded here, before any view exists, so the view builders
        // can read them.
        loadAssessmentState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.logDebug("AssTableDetailFragment", "onCreateView==============");
        context = getActivity();
        // A new list for each view, so TableLoadTask adds cells to the list that belongs to the
        // current view.
        focusableViews = new ArrayList<>();
        rootView = LayoutInflater.from(context).inflate(R.layout.ass_table_detail_fragment, container, false);
        // The system keyboard stays hidden, because input comes from the layout's own key buttons.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView.setOnTouchListener(this);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        noteButton = (ImageButton) rootView.findViewById(R.id.ibtn_note);
        cameraButton = (ImageButton) rootView.findViewById(R.id.ibtn_camera);
        backButton = (Button) rootView.findViewById(R.id.btn_back_ass_table);
        prevButton = (Button) rootView.findViewById(R.id.btn_prev_ass_table);
        nextButton = (Button) rootView.findViewById(R.id.btn_next_ass_table);
        toolsIcon = (ImageView) rootView.findViewById(R.id.iv_tool);
        headerScroll = (ObservableHorizontalScrollView) rootView.findViewById(R.id.sv_header);
        targetScroll = (ObservableScrollView) rootView.findViewById(R.id.sv_target);
        headerTable = (TableLayout) rootView.findViewById(R.id.table_header);
        targetTable = (TableLayout) rootView.findViewById(R.id.table_target);
        verticalScroll = (ObservableScrollView) rootView.findViewById(R.id.sv_vertical);
        horizontalScroll = (ObservableHorizontalScrollView) rootView.findViewById(R.id.sv_horizontal);
        detailTable = (TableLayout) rootView.findViewById(R.id.table_detail);

        // All four scroll views report to onScrollChanged, which keeps each pair aligned.
        headerScroll.setScrollViewListener(this);
        targetScroll.setScrollViewListener(this);
        verticalScroll.setScrollViewListener(this);
        horizontalScroll.setScrollViewListener(this);

        // onTouch returns true for these two views and consumes their touches, so the header and
        // target column move only by following the detail scrolls.
        headerScroll.setOnTouchListener(this);
        targetScroll.setOnTouchListener(this);

        final LinearLayout keyboard = (LinearLayout) rootView.findViewById(R.id.Lin_kb_baseView);
        key1Button = (Button) rootView.findViewById(R.id.btn_kb_n1);
        key2Button = (Button) rootView.findViewById(R.id.btn_kb_n2);
        key3Button = (Button) rootView.findViewById(R.id.btn_kb_n3);
        key4Button = (Button) rootView.findViewById(R.id.btn_kb_n4);
        key5Button = (Button) rootView.findViewById(R.id.btn_kb_n5);
        key6Button = (Button) rootView.findViewById(R.id.btn_kb_n6);
        key7Button = (Button) rootView.findViewById(R.id.btn_kb_n7);
        key8Button = (Button) rootView.findViewById(R.id.btn_kb_n8);
        key9Button = (Button) rootView.findViewById(R.id.btn_kb_n9);
        key0Button = (Button) rootView.findViewById(R.id.btn_kb_n0);
        key100Button = (Button) rootView.findViewById(R.id.btn_kb_n100);
        key000Button = (Button) rootView.findViewById(R.id.btn_kb_n000);
        keyDotButton = (Button) rootView.findViewById(R.id.btn_kb_dot);
        prevCellButton = (Button) rootView.findViewById(R.id.btn_kb_prev);
        nextCellButton = (Button) rootView.findViewById(R.id.btn_kb_next);

        noteButton.setOnTouchListener(this);
        cameraButton.setOnTouchListener(this);
        noteButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        key0Button.setOnClickListener(this);
        key100Button.setOnClickListener(this);
        key000Button.setOnClickListener(this);
        keyDotButton.setOnClickListener(this);
        prevCellButton.setOnClickListener(this);
        nextCellButton.setOnClickListener(this);
        // The tools action is reached only by a long press on the icon.
        toolsIcon.setOnLongClickListener(this);

        // Add all views to focusable array
        focusableViews.add(noteButton);
        focusableViews.add(cameraButton);
        focusableViews.add(nextButton);
        focusableViews.add(prevButton);
        focusableViews.add(key1Button);
        focusableViews.add(key2Button);
        focusableViews.add(key3Button);
        focusableViews.add(key4Button);
        focusableViews.add(key5Button);
        focusableViews.add(key6Button);
        focusableViews.add(key7Button);
        focusableViews.add(key8Button);
        focusableViews.add(key9Button);
        focusableViews.add(key0Button);
        focusableViews.add(key100Button);
        focusableViews.add(key000Button);
        focusableViews.add(keyDotButton);
        focusableViews.add(prevCellButton);
        focusableViews.add(nextCellButton);
        focusableViews.add(toolsIcon);

        // Swallow the hardware back key on the root view of this fragment
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of the back key is consumed; its ACTION_DOWN and other keys
                // return false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AppLog.log("yyyonKey Back listener is working!!!");
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * For cells, keeps the soft keyboard off and sets inputPending on both gaining and losing
     * focus. On gain it records the cell and parses its tag, so "2,5" gives row 2, column 5, and
     * highlights it; on loss the normal border is restored.
     */
    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            // InputType.TYPE_NULL together with no soft input on focus means text reaches the cell
            // only through setText calls in this fragment.
            editText.setShowSoftInputOnFocus(false);
            editText.setInputType(InputType.TYPE_NULL);
            inputPending = true;
            if (isFocused) {
                focusedView = view; // Set focus based on currently clicked cell
                // Find current focus row index and column index by tag
                String currentFocus = (String) view.getTag();
                // The tag was set as "row,column" in TableLoadTask, so the part before the comma
                // is the row.
                int split = currentFocus.indexOf(",");
                focusRow = Integer.parseInt(currentFocus.substring(0, split));
                focusColumn = Integer.parseInt(currentFocus.substring(split + 1));
                DebugLog.logDebug("AssTableDetailFragment", "onFocusChange  mCurrentFocusRowIndex=" + focusRow);
                DebugLog.logDebug("AssTableDetailFragment", "onFocusChange  mCurrentFocusColumnIndex=" + focusColumn);
                view.setBackgroundResource(R.drawable.agray_block_with_yellow_border);
            } else {
                view.setBackgroundResource(R.drawable.assessment_management_table_list_bolder);
            }
        }
    }

    /**
     * Only a long press on the tools icon opens the tools dialog.
     */
    @Override
    public boolean onLongClick(View view) {
        if (toolsIcon.equals(view)) {
            showToolsDialog();
        }
        // Returns false, so the long click is reported as not consumed.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission's current state instead of reading grantResults, and shows a toast
        // when it is still denied.
        if (requestCode == REQUEST_IMAGE_PERMISSION) {
            // Start the photo capture once the camera permission is granted
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startPhotoCapture();
            } else {
                // permission denied ,we show the Toast message to user
                Toast.makeText(context, R.string.camera_permission_deny, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Hides the keyboard on every touch and tints image buttons dark gray while pressed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        hideKeyboard(this);
        // Returning false for image buttons lets their click handling still run.
        if (view instanceof ImageButton) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageButton) view).setColorFilter(Color.argb(255, 68, 68, 68)); // Dark Gray
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                ((ImageButton) view).clearColorFilter();
            }
            return false;
        } else if (headerScroll.equals(view) || targetScroll.equals(view)) {
        }
        // Root and scroll views return true, which consumes the touch.
        return true;
    }

    /**
     * Opens the note editor with the record's comment only when it is not already showing. The
     * edited note is stored through saveNote.
     */
    public void showNoteDialog(){
        if (noteDialog == null || (noteDialog != null && !noteDialog.isShowing())) {
            noteDialog =   DialogUtils.showNoteEditDialog(getActivity(), tableRecord.comment, new NoteCallback() {
                @Override
                public void onNoteEdited(String note) {
                    saveNote(note);
                }
            });
        }
    }

    /**
     * Stores the language of the UI locale, for example "en", which onClick compares with the
     * three codes set in onCreate.
     */
    public void initLanguage() {
        // Language of the current UI configuration
        String language = getResources().getConfiguration().locale.getLanguage();
        languageCode = language;
    }
}
