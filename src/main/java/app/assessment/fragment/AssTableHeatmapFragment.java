/*
 * Renders an assessment's plot grid as a table of numbered cells, shades each cell by its
 * placement's average, and keeps a legend of up to four rows in step with those shades. onCreate
 * loads the assessment by the id in the arguments, and onCreateView inflates the layout and finds
 * the buttons and legend views. onActivityCreated then builds one TextView per row and column and
 * registers it in mValueViews and mCellIds. On every resume, hideOwnKeyboard reloads the
 * assessment and its placements, averages each placement's detail values for currentIndex, derives
 * up to five boundaries from the rounded averages, fills the legend and recolors each placement's
 * cell. Buttons, the back key and spoken commands either change currentIndex and rebuild the view
 * through a detach and attach, or open a detail fragment for one cell.
 */
package app.assessment.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Placement;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import app.assessment.model.Event;
import app.callback.SelectionListener;
import app.dialog.AppLogger;
import app.dialog.DebugLog;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import common.logging.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows an assessment grid as a heatmap. There is one cell per row and column, and each cell is
 * shaded by the average of its detail records at the current index. A legend of up to four rows explains
 * the shades; shade4 is the lowest row and shade1 the highest.
 */
public class AssTableHeatmapFragment extends KeyboardFragment implements View.OnClickListener {

    /**
     * Database id of the assessment, read from the arguments in onCreate. It is reused to reload
     * the assessment on each resume and is passed to the detail fragment. It stays null when the
     * fragment has no arguments.
     */
    private Long mAssId;
    /**
     * Legend rows 1 to 4: each row is made of tvRangeN, vN and lN, and the code always shows or
     * hides the three together. Row 1 pairs with shade4, row 2 with shade3, row 3 with shade2 and
     * row 4 with shade1.
     */
    TextView tvRange1, tvRange2, tvRange3, tvRange4;
    LinearLayout l1, l2, l3, l4;
    View v1, v2, v3, v4;
    private View mRootView;
    /**
     * Assessment record loaded by mAssId. Its string fields replications, treatments and targets
     * give the row count, the column count and the number of target pages. Each resume replaces it
     * with a fresh copy from the database.
     */
    private Event mBundleAssessment;
    /**
     * Grid size parsed in onActivityCreated from replications (rows) and treatments (columns).
     */
    private int mRowCount = 0, mColumnCount = 0;
    private float mCellPadding = 0;
    /**
     * Formatted base title; onActivityCreated adds a per-page suffix to it.
     */
    private String mTitleText = null;
    private TableLayout mTableLayout = null;
    /**
     * Numeric ids of all grid cells, in ascending order; handleVoice opens a cell only when the
     * spoken number is in this list.
     */
    private ArrayList<Integer> mCellIds;
    /**
     * Maps each cell's id text, such as "307", to its view. Placement averages are applied by
     * looking up their plotId here, so every plotId must match a cell id text built in
     * onActivityCreated.
     */
    private Map<String, TextView> mValueViews;
    private Button btnBack;
    private Button btnPrevAssTable;
    private Button btnNextAssTable;
    private TextView tvTableListName;
    /**
     * Zero-based target page. It picks which detail records count (those whose point has this x),
     * which title suffix is shown and which page the detail fragment opens. navigate keeps it
     * between 0 and targets minus 1, and onCreate resets it to 0.
     */
    private int currentIndex = 0;
    /**
     * Host activity, cast in onAttach; it receives the column count and the sorted cell ids once
     * the grid is built.
     */
    public SelectionListener callback;
    AppLogger tracker = new AppLogger();
    /**
     * Scratch holder for a detail value while its commas are swapped for dots.
     */
    private String markerText;

    /**
     * Recomputes the heatmap on every resume, so both a return to this fragment and a rebuild
     * through refresh show the current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideOwnKeyboard();
    }

    /**
     * Reloads the assessment and its placements, then recomputes the legend and the shade of every
     * placement cell for currentIndex. It writes to views found in onCreateView and to cells built
     * in onActivityCreated, and onResume runs after both. The main path averages each placement's
     * values and reduces the rounded, distinct positive averages to a sorted boundary list,
     * rangeList. It then turns rangeList into legend rows with min and max bounds per row, and
     * colors each cell by matching its rounded average against those rows.
     */
    @Override
    public void hideOwnKeyboard() {
        super.onResume();
        // Replaces the copy loaded in onCreate, so the grid size and target count reflect the
        // database at each resume.
        mBundleAssessment = AppDatabaseHolder.getInstance(App.getInstance())
                .getDatabase().getAssessmentDao().getById(mAssId);
        DebugLog.logDebug("AssTableHeatmapFragment", "onFragmentResume mBundleAssessment===" + mBundleAssessment);

        // Positive per-placement averages, in placement order. These alone drive the legend
        // boundaries.
        ArrayList<Double> dataList = new ArrayList<Double>();
        // Rounded forms of dataList. Later a 0 may be added, and the list is then passed through
        // removeDuplicates and sorted.
        ArrayList<Integer> dataListInt = new ArrayList<Integer>();

        // Average per placement, keyed by plotId. Only the cells named here are recolored; cells
        // without a placement keep whatever background they have.
        Map<String, Double> averagesByKey = new HashMap<String, Double>();

        // Placements are looked up by the assessment id as a string.
        ArrayList<Placement> placementDataList = NumberUtils.queryRecords(String.valueOf(mBundleAssessment.getId()));

        // Only the size of this list and of its rounded copy matters later. It stays rows times
        // columns and is compared with the count of positive averages to decide whether 0 joins
        // the values.
        ArrayList<Double> dataListWithZeros = new ArrayList<Double>();

        ArrayList<Integer> dataListWithZerosInts = new ArrayList<Integer>();

        Integer zero = 0;
        // One 0.0 per grid cell: treatments is the column count and replications is the row count, the
        // same fields onActivityCreated uses. Both must be decimal integer strings, or
        // Integer.valueOf throws.
        for (int i = 0; i < Integer.valueOf(mBundleAssessment.treatments) * Integer.valueOf(mBundleAssessment.replications); i++) {
            dataListWithZeros.add(0.0);
        }


        if (placementDataList != null) {
            if (placementDataList.size() > 0) {

                // Each placement yields one average, taken from its detail values for the current
                // page.
                for (Placement data : placementDataList) {
                    // Created anew for each placement, so one placement's values never mix into
                    // another's average.
                    ArrayList<Double> datalistNew = new ArrayList<Double>();
                    if (data.detailRecords.size() > 0) {
                        for (Map.Entry<Point, String> entry : data.detailRecords.entrySet()) {
                            try {
                                // Only detail records whose point has x equal to currentIndex belong
                                // to the page being shown. All other records are ignored.
                                if (entry.getKey().x == currentIndex) {
                                    String value = entry.getValue();
                                    // Values equal to "0", or that start or end with a dot, are
                                    // left as they are. In any other value every comma is swapped
                                    // for a dot, e.g. "3,5" becomes "3.5", and the swapped text is
                                    // written back into the placement's own map.
                                    if (!value.equalsIgnoreCase("0")) {
                                        if (!value.startsWith(".") && !value.endsWith(".")) {
                                            if (value.contains(",")) {
                                                markerText = entry.getValue();
                                                markerText = markerText.replace(",", ".");
                                                entry.setValue(markerText);
                                            }
                                        }
                                    }
                                    // A value that still does not parse, such as "abc", or "1,2,3"
                                    // after the swap becomes "1.2.3", throws
                                    // NumberFormatException. The catch below swallows it, so that
                                    // value just does not count toward the average.
                                    datalistNew.add(Double.valueOf(entry.getValue()));
                                }
                            } catch (Exception e) {
                                // values that are not numbers are skipped
                            }

                        }
                    }
                    // Every placement key goes into averagesByKey, including zero averages, so every
                    // placement cell is recolored. Only positive averages count toward the legend.
                    Double answer = NumberUtils.averageDouble(datalistNew);

                    // If two placements share a plotId, the later one's average replaces the
                    // earlier one.
                    averagesByKey.put(data.plotId, answer);
                    // A placement whose values average to 0, e.g. all entries "0", is kept out of
                    // dataList here.
                    if (answer > 0) {
                        dataList.add(answer);
                    }


                    AppLog.log("kkkkkkkk value of the datalist is ==>" + datalistNew);
                    AppLog.log("kkkkkkkk value of the string is ==>" + answer);
                }

                // Copies the positive averages into the first slots. This needs no more positive
                // averages than grid cells, or set throws IndexOutOfBoundsException.
                for (int i = 0; i < dataList.size(); i++) {
                    dataListWithZeros.set(i, dataList.get(i));
                }


                // Math.round rounds half up, so 2.5 becomes 3 and 0.4 becomes 0; a positive
                // average below 0.5 therefore turns into a 0 value.
                for (Double dataList1 : dataList) {
                    dataListInt.add((int) Math.round(dataList1));
                }


                for (Double d : dataListWithZeros) {
                    dataListWithZerosInts.add((int) Math.round(d));
                }

                ArrayList<Integer> rangeList = new ArrayList<Integer>();

                if (dataListInt.size() > 0) {
                    int i = 0;

                    // True whenever at least one grid cell has no positive average, e.g. 12 cells
                    // with only 10 positive averages. A 0 then joins the values, marking that some
                    // cells lie below every positive average.
                    if (dataListWithZerosInts.size() > dataListInt.size()) {
                        dataListInt.add(zero);
                    }

                    // After deduplication and an ascending sort, index 0 is the smallest value.
                    // Later steps test index 0 for 0 to learn whether empty cells are present.
                    dataListInt = NumberUtils.removeDuplicates(dataListInt);
                    Collections.sort(dataListInt);
                    // With one to four values, every value becomes its own boundary, and the
                    // single-value legend and exact-match coloring below can use them directly.
                    if (dataListInt.size() == 1) {

                        rangeList.add(dataListInt.get(0));
                    } else if (dataListInt.size() == 2) {

                        rangeList.add(dataListInt.get(0));
                        rangeList.add(dataListInt.get(1));
                    } else if (dataListInt.size() == 3) {

                        rangeList.add(dataListInt.get(0));
                        rangeList.add(dataListInt.get(1));
                        rangeList.add(dataListInt.get(2));
                    } else if ((dataListInt.size() == 4) && (dataListInt.get(0)) == 0) {
                        rangeList.add(dataListInt.get(0));
                        rangeList.add(dataListInt.get(1));
                        rangeList.add(dataListInt.get(2));
                        rangeList.add(dataListInt.get(3));

                    } else if (dataListInt.size() == 4) {
                        rangeList.add(dataListInt.get(0));
                        rangeList.add(dataListInt.get(1));
                        rangeList.add(dataListInt.get(2));
                        rangeList.add(dataListInt.get(3));

                    } else if (dataListInt.size() > 3) {
                        // the lowest value opens the range
                        rangeList.add(dataListInt.get(0));
                        // Five or more values: listWithoutZeros holds them without a leading 0.
                        // The steps below keep at most these boundaries: the first value, the
                        // first non-zero value when a 0 leads, the largest value under the
                        // average, the largest value under a higher average, and the top value.
                        ArrayList<Integer> listWithoutZeros = new ArrayList<Integer>();
                        int k = 0;
                        if (dataListInt.get(0) == 0) {
                            k = 1;
                        }

                        for (i = k; i < dataListInt.size(); i++) {
                            listWithoutZeros.add(dataListInt.get(i));
                        }
                        if (listWithoutZeros.size() == 3) {
                            rangeList.add(listWithoutZeros.get(0));
                            rangeList.add(listWithoutZeros.get(1));
                            rangeList.add(listWithoutZeros.get(2));
                        } else {

                            // With a leading 0, the smallest non-zero value becomes the second
                            // boundary, so the 0 stays alone as the first one.
                            if (dataListInt.get(0) == 0) {
                                rangeList.add(listWithoutZeros.get(0));
                            }
                            Double avg = NumberUtils.averageInt(listWithoutZeros);
                            // Because the list is ascending and each smaller value is overwritten,
                            // min ends as the largest value under avg. For example, with values 2,
                            // 5, 9, 20, 30 and an avg of 13.2, min is 9. If no value is under avg,
                            // min stays 0.
                            int min = 0;
                            for (int in : listWithoutZeros) {
                                if (in < avg) {
                                    min = Math.round(in);
                                }
                            }
                            // Skipped when min equals the last boundary, e.g. when the first
                            // non-zero value is itself the largest value under avg.
                            if (Math.round(min) != rangeList.get(rangeList.size() - 1)) {
                                rangeList.add(Math.round(min));
                            }

                            // maxlist1 holds avg plus every value above it. Averaging it again
                            // gives a point in the upper part of the values.
                            ArrayList<Double> maxlist1 = new ArrayList<Double>();
                            maxlist1.add(avg);
                            for (int in : dataListInt) {
                                if (in > avg) {
                                    maxlist1.add(Double.valueOf(in));
                                }
                            }

                            // maxBoundaries caps this step: it runs only while fewer than 3 boundaries
                            // exist, or fewer than 4 when 0 is the first one.
                            int max = 0;
                            int maxBoundaries = 3;
                            if (dataListInt.get(0) == 0) {
                                maxBoundaries = 4;
                            }
                            // Also needs at least two values above the first average; otherwise no
                            // second split is made.
                            if (maxlist1.size() > 2 && (rangeList.size() < maxBoundaries))
                            {
                                avg = NumberUtils.averageDouble(maxlist1);
                                // max ends as the largest value under the second average. In the
                                // example, if that average is about 21.07, max is 20.
                                for (int in : listWithoutZeros) {
                                    if (in < avg) {
                                        max = Math.round(in);
                                    }
                                }
                                if (Math.round(max) != rangeList.get(rangeList.size() - 1)) {
                                    rangeList.add(Math.round(max));
                                }
                            }
                            ArrayList<Double> minlist1 = new ArrayList<Double>();
                            minlist1.add(avg);
                            for (int in : dataListInt) {
                                if (in > avg) {
                                    minlist1.add(Double.valueOf(in));
                                }
                            }

                        }

                        // Closes the list with the largest value unless it is already the last
                        // boundary. The example so far gives 0, 2, 9, 20, 30.
                        if (!dataListInt.get(dataListInt.size() - 1).equals(rangeList.get(rangeList.size() - 1))) {
                            rangeList.add(dataListInt.get(dataListInt.size() - 1));

                        }
                    }
                }
                // Thins a list of five boundaries. Each test divides Integer differences with
                // integer division, so "< 0.25" holds only when the quotient truncates to 0; for
                // positive gaps this means the lower gap is smaller than the upper one. For 0, 2,
                // 9, 20, 30 the gaps 7 and 11 give 0, so 9 is removed and 0, 2, 20, 30 remain.
                if (rangeList.size() > 4) {
                    if ((rangeList.get(2) - rangeList.get(1)) / (rangeList.get(3) - rangeList.get(2)) < 0.25) {
                        rangeList.remove(2);
                    } else if ((rangeList.get(3) - rangeList.get(2)) / (rangeList.get(4) - rangeList.get(3)) < 0.25) {
                        rangeList.remove(3);
                    }
                    // When five boundaries still remain, index 3 is removed unless the gap below
                    // it (r3 - r2) is at least the gap above it (r4 - r3).
                    if (rangeList.size() > 4 && ((rangeList.get(3) - rangeList.get(2)) / (rangeList.get(4) - rangeList.get(3))) < 0.5)
                        rangeList.remove(3);
                }

                // True when a leading 0 heads four or five boundaries, or when exactly four values
                // all became boundaries. It selects the layout with a separate bottom row and all
                // four rows shown. The example 0, 2, 20, 30 sets it.
                boolean singleDigitValueForBottom = false;
                if (((rangeList.size() == 5) || (rangeList.size() == 4)) && (rangeList.get(0) == 0)) {
                    singleDigitValueForBottom = true;
                } else if ((rangeList.size() <= 4)) {
                    if (rangeList.size() == 4 && (rangeList.size() == dataListInt.size())) {
                        singleDigitValueForBottom = true;
                    }

                }
                AppLog.log("jjjjjjjj value of the dataRangeHolder is ==>" + dataList);
                AppLog.log("jjjjjjjj value of the dataRangeHolderInt is ==>" + dataListInt);
                AppLog.log("jjjjjjjj value of the range is ==>" + rangeList);


                AppLog.log("kkkkkkkk value of the dat holder  is ==>" + dataList);
                // Every legend row is hidden first, and each case below shows again only the rows
                // it fills.
                tvRange1.setVisibility(View.GONE);
                tvRange2.setVisibility(View.GONE);
                tvRange3.setVisibility(View.GONE);
                tvRange4.setVisibility(View.GONE);
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.GONE);
                v4.setVisibility(View.GONE);
                l1.setVisibility(View.GONE);
                l2.setVisibility(View.GONE);
                l3.setVisibility(View.GONE);
                l4.setVisibility(View.GONE);


                // lower and upper bound of each legend range
                ArrayList<Integer> mins = new ArrayList<Integer>();
                // Both lists start as copies of rangeList, so they have one entry per boundary.
                // The cases below overwrite the first four entries with the interval each legend
                // row covers, and the coloring loop reads them.
                for (int m : rangeList) {
                    mins.add(Integer.valueOf(m));
                }
                ArrayList<Integer> maxs = new ArrayList<Integer>();
                for (int m : rangeList) {
                    maxs.add(Integer.valueOf(m));
                }


                // No positive average on this page: the legend shows a single "0" row, and every
                // placement cell gets the lowest shade.
                if (rangeList.size() == 0) {
                    tvRange1.setText("0");
                    tvRange1.setVisibility(View.VISIBLE);
                    v1.setVisibility(View.VISIBLE);
                    l1.setVisibility(View.VISIBLE);
                    for (Map.Entry entry : averagesByKey.entrySet()) {
                        String key = (String) entry.getKey();
                        Double answer = (Double) entry.getValue();
                        TextView view = mValueViews.get(key);
                        view.setTextColor(getResources().getColor(R.color.black));
                        view.setPadding(NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()));

                        view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                    }
                    tvRange2.setVisibility(View.GONE);
                    tvRange3.setVisibility(View.GONE);
                    tvRange4.setVisibility(View.GONE);
                    v2.setVisibility(View.GONE);
                    v3.setVisibility(View.GONE);
                    v4.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    l3.setVisibility(View.GONE);
                    l4.setVisibility(View.GONE);
                } else {

                    // Single-value rows fit when there are at most three distinct values, or at
                    // most four when one of them is the 0 for empty cells.
                    int rangeFor = 3;
                    if (dataListInt.get(0) == 0) {
                        rangeFor = 4;
                    }
                    // In this branch each shown legend row holds a single value, and rows beyond
                    // the number of distinct values stay hidden. Only two boundaries, left when
                    // one low value lies far below the rest, also get a row each.
                    if (dataListInt.size() <= rangeFor || rangeList.size() == 2) {
                        // Tests run in this order: one value, then exactly two boundaries, then
                        // three or four values. Rows 1 and 2 show the lowest and highest value
                        // whenever two boundaries remain.
                        if (dataListInt.size() == 1) {
                            tvRange1.setText(rangeList.get(0).toString());
                            tvRange1.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.VISIBLE);
                        } else if (rangeList.size() == 2) {
                            tvRange1.setText(rangeList.get(0).toString());
                            tvRange2.setText(rangeList.get(1).toString());
                            tvRange1.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.VISIBLE);
                            tvRange2.setVisibility(View.VISIBLE);
                            v2.setVisibility(View.VISIBLE);
                            l2.setVisibility(View.VISIBLE);
                        } else if (dataListInt.size() == 3) {
                            tvRange1.setText(rangeList.get(0).toString());
                            tvRange2.setText(rangeList.get(1).toString());
                            tvRange3.setText(rangeList.get(2).toString());
                            tvRange1.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.VISIBLE);
                            tvRange2.setVisibility(View.VISIBLE);
                            v2.setVisibility(View.VISIBLE);
                            l2.setVisibility(View.VISIBLE);
                            tvRange3.setVisibility(View.VISIBLE);
                            v3.setVisibility(View.VISIBLE);
                            l3.setVisibility(View.VISIBLE);

                        } else if (dataListInt.size() == 4) {
                            tvRange1.setText(rangeList.get(0).toString());
                            tvRange2.setText(rangeList.get(1).toString());
                            tvRange3.setText(rangeList.get(2).toString());
                            tvRange4.setText(rangeList.get(3).toString());
                            tvRange1.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.VISIBLE);
                            tvRange2.setVisibility(View.VISIBLE);
                            v2.setVisibility(View.VISIBLE);
                            l2.setVisibility(View.VISIBLE);
                            tvRange3.setVisibility(View.VISIBLE);
                            v3.setVisibility(View.VISIBLE);
                            l3.setVisibility(View.VISIBLE);
                            tvRange4.setVisibility(View.VISIBLE);
                            v4.setVisibility(View.VISIBLE);
                            l4.setVisibility(View.VISIBLE);

                        }
                    } else {

                        // Without a separate bottom row, up to three range rows are built and row
                        // 4 stays hidden. Row 3 covers the upper boundaries, row 2 runs from
                        // boundary 1 to boundary 2, and row 1 runs from boundary 0 upward.
                        if (singleDigitValueForBottom != true) {

                            mins.set(2, rangeList.get(2));
                            maxs.set(2, rangeList.get(rangeList.size() - 1));
                            // Row 3 starts at minBetween's result instead of at the second-to-last
                            // boundary. A result of -1 falls back to that boundary.
                            int maxValue = NumberUtils.minBetween(rangeList.get(rangeList.size() - 2), rangeList.get(rangeList.size() - 1), dataListInt);

                            if (rangeList.size() > 3) {

                                if (maxValue != -1) {
                                    mins.set(2, Integer.valueOf(maxValue));
                                    maxs.set(2, rangeList.get(rangeList.size() - 1));
                                    if (maxValue != rangeList.get(rangeList.size() - 1)) {
                                        tvRange3.setText(maxValue + " - " + rangeList.get(rangeList.size() - 1).toString());
                                    } else {
                                        tvRange3.setText(String.valueOf(maxValue));
                                    }
                                } else {
                                    mins.set(2, rangeList.get(rangeList.size() - 2));
                                    maxs.set(2, rangeList.get(rangeList.size() - 1));
                                    tvRange3.setText(rangeList.get(rangeList.size() - 2).toString() + " - " + rangeList.get(rangeList.size() - 1).toString());
                                }
                            }
                            // With exactly three boundaries, row 3 stays hidden, although mins and
                            // maxs at index 2 still hold boundary 2 up to the top.
                            if (rangeList.size() > 3) {
                                tvRange3.setVisibility(View.VISIBLE);
                                v3.setVisibility(View.VISIBLE);
                                l3.setVisibility(View.VISIBLE);
                            }

                            // Row 2 spans boundary 1 to boundary 2, e.g. "4 - 9", and its interval
                            // is stored to match.
                            tvRange2.setText(rangeList.get(1) + " - " + rangeList.get(2).toString());
                            mins.set(1, rangeList.get(1));
                            maxs.set(1, rangeList.get(2));
                            tvRange2.setVisibility(View.VISIBLE);
                            v2.setVisibility(View.VISIBLE);
                            l2.setVisibility(View.VISIBLE);

                            // Row 1 ends at maxBetween's result, or is the lowest boundary alone
                            // when that result is -1. When both ends are equal, a single number is
                            // printed instead of "a - a".
                            maxValue = NumberUtils.maxBetween(rangeList.get(0), rangeList.get(1), dataListInt);
                            if (maxValue != -1) {
                                mins.set(0, rangeList.get(0));
                                maxs.set(0, maxValue);
                                if (rangeList.get(0) == maxValue) {
                                    tvRange1.setText(rangeList.get(0).toString());

                                } else {
                                    tvRange1.setText(rangeList.get(0).toString() + " - " + maxValue);

                                }

                            } else {
                                mins.set(0, rangeList.get(0));
                                maxs.set(0, rangeList.get(0));
                                tvRange1.setText(rangeList.get(0).toString());

                            }
                            tvRange1.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.VISIBLE);
                        } else {

                            // Four-row layout: row 1 shows the lowest boundary, but its interval
                            // is fixed at 0 to 0. So in interval-based coloring only a rounded
                            // average of 0 reaches shade4 through it.
                            tvRange1.setText(rangeList.get(0).toString());
                            mins.set(0, zero);
                            maxs.set(0, zero);
                            boolean topValueAlone = false;
                            if (rangeList.size() > 4 && ((rangeList.get(3) - rangeList.get(2)) / (rangeList.get(4) - rangeList.get(3)) < 0.5)) {
                                tvRange4.setText(rangeList.get(4).toString());
                                mins.set(3, rangeList.get(4));
                                maxs.set(3, rangeList.get(4));
                                topValueAlone = true;
                            } else {
                                // With four boundaries, row 4 starts at minBetween's result,
                                // searching from the truncated midpoint of boundaries 2 and 3 up
                                // to boundary 3. For 20 and 30 the midpoint is 25. A result of -1
                                // leaves row 4 as boundary 3 alone.
                                if (rangeList.size() == 4) {
                                    int maxValue = NumberUtils.minBetween((int) ((rangeList.get(2) + rangeList.get(3)) * 0.5), rangeList.get(3), dataListInt);


                                    if (maxValue != -1) {

                                        if (maxValue != rangeList.get(3)) {
                                            tvRange4.setText(maxValue + " - " + rangeList.get(3).toString());
                                        } else {
                                            tvRange4.setText(String.valueOf(maxValue));
                                        }

                                        mins.set(3, maxValue);
                                        maxs.set(3, rangeList.get(3));


                                    } else {
                                        tvRange4.setText(rangeList.get(3).toString());
                                        mins.set(3, rangeList.get(3));
                                        maxs.set(3, rangeList.get(3));


                                    }

                                } else {

                                    // With five boundaries, row 4 spans boundary 3 to the top, or
                                    // shows one number when the two are equal.
                                    if ((rangeList.get(3).equals(rangeList.get(rangeList.size() - 1)))) {
                                        tvRange4.setText(rangeList.get(3).toString());
                                    } else {
                                        tvRange4.setText(rangeList.get(3).toString() + " - " + rangeList.get(rangeList.size() - 1).toString());
                                    }
                                    mins.set(3, rangeList.get(3));
                                    maxs.set(3, rangeList.get(rangeList.size() - 1));
                                }
                                topValueAlone = false;
                            }

                            int maxValue;
                            if (topValueAlone != true) {
                                // Row 3's upper end comes from maxInRange, searching from boundary
                                // 2 up to 51% of the sum of boundaries 2 and 3, just past their
                                // midpoint. For 20 and 30 this is 25, truncated by the int cast.
                                maxValue = NumberUtils.maxInRange(rangeList.get(2), (int) ((rangeList.get(2) + rangeList.get(3)) * .51), dataListInt);
                            } else {
                                maxValue = NumberUtils.maxBetween(rangeList.get(2), rangeList.get(4), dataListInt);
                            }

                            // maxValue2 is found before row 3 is built. When row 3 finds nothing
                            // above boundary 2, it can instead reach down from boundary 2 to this
                            // value.
                            int maxValue2 = NumberUtils.maxBetween(rangeList.get(1), rangeList.get(2), dataListInt);

                            // Records whether row 3 took values below boundary 2. In that case,
                            // row 2 searches only up to the midpoint of boundaries 1 and 2 rather
                            // than up to boundary 2.
                            boolean row3FromMaxValue2 = false;
                            if (maxValue != -1) {
                                mins.set(2, rangeList.get(2));
                                maxs.set(2, maxValue);

                                if (maxValue != rangeList.get(2)) {
                                    tvRange3.setText(rangeList.get(2).toString() + " - " + maxValue);
                                } else {
                                    tvRange3.setText(rangeList.get(2).toString());
                                }

                                row3FromMaxValue2 = false;
                            } else if (maxValue2 > (rangeList.get(2) + rangeList.get(1)) * 0.5) {

                                mins.set(2, maxValue2);
                                maxs.set(2, rangeList.get(2));

                                if (maxValue2 != rangeList.get(2)) {
                                    tvRange3.setText(maxValue2 + " - " + rangeList.get(2).toString());
                                } else {
                                    tvRange3.setText(String.valueOf(maxValue2));
                                }

                                row3FromMaxValue2 = true;
                            } else {
                                mins.set(2, rangeList.get(2));

                                maxs.set(2, rangeList.get(2));
                                tvRange3.setText(rangeList.get(2).toString());
                                row3FromMaxValue2 = false;
                            }

                            maxValue2 = 0;
                            if (row3FromMaxValue2 != true) {

                                maxValue2 = NumberUtils.maxBetween(rangeList.get(1), rangeList.get(2), dataListInt);
                            } else {

                                maxValue2 = NumberUtils.maxBetween(rangeList.get(1), (int) ((rangeList.get(2) + rangeList.get(1)) * 0.5), dataListInt);
                            }

                            // Row 2 runs from boundary 1 to maxValue2, or is boundary 1 alone when
                            // the search gives -1.
                            if (maxValue2 != -1) {
                                mins.set(1, rangeList.get(1));
                                maxs.set(1, maxValue2);

                                if (rangeList.get(1) != maxValue2) {
                                    tvRange2.setText(rangeList.get(1) + " - " + maxValue2);
                                } else {
                                    tvRange2.setText(rangeList.get(1).toString());
                                }


                            } else {

                                mins.set(1, rangeList.get(1));
                                maxs.set(1, rangeList.get(1));
                                tvRange2.setText(rangeList.get(1).toString());
                            }


                            // The four-row layout shows all four rows, even when some interval
                            // holds no cell.
                            tvRange1.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            l1.setVisibility(View.VISIBLE);
                            tvRange2.setVisibility(View.VISIBLE);
                            v2.setVisibility(View.VISIBLE);
                            l2.setVisibility(View.VISIBLE);
                            tvRange3.setVisibility(View.VISIBLE);
                            v3.setVisibility(View.VISIBLE);
                            l3.setVisibility(View.VISIBLE);
                            tvRange4.setVisibility(View.VISIBLE);
                            v4.setVisibility(View.VISIBLE);
                            l4.setVisibility(View.VISIBLE);

                        }
                    }

                    // Colors each placement's cell by its rounded average. The branch depends on
                    // the boundary count and on whether the first boundary is 0. A cell that
                    // matches no test keeps its current background, which is shade4 for a freshly
                    // built cell.
                    for (Map.Entry entry : averagesByKey.entrySet()) {
                        String key = (String) entry.getKey();
                        double answer = (double) entry.getValue();

                        TextView view = mValueViews.get(key);
                        view.setTextColor(getResources().getColor(R.color.black));
                        view.setPadding(NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()));

                        // Math.round returns a long here and is cast to int, e.g. 6.5 becomes 7.
                        int num = (int) Math.round(answer);
                        // Exact-match coloring applies when every distinct value is its own
                        // boundary: the fourth value gets shade1, index 2 shade2, index 1 shade3,
                        // and anything else shade4. With three values, e.g. 1, 4, 7, the top value
                        // 7 gets shade2, not shade1.
                        if (rangeList.size() == dataListInt.size() && (rangeList.size() <= 4)) {
                            if (rangeList.size() == 4 && num == rangeList.get(3)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade1);
                            } else if (rangeList.size() >= 3 && num == rangeList.get(2)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade2);
                            } else if ((rangeList.size() >= 2 && num == rangeList.get(1))) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                            } else {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                            }
                        } else if (rangeList.size() > 4 && rangeList.get(0) == 0) {
                            if ((num) >= mins.get(0) && (num) <= maxs.get(0)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                            } else if ((num) >= mins.get(1) && (num) <= maxs.get(1)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                            } else if ((num) >= mins.get(2) && (num) <= maxs.get(2)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade2);
                            } else if ((num) >= mins.get(3) && (num) <= maxs.get(3)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade1);
                            }
                        } else if (rangeList.size() > 3 && rangeList.get(0) == 0) {
                            if (num == 0) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);

                            } else if ((num) >= mins.get(1) && (num) <= maxs.get(1)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                            } else if ((num) >= mins.get(2) && (num) <= maxs.get(2)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade2);
                            } else if ((num) >= mins.get(3) && (num) <= maxs.get(3)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade1);
                            }

                        } else if (rangeList.size() == 3 && (rangeList.get(0) == 0)) {
                            if (num == 0) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);

                            } else if ((num) >= mins.get(1) && (num) <= maxs.get(1)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                            } else if ((num) >= mins.get(2) && (num) <= maxs.get(2)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade2);
                            }
                        } else if (rangeList.size() > 3) {

                            if ((num) > mins.get(0) && (num) <= maxs.get(0)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                            } else if ((num) >= mins.get(1) && (num) <= maxs.get(1)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                            } else if ((num) >= mins.get(2) && (num) <= maxs.get(2)) {
                                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade2);
                            }

                        }else if (rangeList.size() <= 3) {


                           if (rangeList.size() >= 4) {

                                if (num >= mins.get(2) && num <= maxs.get(2)) {
                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade2);
                                }
                                if (num >= mins.get(1) && num <= maxs.get(1)) {
                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                                }
                                if (num >= mins.get(0) && num <= maxs.get(0)) {


                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                                }
                            } else if (rangeList.size() == 3) {
                                if (num >= mins.get(1) && num <= maxs.get(1)) {
                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                                }
                                if (num >= mins.get(0) && num <= maxs.get(0)) {

                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                                }
                            }

                            // With two boundaries, mins and maxs still equal rangeList, so each
                            // interval holds a single value: the higher one gets shade3 and the
                            // lower one shade4.
                            if (rangeList.size() == 2)

                            {
                                if (num >= mins.get(1) && num <= maxs.get(1)) {
                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade3);
                                }
                                if (num >= mins.get(0) && num <= maxs.get(0)) {
                                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                                }
                            }
                        }



                    }


                }
            } else {
                // placementDataList is empty here, so averagesByKey is empty too, and only the legend
                // reset below has any effect.
                for (Map.Entry entry : averagesByKey.entrySet()) {
                    String key = (String) entry.getKey();
                    Double answer = (Double) entry.getValue();
                    TextView view = mValueViews.get(key);
                    view.setTextColor(getResources().getColor(R.color.black));
                    view.setPadding(NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()));

                    view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                }
                tvRange1.setText("0");
                tvRange1.setVisibility(View.VISIBLE);
                v1.setVisibility(View.VISIBLE);
                l1.setVisibility(View.VISIBLE);
                tvRange2.setVisibility(View.GONE);
                tvRange3.setVisibility(View.GONE);
                tvRange4.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.GONE);
                v4.setVisibility(View.GONE);
                l2.setVisibility(View.GONE);
                l3.setVisibility(View.GONE);
                l4.setVisibility(View.GONE);
            }
        } else {
            // No placement list at all: averagesByKey is still empty, so the only effect is the
            // single "0" legend row, as in the empty case.
            for (Map.Entry entry : averagesByKey.entrySet()) {
                String key = (String) entry.getKey();
                Double answer = (Double) entry.getValue();
                TextView view = mValueViews.get(key);
                view.setTextColor(getResources().getColor(R.color.black));
                view.setPadding(NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()));

                view.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
            }
            tvRange1.setText("0");
            tvRange1.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
            l1.setVisibility(View.VISIBLE);
            tvRange2.setVisibility(View.GONE);
            tvRange3.setVisibility(View.GONE);
            tvRange4.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
            v3.setVisibility(View.GONE);
            v4.setVisibility(View.GONE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            l4.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the detail fragment for one cell, passing the assessment id, the cell id as text and
     * the current page. The fragment is added over fragment_frame rather than replacing this one,
     * and its back stack entry lets the back action return here. The host must be a MainActivity
     * because of the progress cast.
     */
    public void openDetail(int rowColumn) {
        DebugLog.logDebug("AssTableHeatmapFragment", "Item clicked: " + rowColumn);
        ((MainActivity) getActivity()).showDefaultProgress();
        AssTableDetailFragment fragment = AssTableDetailFragment.newInstanceWithTarget(mAssId, String.valueOf(rowColumn), currentIndex);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        transaction.add(R.id.fragment_frame, fragment);
        transaction.addToBackStack("AssTableDetailFragment");
        transaction.commit();
        tracker.log("Heatmap_Edit");
    }


    /**
     * Matches the back, next and previous words as substrings, in that order, so a phrase that
     * holds both the back and the next word goes back. Otherwise a number is extracted, and
     * "ERROR" means none was found. Only a whole number equal to a cell id opens that cell, e.g.
     * "203" for row 2, column 3.
     */
    public void handleVoice( String command) {
        FileLogger.logWithPermission("Inside handleVoice ==>AssTableHeatmapFragment");
        if (command.contains(getString(R.string.back_key))) {
            getActivity().onBackPressed();
        } else if (command.contains(getString(R.string.next_key))) {
            navigate(true);
        } else if (command.contains(getString(R.string.prev_key))) {
            navigate(false);
        } else {
            String recognizedText = NumberUtils.extractNumber( command);
            if (!recognizedText.equals("ERROR")) {
                AppLog.log("kkkk0003 value of recognized text is " + recognizedText);
                // Short-circuit evaluation checks isNumeric before Integer.valueOf runs, so
                // non-numeric text never reaches the parse.
                if ((!recognizedText.contains(".") && NumberUtils.isNumeric(recognizedText)) && mCellIds.contains(Integer.valueOf(recognizedText))) {
                    AppLog.log("kkkk0004 value of recognized text is " + recognizedText);
                    openDetail(Integer.valueOf(recognizedText));
                }
            }
        }
    }

    /**
     * Moves one target page forward or back within 0 to targets minus 1; with targets "3" the
     * pages are 0, 1 and 2. At either end, with fewer than two targets or with a null count,
     * nothing changes and no refresh happens. targets must be a decimal integer string, or
     * Integer.valueOf throws.
     */
    public void navigate(boolean forward) {
        String locationCount = mBundleAssessment.targets;
        if (locationCount != null && Integer.valueOf(locationCount) > 1) {
            if (forward && currentIndex < Integer.valueOf(mBundleAssessment.targets) - 1) {
                currentIndex++;
            } else if (!forward && currentIndex > 0) {
                currentIndex--;
            } else {
                return;
            }
            refresh(currentIndex);
        }
    }

    /**
     * Detaches and reattaches this fragment in two commits, which destroys and recreates its view.
     * View creation and the following onResume then rebuild the title, grid and colors from the
     * currentIndex field that navigate has already updated. commitAllowingStateLoss lets each
     * commit run even after the activity's state was saved, and such a change can be lost when
     * that state is restored.
     */
    public void refresh(int currentIndex) {
        // detach and attach again so the view is rebuilt for the current index
        FragmentTransaction refresh = getFragmentManager().beginTransaction();
        refresh.detach(this);
        refresh.commitAllowingStateLoss();
        FragmentTransaction attach = getFragmentManager().beginTransaction();
        attach.attach(this);
        attach.commitAllowingStateLoss();
        DebugLog.logDebug("AssTableHeatmapFragment", "kkk refreshassesment mAssId===========" + mAssId);
        DebugLog.logDebug("AssTableHeatmapFragment", "kkk refreshassesment mBundleAssessment===" + mBundleAssessment);
    }

    /**
     * Builds the page title, the back-key handling and the grid. It needs the views from
     * onCreateView and the assessment loaded in onCreate, and it ends by reporting the grid to the
     * host through callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The format string receives title, numberOfAssess and daa, in that order.
        mTitleText = String.format(getString(R.string.ass_table_list_head_title),
                mBundleAssessment.title, mBundleAssessment.numberOfAssess, mBundleAssessment.daa);
        String pageTitle = mTitleText;
        // A title suffix from listOfAssessmentGroup and listOfTarget requires both lists to have an
        // entry at currentIndex. nameOfTargets is used only when listOfTarget is empty.
        if (mBundleAssessment.getListOfTarget().size() > 0) {
            pageTitle = mTitleText + "_" + mBundleAssessment.getListOfAssessmentGroup().get(currentIndex) + " " + mBundleAssessment.getListOfTarget().get(currentIndex);
        } else if (mBundleAssessment.getNameOfTargets().size() > 0) {
            pageTitle = mTitleText + "_" + mBundleAssessment.nameOfTargets.get(currentIndex);
        }

        tvTableListName.setText(pageTitle);

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Only a key-down of BACK is consumed, and it is routed through btnBack so it acts
            // like the on-screen back button. Every other key returns false and passes on.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                btnBack.performClick();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        // Created anew on each view build, so it holds only the cells of the current view.
        mValueViews = new HashMap<String, TextView>();

        // replications gives the row count and treatments gives the column count, as in the grid size used
        // by hideOwnKeyboard.
        mRowCount = Integer.parseInt(mBundleAssessment.replications);
        mColumnCount = Integer.parseInt(mBundleAssessment.treatments);

        mCellIds = new ArrayList<>();
        mCellIds.clear();

        int j;
        // Rows are added from the highest replication number down, so the top table row is row
        // mRowCount and the bottom one is row 1.
        for (int i = mRowCount; i >= 1; i--) {
            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));

            for (j = 1; j <= mColumnCount; j++) {
                // cell id is the row number followed by the two-digit column number
                String id = j < 10 ? "0" : "";
                id = i + id + j;
                // For example, row 3, column 7 gives "307" and row 2, column 12 gives "212". The
                // same number serves as the view id, the map key text and the label shown in the
                // cell.
                int parsedId = Integer.parseInt(id);
                TextView cell = new TextView(getActivity());

                mCellIds.add(parsedId);
                cell.setId(parsedId);

                cell.setText(id);
                cell.setTextSize(28f);
                cell.setTypeface(null, Typeface.BOLD);
                cell.setGravity(Gravity.CENTER);
                cell.setBackgroundResource(R.drawable.assessment_heatmap_bolder_shade4);
                cell.setTextColor(getResources().getColor(R.color.black));
                // hideOwnKeyboard pads cells with mCellPadding, which stays 0 until the first cell is
                // built here.
                mCellPadding = 10f;
                cell.setPadding(NumberUtils.dpToPx(10f, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()), NumberUtils.dpToPx(mCellPadding, getContext()));
                cell.setOnClickListener(this);
                mValueViews.put(id, cell);
                tableRow.addView(cell);
                tableRow.getHeight();

            }

            TableLayout.LayoutParams tableRowParam = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f);
            mTableLayout.addView(tableRow, tableRowParam);
        }

        // Sorted ascending before the host receives it; two rows and two columns give 101, 102,
        // 201, 202.
        Collections.sort(mCellIds);

        // callback must already be set by onAttach. The host receives the column count first and
        // then the id list.
        callback.onIndexChanged(mColumnCount);
        callback.onPositionsSelected(mCellIds);
    }

    /**
     * The host activity must implement SelectionListener; otherwise the cast throws
     * ClassCastException during attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (SelectionListener) context;
    }

    /**
     * The three buttons are matched first. Any other view that reaches here is a grid cell, since
     * only cells also get this listener, and its view id is the row-and-column number of the cell
     * to open.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(btnBack)) {
            getActivity().onBackPressed();
        } else if (v.equals(btnPrevAssTable)) {
            navigate(false);
        } else if (v.equals(btnNextAssTable)) {
            navigate(true);
        } else {
            openDetail(v.getId());
        }
    }


    /**
     * Loads the assessment for the id stored under "AssTableListFragment_id"; getLong yields 0
     * when that key is absent. Each creation starts at target page 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (null != arguments) {
            mAssId = arguments.getLong("AssTableListFragment_id");
            DebugLog.logDebug("AssTableHeatmapFragment", "onCreate mAssId===========" + mAssId);
            mBundleAssessment = AppDatabaseHolder.getInstance(App.getInstance())
                    .getDatabase().getAssessmentDao().getById(mAssId);
            DebugLog.logDebug("AssTableHeatmapFragment", "onCreate mBundleAssessment===" + mBundleAssessment);
            arguments.getBoolean("AssTableListFragment_BUNDLE_FROM_NEW", false);
            currentIndex = 0;
        }
    }


    /**
     * Inflates the layout and looks up the buttons, the title, the table and the twelve legend
     * views that later steps write to. Only the three buttons get this fragment as click listener
     * here; the cells get it in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        mRootView = LayoutInflater.from(context).inflate(R.layout.assessment_management_heatmap_fragment, container, false);
        // consume touches so they do not reach the views below
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        btnBack = mRootView.findViewById(R.id.btn_back);
        btnPrevAssTable = mRootView.findViewById(R.id.btn_prev_ass_table);
        btnNextAssTable = mRootView.findViewById(R.id.btn_next_ass_table);
        tvTableListName = mRootView.findViewById(R.id.tv_table_list_name);
        mTableLayout = mRootView.findViewById(R.id.assess_table_list);
        tvRange1 = mRootView.findViewById(R.id.r_tv1);
        tvRange2 = mRootView.findViewById(R.id.r_tv2);
        tvRange3 = mRootView.findViewById(R.id.r_tv3);
        tvRange4 = mRootView.findViewById(R.id.r_tv4);
        v1 = mRootView.findViewById(R.id.v1);
        v2 = mRootView.findViewById(R.id.v2);
        v3 = mRootView.findViewById(R.id.v3);
        v4 = mRootView.findViewById(R.id.v4);
        l1 = mRootView.findViewById(R.id.l1);
        l2 = mRootView.findViewById(R.id.l2);
        l3 = mRootView.findViewById(R.id.l3);
        l4 = mRootView.findViewById(R.id.l4);


        btnBack.setOnClickListener(this);
        btnPrevAssTable.setOnClickListener(this);
        btnNextAssTable.setOnClickListener(this);

        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
