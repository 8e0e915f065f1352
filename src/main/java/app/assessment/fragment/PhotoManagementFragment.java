/*
 * Shows the photos in the app's external Pictures folder as a grid, newest first, and lets the
 * user select, delete and email them by touch buttons or spoken commands. onActivityCreated lists
 * the folder on a worker thread into imagePaths, and the handler then builds the adapter and grid
 * on the fragment's thread. The adapter reports taps through selectionListener, which sets
 * selectedPositions. Delete, email and the viewer all index imagePaths by those positions, so the
 * two lists have to stay in step. Deleting removes entries from imagePaths, and opening a photo
 * hands the whole list and a position to PhotoViewPagerFragment.
 */
package app.assessment.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PhotoManagementAdapter;
import app.adapter.SpacingItemDecoration;
import app.ui.keyboard.KeyboardFragment;
import app.dialog.AppLogger;
import app.dialog.DebugLog;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.cs.mscapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class PhotoManagementFragment extends KeyboardFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Last delete dialog shown. It is kept so a second dialog is not opened while one is up, and
     * so voice commands can dismiss or confirm it.
     */
    Dialog dialog;
    private Button deleteButton = null;
    private Button backButton = null;
    private Button selectButton = null;
    private Button emailButton = null;
    /**
     * True while the select button is toggled on. With nothing selected, it decides whether a tap
     * resets the select button or opens the viewer.
     */
    private boolean selectMode = false;
    /**
     * Mirrors selectMode after each toggle and is the value handed to the adapter as its selection
     * mode.
     */
    private boolean selectAll = false;
    /**
     * Absolute paths of the listed photos, newest first. Grid positions, selected positions and
     * the viewer's start position all index this list.
     */
    private ArrayList<String> imagePaths = new ArrayList();
    /**
     * Raw list of Integer grid positions as last reported by the adapter. Entries are cast back to
     * Integer where read, and the list is sorted only when deleting.
     */
    private ArrayList selectedPositions = new ArrayList();
    AppLogger analytics = new AppLogger();
    /**
     * Called by the adapter after a tap with the tapped position and the current selection, which
     * becomes the fragment's selection. A non-empty selection turns the select button yellow, and
     * an empty one in select mode returns it to the white border. An empty one outside select mode
     * counts as a plain open, so tapping the photo at position 4 with nothing selected opens the
     * viewer at 4.
     */
    PhotoManagementAdapter.PhotoSelectionListener selectionListener = new PhotoManagementAdapter.PhotoSelectionListener() {
        @Override
        public void onSelectionChanged(int position, ArrayList selectedPositions) {
            DebugLog.logDebug("PhotoManagementFragment", "adapterCallback position: " + position + " , selectedImages: " + selectedPositions.size());
            PhotoManagementFragment.this.selectedPositions = selectedPositions;
            if (selectedPositions.size() > 0) {
                PhotoManagementFragment.this.selectButton.setTextColor(PhotoManagementFragment.this.getResources().getColor(R.color.colorYellow));
                PhotoManagementFragment.this.selectButton.setBackgroundResource(R.drawable.new_assessment_button_yellow_border);
            } else if (selectedPositions.size() == 0 && PhotoManagementFragment.this.selectMode) {
                PhotoManagementFragment.this.selectButton.setTextColor(PhotoManagementFragment.this.getResources().getColor(R.color.white));
                PhotoManagementFragment.this.selectButton.setBackgroundResource(R.drawable.new_assessment_button_white_border);
            } else if (selectedPositions.size() == 0 && !PhotoManagementFragment.this.selectMode) {
                PhotoManagementFragment.this.openImageViewer(position);
            }

        }
    };
    private RecyclerView recyclerView = null;
    private PhotoManagementAdapter adapter = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * loader thread posts here so the adapter and grid are built on that thread. The message's
     * what value is never checked. A screen left before the listing ends builds nothing; onDestroy
     * has dismissed the progress then.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (PhotoManagementFragment.this.getActivity() == null) {
                return;
            }
            ((MainActivity)PhotoManagementFragment.this.getActivity()).dismissProgress();
            PhotoManagementFragment.this.adapter = new PhotoManagementAdapter(PhotoManagementFragment.this.getActivity(), PhotoManagementFragment.this.imagePaths);
            PhotoManagementFragment.this.adapter.setSelectionListener(PhotoManagementFragment.this.selectionListener);
            int spacing = PhotoManagementFragment.this.getResources().getDimensionPixelSize(R.dimen.spacing);
            // The same column count feeds the spacing decoration and the grid layout, so the gaps
            // match the columns.
            int numberOfColumns = NumberUtils.columnCount(PhotoManagementFragment.this.getActivity(), 120.0F);
            PhotoManagementFragment.this.recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, numberOfColumns));
            PhotoManagementFragment.this.recyclerView.setLayoutManager(new GridLayoutManager(PhotoManagementFragment.this.getActivity(), numberOfColumns));
            PhotoManagementFragment.this.recyclerView.setAdapter(PhotoManagementFragment.this.adapter);
        }
    };

    /**
     * Asks before deleting, and does nothing when the selection is empty. One selected photo uses
     * the singular strings; more use the plural title formatted with the count, so three selected
     * photos put 3 into the multiple title. The preview is the first entry of selectedPositions,
     * which is in report order, since sorting happens only at delete time. A new dialog opens only
     * when none is showing, and the listener passed in runs deleteSelectedImages.
     */
    public void showDeleteDialog() {
        String title = "";
        String message = "";
        if (this.selectedPositions.size() > 0) {
            if (this.selectedPositions.size() == 1) {
                title = this.getResources().getString(R.string.photo_management_dialog_title);
                message = this.getResources().getString(R.string.photo_management_dialog_message);
            } else {
                title = String.format(this.getResources().getString(R.string.photo_management_dialog_title_multiple), this.selectedPositions.size());
                message = this.getResources().getString(R.string.photo_management_dialog_message_multiple);
            }

            String imagePath = this.imagePaths.get((Integer)this.selectedPositions.get(0));
            if (this.dialog == null || this.dialog != null && !this.dialog.isShowing()) {
                this.dialog = DialogUtils.showTitleImageTwoButtonDialog(this.getActivity(), title, message, imagePath, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhotoManagementFragment.this.deleteSelectedImages();
                    }
                });
            }
        }

    }

    /**
     * Deletes the selected files and drops their entries from imagePaths. Positions are sorted and
     * then walked from highest to lowest because each remove shifts later entries down. For a
     * selection of [5, 1, 3], the order is 5, 3, 1, so index 1 still names the same photo when it
     * is reached. After a delete, the media scanner is asked to rescan the path so the system
     * media index catches up.
     */
    public void deleteSelectedImages() {
        Collections.sort(this.selectedPositions);
        DebugLog.logDebug("PhotoManagementFragment", "Selected index: " + Arrays.toString(this.selectedPositions.toArray()));

        for(int i = this.selectedPositions.size() - 1; i >= 0; --i) {
            int pos = (Integer)this.selectedPositions.get(i);
            String imageToDelete = this.imagePaths.get(pos);
            File file = new File(imageToDelete);
            if (file.exists() && file.canWrite()) {
                boolean deleted = file.delete();
                DebugLog.logDebug("PhotoManagementFragment", "Image is deleted: " + deleted + " , Path: " + imageToDelete);
                MediaScannerConnection.scanFile(this.getActivity(), new String[]{imageToDelete}, null, null);
            }

            // pos is an int, so this is the index overload of remove. The entry is dropped even
            // when the file was missing or not writable.
            this.imagePaths.remove(pos);
        }

        // Resets the select button to the white border and clears the adapter's selection and
        // checked state before redrawing, because the old positions may now point at different
        // photos.
        this.selectButton.setTextColor(this.getResources().getColor(R.color.white));
        this.selectButton.setBackgroundResource(R.drawable.new_assessment_button_white_border);
        this.adapter.clearSelection();
        this.adapter.resetCheckedState();
        adapter.notifyDataSetChanged();
        this.analytics.log("Delete_Button_Selected");
    }

    /**
     * Matches the spoken text by substring against localized keywords in a fixed order, and the
     * first match wins: back, email, delete, reject, cancel, select, scroll up, scroll down, then
     * a spoken item number. Back and email keywords are compared as stored, the rest in lower
     * case. An utterance holding both the back and delete words only goes back.
     */
    public void handleVoice(String utterance) {
        FileLogger.logWithPermission("Inside handleVoice ==>PhotoManagementFragment");
        if (utterance.contains(this.getString(R.string.back_key))) {
            this.getActivity().onBackPressed();
        } else if (utterance.contains(this.getString(R.string.email_key))) {
            this.shareSelectedImages();
        } else if (!utterance.contains(this.getString(R.string.delete_key))) {
            // Reject and cancel only close a dialog that is showing; without one they are ignored.
            if (utterance.contains(this.getString(R.string.photo_management_dialog_button_reject).toLowerCase())) {
                if (this.dialog == null || !this.dialog.isShowing()) {
                    return;
                }

                this.dialog.dismiss();
            } else if (utterance.contains(this.getString(R.string.new_assessment_save_dialog_cancel).toLowerCase())) {
                if (this.dialog == null || !this.dialog.isShowing()) {
                    return;
                }

                this.dialog.dismiss();
            } else if (utterance.contains(this.getString(R.string.photo_management_select).toLowerCase())) {
                this.toggleSelectMode();
            } else {
                RecyclerView.LayoutManager layoutManager;
                int index;
                if (utterance.contains(this.getString(R.string.scroll_up).toLowerCase())) {
                    // Scroll up targets one item before the first visible one. At the top it
                    // stops, whether that is index 0 or -1 when nothing is laid out.
                    index = ((GridLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (index <= 0) {
                        return;
                    }

                    layoutManager = this.recyclerView.getLayoutManager();
                    --index;
                    layoutManager.smoothScrollToPosition(this.recyclerView, null, index);
                } else if (utterance.contains(this.getString(R.string.scroll_down).toLowerCase())) {
                    LinearLayoutManager gridLayoutManager = (GridLayoutManager)this.recyclerView.getLayoutManager();
                    // Scroll down targets one item past the last visible one, and stops on an
                    // empty adapter or when the last item is already visible. With 20 photos and
                    // item 11 last visible, it scrolls to 12.
                    int itemCount = this.recyclerView.getAdapter().getItemCount();
                    if (itemCount <= 0) {
                        return;
                    }

                    index = gridLayoutManager.findLastVisibleItemPosition();
                    if (index >= itemCount - 1) {
                        return;
                    }

                    layoutManager = this.recyclerView.getLayoutManager();
                    ++index;
                    layoutManager.smoothScrollToPosition(this.recyclerView, null, index);
                } else {
                    this.clickItemByNumber(utterance);
                }
            }
        } else if (this.dialog == null || this.dialog != null && !this.dialog.isShowing()) {
            // The first spoken delete opens the confirmation only when no dialog is showing.
            this.showDeleteDialog();
        } else {
            // Saying delete again while the dialog is up confirms it: the dialog closes and the
            // selection is deleted without a tap.
            this.dialog.dismiss();
            this.deleteSelectedImages();
        }

    }

    /**
     * Opens the full-screen pager at the given grid position with the whole path list. The viewer
     * is added over this fragment in the same frame rather than replacing it. It is also put on
     * the back stack, so back pops it with the exit animation and returns to the grid as it was.
     */
    public void openImageViewer(int position) {
        DebugLog.logDebug("PhotoManagementFragment", "@@!!!!!! OnItemClick position: " + position);
        Fragment detailFragment = new PhotoViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putSerializable("IMAGES", this.imagePaths);
        detailFragment.setArguments(args);
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        transaction.add(R.id.fragment_frame, detailFragment);
        transaction.addToBackStack("PhotoManagementViewPagerFragment");
        transaction.commit();
    }

    /**
     * Treats a spoken number as a 1-based photo number, so "3" targets index 2, and simulates a
     * tap on that photo's image so the normal selection path runs. Only child views currently laid
     * out are searched, matched by the tag of their position button, so a photo scrolled off
     * screen is not clicked. Zero, negatives, numbers past the list, and text that NumberUtils
     * cannot read are all ignored.
     */
    public void clickItemByNumber(String utterance) {
        String number = NumberUtils.extractNumber(utterance);
        if (number.equals("ERROR") || !NumberUtils.isNumeric(number)) {
            return;
        }

        int index = Integer.valueOf(number) - 1;
        if (index < 0) {
            return;
        }

        if (index < this.imagePaths.size()) {
            int count = this.recyclerView.getChildCount();
            for(int i = 0; i < count; ++i) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(i));
                PhotoManagementAdapter.PhotoViewHolder photoViewHolder = (PhotoManagementAdapter.PhotoViewHolder)holder;
                if (photoViewHolder.positionButton.getTag().equals(String.valueOf(index))) {
                    photoViewHolder.imageView.performClick();
                }
            }
        }

    }

    /**
     * Flips select mode: turning it on shows the white border, and turning it off removes the
     * button background. Either way, the button text returns to white, the adapter's selection is
     * cleared, the adapter is told the new mode, and every cell is redrawn.
     */
    public void toggleSelectMode() {
        if (this.selectMode) {
            this.selectButton.setBackground(null);
            this.selectMode = false;
        } else {
            this.selectButton.setBackgroundResource(R.drawable.new_assessment_button_white_border);
            this.selectMode = true;
        }

        this.selectAll = this.selectMode;
        this.selectButton.setTextColor(this.getResources().getColor(R.color.white));
        this.adapter.clearSelection();
        this.adapter.setSelectionMode(this.selectAll);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected photos as attachments of one SEND_MULTIPLE intent with a fixed subject
     * and body, and does nothing when nothing is selected. Selected files that no longer exist are
     * skipped. The analytics event counts selected positions, not attachments.
     */
    public void shareSelectedImages() {
        if (this.selectedPositions.size() > 0) {
            String emailBody = this.getResources().getString(R.string.photo_management_email_content_message);
            String emailTitle = this.getResources().getString(R.string.photo_management_email_title);
            Intent sendIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            sendIntent.setType("image/*");
            sendIntent.putExtra("android.intent.extra.TEXT", emailBody);
            sendIntent.putExtra("android.intent.extra.SUBJECT", emailTitle);
            ArrayList<Uri> imageUris = new ArrayList();

            for(int i = 0; i < this.selectedPositions.size(); ++i) {
                int pos = (Integer)this.selectedPositions.get(i);
                File imageFile = new File(this.imagePaths.get(pos));
                Uri imageUri;
                if (imageFile.exists()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(this.getActivity(), "com.jalnenor.cs.mscapp.android.fileprovider", imageFile);
                    } else {
                        imageUri = Uri.fromFile(imageFile);
                    }

                    imageUris.add(imageUri);
                }
            }

            sendIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
            // Gmail is tried first by package. If no activity resolves, the same intent is rebuilt
            // without a package so any app that accepts multiple images can take it.
            sendIntent.setPackage("com.google.android.gm");
            if (sendIntent.resolveActivity(this.getActivity().getPackageManager()) == null) {
                sendIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                sendIntent.setType("image/*");
                sendIntent.putExtra("android.intent.extra.TEXT", emailBody);
                sendIntent.putExtra("android.intent.extra.SUBJECT", emailTitle);
                sendIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
            }

            this.startActivity(sendIntent);
            this.analytics.log("Photos_Send_" + this.selectedPositions.size());
        }

    }

    /**
     * Shows progress and starts listing the photo folder on a new thread, and the handler finishes
     * the setup. imagePaths is emptied first so that an earlier listing is not added to twice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)this.getActivity()).showDefaultProgress();
        if (this.imagePaths.size() != 0) {
            this.imagePaths.clear();
        }

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // context is set in onCreateView, which runs before this. listFiles gives null
                // when the folder cannot be listed, and that case falls through to the
                // empty-listing branch below.
                File[] photoFiles = PhotoManagementFragment.this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
                if (photoFiles != null) {
                    // Newest photos first
                    Arrays.sort(photoFiles, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Descending by modification time. Equal times compare as 0 and keep
                            // their listed order, because Arrays.sort on objects is stable.
                            if (f1.lastModified() > f2.lastModified()) {
                                return -1;
                            } else if (f1.lastModified() < f2.lastModified()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                if (photoFiles != null && photoFiles.length > 0) {
                    for(int i = 0; i < photoFiles.length; ++i) {
                        DebugLog.logDebug("PhotoManagementFragment", "Image: " + i + " , Path: " + photoFiles[i].getAbsolutePath());
                        PhotoManagementFragment.this.imagePaths.add(photoFiles[i].getAbsolutePath());
                    }
                } else {
                    DebugLog.logDebug("PhotoManagementFragment", "No images to display......");
                }

                Message msg = new Message();
                msg.what = 11;
                PhotoManagementFragment.this.handler.sendMessage(msg);
            }
        })).start();
    }

    /**
     * Routes the four buttons to back, delete confirmation, email and the select toggle; other ids
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back:
                this.getActivity().onBackPressed();
                break;
            case R.id.btn_delete:
                this.showDeleteDialog();
                break;
            case R.id.btn_email:
                this.shareSelectedImages();
                break;
            case R.id.btn_select:
                this.toggleSelectMode();
                break;
            default:
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as context for inflation and for the worker thread started in
        // onActivityCreated.
        this.context = this.getActivity();
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.photo_management_fragment, container, false);
        this.backButton = (Button)rootView.findViewById(R.id.btn_back);
        this.selectButton = (Button)rootView.findViewById(R.id.btn_select);
        this.emailButton = (Button)rootView.findViewById(R.id.btn_email);
        this.deleteButton = (Button)rootView.findViewById(R.id.btn_delete);
        this.recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_album);
        this.backButton.setOnClickListener(this);
        this.selectButton.setOnClickListener(this);
        this.emailButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's cached images. With no adapter yet the listing is still running
        // behind its progress, which goes with the screen.
        if (this.adapter != null) {
            this.adapter.clearImageCache();
        } else {
            ((MainActivity)this.getActivity()).dismissProgress();
        }
    }

    /**
     * Opens the viewer at the clicked position, as the selection callback does for a tap with
     * nothing selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.openImageViewer(position);
    }
}
