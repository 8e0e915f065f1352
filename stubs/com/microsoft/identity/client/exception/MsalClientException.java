// Stand-in for the sign-in library's client-side error (stubs/: every sign-in ends in one here).
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {

    public MsalClientException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
