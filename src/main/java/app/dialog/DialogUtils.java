/*
 * Builds and shows the app's dialogs from layout resources, one static method per dialog, and
 * keeps no state between calls. Most methods create a title-less Dialog, find its views by id,
 * fill them from the arguments and wire its buttons. A confirming tap usually calls the caller's
 * DialogInterface.OnClickListener with the dialog and a button code and then dismisses; a
 * cancelling tap only dismisses. Methods typed to return Dialog have already shown it, while
 * createProgressDialog leaves showing to the caller. The target picker and the note editor also
 * hand data back on dismissal, through PrefsUtil and a NoteCallback respectively.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.FavouritesAdapter;
import app.assessment.fragment.NewAssessmentTargetFragment.Item;
import app.assessment.model.Event;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.jalnenor.MSC.ui.NoteCallback;
import com.jalnenor.cs.mscapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and there are no fields, so each call builds an independent dialog that
 * lives only as long as its window and listeners keep it reachable.
 */
public class DialogUtils {

    /**
     * The key listener returns true only for the first press of the search key (repeat count 0),
     * which consumes that press so it cannot act while the dialog is up. Every other key, and
     * held-down repeats of search, return false and fall through to the dialog's normal handling,
     * such as back-to-cancel when cancelable. The generic type lets any Dialog subclass pass
     * through unchanged.
     */
    public static <T extends Dialog> void configureDialog(T dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
        });
    }

    /**
     * Built but not shown; the caller owns show and dismiss. With cancelable false set here and
     * again through configureDialog, neither back nor a first search press closes it, so the
     * caller must dismiss it when its work ends.
     */
    public static ProgressDialog createProgressDialog(Context context, String string) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(string);
        progressDialog.setCancelable(false);
        DialogUtils.configureDialog(progressDialog, false);
        return progressDialog;
    }

    /**
     * Shows a title-less message window at once and dismisses it two seconds later from a
     * background scheduler thread. The returned Dialog lets the caller close it sooner than the
     * timer.
     */
    public static Dialog showAutoDismissToast(Context context, String description) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.toast_dialog);

        TextView message = (TextView) dialog.findViewById(com.karumi.dexter.R.id.message);
        message.setText(description);

        dialog.show();

        // A fresh single-thread scheduler is made for each call. Calling shutdown() right after
        // scheduling still lets the delayed task run, because a ScheduledThreadPoolExecutor by
        // default executes already-delayed tasks after shutdown.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(new Runnable() {

            public void run() {
                dialog.dismiss();
            }
        }, 2, TimeUnit.SECONDS);
        // The thread ends once the scheduled dismissal has run.
        worker.shutdown();
        return dialog;
    }

    /**
     * Thin wrapper for activity callers. The returned Dialog is dropped, so this message closes
     * only through its two-second timer or a user cancel.
     */
    public static void showMessage(Activity activity, String message) {
        showAutoDismissToast(activity, message);
    }

    /**
     * Read-only view of one assessment row. The OK button only dismisses, and nothing is reported
     * back to the caller.
     */
    public static void showAssessmentDetails (Context context, Event event, int index) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_assessment_details);

        // All seven lists are read at the same index, so each must hold at least index + 1
        // entries. Fields are joined with "/ ", so listOfAssessmentGroup "3" and listOfCrop "ok"
        // begin the text as "3/ ok/ ...".
        String str = event.getListOfAssessmentGroup().get(index) + "/ " + event.getListOfCrop().get(index) + "/ " + event.getListOfTarget().get(index) + "/ " + event.getListOfAssessmentType().get(index) + "/ " + event.getListOfAssessmentUnit().get(index) + "/ " + event.getPartRated().get(index) + "/ " + event.getSubSample().get(index);

        TextView assessmentGrp = (TextView) dialog.findViewById(R.id.assGrp_tv);
        assessmentGrp.setText(str);

        Button btn = (Button) dialog.findViewById(R.id.assDetailsOK_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The animation style is set before show() so the window already uses it when it first
        // appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    ////////Condition of Use Dialog
    public static void showConditionsOfUseDialog(Context context, DialogInterface.OnClickListener listener) {
        // Full-screen conditions-of-use gate. Both buttons start disabled, and only the checkbox
        // enables them. Confirm reports BUTTON_POSITIVE and closes. Reject reports
        // BUTTON_NEGATIVE, leaves this dialog open and raises an alert whose only button ends the
        // process.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cou_popup);

        // setLayout comes after setContentView and stretches the window to fill the screen in both
        // directions. The black background set further down completes the full-screen look.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_cou_confirm);
        confirmBtn.setOnClickListener(view -> {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        });
        // Stays disabled until the box is ticked; only the checkbox listener below changes this.
        confirmBtn.setEnabled(false);

        Button rejectBtn = (Button) dialog.findViewById(R.id.btn_cou_reject);
        rejectBtn.setOnClickListener(view -> {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            // The negative callback has already run before the alert appears, so the caller learns
            // of the rejection even if the user later backs out of the alert.
            AlertDialog confirmAlertDialog;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.exit_edc)
                    .setMessage(R.string.accept_condition_of_use)
                    .setPositiveButton(R.string.ok_cou, (dialog1, which) -> {
                        dialog.dismiss();
                        // System.exit(0) ends the whole process, so nothing after it runs. The
                        // alert has no negative button; closing it with back returns to the
                        // still-open conditions dialog, where the user can tick and confirm.
                        System.exit(0);
                    });

            confirmAlertDialog = alertDialogBuilder.create();

            // getButton returns null until the alert is shown, so the positive button gets its
            // fixed colours in the show listener rather than right after create().
            confirmAlertDialog.setOnShowListener(dialog1 -> {
                confirmAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#3f48cc"));
                confirmAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
            });

            confirmAlertDialog.show();

        });
        rejectBtn.setEnabled(false);

        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
        // Ties both buttons' look and enabled state to the box. Ticking gives coloured backgrounds
        // and enables both buttons. Unticking greys and disables them again, so ticking and then
        // unticking locks them once more.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {

            boolean isEnable = false;
            if (b) {
                confirmBtn.setBackground(context.getResources().getDrawable(R.drawable.green_dark_block_with_black_border));
                rejectBtn.setBackground(context.getResources().getDrawable(R.drawable.red_dark_block_with_black_border));
                isEnable = true;
            } else {
                confirmBtn.setBackground(context.getDrawable(R.drawable.gray_block_with_black_border));
                rejectBtn.setBackground(context.getDrawable(R.drawable.gray_block_with_black_border));
            }
            confirmBtn.setEnabled(isEnable);
            rejectBtn.setEnabled(isEnable);
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.show();
    }


    /**
     * OK reports which=0 but does not dismiss, so the listener must close the dialog through the
     * DialogInterface it receives or the dialog stays up. Cancel closes it without telling the
     * listener.
     */
    public static void showCalendarConfirmDialog(Context context, String date_formatted, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_assessment_calender_confirm);

        TextView date_text = (TextView) dialog.findViewById(R.id.calender_date_text);
        date_text.setText(date_formatted);

        Button ok_btn = (Button) dialog.findViewById(R.id.OK_Btn);
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_Btn);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, 0);
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }


    /**
     * None of the four buttons dismisses; the listener gets the dialog and must close it. There is
     * no cancel button, so back is the only way out that skips the listener.
     */
    public static void showMoveOptionsDialog(Context context, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_only_withfour_button);

        // The listener receives the index of the chosen option (0..3)
        Button movePlotBtn = (Button) dialog.findViewById(R.id.btn_movePlot);
        movePlotBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, 0);
            }
        });

        Button moveTreatmentBtn = (Button) dialog.findViewById(R.id.btn_moveTreatment);
        moveTreatmentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, 1);
            }
        });

        Button addColumnBtn = (Button) dialog.findViewById(R.id.btn_addColumn);
        addColumnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, 2);
            }
        });

        Button addRowsBtn = (Button) dialog.findViewById(R.id.btn_addRows);
        addRowsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, 3);
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * The single button calls the listener with BUTTON_POSITIVE and then dismisses; closing with
     * back skips the listener. Both title and message come from the caller's strings.
     */
    public static Dialog showInformDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_only_ok_button);

        TextView titleText = (TextView) dialog.findViewById(R.id.new_assess_inform_title);
        titleText.setText(title);

        TextView msgText = (TextView) dialog.findViewById(R.id.new_assess_inform_message);
        msgText.setText(msg);

        Button btn = (Button) dialog.findViewById(R.id.new_assess_inform_okbtn);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        return dialog;
    }

    /**
     * Confirm calls the listener and closes; cancel only closes. The listener therefore fires only
     * for a confirm, never for a cancel.
     */
    public static Dialog showTitleTwoButtonDialog(Context context, String title, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_only_title_and_two_button);

        TextView titleText = (TextView) dialog.findViewById(com.karumi.dexter.R.id.title);
        titleText.setText(title);

        Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        return dialog;
    }

    /**
     * Shows a list of items that can be filtered. Earlier selections are restored from prefs under
     * the key title, and the selection is saved back on dismiss. Tapping a row writes the first
     * word of its label into editText. isBCode shows the search bar, isCustomText the custom-text
     * button, and showFavourites the star.
     */
    public static void showTargetSelectDialog(Context context, String title, boolean isBCode, boolean isCustomText, ArrayList<Item> items, final EditText editText, boolean showFavourites) {
        // Count of labels restored from prefs, passed to the adapter. For example, a stored list
        // of three labels gives 3 even if only two of them still appear in items.
        int selectedCount = 0;
        // Previously selected labels are stored as a JSON list under the dialog title
        String tmp = PrefsUtil.getString("MSC_PREF", title, context);
        // A stored value equal to "0", ignoring case, means nothing to restore. Any other value is
        // parsed as a JSON string array, such as ["AB12 Broad weed","CD34 Aphid"], and its entries
        // are matched exactly against item labels.
        if (!tmp.equalsIgnoreCase("0")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> selectedLabels = gson.fromJson(tmp, type);
            selectedCount = selectedLabels.size();
            // The same Item object is written back at its index, so the caller's list and its
            // items keep the restored selected flags after this method returns.
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (selectedLabels.contains(item.label)) {
                    item.selected = true;
                    items.set(i, item);
                }
            }
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_assessment_target_popup);

        TextView titleText = (TextView) dialog.findViewById(R.id.tv_popup_name);
        titleText.setText(title);

        ImageView viewStar = (ImageView) dialog.findViewById(R.id.iv_favrat_bigStar);
        final LinearLayout searchView = (LinearLayout) dialog.findViewById(R.id.search_view);
        // The search bar is visible only when isBCode is set. The text watcher below is attached
        // in every case but can only be reached through this bar.
        searchView.setVisibility(isBCode ? View.VISIBLE : View.GONE);

        // The adapter shows tmpItems, and filtering rebuilds it, while items stays the full list
        // that the dismiss handler reads. Both lists hold the same Item objects, so a selection
        // made while the list is filtered is also seen in items.
        final ArrayList<Item> tmpItems = new ArrayList<>(items);


        final ListView listView = (ListView) dialog.findViewById(R.id.lv_anchored_list);
        final FavouritesAdapter adapter = new FavouritesAdapter(context, tmpItems, showFavourites, selectedCount);
        listView.setAdapter(adapter);

        // position indexes tmpItems, the list currently shown, not items.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Item item = tmpItems.get(position);
            // The "No Suggestions!" row is in tmpItems only, not in items, and is no code.
            if (!items.contains(item)) {
                return;
            }
            // The first space-separated token becomes the value, so "AB12 Broad weed" writes
            // "AB12"; a label without spaces is written whole. The dismiss that follows triggers
            // the save below.
            String code = item.label.split(" ")[0];
            editText.setText(code);
            dialog.dismiss();
        });

        if (showFavourites) {
            viewStar.setVisibility(View.VISIBLE);
        } else {
            viewStar.setVisibility(View.GONE);

        }

        // isStarEnabled lives in this listener instance, so the favourites filter starts off each
        // time the dialog is built. Toggling only sets the adapter's filterFavourites flag and
        // refreshes it, and the adapter does the filtering.
        viewStar.setOnClickListener(new View.OnClickListener() {
            boolean isStarEnabled = false;

            @Override
            public void onClick(View v) {
                if (!isStarEnabled) {
                    viewStar.setImageResource(R.drawable.temp_starbig_yellow);
                    isStarEnabled = true;
                    ((FavouritesAdapter) listView.getAdapter()).filterFavourites = true;
                    adapter.notifyDataSetChanged();
                } else {
                    viewStar.setImageResource(R.drawable.temp_starbig_white);
                    ((FavouritesAdapter) listView.getAdapter()).filterFavourites = false;
                    adapter.notifyDataSetChanged();
                    isStarEnabled = false;
                }
            }
        });
        final EditText etSearch = (EditText) dialog.findViewById(R.id.et_general);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilds tmpItems on each keystroke. An empty query restores the full list and
                // shows the custom-text button as isCustomText decides. Otherwise it keeps items
                // whose label contains the query ignoring case, so "wee" keeps "AB12 Broad weed"
                // but not "CD34 Aphid".
                tmpItems.clear();
                if (etSearch.getText().toString().isEmpty()) {
                    dialog.findViewById(R.id.btn_custom_text).setVisibility(isCustomText ? View.VISIBLE : View.GONE);
                    tmpItems.addAll(items);
                } else {
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).label.toUpperCase().contains(etSearch.getText().toString().toUpperCase())) {
                            tmpItems.add(items.get(j));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after onTextChanged. A non-empty query hides the custom-text button. If
                // nothing matched, it adds the placeholder row and shows the button again when
                // isCustomText is set, so the user can enter a value that is not in the list.
                if (!etSearch.getText().toString().isEmpty()) {
                    dialog.findViewById(R.id.btn_custom_text).setVisibility(View.GONE);
                    if (tmpItems.isEmpty()) {
                        Item item = new Item();
                        item.label = "No Suggestions!";
                        tmpItems.add(item);
                        dialog.findViewById(R.id.btn_custom_text).setVisibility(isCustomText ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        dialog.findViewById(R.id.popup_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Runs on every dismissal: back button, row tap, or custom text. It overwrites the stored
        // list with the selected labels of the full list, whatever the search shows. An empty
        // selection stores an empty list, not "0".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ArrayList<String> selectedData = new ArrayList<>();
                for (Item item : items) {
                    if (item.selected) {
                        selectedData.add(item.label);
                    }
                }
                Gson gson = new Gson();
                String json = gson.toJson(selectedData);
                PrefsUtil.putString("MSC_PREF", title, json, context);
            }
        });

        // The custom-text flow closes the picker first, which saves selections through the dismiss
        // listener. It then opens a second dialog whose save button copies the typed text into
        // editText unchanged.
        if (isCustomText) {

            dialog.findViewById(R.id.btn_custom_text).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.btn_custom_text).setOnClickListener(view -> {
                dialog.dismiss();
                final Dialog customDialog = new Dialog(context);
                // editText is cleared before the custom dialog opens, so cancelling there leaves
                // the field empty rather than holding the earlier code.
                editText.setText("");
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_new_assessment_custom_text);
                EditText etCustomText = customDialog.findViewById(R.id.ed_custom_text);


                customDialog.findViewById(R.id.btn_save_custom_text).setOnClickListener(v -> {
                    editText.setText(etCustomText.getText().toString());
                    customDialog.dismiss();
                });

                customDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                    customDialog.dismiss();
                });

                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.show();
            });
        }


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Confirmation dialog with an image loaded asynchronously from a local file path. Delete
     * reports BUTTON_POSITIVE and then closes; reject only closes.
     */
    public static Dialog showTitleImageTwoButtonDialog(Context context, String title, String title_msg, String image_path, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_with_title_and_image_and_two_button);

        TextView titleText = (TextView) dialog.findViewById(com.karumi.dexter.R.id.title);
        titleText.setText(title);
        TextView titleMsg = (TextView) dialog.findViewById(com.karumi.dexter.R.id.message);
        titleMsg.setText(title_msg);

        // Load the image from the local file path into the dialog
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context);
        // displayImage needs an initialised ImageLoader singleton. init is called on each use with
        // the default configuration built from the context.
        ImageLoader.getInstance().init(config);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();

        // Memory and disk caching let a repeated path skip decoding again, and EXIF parameters
        // keep the photo's stored orientation.
        displayImageOptionsBuilder.cacheInMemory(true);
        displayImageOptionsBuilder.cacheOnDisk(true);
        displayImageOptionsBuilder.considerExifParams(true);

        DisplayImageOptions displayImageOptions = displayImageOptionsBuilder.build();

        ImageView imageView = (ImageView) dialog.findViewById(com.karumi.dexter.R.id.image);
        com.nostra13.universalimageloader.core.imageaware.ImageViewAware imageAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView, false);

        String imgUrl = com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(image_path);
        imageLoader.displayImage(imgUrl, imageAware,
                displayImageOptions);

        Button rejectBtn = (Button) dialog.findViewById(R.id.btn_reject);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_delete);

        rejectBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        return dialog;
    }


    /**
     * Same confirm and cancel flow as showTitleTwoButtonDialog, with a message line under the
     * title.
     */
    public static Dialog showTitleMessageTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_with_title_and_two_button);

        TextView titleText = (TextView) dialog.findViewById(com.karumi.dexter.R.id.title);
        titleText.setText(title);
        TextView messageText = (TextView) dialog.findViewById(com.karumi.dexter.R.id.message);
        messageText.setText(message);

        Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        return dialog;
    }

    /**
     * Same confirm and cancel flow, but it returns nothing, so only its buttons or back can close
     * it.
     */
    public static void showTitleTwoImagesDialog(Context context, String title, String description, DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_with_title_two_images_two_button);

        TextView titleText = (TextView) dialog.findViewById(com.karumi.dexter.R.id.title);
        titleText.setText(title);

        TextView descriptionText = (TextView) dialog.findViewById(com.karumi.dexter.R.id.message);
        descriptionText.setText(description);

        Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * Both action buttons report BUTTON_POSITIVE, so the caller tells them apart by which listener
     * fires: the no-change button calls listener1 and the change button calls listener2. Cancel
     * only closes.
     */
    public static Dialog showDuplicateSelectDialog(Context context, String assessment_name,
                                                   DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_duplicate_select);

        TextView assNameTxt = (TextView) dialog.findViewById(R.id.assNameTxt);
        assNameTxt.setText(assessment_name);

        Button duplicatecancelBtn = (Button) dialog.findViewById(R.id.duplicatecancelBtn);
        duplicatecancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button nochangebtn = (Button) dialog.findViewById(R.id.duplicatenochangebtn);
        nochangebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener1.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        Button changebtn = (Button) dialog.findViewById(R.id.duplicatechangebtn);
        changebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener2.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        return dialog;
    }

    /**
     * Note editor anchored near the top of the screen. It opens the keyboard on focus and hands
     * the text to cb on every dismissal.
     */
    public static Dialog showNoteEditDialog(final Activity activity, String note, final NoteCallback cb) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The window takes half the display height at full width; a 1920 px tall display gives
        // lp.height = 960.
        int height = dm.heightPixels;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (height / 2);

        // The dialog is shown before its content is set. The size parameters are then applied to
        // the live window, and the window is moved to a top-left anchor.
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the window sits
        // 30 px below the top edge and flush with the left edge.
        wmlp.y = 30;
        wmlp.x = 0;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        dialog.getWindow().setAttributes(wmlp);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_edit_note);

        final EditText eText = (EditText) dialog.findViewById(R.id.ed_note);
        // Without horizontal scrolling and with no line limit the text wraps. The raw class-text
        // input type, without a multi-line flag, makes the keyboard offer the Done action instead
        // of Enter.
        eText.setHorizontallyScrolling(false);
        eText.setMaxLines(Integer.MAX_VALUE);
        eText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        eText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        eText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done closes the dialog, and the dismiss listener then hands the text to cb. Any
                // other action returns false and gets default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        eText.setText(note);
        // Opens the keyboard when the field gains focus; the requestFocus call at the end sets
        // this off when the dialog opens.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.logInfo("DialogUtils", "onFocusChangeonFocusChangeonFocusChangeonFocusChangeonFocusChange!!!");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        };
        eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    runnable.run();
                }
            }
        });
        // Every dismissal, whether by Done, back or an outside tap, toggles the keyboard and
        // passes the current text to cb. cb therefore receives the text even when the user backs
        // out, and that text is the unchanged note if nothing was typed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DebugLog.logInfo("DialogUtils", "onDismiss!! ed_note=" + eText.getText().toString());
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                cb.onNoteEdited(eText.getText().toString());
            }
        });
        // Requested after the focus listener is attached, so the first focus gain opens the
        // keyboard.
        eText.requestFocus();

        return dialog;
    }

    /**
     * The three counts are shown as decimal text, so 12 treatments appears as "12". Confirm
     * reports BUTTON_POSITIVE and then closes; cancel only closes.
     */
    public static Dialog showSaveAssessmentDialog(Context context, int treatments, int replications, int targets,
                                                  DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_assessment_save);

        TextView txtTreatments = (TextView) dialog.findViewById(R.id.tv_treatments);
        txtTreatments.setText(String.valueOf(treatments));
        TextView txtReplications = (TextView) dialog.findViewById(R.id.tv_replications);
        txtReplications.setText(String.valueOf(replications));
        TextView txtTargets = (TextView) dialog.findViewById(R.id.tv_target);
        txtTargets.setText(String.valueOf(targets));

        Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        return dialog;
    }

}
