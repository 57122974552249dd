package com.adventnet.iam;

/**
 * The auth domains of an account as value objects.
 */
public interface AuthDomainVOAPI {

    @IAMProxy.ProxyThreadLocalStore
    public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException;
}
