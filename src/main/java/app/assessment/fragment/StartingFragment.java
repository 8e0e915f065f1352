/*
 * Runs the start screen and the sign-in through MSAL that leads from it to the main menu. onCreate
 * builds a multiple-account MSAL client, and onCreateView builds the screen, wires its click
 * listeners and asks for storage permissions. A tap on the start button, or a spoken start
 * keyword, calls startSignIn. That method either reuses a stored sign-in date or starts TokenTask,
 * which checks the network off the main thread and then calls acquireToken with a callback from
 * createAuthCallback. On success the callback stores the user name, checks the ID token for the
 * required role and records the date. openNextScreen then shows the conditions-of-use dialog until
 * it has been accepted, and after that replaces this fragment with MainMenuFragment.
 */
package app.assessment.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.keyboard.KeyboardFragment;

import app.dialog.AppLogger;
import app.dialog.DialogUtils;
import app.dialog.FileLogger;
import app.dialog.NetworkUtil;
import app.dialog.PrefsUtil;

import common.logging.AppLog;

import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.cs.mscapp.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultiTenantAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ITenantProfile;
import com.microsoft.identity.client.MultiTenantAccount;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;

import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener so the root view can swallow touches. Implements OnClickListener so
 * one handler serves the start button and the three footer links.
 */
public class StartingFragment extends KeyboardFragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Taken from MainActivity, so log lines from here carry the activity's name. It is prepended
     * to each message with no separator.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    // Update the SCOPES according to your application's needs
    static final String[] SCOPES = {"User.Read"};
    private View rootView;
    private Button startButton;
    /**
     * Filled in onCreateView; onClick compares the clicked view against these with equals to pick
     * the action.
     */
    private TextView conditionsLink, privacyLink, imprintLink, versionLabel, easyTitle, solutionText, supportingText, contactText;

    /**
     * Set in onSuccess before the access token is checked, so it holds the most recent result
     * passed to the callback.
     */
    private IAuthenticationResult authResult;

    /**
     * Set to 1 only on a fresh login, right after TokenTask starts. The callback runs later on the
     * main thread, so it already sees the flag; a renewed session leaves it at 0 and skips
     * tokenStore.
     */
    private int saveTokenFlag = 0;

    /**
     * Receives the decoded ID token after a successful fresh login.
     */
    AppLogger tokenStore = new AppLogger();

    /**
     * Stays null until MSAL calls onCreated in createAuthClient. TokenTask hides the spinner
     * instead of signing in while it is still null.
     */
    IMultipleAccountPublicClientApplication multiAccountApp = null;
    /**
     * The signed-in account, set in onSuccess; createAuthClient looks it up again if it is already
     * set.
     */
    IAccount account = null;

    /**
     * A new callback is built for each acquireToken call. Each of its three methods hides the
     * spinner shown by startSignIn, and each wraps its work in a catch so a failure there does not
     * escape.
     */
    private AuthenticationCallback createAuthCallback() {

        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {

                try {
                    AppLog.log(TAG + "Successfully authenticated");

                    AppLog.log(TAG + "jjjjj Access Token received");
                    AppLog.log(TAG + "jjj ID Token present: " + (authenticationResult.getAccount().getIdToken() != null));

                    /* Keep the signed-in account */
                    account = authenticationResult.getAccount();

                    final String tenantId = authenticationResult.getTenantId();
                    // Picks the profile for the tenant that issued this token. The cast expects
                    // MSAL to hand back a MultiTenantAccount; any other type throws into the outer
                    // catch.
                    final ITenantProfile tenantProfile = ((MultiTenantAccount) account).getTenantProfiles().get(tenantId);
                    // Stores the preferred_username claim as email_username, or the account's user
                    // name when that tenant has no profile on the account.
                    if (tenantProfile != null) {
                        final Map<String, ?> claims = tenantProfile.getClaims();
                        PrefsUtil.putString("MSC_PREF", "email_username", (String) claims.get("preferred_username"), context);
                    } else {
                        PrefsUtil.putString("MSC_PREF", "email_username", account.getUsername(), context);
                    }

                    authResult = authenticationResult;
                    // A missing or empty access token stops sign-in here with the user error
                    // message and the spinner hidden.
                    if (authResult == null || authResult.getAccessToken() == null || authResult.getAccessToken().length() <= 0) {
                        DialogUtils.showMessage(getActivity(), getString(R.string.user_error));
                        ((MainActivity) getActivity()).dismissProgress();
                        return;
                    }

                    // Check that the user has the required role
                    String idToken = authenticationResult.getAccount().getIdToken();
                    // When the account carries no ID token, this falls back to the profile of the
                    // tenant configured in resources. If that profile is missing, the call on it
                    // throws and the outer catch ends the callback with the user error.
                    if (idToken == null) {
                        final IMultiTenantAccount multiTenantAccount = (IMultiTenantAccount) authenticationResult.getAccount();
                        final ITenantProfile configuredTenantProfile = multiTenantAccount.getTenantProfiles().get(getString(R.string.tennant_ID));
                        idToken = configuredTenantProfile.getIdToken();
                    }
                    AppLog.log(TAG + "jjjkkkkkkkkkkk ID Token present: " + (idToken != null));
                    // Sign-in goes on only if PrefsUtil.hasRole finds the role named in resources
                    // within the ID token; otherwise it ends the same way as a missing token.
                    if (idToken == null || !PrefsUtil.hasRole(idToken, getString(R.string.user_role))) {
                        DialogUtils.showMessage(getActivity(), getString(R.string.user_error));
                        ((MainActivity) getActivity()).dismissProgress();
                        return;
                    }

                    // This date is what startSignIn reads on the next tap to decide whether the
                    // session is still active.
                    PrefsUtil.putString("MSC_PREF", "date", PrefsUtil.currentDate(), getActivity());
                    // Only a fresh login passes the decoded ID token to tokenStore.
                    if (saveTokenFlag == 1) {
                        tokenStore.log(PrefsUtil.decodeToken(idToken));
                    }
                    openNextScreen();

                } catch (Exception e) {
                    // Any exception above, including a failed cast or a missing tenant profile,
                    // ends with the user error and the spinner hidden.
                    DialogUtils.showMessage(getActivity(), getString(R.string.user_error));
                    ((MainActivity) getActivity()).dismissProgress();
                }

            }

            @Override
            public void onError(MsalException exception) {
                try {
                    // Only logs the message; the user sees no dialog, and the spinner is hidden
                    // below whichever exception type arrives.
                    AppLog.log(TAG + "Authentication failed: " + exception.getMessage());
                    if (exception instanceof MsalClientException) {
                        // Errors inside the SDK itself, e.g. network or JSON parsing.
                    } else if (exception instanceof MsalServiceException) {
                        // Errors while the SDK talks to the service, mostly the client configuration.
                    }
                    ((MainActivity) getActivity()).dismissProgress();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
                try {
                    AppLog.log(TAG + "User cancelled login.");
                    // Cancelling shows a short toast and hides the spinner, and the user stays on
                    // this screen.
                    Toast.makeText(getActivity(), "User Cancelled Login", Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).dismissProgress();
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Hides the spinner first, then checks the stored COU value. It goes straight to the menu only
     * when that value equals the string that onTermsDialogClick writes. For example, on a first
     * run COU does not hold that string, so the dialog appears; after a positive click it is saved
     * and later sign-ins skip the dialog.
     */
    private void openNextScreen() {
        ((MainActivity) getActivity()).dismissProgress();
        if (PrefsUtil.getString("MSC_PREF", "COU", context).equals("6.0.4")) {
            openMainMenu();
        } else {
            DialogUtils.showConditionsOfUseDialog(context, (dialog, which) -> onTermsDialogClick(dialog, which));
        }
    }

    private void openMainMenu() {
        // The bundle is empty.
        Fragment fragment = new MainMenuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in fragment_frame. The transaction is not added to the back stack,
        // so Back does not return to this screen.
        fragmentTransaction.replace(R.id.fragment_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Sends a VIEW intent with the BROWSABLE category, so a browser or another app that accepts
     * web links opens the address.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent();
        browserIntent.setAction("android.intent.action.VIEW");
        browserIntent.addCategory("android.intent.category.BROWSABLE");
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    private void onTermsDialogClick(DialogInterface dialog, int which) {
        // Only the positive button records acceptance and opens the menu. Any other button leaves
        // COU unchanged, so the dialog comes back on the next sign-in.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PrefsUtil.putString("MSC_PREF", "COU", "6.0.4", context);
            openMainMenu();
        }
    }

    /**
     * Decides between a new interactive token and reusing the session from the stored date. For
     * example, a stored date of "0" starts a fresh login that also saves the token. A date that
     * dateDifference with 30 reports as -1 starts a renewal that does not save the token. Any
     * other date goes straight to openNextScreen without calling MSAL.
     */
    private void startSignIn() {
        // show loading spinner
        ((MainActivity) getActivity()).showDefaultProgress();
        String tokenDate = PrefsUtil.getString("MSC_PREF", "date", getActivity());
        FileLogger.logWithPermission("0001 tokenDate ==>" + tokenDate);
        // The value "0" marks that no successful sign-in date has been stored.
        if (tokenDate.equals("0")) {
            //Fresh login
            new TokenTask().execute();
            saveTokenFlag = 1;
        } else {
            Long diff = PrefsUtil.dateDifference(tokenDate, 30);
            FileLogger.logWithPermission("0001 diff ==>" + diff);
            // A renewal goes through TokenTask without setting saveTokenFlag.
            if (diff == -1) {//Session expired.
                new TokenTask().execute();
            } else {//Session active.No need to fetch token again.
                // The stored date is not refreshed on this path, so the window still counts from
                // the last interactive sign-in.
                openNextScreen();
            }
        }
    }

    /**
     * Asks for read and write access to external storage each time the view is created. The
     * rationale callback continues the request at once, so no explanation screen is shown.
     * onSameThread delivers the listener calls on the thread that called check.
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        report.areAllPermissionsGranted();
                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .onSameThread()
                .check();
    }

    public SpannableString underlineText(String str) {
        // The span covers the whole string. For example, "Imprint" is underlined from 0 to 7, and
        // an empty string gets a zero-length span.
        SpannableString content = new SpannableString(str);
        content.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        return content;
    }


    /**
     * Tests the recognised text against four keyword resources in a fixed order: start,
     * conditions, privacy, imprint. The first keyword found wins, so text holding both the start
     * and privacy keywords only starts sign-in. Text matching none of them does nothing, and
     * contains is case-sensitive.
     */
    public void handleVoice(String result) {
        FileLogger.logWithPermission("Inside handleVoice ==>StaringFragment");
        if (result.contains(getString(R.string.start_key))) {
            startSignIn();
        } else if (result.contains(getString(R.string.condition_key))) {
            openUrl("https://www.vendor.example/en/policies/conditions-of-use");
        } else if (result.contains(getString(R.string.privacy_key))) {
            openUrl("https://www.vendor.example/en/policies/privacy-statement");
        } else if (result.contains(getString(R.string.imprint_key))) {
            openUrl("https://www.vendor.example/en/policies/imprint");
        }
    }

    public void createAuthClient() {
        // MSAL reads the client settings from the auth_config raw resource. Creation runs
        // asynchronously, so multiAccountApp is set only when onCreated fires.
        PublicClientApplication.createMultipleAccountPublicClientApplication(getContext(), R.raw.auth_config, new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
            @Override
            public void onCreated(IMultipleAccountPublicClientApplication application) {
                multiAccountApp = application;
            }

            @Override
            public void onError(MsalException exception) {

            }
        });

        // Only when an account is already known from an earlier success is it looked up again by
        // its id.
        if (account != null) {
            try {
                multiAccountApp.getAccount(account.getId());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (MsalException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Sign-in and the three footer links are the only views handled; clicks on anything else
        // are ignored.
        if (startButton.equals(view)) {
            startSignIn();
        } else if (conditionsLink.equals(view)) {
            // Each footer link opens its page through a VIEW intent built the same way as in
            // openUrl.
            intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse("https://www.vendor.example/conditions-of-use"));
            startActivity(intent);
        } else if (privacyLink.equals(view)) {
            intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse("https://www.vendor.example/privacy-statement-app"));
            startActivity(intent);
        } else if (imprintLink.equals(view)) {
            intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse("https://www.vendor.example/imprint"));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so client creation has started by the time the start button
        // can be tapped.
        createAuthClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the context field that other methods here use when reading and writing preferences
        // and when showing the dialog.
        this.context = getActivity();
        this.rootView = LayoutInflater.from(context).inflate(R.layout.starting_fragment, container, false);
        // The root view consumes every touch, so taps on empty areas stop at this screen instead
        // of reaching views behind it.
        rootView.setOnTouchListener(this);
        startButton = (Button) rootView.findViewById(R.id.btn_started);
        conditionsLink = (TextView) rootView.findViewById(R.id.bottom_CoU);
        privacyLink = (TextView) rootView.findViewById(R.id.bottom_PriState);
        imprintLink = (TextView) rootView.findViewById(R.id.bottom_Imprint);
        versionLabel = (TextView) rootView.findViewById(R.id.version_text);
        easyTitle = (TextView) rootView.findViewById(R.id.txteasy);
        // The HTML font tags colour the three initials yellow.
        easyTitle.setText(Html.fromHtml("<font color=yellow>E</font>asy <font color=yellow>D</font>ata <font color=yellow>C</font>ollector"));
        solutionText = (TextView) rootView.findViewById(R.id.txt1);
        supportingText = (TextView) rootView.findViewById(R.id.txt2);
        contactText = (TextView) rootView.findViewById(R.id.txt3);

        // Each bullet line is a plain "• " prefix joined to the underlined resource text by
        // TextUtils.concat, which keeps the span.
        solutionText.setText(TextUtils.concat("\u2022 ", underlineText(getResources().getString(R.string.an_alternative_solution_for_trial_data_collection))));
        supportingText.setText(TextUtils.concat("\u2022 ", underlineText(getResources().getString(R.string.supporting_indoor_pot_test_field_trial_assessment))));
        contactText.setText(TextUtils.concat("\u2022 ", underlineText(getResources().getString(R.string.please_contact_bayer_staff_for_manual))));

        // This label is fixed text and is not read from the package.
        versionLabel.setText("v6.0.4");
        conditionsLink.setText(underlineText(getResources().getString(R.string.condition_of_use)));
        privacyLink.setText(underlineText(getResources().getString(R.string.privacy_policy)));
        imprintLink.setText(underlineText(getResources().getString(R.string.imprint)));
        startButton.setOnClickListener(this);
        conditionsLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        imprintLink.setOnClickListener(this);
        // Runs on every view creation, so the permission request comes back if it was refused.
        requestStoragePermissions();
        return rootView;
    }

    // Consume all touches on the root view
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    //Get the AD token
    private class TokenTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Only the network check runs off the main thread. Showing dialogs and calling
         * acquireToken happen in onPostExecute on the main thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return NetworkUtil.isNetworkAvailable(getActivity());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With no network the user is asked to turn it on and the spinner is hidden.
            if (result) {
                // If MSAL has not finished creating the client, the spinner is simply hidden and
                // the user can tap again later.
                if (multiAccountApp != null)
                    multiAccountApp.acquireToken(getActivity(), SCOPES, createAuthCallback());
                else
                    ((MainActivity) getActivity()).dismissProgress();
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.turn_on_network));
                ((MainActivity) getActivity()).dismissProgress();
            }
        }
    }
}
