// Stand-in for the sign-in library's tenant profile (stubs/: the stand-in never yields one).
package com.microsoft.identity.client;

import java.util.Map;

public interface ITenantProfile {

    Map<String, ?> getClaims();

    String getIdToken();
}
