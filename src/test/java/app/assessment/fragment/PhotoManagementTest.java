/*
 * Robolectric tests drive the photo screen that is opened from the main menu. openPhotos writes
 * three JPEG files with rising modification times into the app's pictures folder, opens the screen
 * and waits until the grid has an adapter. The tests then tap grid cells, buttons and dialogs
 * through the Screens helpers and check the results against the pictures list. The viewer tests
 * find the page that is on screen, wait for its drawable, and feed it synthetic touch events built
 * by touch so they can read its image matrix. The last test holds back the listing's reply until
 * after the screen has been left.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.cs.mscapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagementTest {

    /**
     * Set by openPhotos, and read by every helper below, so each test must first call openPhotos
     * or openViewerPhoto.
     */
    private MainActivity activity;
    private View screen;
    private RecyclerView grid;
    /** The pictures written, oldest first. */
    private final List<File> pictures = new ArrayList<>();

    /** Writes three pictures, oldest first, and opens the photo screen from the main menu. */
    private void openPhotos() throws Exception {
        activity = Screens.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The names are written out of alphabetical order, so newest-first cannot pass by sorting
        // on name: a.jpg is written last and must come first.
        for (String name : new String[] {"b.jpg", "c.jpg", "a.jpg"}) {
            File picture = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // This must follow the write, because writing the bytes sets the current time. The
            // three files get 1 000 000, 2 000 000 and 3 000 000 ms for b, c and a.
            picture.setLastModified(1_000_000L * (pictures.size() + 1));
            pictures.add(picture);
        }
        MainMenuFragment menu = Screens.show(activity, new MainMenuFragment());
        menu.getView().findViewById(R.id.btn_photo_management).performClick();
        screen = Screens.current(activity).getView();
        grid = screen.findViewById(R.id.rv_album);
        // The folder is listed on a worker thread that hands the list back to the main thread.
        Screens.idleUntil(() -> grid.getAdapter() != null);
        // The RecyclerView needs a measure and a 1000 × 1000 layout pass before
        // findViewHolderForAdapterPosition can return holders for the three items.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
    }

    /**
     * number is 1-based and counts cells in grid order, so with newest first tapPhoto(1) taps
     * a.jpg and tapPhoto(3) taps b.jpg.
     */
    private void tapPhoto(int number) {
        ((RecyclerView.ViewHolder) grid.findViewHolderForAdapterPosition(number - 1)).itemView.findViewById(R.id.iv_image).performClick();
        Screens.idle();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        Screens.idle();
    }

    @SuppressWarnings("unchecked")
    private List<String> viewerImages() {
        // The viewer gets the whole ordered path list under the IMAGES argument, so reading it
        // back shows the order the grid handed on.
        return (List<String>) Screens.current(activity).getArguments().getSerializable("IMAGES");
    }

    @Test
    public void picturesAreListedNewestFirst() throws Exception {
        openPhotos();
        assertEquals(3, grid.getAdapter().getItemCount());
        tapPhoto(1);
        // Newest first means a.jpg (pictures[2]), then c.jpg, then b.jpg.
        assertEquals(Arrays.asList(pictures.get(2).getPath(), pictures.get(1).getPath(), pictures.get(0).getPath()), viewerImages());
    }

    @Test
    public void tappingAPhotoOpensTheViewerAtThatPhoto() throws Exception {
        openPhotos();
        tapPhoto(2);
        PhotoViewPagerFragment viewer = (PhotoViewPagerFragment) Screens.current(activity);
        ViewPager pager = viewer.getView().findViewById(R.id.viewPager);
        // The pager index is taken modulo the three pictures, so an item index beyond 2 still maps
        // onto the list. The second cell must land on c.jpg.
        assertEquals(pictures.get(1).getPath(), viewerImages().get(pager.getCurrentItem() % 3));
    }

    @Test
    public void selectedPhotosAreDeletedAfterTheConfirmationWithAPreview() throws Exception {
        openPhotos();
        // In select mode, tapping cells 3 and 1 marks b.jpg and a.jpg instead of opening the
        // viewer.
        tap(R.id.btn_select);
        tapPhoto(3);
        tapPhoto(1);
        tap(R.id.btn_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title and image ids come from the Dexter library's R class. The title counts the two
        // marked photos.
        assertEquals("Delete 2 photos", ((TextView) dialog.findViewById(com.karumi.dexter.R.id.title)).getText().toString());
        assertTrue(dialog.findViewById(com.karumi.dexter.R.id.image) instanceof ImageView);
        // Nothing is removed until the dialog's own delete button is pressed.
        assertTrue(pictures.get(2).exists());
        dialog.findViewById(R.id.btn_delete).performClick();
        Screens.idle();
        assertFalse(pictures.get(2).exists() || pictures.get(0).exists());
        assertTrue(pictures.get(1).exists());
        // Only c.jpg is left, and after idling the grid's item count has dropped to 1.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void selectedPhotosAreEmailed() throws Exception {
        openPhotos();
        tap(R.id.btn_select);
        tapPhoto(1);
        tapPhoto(3);
        tap(R.id.btn_email);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attached.size());
        // Cells 1 and 3 hold a.jpg and b.jpg, and the attachments are checked in that order. The
        // URI string serves as the failure message.
        assertTrue(attached.get(0).toString(), attached.get(0).getPath().endsWith("/a.jpg"));
        assertTrue(attached.get(1).toString(), attached.get(1).getPath().endsWith("/b.jpg"));
    }

    /**
     * xy holds one x,y pair per pointer, and the pointers get ids 0, 1 … in order; integer
     * division drops an odd trailing value. Down and event time are both now, x and y precision
     * are 1, and every other field is 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private ImageView openViewerPhoto() throws Exception {
        openPhotos();
        tapPhoto(1);
        ViewPager pager = Screens.current(activity).getView().findViewById(R.id.viewPager);
        ImageView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page on screen.
            // Any other children are neighbouring pages laid out beside it.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = (ImageView) pager.getChildAt(i);
            }
        }
        // The photo is decoded on the image loader's threads and shown on the main thread.
        ImageView shown = photo;
        // shown is a separate, effectively final copy, because the lambda cannot capture photo,
        // which the loop reassigns.
        Screens.idleUntil(() -> shown.getDrawable() != null);
        return shown;
    }

    /** Two fingers 100 px apart spread to the given distance; returns the image matrix values. */
    private static float[] pinch(ImageView photo, float spread) {
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, so
        // POINTER_DOWN and POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100));
        // Both fingers move symmetrically about x = 150. With a spread of 200 they reach 50 and
        // 250, doubling the starting 100 px gap.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150 - spread / 2, 100, 150 + spread / 2, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 150 - spread / 2, 100, 150 + spread / 2, 100));
        // The closing UP carries only the first finger, since the second has already been lifted.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150 - spread / 2, 100));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void viewerZoomsAndPansThePhoto() throws Exception {
        ImageView photo = openViewerPhoto();
        float[] zoomed = pinch(photo, 200);
        // The expected 2 is 200 / 100, the ratio of the fingers' gaps, which holds when the matrix
        // starts at scale 1.
        assertEquals(2f, zoomed[Matrix.MSCALE_X], 1e-4);
        assertPans(photo, zoomed);
    }

    /** A one-finger drag of 30 px right and 10 px up moves the zoomed photo with it. */
    private static void assertPans(ImageView photo, float[] zoomed) {
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90));
        float[] panned = new float[9];
        photo.getImageMatrix().getValues(panned);
        // The translation must change by exactly the finger's travel: +30 in x and −10 in y,
        // unscaled by the zoom.
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 1e-4);
        assertEquals(zoomed[Matrix.MTRANS_Y] - 10, panned[Matrix.MTRANS_Y], 1e-4);
    }

    @Test
    public void zoomStopsAtThreeTimesAndAFurtherPinchLeavesThePhotoPannable() throws Exception {
        ImageView photo = openViewerPhoto();
        // A spread of 500 asks for 5×, but the scale stops at 3.
        assertEquals(3f, pinch(photo, 500)[Matrix.MSCALE_X], 1e-4);
        // At the cap, a further 300 px spread (3×) leaves the scale at 3, and panning must still
        // work afterwards.
        float[] zoomed = pinch(photo, 300);
        assertEquals(3f, zoomed[Matrix.MSCALE_X], 1e-4);
        assertPans(photo, zoomed);
    }

    @Test
    public void leavingBeforeThePicturesAreListedGoesBackToTheMenu() throws Exception {
        activity = Screens.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.show(activity, new MainMenuFragment()).getView().findViewById(R.id.btn_photo_management).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        PhotoManagementFragment photos = (PhotoManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        // Waits up to 500 × 10 ms = 5 s for the listing thread to post message 11 to the
        // fragment's handler. The paused main looper keeps that message queued instead of running
        // it.
        for (int i = 0; i < 500 && !photos.handler.hasMessages(11); i++) {
            Thread.sleep(10);
        }
        // A listing slower than the screen's exit animation: its answer arrives once the screen is gone.
        assertTrue(photos.handler.hasMessages(11));
        // The queued reply is removed, then sent again only after back has been pressed and 2 s of
        // idle have finished the exit, so it arrives once the fragment is gone.
        photos.handler.removeMessages(11);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        photos.handler.sendEmptyMessage(11);
        assertTrue(Screens.current(activity) instanceof MainMenuFragment);
        // The late reply must neither bring the photo screen back nor leave the progress dialog
        // showing.
        assertFalse(activity.progressDialog.isShowing());
    }
}
