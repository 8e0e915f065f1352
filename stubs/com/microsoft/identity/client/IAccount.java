// Stand-in for the sign-in library's account (stubs/: the stand-in never yields one).
package com.microsoft.identity.client;

public interface IAccount {

    String getId();

    String getUsername();

    String getIdToken();
}
