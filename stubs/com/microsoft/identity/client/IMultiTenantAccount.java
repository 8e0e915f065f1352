// Stand-in for the sign-in library's multi-tenant account (stubs/: the stand-in never yields one).
package com.microsoft.identity.client;

import java.util.Map;

public interface IMultiTenantAccount extends IAccount {

    /** Profiles by tenant id. */
    Map<String, ITenantProfile> getTenantProfiles();
}
