// Stand-in for a Play services API handle (stubs/: Play services has no host here; LocationServices.API is the only one).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }

    /**
     * No arguments here, unlike the Play services Api, whose constructor takes a name, client
     * builder and client key.
     */
    public Api() {
    }
}
