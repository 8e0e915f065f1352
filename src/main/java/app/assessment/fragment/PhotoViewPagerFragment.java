/*
 * Shows the photos as full-screen pages in a ViewPager that wraps around the path list, starting
 * at the photo chosen in the grid. onCreateView reads the position and path list from the
 * arguments, and onActivityCreated then sets up the image loader, the page scaling and the
 * adapter. Each page is a fresh ImageView with a zoom touch listener, filled from its file path by
 * the image loader, and it is removed when the pager discards it. The loader's shared caches are
 * cleared when the pager opens and again when it is destroyed.
 */
package app.assessment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.keyboard.KeyboardFragment;
import app.dialog.DebugLog;
import app.dialog.FileLogger;

import com.jalnenor.MSC.application.ZoomTouchListener;
import com.jalnenor.cs.mscapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class PhotoViewPagerFragment extends KeyboardFragment implements View.OnClickListener {
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;
    private ViewPager viewPager = null;
    private Button backButton = null;
    private int position = 0;
    private ArrayList<String> imagePaths = new ArrayList();

    /**
     * Clears the shared image loader's disk and memory caches, but only once onActivityCreated has
     * assigned imageLoader; before that it does nothing.
     */
    private void clearImageCache() {
        if (this.imageLoader != null) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }

    }

    /**
     * Scales pages by their offset from the centre: the centred page is full size, and a neighbour
     * shrinks to 90% wide and 80% tall. At an offset of -0.5 or 0.5, a page is 0.95 by 0.9. Pages
     * further away stay at 0.9 by 0.8, the same values as at an offset of 1, so nothing jumps.
     */
    private ViewPager.PageTransformer createPageTransformer() {
        return new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position >= -1.0F && position <= 0.0F) {
                    page.setScaleX(0.1F * position + 1.0F);
                    page.setScaleY(0.2F * position + 1.0F);
                } else if (position > 0.0F && position <= 1.0F) {
                    page.setScaleX(1.0F - 0.1F * position);
                    page.setScaleY(1.0F - 0.2F * position);
                } else {
                    page.setScaleX(0.9F);
                    page.setScaleY(0.8F);
                }

            }
        };
    }

    /**
     * Only the back keyword is handled on this screen.
     */
    public void handleVoice(String utterance) {
        FileLogger.logWithPermission("Inside handleVoice ==>PhotoManagementViewPagerFragment");
        if (utterance.contains(this.getString(R.string.back_key))) {
            this.getActivity().onBackPressed();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.imageLoader = ImageLoader.getInstance();
        this.clearImageCache();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        this.displayOptions = builder.build();
        this.viewPager.setPageTransformer(true, this.createPageTransformer());
        this.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // its key by equality.
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            // Practically endless, pages wrap around the image list
            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setAdjustViewBounds(true);
                imageView.setOnTouchListener(new ZoomTouchListener());
                ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
                // Maps the huge pager index back onto the list, so with 5 photos the index
                // 1073741822 shows photo 2.
                position %= PhotoViewPagerFragment.this.imagePaths.size();
                DebugLog.logDebug("PhotoManagementViewPagerFragment", "position: " + position);
                PhotoViewPagerFragment.this.imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(PhotoViewPagerFragment.this.imagePaths.get(position)), imageViewAware, PhotoViewPagerFragment.this.displayOptions);
                container.addView(imageView);
                return imageView;
            }
        });
        if (this.imagePaths.size() != 0) {
            // Start near the middle so the pager can be swiped both ways
            int halfMax = 1073741823 - 1073741823 % this.imagePaths.size();
            this.viewPager.setCurrentItem(halfMax + this.position);
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back:
                this.getActivity().onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = this.getActivity();
        Bundle args = this.getArguments();
        // POSITION and IMAGES are the keys that PhotoManagementFragment.openImageViewer writes.
        // The list read here replaces the empty default.
        this.position = args.getInt("POSITION");
        this.imagePaths = (ArrayList)args.getSerializable("IMAGES");
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.photo_management_view_pager_fragment, container, false);
        this.viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
        this.backButton = (Button)rootView.findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.clearImageCache();
    }
}
