/*
 * The lifecycle drives the camera. onResume opens it and tries to start the preview,
 * surfaceCreated starts it once the surface exists, and onPause stops and releases it; whichever
 * of resume and surface creation comes second starts the preview. The buttons and handleVoice both
 * lead to the same two actions: takePicture and a back press. takePicture hands the JPEG bytes to
 * a callback that writes imageFile, reports to the target fragment and pops this screen, and
 * popping runs onDestroyView, which re-enables the detail screen's static controls.
 */
package com.jalnenor.MSC.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.assessment.fragment.AssTableDetailFragment;
import app.dialog.DebugLog;
import app.dialog.FileLogger;

import com.jalnenor.cs.mscapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera screen. Shows the preview of the device camera and takes one picture into the
 * "IMAGEPATH" file of the arguments, then answers the target fragment with its request code and
 * RESULT_OK and goes back. Leaving it in any way enables again the plot-detail screen's keypad
 * and navigation buttons, which that screen disabled before opening it.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Non-null only between onResume and onPause. Every use checks for null, since Camera.open
     * returns null on a device without a back-facing camera.
     */
    private Camera camera;
    /**
     * The destination file, passed by the opener under "IMAGEPATH" as a Serializable File.
     */
    private File imageFile;
    private SurfaceView previewView;
    private Button captureButton;
    private Button backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.camera_fragment, container, false);
        imageFile = (File) getArguments().getSerializable("IMAGEPATH");
        previewView = (SurfaceView) rootView.findViewById(R.id.sv_camera_preview);
        // Registering this fragment as the callback lets surfaceCreated and surfaceDestroyed drive
        // the preview.
        previewView.getHolder().addCallback(this);
        captureButton = (Button) rootView.findViewById(R.id.btn_camera_capture);
        backButton = (Button) rootView.findViewById(R.id.btn_camera_back);
        captureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on every resume and released in onPause, so it is held only while
        // the screen is in front. If the surface is not valid yet, surfaceCreated starts the
        // preview later.
        camera = Camera.open();
        startPreview(previewView.getHolder());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing frees the camera for other apps. Setting it to null makes takePicture and
        // startPreview return at once until the next resume.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The detail screen keeps its controls in static fields, which are read here at destroy
        // time. Any control not created yet is null and skipped.
        View[] buttons = {AssTableDetailFragment.key1Button, AssTableDetailFragment.key2Button,
                AssTableDetailFragment.key3Button, AssTableDetailFragment.key4Button, AssTableDetailFragment.key5Button,
                AssTableDetailFragment.key6Button, AssTableDetailFragment.key7Button, AssTableDetailFragment.key8Button,
                AssTableDetailFragment.key9Button, AssTableDetailFragment.key0Button, AssTableDetailFragment.key100Button,
                AssTableDetailFragment.key000Button, AssTableDetailFragment.keyDotButton,
                AssTableDetailFragment.prevCellButton, AssTableDetailFragment.nextCellButton,
                AssTableDetailFragment.backButton, AssTableDetailFragment.prevButton, AssTableDetailFragment.nextButton,
                AssTableDetailFragment.cameraButton, AssTableDetailFragment.noteButton};
        for (View button : buttons) {
            if (button != null) {
                button.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view is compared with the stored buttons; any other view is ignored.
        if (captureButton.equals(v)) {
            takePicture();
        } else if (backButton.equals(v)) {
            getActivity().onBackPressed();
        }
    }

    public void handleVoice(String voiceText) {
        FileLogger.logWithPermission("Inside handleVoice ==>CameraFragment");
        // Localized keywords are matched as substrings. A phrase that holds both a camera word and
        // the back word takes the picture, because that check runs first.
        if (voiceText.contains(getString(R.string.camera_key)) || voiceText.contains(getString(R.string.photo_key))) {
            takePicture();
        } else if (voiceText.contains(getString(R.string.back_key))) {
            getActivity().onBackPressed();
        }
    }

    /**
     * One picture at a time: the capture button stays disabled until the screen is left.
     */
    private void takePicture() {
        // The disabled capture button doubles as an in-flight flag, so a second tap or voice
        // command while a picture is being taken does nothing. After onPause the null camera stops
        // it too.
        if (camera == null || !captureButton.isEnabled()) {
            return;
        }
        captureButton.setEnabled(false);
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Starts as OK and drops to canceled only when the write throws IOException.
                int result = Activity.RESULT_OK;
                try {
                    FileOutputStream out = new FileOutputStream(imageFile);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    DebugLog.logDebug("CameraFragment", "writing " + imageFile + " failed: " + e);
                    result = Activity.RESULT_CANCELED;
                }
                // The opener supplies the target fragment and request code. The result is
                // delivered directly with no Intent data, before this screen is popped.
                getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
                // Popping runs onDestroyView, which re-enables the detail screen's controls.
                getParentFragmentManager().popBackStack();
            }
        });
    }

    private void startPreview(SurfaceHolder holder) {
        // Covers both orders of onResume and surfaceCreated: the first one to run finds the camera
        // or the surface missing and returns, and the later one starts the preview.
        if (camera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            DebugLog.logDebug("CameraFragment", "preview failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    /**
     * Size changes are ignored; the preview keeps its current parameters.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here. The camera stays open until onPause releases it, and
        // surfaceCreated restarts the preview.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
