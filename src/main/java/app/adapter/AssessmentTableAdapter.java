/*
 * Shows each Event as a table row with its title, an assessment line, its date and a one-based
 * number button, and colours the row from the event's locked and checked flags. A tap first goes
 * to the ItemClickListener and only then reads the event's checked flag, so a listener that calls
 * setItemChecked decides the selection result. That flag drives the adapter's shared
 * selectedPositions list and checkedState array, and the updated list is then passed to the
 * SelectionListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.assessment.model.Event;

import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;

/**
 * Table of assessments with a 1-based number per row. A row counts as selected when its checked
 * flag is set after a click.
 */
public class AssessmentTableAdapter extends RecyclerView.Adapter<AssessmentTableAdapter.RowViewHolder> {
    protected ItemClickListener clickListener;
    /**
     * Starts as a copy of the constructor list; updateItems later swaps in the caller's list
     * itself.
     */
    private ArrayList<Event> items;
    private final Activity activity;
    private SelectionListener selectionListener = null;
    /**
     * Raw list of boxed row positions. onClick appends one each time it finds the row checked, so
     * a position can appear more than once.
     */
    private final ArrayList selectedPositions = new ArrayList();
    /**
     * One entry per row, indexed by row position in onClick; it is sized only here and in
     * clearSelection.
     */
    private boolean[] checkedState;

    public AssessmentTableAdapter(Activity activity, ArrayList<Event> recordsList, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.items = new ArrayList<>(recordsList);
        clickListener = itemClickListener;
        checkedState = new boolean[getItemCount()];
    }

    public interface ItemClickListener {
        void onItemClick(Event item, View view, int position);

        void onItemLongClick(Event item, View view, int position);
    }

    public interface SelectionListener {
        void onSelectionChanged(int position, ArrayList selectedPositions);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Resets only the adapter's own record: each Event's checked flag and the row colours stay as
     * they are, and no redraw is requested.
     */
    public void clearSelection() {
        checkedState = new boolean[getItemCount()];
        selectedPositions.clear();
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // Passes the adapter position so the holder can number the row and later index items and
        // checkedState from its click handlers.
        holder.bind(items.get(position), position);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.rv_table_title_layout, parent, false);
        return new RowViewHolder(view);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemChecked(int position, boolean isChecked) {
        // This writes the assessment's checked flag, not checkedState; onClick reads that flag to
        // decide the selection.
        items.get(position).checked = isChecked;
        notifyDataSetChanged();
    }

    /**
     * The new list is kept by reference and every row is rebound. If an earlier call stored null,
     * this and later calls do nothing.
     */
    public void updateItems(ArrayList<Event> updatedList) {
        if (items != null) {
            items = updatedList;
            notifyDataSetChanged();
        }
    }

    public class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleText, assessmentText, dateText;
        public Button numberButton;
        Event item;
        /**
         * Row position saved by bind and reused by both click handlers, so it is only as current
         * as the last bind of this holder.
         */
        int position = 0;
        View rowView;

        public RowViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            rowView = itemView;
            titleText = itemView.findViewById(R.id.tv_title);
            assessmentText = itemView.findViewById(R.id.tv_ass_daa);
            dateText = itemView.findViewById(R.id.tv_date);
            numberButton = itemView.findViewById(R.id.btn_position);
        }

        public void bind(Event item, int position) {
            this.item = item;
            this.position = position;
            titleText.setText(item.title);
            // The format string takes numberOfAssess and then daa.
            assessmentText.setText(String.format(activity.getString(R.string.gv_table_ass_daa), item.numberOfAssess, item.daa));
            dateText.setText(item.assessmentDate);
            // Position 0 shows "1", position 9 shows "10".
            numberButton.setText(String.valueOf(position + 1));
            // Checked rows are yellow even when also locked, locked-only rows are green,
            // and all others are white.
            if (items.get(position).locked && !items.get(position).checked) {
                rowView.setBackgroundResource(R.drawable.green_block_round_small);
            } else if (items.get(position).checked) {
                rowView.setBackgroundResource(R.drawable.yellow_block_round_small);
            } else {
                rowView.setBackgroundResource(R.drawable.white_block_round_small);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener runs before the flag is read below, so a change it makes to the flag
            // through setItemChecked is what this click records.
            if (clickListener != null) {
                clickListener.onItemClick(item, v, position);
            }
            if (items.get(position).checked) {
                selectedPositions.add(position);
                checkedState[position] = true;
            } else {
                // remove(i) removes by index, and the (int) cast unboxes the stored Integer for
                // the comparison; i steps back so a following duplicate is checked too.
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (position == (int) selectedPositions.get(i)) {
                        selectedPositions.remove(i--);
                    }
                }
                // Cleared even if the loop found nothing, so an unchecked row always ends with a
                // false entry.
                checkedState[position] = false;
            }
            // Receives the live list, not a copy, so later clicks change what the listener holds.
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(position, selectedPositions);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onItemLongClick(item, v, position);
            }
            // Returning true consumes the long press, so the same touch does not also trigger
            // onClick.
            return true;
        }
    }
}
