/*
 * Shows photos from a list of file paths through the shared Universal Image Loader instance, each
 * with a one-based number button and a checkbox. In selection mode, tapping the checkbox or the
 * image toggles that position in both selectedPositions and checkedState and then notifies the
 * PhotoSelectionListener. Outside selection mode the checkbox is hidden, and each bind wipes
 * checkedState. Constructing the adapter configures the loader and clears its disk and memory
 * caches, so images are decoded again from their files.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DebugLog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;

public class PhotoManagementAdapter extends RecyclerView.Adapter<PhotoManagementAdapter.PhotoViewHolder> {
    private final ArrayList<String> photoPaths;
    /**
     * Raw list of boxed positions shared with the listener. A checkbox tap on a checked box adds
     * without checking for an existing entry.
     */
    private final ArrayList selectedPositions = new ArrayList();
    /**
     * Checked flags by position, sized to the photo count by the constructor, by resetCheckedState
     * and by any bind outside selection mode.
     */
    private boolean[] checkedState;
    private boolean selectionMode;
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;
    private PhotoSelectionListener selectionListener = null;

    public interface PhotoSelectionListener {
        void onSelectionChanged(int position, ArrayList selectedPositions);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
        public Button positionButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            checkBox = itemView.findViewById(R.id.cb_checkbox);
            positionButton = itemView.findViewById(R.id.btn_position);
        }
    }

    public PhotoManagementAdapter(Context context, ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        // getItemCount reads photoPaths, so this must come after photoPaths is assigned.
        checkedState = new boolean[getItemCount()];
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        imageLoader = ImageLoader.getInstance();
        // Must follow the imageLoader assignment, since clearImageCache does nothing while
        // imageLoader is null.
        clearImageCache();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 uses two bytes per pixel instead of four and drops transparency;
        // considerExifParams makes the library apply the photo's EXIF orientation.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        displayOptions = builder.build();
    }

    public void clearImageCache() {
        if (imageLoader != null) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Leaves checkedState untouched; resetCheckedState clears that separately, and neither method
     * requests a redraw.
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

    public void resetCheckedState() {
        checkedState = new boolean[photoPaths.size()];
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        ImageView imageView = holder.imageView;
        // The false argument tells the library not to take the view's current measured size for
        // decoding.
        com.nostra13.universalimageloader.core.imageaware.ImageViewAware imageAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView, false);

        // FILE.wrap adds the file scheme prefix so the loader reads the path from local storage.
        imageLoader.displayImage(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(photoPaths.get(position)), imageAware, displayOptions);

        holder.positionButton.setText(String.valueOf(position + 1));
        // The tag keeps the zero-based position as text while the label is one-based: position 4
        // shows "5" and is tagged "4".
        holder.positionButton.setTag(String.valueOf(position));

        final CheckBox checkBox = holder.checkBox;
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(checkedState[position]);
        } else {
            checkBox.setVisibility(View.GONE);
            // Any bind outside selection mode replaces the whole array with all-false entries, so
            // leaving selection mode drops every mark once a row rebinds; selectedPositions is not
            // touched here.
            checkedState = new boolean[photoPaths.size()]; // Reset the checked state
        }

        // The click has already toggled the box, so isChecked below is the new state. The final
        // position is captured anew on each bind.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    selectedPositions.add(position);
                    checkedState[position] = true;
                } else {
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        if (position == (int) selectedPositions.get(i)) {
                            selectedPositions.remove(i);
                        }
                    }
                    checkedState[position] = false;
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(position, selectedPositions);
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logDebug("PhotoManagementRecyclerAdapter", "Adapter: " + checkBox.isChecked());
                // Image taps change selection only in selection mode, but the listener below is
                // called either way.
                if (selectionMode) {
                    // This reads the box before toggling it. setChecked does not fire the
                    // checkbox's OnClickListener, so this handler does the list and array
                    // bookkeeping itself.
                    if (!checkBox.isChecked()) {
                        selectedPositions.add(position);
                        checkedState[position] = true;
                        checkBox.setChecked(true);
                    } else {
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            if (position == (int) selectedPositions.get(i)) {
                                selectedPositions.remove(i);
                            }
                        }
                        checkedState[position] = false;
                        checkBox.setChecked(false);
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(position, selectedPositions);
                }
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo_management_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setSelectionListener(PhotoSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }
}
