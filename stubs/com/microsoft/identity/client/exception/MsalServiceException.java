// Stand-in for the sign-in library's service-side error (stubs/: never thrown here, as no service is reached).
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {

    public MsalServiceException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
