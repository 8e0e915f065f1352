// Stand-in for the sign-in library's callback (stubs/: no sign-in service can be reached here).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Told how a sign-in ended. The stand-in only ever calls onError.
 */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
