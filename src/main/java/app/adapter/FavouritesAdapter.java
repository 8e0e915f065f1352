/*
 * Lists items by label with a star that shows and toggles each item's selected flag, keeping a
 * running favourite count capped at ten. The count starts from the value the caller passes in and
 * is then adjusted by one on each permitted toggle; it is never recounted from the list. When
 * filterFavourites is on, unselected items still take a position but render as a blank layout, and
 * showFavouriteIcons hides or shows every star.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.assessment.fragment.NewAssessmentTargetFragment;

import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;

public class FavouritesAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NewAssessmentTargetFragment.Item> items;
    public boolean showFavouriteIcons;
    public int favouriteCount;
    public boolean filterFavourites = false;

    public FavouritesAdapter(Context context, ArrayList<NewAssessmentTargetFragment.Item> items, boolean showFavouriteIcons, int favCount) {
        this.context = context;
        this.items = items;
        this.showFavouriteIcons = showFavouriteIcons;
        this.favouriteCount = favCount;
    }

    private void toggleFavourite(NewAssessmentTargetFragment.Item item, int position, View view) {
        // A toggle is refused when the count is above 10, or when it is exactly 10 and the item is
        // not yet selected. At 10, unselecting a favourite still goes through and brings the count
        // to 9; at 11, every toggle is refused.
        if (favouriteCount >= 10 && (favouriteCount != 10 || !item.selected)) {
            Toast.makeText(context, "Alert! Favourites Limit is Exceeding! Favourite Limit is 10", Toast.LENGTH_SHORT).show();
        } else {
            // item is the object at this position, so after the flip item.selected holds the new
            // value: becoming selected adds one to the count, and losing it subtracts one.
            items.get(position).selected = !item.selected;
            favouriteCount = item.selected ? favouriteCount + 1 : favouriteCount - 1;
            notifyDataSetChanged();
        }
    }

    public ArrayList<NewAssessmentTargetFragment.Item> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewAssessmentTargetFragment.Item item = (NewAssessmentTargetFragment.Item) getItem(position);
        // The row keeps its place in the list, so getCount is unaffected; only its content is
        // empty.
        if (filterFavourites && !item.selected) {
            return LayoutInflater.from(context).inflate(R.layout.blank, parent, false);
        }
        // convertView is not reused: each call inflates a new row and builds a new holder, which
        // is stored in the view's tag.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.listvw_croptarget_custom, parent, false);
        FavouriteViewHolder holder = new FavouriteViewHolder(view);
        view.setTag(holder);

        holder.title.setText(item.label);
        holder.favouriteIcon.setImageResource(item.selected ? R.drawable.temp_starsmall_yellow : R.drawable.temp_starsmall_white);
        // The lambda captures this call's item and position, which is why each rebind creates a
        // new listener.
        holder.favouriteIcon.setOnClickListener(v -> toggleFavourite(item, position, v));

        if (showFavouriteIcons) {
            holder.favouriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favouriteIcon.setVisibility(View.GONE);
        }

        return view;
    }

    private static class FavouriteViewHolder {
        TextView title;
        ImageView favouriteIcon;

        public FavouriteViewHolder(View itemView) {
            title = itemView.findViewById(R.id.tv_list_crop_target);
            favouriteIcon = itemView.findViewById(R.id.iv_favr_icon);
        }
    }
}
