/*
 * Hosts the app's screens as fragments in R.id.fragment_frame, locked to landscape with the screen
 * kept on. It runs a continuous speech-recognition loop and routes each recognised phrase to
 * whichever fragment is in the frame. Listening starts in onRefresh from onCreate and onResume,
 * restarts after every result or error, stops on pause and is torn down on stop. A broadcast
 * receiver watches application restrictions. SelectionListener callbacks fill the selection state
 * (ids, times, column mode), and formatLabel reads it to step between plots.
 */
package com.jalnenor.MSC.application;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.SelectionListener;
import app.assessment.fragment.AssTableDetailFragment;
import app.assessment.fragment.AssTableHeatmapFragment;
import app.assessment.fragment.AssTableListFragment;
import app.assessment.fragment.AssessmentManagementMainFragment;
import app.assessment.fragment.MainMenuFragment;
import app.assessment.fragment.NewAssessmentDescOfCreateFragment;
import app.assessment.fragment.NewAssessmentFragment;
import app.assessment.fragment.NewAssessmentTargetFragment;
import app.assessment.fragment.PhotoManagementFragment;
import app.assessment.fragment.PhotoViewPagerFragment;
import app.assessment.fragment.StartingFragment;
import app.assessment.fragment.TrialLocationMainFragment;
import app.assessment.fragment.TrialLocationMapFragment;
import app.ui.keyboard.KeyboardFragment;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NumberUtils;

import common.logging.AppLog;

import com.jalnenor.MSC.camera.CameraFragment;
import com.jalnenor.cs.mscapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class MainActivity extends FragmentActivity implements RecognitionListener, SelectionListener{
    /**
     * Static, so every instance shares it and it survives recreation; only the spoken activate and
     * deactivate phrases in onResults change it.
     */
    public static boolean voiceCommandsEnabled = true;
    /**
     * Created by the first showProgress call and reused afterwards.
     */
    public ProgressDialog progressDialog;
    /**
     * registerRestrictionsReceiver replaces this with a filter for the same action; onResume
     * registers with whichever filter is current.
     */
    IntentFilter restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
    private BroadcastReceiver restrictionsReceiver;

    private String logTag = "VoiceRecognitionActivity";
    /**
     * Null until onRefresh first runs; every recreateSpeechRecognizer call replaces it.
     */
    private SpeechRecognizer speechRecognizer = null;
    private Intent recognizerIntent;

    /**
     * Ordered plot ids that formatLabel steps through; onPositionsSelected rebuilds the list.
     */
    private ArrayList<Integer> resultIds;
    /**
     * Column count from onIndexChanged, reset to 0 in onCreate; a value of 1 keeps selected
     * positions in the order given.
     */
    private static int displayMode;
    private ArrayList<Long> resultTimes;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts speech listening before the layout is set, since the recognizer does not depend
        // on the views.
        onRefresh();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_main);

        // Both selection lists must exist before any SelectionListener callback, because
        // onIdsSelected and onPositionsSelected call clear on them first.
        resultIds = new ArrayList<>();
        displayMode = 0;

        resultTimes = new ArrayList<>();

        // After any back-stack change, the fragment now in the frame gets table opening re-enabled
        // or its own keyboard hidden, depending on its type.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    Fragment fragment = manager.findFragmentById(R.id.fragment_frame);
                    if (fragment instanceof AssessmentManagementMainFragment) {
                        ((AssessmentManagementMainFragment) fragment).enableTableOpen();
                    }

                    if (fragment instanceof KeyboardFragment) {
                        KeyboardFragment keyboardFragment = (KeyboardFragment) fragment;
                        keyboardFragment.hideOwnKeyboard();
                    }
                }
            }
        });

        // The starting fragment replaces the frame without addToBackStack, so this transaction
        // cannot itself be popped.
        showHomeFragment();

        // Applies the current restrictions at once and starts watching for changes.
        registerRestrictionsReceiver();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied on every configuration change so the activity stays in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void showHomeFragment() {
        Fragment fragment = new StartingFragment();
        fragment.setArguments(new Bundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_frame, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a KeyboardFragment in the frame receives forwarded results; any other fragment gets
        // nothing through this path.
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentById(R.id.fragment_frame);
            if (fragment instanceof KeyboardFragment) {
                ((KeyboardFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onPause() {
        AppLog.log(logTag + "pause");
        super.onPause();
        // Failures while stopping are swallowed so the rest of the pause still runs.
        try {
            if (speechRecognizer!=null) {
                speechRecognizer.stopListening();
            }
        } catch(Exception e) { }

        // Paired with the registerReceiver call in onResume.
        if(restrictionsReceiver != null) {
            unregisterReceiver(restrictionsReceiver);
        }
    }

    @Override
    protected void onStop() {
        AppLog.log(logTag + "stop");
        super.onStop();
        // The recognizer is destroyed on stop, and onRefresh in onResume builds a new one.
        try {
            if(speechRecognizer != null) {
                speechRecognizer.destroy();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Destroys the previous recognizer first so that only one is active. The listener is attached
     * only when the device reports recognition as available; otherwise a toast is shown and this
     * activity receives no recognition callbacks.
     */
    private void recreateSpeechRecognizer() {
        try {
            if(speechRecognizer != null) {
                speechRecognizer.destroy();
            }
        } catch(Exception e) { }

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        AppLog.log(logTag + "isRecognitionAvailable: " + SpeechRecognizer.isRecognitionAvailable(this));
        if (SpeechRecognizer.isRecognitionAvailable(this))
            speechRecognizer.setRecognitionListener(this);
        else
            Toast.makeText(this, "Speech recognition service not enabled for this device", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        AppLog.log(logTag + "resume");
        super.onResume();

        // Recreates the recognizer and restarts listening on every resume, including after onStop
        // destroyed it.
        onRefresh();

        if(restrictionsReceiver != null && restrictionsFilter != null) {
            registerReceiver(restrictionsReceiver, restrictionsFilter);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void showDefaultProgress() {
        showProgress(getResources().getString(R.string.base_fragment_progress_dialog_message));
    }

    public void dismissProgress() {
        // The dialog is only dismissed, not cleared, so showProgress reuses it.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.log("yyyyyyyyy 0001");
        // Back handling depends on the fragment in the frame. The assessment main screen unwinds
        // to the main menu. A table list normally goes back one step and reloads the assessment
        // list beneath it, but unwinds to the main menu when it was opened from a new assessment.
        // Any other fragment gets default handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        if(fragment instanceof AssessmentManagementMainFragment) {
            popFragmentsToHome();
        } else if(fragment instanceof AssTableListFragment) {
            if( ! ((AssTableListFragment) fragment).isFromNewAssessment()) {
                super.onBackPressed();
                // Looked up after the pop, so this is the fragment just revealed.
                Fragment fragment0 = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
                if(fragment0 instanceof AssessmentManagementMainFragment) {
                    ((AssessmentManagementMainFragment) fragment0).reloadAssessments();
                }
            } else {
                popFragmentsToHome();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pops one entry immediately. Unless the main menu is now shown, it then runs onBackPressed
     * for the revealed fragment and calls itself again. It stops once the main menu is on top or
     * the back stack is empty, and does nothing if the stack is empty on entry.
     */
    public void popFragmentsToHome() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            Fragment nextFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
            if (!(nextFragment instanceof MainMenuFragment)) {
                onBackPressed();
                popFragmentsToHome();
            }
        }
    }

    public void showProgress(String message) {
        // The message is used only when the dialog is first created; later calls show the existing
        // dialog with its original message.
        if(progressDialog == null)
            progressDialog = DialogUtils.createProgressDialog(this, message);

        progressDialog.show();
    }
    /**
     * Builds the free-form recognition intent that onResults and onError reuse to restart
     * listening, so this must run before those callbacks can arrive.
     */
    public void onRefresh() {
        recreateSpeechRecognizer();
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(recognizerIntent);
    }
    public void onProgressMessage(String msg) { }

    public void registerRestrictionsReceiver() {
        // The manager is final so that the receiver below can re-read restrictions on every change
        // broadcast.
        final RestrictionsManager restrictionsManager =
                (RestrictionsManager) this.getSystemService(Context.RESTRICTIONS_SERVICE);

        final Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        handleRestrictions(appRestrictions);

        restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        restrictionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

                handleRestrictions(appRestrictions);
            }
        };
        this.registerReceiver(restrictionsReceiver, restrictionsFilter);
    }

    public void handleRestrictions(Bundle restrictionParams) {
        // A pending-restrictions flag set to true finishes the activity, but finish does not
        // return early, so the key logging below still runs.
        if (restrictionParams.containsKey("restrictions_pending") && restrictionParams.getBoolean("restrictions_pending"))
            this.finish();


        // Logs every restriction key received.
        Set<String> keyNames = restrictionParams.keySet();
        Iterator<String> iterator = keyNames.iterator();

        while (iterator.hasNext()){
            String key = iterator.next();
            AppLog.log("kkkkkk MSC =>kkkkkk MSC Key is =>"+key);
        }

        if(restrictionParams.containsKey("EmailAddress")) {
            String emailAddressValue = restrictionParams.getString("EmailAddress");
        }
    }

    /**
     * Stores the selected IDs.
     * @param result collect of selected IDs
     */
    @Override
    public void onIdsSelected(ArrayList<Long> result) {
        // Stores a fresh copy, so later changes to the caller's list do not alter resultTimes.
        resultTimes.clear();
        resultTimes = null;
        resultTimes = new ArrayList<>(result);
    }

    @Override
    public void onPositionsSelected(ArrayList<Integer> result) {
        // With displayMode 1 the positions are copied as given. Otherwise they pass through
        // NumberUtils.chunkIntArray with displayMode and then NumberUtils.flattenZigzag, and that
        // list becomes resultIds.
        resultIds.clear();
        resultIds = null;
        if(displayMode == 1) {
            resultIds = new ArrayList<>(result);
        } else {
            int[][] chunks = NumberUtils.chunkIntArray(result,displayMode);
            // reverse is false only when the first position is below 100 and half the list size is
            // odd. For example, 6 positions starting at 5 give 6 / 2 = 3, which is odd, so reverse
            // is false; 4 positions give 2, which is even, so reverse is true. An empty list
            // throws at result.get(0).
            boolean reverse = !(result.get(0) < 100 && ((result.size()/2) % 2) == 1);
            ArrayList<Integer> temp = NumberUtils.flattenZigzag(chunks, displayMode, reverse);
            resultIds = new ArrayList<>(temp);
        }
    }

    @Override
    public void onIndexChanged(int columnCount) {
        // Takes effect at the next onPositionsSelected call, so the column count must be reported
        // before the positions are.
        displayMode = columnCount;
    }

    @Override
    public String formatLabel(boolean nextPlot, String plotId) {
        // plotId must parse as an integer or Integer.valueOf throws. nextPlot returns the next id,
        // otherwise the previous one; "0" when not found or no neighbour exists. E.g. [4, 7, 9]:
        // "7" gives "9" or "4"; "9" with nextPlot gives "0".
        int currentIndex = resultIds.indexOf(Integer.valueOf(plotId));
        String result = "0";
        if(currentIndex >= 0) {
            if (nextPlot) {
                if (currentIndex == (resultIds.size() - 1)) {
                } else {
                    result = resultIds.get(currentIndex + 1).toString();

                }
            } else {
                if (currentIndex == 0) {
                } else {
                    result = resultIds.get(currentIndex - 1).toString();
                }
            }
        }
        return result;
    }

    @Override
    public void onBeginningOfSpeech() {
        AppLog.log(logTag + "onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        AppLog.log(logTag + "onBufferReceived: " + buffer);
    }

    @Override
    public void onEndOfSpeech() {
        AppLog.log(logTag + "onEndOfSpeech");
        // Stopping here ends capture; the final text still arrives through onResults or onError,
        // and both restart listening.
        speechRecognizer.stopListening();
    }

    @Override
    public void onError(int errorCode) {
        String errorMessage = getErrorMessage(errorCode);
        AppLog.log(logTag + "FAILED " + errorMessage);

        // reset voice recognizer
        recreateSpeechRecognizer();
        // Any error, including no match or speech timeout, rebuilds the recognizer and listens
        // again, which keeps the loop running.
        speechRecognizer.startListening(recognizerIntent);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        AppLog.log(logTag + "onEvent");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is forwarded to NewAssessmentTargetFragment and then still passed to super,
        // so normal back handling is not suppressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                Fragment fragment = manager.findFragmentById(R.id.fragment_frame);
                if (fragment instanceof NewAssessmentTargetFragment) {
                    ((NewAssessmentTargetFragment) fragment).onBackKeyPressed(keyCode);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        AppLog.log(logTag + "onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        AppLog.log(logTag + "onReadyForSpeech");
    }

    /**
     * Obtains the recognized text from the {@link Bundle} for further processing (e.g. {@link StartingFragment#handleVoice(String)}).
     * When recognition is finished, the data is sent to the relevant Fragment where it should be further processed.
     *
     * @param results result of speech recognition
     */
    @Override
    public void onResults(Bundle results) {
        // The music stream is muted on every result.
        AudioManager audioManager = (AudioManager)getSystemService(MainActivity.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        AppLog.log(logTag + "onResults");

        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String text = "";
        for (String result : matches)
            text += result + "\n";

        // Only the first hypothesis drives commands, and an empty result list throws at
        // matches.get(0).
        String ytText = matches.get(0);
        if(ytText.length() > 0) {
            FileLogger.logWithPermission("voice Detected text is ==> "+ytText);
            AppLog.log("kkkkkkkkkkkkk voice text is =>"+ytText);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
            // Phrases are lowercased and compared with string resources. Saying the activate
            // phrase while commands are disabled turns them on, and because the flag is checked
            // afterwards, that phrase is also dispatched to the fragment. The deactivate phrase
            // turns commands off and is not dispatched.
            if(!voiceCommandsEnabled && ytText.toLowerCase().equals(getString(R.string.activate_voice_key))) {
                voiceCommandsEnabled = true;
                Toast.makeText(MainActivity.this, getString(R.string.voice_cmd_enabled), Toast.LENGTH_SHORT).show();
            } else if(voiceCommandsEnabled && ytText.toLowerCase().equals(getString(R.string.deactivate_voice_key))) {
                voiceCommandsEnabled = false;
                Toast.makeText(MainActivity.this, getString(R.string.voice_cmd_disabled), Toast.LENGTH_SHORT).show();
            }

            if(voiceCommandsEnabled) {
                // Each fragment type receives the lowercased text through its own handler; a
                // fragment not listed here ignores voice input.
                if (fragment instanceof StartingFragment) {
                    ((StartingFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if (fragment instanceof MainMenuFragment) {
                    ((MainMenuFragment) fragment).handleVoiceCommand(ytText.toLowerCase());
                } else if (fragment instanceof NewAssessmentFragment) {
                    ((NewAssessmentFragment) fragment).handleVoiceInput(ytText.toLowerCase());
                } else if (fragment instanceof NewAssessmentDescOfCreateFragment) {
                    ((NewAssessmentDescOfCreateFragment) fragment).handleVoiceInput(ytText.toLowerCase());
                } else if (fragment instanceof NewAssessmentTargetFragment) {
                    ((NewAssessmentTargetFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if (fragment instanceof AssessmentManagementMainFragment) {
                    ((AssessmentManagementMainFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if (fragment instanceof AssTableListFragment) {
                    ((AssTableListFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if (fragment instanceof AssTableDetailFragment) {
                    ((AssTableDetailFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if (fragment instanceof AssTableHeatmapFragment) {
                    ((AssTableHeatmapFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if (fragment instanceof TrialLocationMainFragment) {
                    ((TrialLocationMainFragment) fragment).handleVoiceCommand(ytText.toLowerCase());
                } else if (fragment instanceof TrialLocationMapFragment) {
                    ((TrialLocationMapFragment) fragment).handleVoiceCommand(ytText.toLowerCase());
                } else if(fragment instanceof PhotoManagementFragment) {
                    ((PhotoManagementFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if(fragment instanceof PhotoViewPagerFragment) {
                    ((PhotoViewPagerFragment) fragment).handleVoice(ytText.toLowerCase());
                } else if(fragment instanceof CameraFragment) {
                    ((CameraFragment) fragment).handleVoice(ytText.toLowerCase());
                }
            }
        }

        // Listening restarts after every result, whether or not any text was handled.
        speechRecognizer.startListening(recognizerIntent);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    /**
     * Maps SpeechRecognizer error codes to log text; any other code falls through to the generic
     * message.
     */
    public String getErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Network error";
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "error from server";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Client side error";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            default:
                message = "Didn't understand, please try again.";
                break;
        }
        return message;
    }
}
