// Stand-in for the sign-in library's client (stubs/): no sign-in service can be reached here, so
// creating a client succeeds but every sign-in fails and no account, token or role is ever given.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;

public class PublicClientApplication implements IPublicClientApplication {

    PublicClientApplication() {
    }

    /**
     * Hands a new client to the listener on the main thread. The configuration resource is not
     * read: there is no service to configure.
     */
    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                  IMultipleAccountApplicationCreatedListener listener) {
        // listener.onError is never called here, so a configuration the sign-in library would
        // reject still yields a client.
        new Handler(Looper.getMainLooper()).post(() -> listener.onCreated(new MultipleAccountApplication()));
    }

    /**
     * Always ends in onError on the main thread with an MsalClientException.
     */
    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(
                new MsalClientException("no_sign_in_service", "No sign-in service is available")));
    }

    private static final class MultipleAccountApplication extends PublicClientApplication
            implements IMultipleAccountPublicClientApplication {

        /** No account has ever signed in, so none is found. */
        @Override
        public IAccount getAccount(String identifier) {
            return null;
        }
    }
}
