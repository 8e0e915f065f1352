/*
 * Implements the MSAL authentication callback with empty bodies, so success, error and
 * cancellation of a sign-in are all received and ignored.
 */
package app.assessment.fragment;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

class AuthCallback implements AuthenticationCallback {
    @Override
    public void onSuccess(IAuthenticationResult authenticationResult) {
    }

    @Override
    public void onError(MsalException exception) {
    }

    @Override
    public void onCancel() {
    }
}
