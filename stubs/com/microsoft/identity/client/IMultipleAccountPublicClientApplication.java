// Stand-in for the sign-in library's multiple-account client (stubs/: no sign-in service can be reached here).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    /** The signed-in account with this id, or null. */
    IAccount getAccount(String identifier) throws InterruptedException, MsalException;
}
