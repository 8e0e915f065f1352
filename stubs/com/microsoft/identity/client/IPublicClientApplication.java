// Stand-in for the sign-in library's client interface (stubs/: no sign-in service can be reached here).
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {

    /** Told on the main thread when a multiple-account client has been created. */
    interface IMultipleAccountApplicationCreatedListener {

        void onCreated(IMultipleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }

    /** Signs a user in interactively and reports the outcome to the callback on the main thread. */
    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);
}
