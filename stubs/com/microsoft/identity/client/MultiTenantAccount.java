// Stand-in for the sign-in library's account class (stubs/: abstract, so no account can exist here).
package com.microsoft.identity.client;

public abstract class MultiTenantAccount implements IMultiTenantAccount {
}
