/*
 * Loads every assessment event from the database, orders it by descending id and shows it in an
 * auto-fitting grid where a tap or a spoken number toggles each entry's checked flag. The next
 * button shows only while at least one entry is checked. Pressing it, or saying the next key,
 * passes the checked entries to TrialLocationMapFragment, which is added on top of this screen.
 * Voice input can also go back, scroll the grid one position up or down, or select by number.
 * onCreateView must build recyclerView before onActivityCreated attaches the adapter to it.
 */
package app.assessment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AssessmentTableAdapter;
import app.dialog.DebugLog;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;
import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Event;

import com.jalnenor.MSC.adapter.recycler.AutoFitGridLayoutManager;
import com.jalnenor.MSC.adapter.recycler.SpacingItemDecoration;
import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 評估表格清單
 */
public class TrialLocationMainFragment extends KeyboardFragment
        implements View.OnTouchListener, View.OnClickListener, AssessmentTableAdapter.ItemClickListener {

    private Button backButton;
    private Button nextButton;


    private View rootView;

    private RecyclerView recyclerView;

    AssessmentTableAdapter adapter;

    private ArrayList<Event> assessments;

    public TrialLocationMainFragment() {
    }

    /**
     * Gathers the checked events in grid order (descending id) and passes them under the key that
     * TrialLocationMapFragment.onCreate reads. The map is added rather than swapped in, so this
     * list stays underneath. The back stack entry lets back pop the map and return here with the
     * checks kept.
     */
    public void openMap() {
        ArrayList<Event> markedAssessments = new ArrayList<>();
        for (Event event : assessments) {
            if (event.checked){
                markedAssessments.add(event);
            }
        }

        Fragment fragment = new TrialLocationMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("TrialLocationGoogleMapFragment_BUNDLE", markedAssessments);
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        ft.add(R.id.fragment_frame, fragment);
        ft.addToBackStack("TrialLocationGoogleMapFragment");
        ft.commit();
    }

    public void handleVoiceCommand(String commandText) {
        FileLogger.logWithPermission("Inside handleVoice ==>" + "TrialLocationMainFragment");

        // Back and next are tested before scrolling and numbers, so a phrase that holds the back
        // key and a number goes back.
        if (commandText.contains(getString(R.string.back_key))) {
            getActivity().onBackPressed();
        } else if (commandText.contains(getString(R.string.next_key))) {
            openMap();
        } else {
            if (commandText.contains(getString(R.string.scroll_up).toLowerCase())) {
                // Example: if the first visible item is 4, the grid scrolls to 3; at 0 it stays
                // still.
                int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisibleItemPosition <= 0) { //reached the end so return
                    return;
                }
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null,
                        firstVisibleItemPosition - 1);
            } else if (commandText.contains(getString(R.string.scroll_down).toLowerCase())) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (itemCount <= 0) {    //reached the end so return
                    return;
                }

                // Example: with 20 items, a last visible item of 19 stops here, while 11 scrolls
                // to 12.
                int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition >= itemCount - 1) {    //reached the end so return
                    return;
                }
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null,
                        lastVisibleItemPosition + 1);
            } else {
                selectByVoice(commandText);

            }
        }
    }

    public void setItemChecked(Event evt, int position, View view) {
        // Flips the flag on evt and writes the same value into the list entry at position, so both
        // agree. A marked item has a yellow background and an unmarked one white; a row scrolled
        // off screen has no view and takes its background from the flag when it is bound.
        evt.checked = !evt.checked;

        if (evt.checked) {
            assessments.get(position).checked = true;
            adapter.setItemChecked(position, evt.checked);
            if (view != null) view.setBackgroundResource(R.drawable.yellow_block_round_small);
        } else {
            assessments.get(position).checked = false;
            adapter.setItemChecked(position, evt.checked);
            if (view != null) view.setBackgroundResource(R.drawable.white_block_round_small);
        }

        // Scans the whole list, so the button state follows every entry and not only the one just
        // toggled.
        boolean visible = false;

        for (Event e : assessments) {
            if (e.checked) {
                visible = true;
                break;
            }
        }

        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    public void selectByVoice(String commandText) {
        // An "ERROR" result or a non-numeric string is ignored.
        String digit = NumberUtils.extractNumber(commandText);
        if (digit.equals("ERROR") || !NumberUtils.isNumeric(digit)) {
            return;
        }
        // Spoken numbers count from 1 and positions from 0. Saying "3" toggles position 2, while
        // "0" or a number past the list size does nothing.
        int position = Integer.valueOf(digit) - 1;
        if (position < 0) {
            return;
        } else if (position < assessments.size()) {
            View view;
            //In Recycler view Linear Layout position starts with 0 and so on
            view = recyclerView.getLayoutManager().findViewByPosition(position);
            Event evt = assessments.get(position);
            setItemChecked(evt, position, view);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so recyclerView already exists when the adapter is set below.
        assessments = (ArrayList<Event>) AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getAll();

        // Sorts by id, descending: ids 100, 300, 200 end up as 300, 200, 100.
        Collections.sort(assessments, new Comparator<Event>() {
            public int compare(Event a, Event b)  {
                return Long.valueOf(b.getId()).compareTo(a.getId());
            }
        });

        // Passing this fragment as the listener routes row taps to onItemClick. The adapter
        // receives the same list instance that setItemChecked updates.
        adapter = new AssessmentTableAdapter(getActivity(), assessments, this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view, so it goes no further.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_next:
                openMap();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        rootView = LayoutInflater.from(context).inflate(R.layout.trial_location_main_fragment, container, false);

        rootView.setOnTouchListener(this);

        backButton = (Button) rootView.findViewById(R.id.btn_back);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_table);
        // Set list view divider
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

        // handleVoiceCommand casts this layout manager to GridLayoutManager when scrolling.
        AutoFitGridLayoutManager layoutManager =
                new AutoFitGridLayoutManager(getActivity(), 500);
        recyclerView.setLayoutManager(layoutManager);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        DebugLog.logDebug("TrialLocationMainFragment", "onDestroyView ===== ");
        super.onDestroyView();
    }

    @Override
    public void onItemClick(Event evt, View view, int position) {
        // The tapped row's view is passed along, so its background changes at once.
        setItemChecked(evt, position, view);
    }

    @Override
    public void onItemLongClick(Event evt, View view, int position) {
    }
}
