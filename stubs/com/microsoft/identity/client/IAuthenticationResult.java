// Stand-in for the sign-in library's token result (stubs/: the stand-in never yields one).
package com.microsoft.identity.client;

public interface IAuthenticationResult {

    IAccount getAccount();

    String getTenantId();

    String getAccessToken();
}
