package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * AuthDomainAPI extends this interface, so every method here is also part of AuthDomainAPI.
 * Annotations belong to each overload. getUserAuthDomains(String) carries ProxyThreadLocalStore
 * but getUserAuthDomains(String, boolean) does not; getAllAuthDomains and
 * getAuthDomainNamesInOrder carry it too. The zaidValidation marker sits on the zaid parameter of
 * getMFAPolicy, getJWTConfiguration, getJWTParams and getPasswordPolicy only. getUsers and
 * getAuthDomainPolicyValue take the zaid as a long, the rest as a String. getAuthorizedIPs has one
 * overload taking an array of domain names and one taking a single name, while
 * getAllAuthorizedIPsOfUser takes its domain names as one String. getClientWhiteListedType returns
 * a plain int rather than the ClientWhiteListedType it refers to.
 */
public interface AuthDomainAPIAgentCache {

    /**
     * A fixed marker value. As an interface field it is implicitly public, static and final, so
     * every implementation and caller shares the same constant; compare it with equals, not by
     * reference.
     */
    static final String AUTHDOMAIN_EMPTY_VALUE = "##--AuthDomain@NULL--##";

    /**
     * Fetches the authorized ips associated with the user.
     * @param zaid The zaid of the organization.
     * @param domainName The list of domainNames.
     * @param username The user name of the user.
     * @return List of AuthorizedIp objects associated with the user.
     * @throws IAMException
     */
    public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(String zaid, String[] domainName, String username) throws IAMException;

    /**
     * Fetches the authorized ips associated with the user.
     * @param zaid The zaid of the organization.
     * @param domainName the domain name
     * @param username The user name of the user.
     * @return List of AuthorizedIp objects associated with the user.
     * @throws IAMException
     */
    public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPs(String zaid, String domainName, String username) throws IAMException;

    /**
     * Fetches the authorized ips associated with the user.
     * @param zaid The zaid of the organization.
     * @param authDomainNameList The list of domainNames.
     * @param username The user name of the user.
     * @return List of AuthorizedIp objects associated with the user.
     * @throws IAMException
     */
    public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfUser(String zaid, String authDomainNameList, String username) throws IAMException;

    /**
     * Fetches list of authorized ips of the users within an organization.
     * @param zaid The zaid of the organization.
     * @param authDomain The list of domainNames.
     * @return List of AuthorizedIp objects of the organization.
     * @throws IAMException
     */
    public List<AccountsProto.Account.AuthDomain.AuthorizedIp> getAllAuthorizedIPsOfOrg(String zaid, String authDomain) throws IAMException;

    /**
     * This method is used to get the user zuids which satisfies the given domain type and domain value
     *
     * @param zaid
     * @param domainType
     * @param domainValue
     * @return Returns the list of zuids which matches for the given domain type and domain value
     * @throws IAMException
     */
    @Deprecated
    List<Long> getUsers(long zaid, String domainType, String domainValue) throws IAMException;

    /**
     * Fetches the list of auth domains of an organization.
     *
     * @param zaid The zaid of the organization.
     * @return Returns the list of auth domains.
     * @throws IAMException
     */
    @Deprecated
    @IAMProxy.ProxyThreadLocalStore
    public List<AccountsProto.Account.AuthDomain> getAllAuthDomains(String zaid) throws IAMException;

    /**
     * Fetches the auth domains of a user.
     *
     * @param zaid The zaid of the organization.
     * @return Returns the auth domains of the specified user.
     * @throws IAMException
     */
    @Deprecated
    @IAMProxy.ProxyThreadLocalStore
    public List<AccountsProto.Account.AuthDomain> getUserAuthDomains(String zaid) throws IAMException;

    /**
     * Fetches the domain policy for the given domain name.
     *
     * @param zaid The zaid of the organization.
     * @param domainName The domain name.
     * @return Returns the auth domain policy values.
     * @throws IAMException
     */
    @Deprecated
    public Map<String, String> getAuthDomainPolicyValue(long zaid, String domainName) throws IAMException;

    /**
     * Fetches the list of auth domains of a user.
     *
     * @param zaid The zaid of the organization.
     * @param possiblyDisabledDomain Indicates whether the disabled domains can be retrieved as well.
     * @return Returns list of auth domains of the specified user.
     * @throws IAMException
     */
    @Deprecated
    public List<AccountsProto.Account.AuthDomain> getUserAuthDomains(String zaid, boolean possiblyDisabledDomain) throws IAMException;

    /**
     * Fetches the auth domain names in a specific order.
     *
     * @param zaid The zaid of the organization.
     * @return Returns the auth domain names in a specific order.
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @Deprecated
    public List<String> getAuthDomainNamesInOrder(String zaid) throws IAMException;

    /**
     * Fetches the MFA Policy for the domain name, if domain Name is all, then will return MFA policy for org.
     * @param zaid
     * @param domainName
     * @return MFAPolicy
     * @throws IAMException
     */
    public AccountsProto.Account.AuthDomain.MFAPolicy getMFAPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

    /**
     * returns the client whitelisted type {@link com.zoho.accounts.AccountsConstants.ClientWhiteListedType}
     * @param zaid
     * @param domainName
     * @param clientId the OAuth client id
     * @return whitelisted type by client
     * @throws IAMException
     */
    public int getClientWhiteListedType(String zaid, String domainName, String clientId) throws IAMException;

    /**
     * Fetches the JWT Configuration for the domain name
     * @param zaid The zaid of the organization.
     * @param domainName The domainName.
     * @return the JWT configuration.
     * @throws IAMException
     */
    public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

    /**
     * Fetches the JWT Parameters for the domain name ordered from highest to
     * lowest priority
     * @param zaid The zaid of the organization.
     * @param domainName The domainName.
     * @return list of JWT parameters.
     * @throws IAMException
     */
    public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

    /**
     * This method is used to get the password policy associated with the given zaid and domain name.
     * @param zaid
     * @param domainName
     * @return PasswordPolicy object
     * @throws IAMException
     */
    @Deprecated
    public AccountsProto.Account.AuthDomain.PasswordPolicy getPasswordPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;
}
