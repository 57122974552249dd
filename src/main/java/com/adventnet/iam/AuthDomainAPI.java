package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.List;

/**
 * This interface provides methods for manage operations of AuthDomain
 */
public interface AuthDomainAPI extends AuthDomainAPIAgentCache {

    /**
     * Adds an auth domain.
     * @param zaid the zaid of the organization
     * @param domainName the domain name
     * @param displayName the search domain name
     * @param authDomain the authorizedIp
     * @param endPoints the endpoints IPS
     * @return Returns the Auth Domain Name
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public String addAuthDomain(@IAMAPIAccessHandler.zaidValidation long zaid, String domainName, String displayName, AccountsProto.Account.AuthDomain.AuthorizedIp[] authDomain, Long[] endPoints) throws IAMException;

    /**
     * Deletes an auth domain.
     *
     * @param zaid the zaid of the organization.
     * @param domainName the domain name
     * @param displayName the search domain name
     * @return Returns true if the auth domain is deleted successfully.
     * @throws IAMException
     */
    @Deprecated
    public boolean deleteAuthDomain(long zaid, String domainName, String displayName) throws IAMException;

    /**
     * Update auth domain policy.
     *
     * @param zaid the zaid of the organization.
     * @param domainName domain name.
     * @param newName the newName
     * @param newValue the newValue.
     * @return Returns true if the auth domain policy is successfully updated.
     * @throws ResourceException
     * @throws IAMException
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean updateAuthDomainPolicy(@IAMAPIAccessHandler.zaidValidation long zaid, String domainName, String newName, String newValue) throws IAMException, ResourceException;

    /**
     * Delete auth domain policy.
     *
     * @param zaid the zaid of the organization.
     * @param domainName domain name.
     * @param policyName the policyName
     * @param policyValue the policyValue.
     * @return Returns true if the auth domain policy is successfully deleted.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    @Deprecated
    boolean deleteAuthDomainPolicy(@IAMAPIAccessHandler.zaidValidation long zaid, String domainName, String policyName, String policyValue) throws IAMException;

    /**
     * Adds the authorized IP to the user.
     *
     * @param zaid the zaid of the organization.
     * @param domainType the domain type.
     * @param userName the sigin id or email id.
     * @param authorizedIp the authorized IP.
     * @return Returns true if the authorized IP added successfully, and false if it fails to add authorized IP.
     * @throws IAMException
     */
    public boolean addAuthorizedIP(long zaid, String domainType, String userName, AccountsProto.Account.AuthDomain.AuthorizedIp authorizedIp) throws IAMException;

    /**
     * Deletes the authorized IP from the user.
     *
     * @param zaid the zaid of the organization.
     * @param domainName the domain name.
     * @param userName the user name.
     * @param trustedIp the trusted IP.
     * @param trustedIpType the trust IP type.
     * @return Returns true if the IP is successfully deleted, and false if it fails to delete IP.
     * @throws IAMException
     */
    public boolean deleteAuthorizedIP(long zaid, String domainName, String userName, String trustedIp, String trustedIpType) throws IAMException;

    /**
     * Updates the trust IP name from the user.
     *
     * @param zaid the zaid of the organization.
     * @param domainName the domain name.
     * @param userName the user name.
     * @param trustedIp the trusted IP.
     * @param trustedIpType the authorized IP type
     * @param trustedIpName the authorized IP name.
     * @return Returns true if the trust IP name is updated, and false if it fails to update trust IP name.
     * @throws IAMException
     */
    public boolean updateAuthorizedIPName(long zaid, String domainName, String userName, String trustedIp, String trustedIpType, String trustedIpName) throws IAMException;

    /**
     * Updates the auth domain order.
     *
     * @param zaid the zaid of the organization.
     * @param domainNames the domain names.
     * @return Returns true if auth domain order is successfully updated or else returns false.
     * @throws IAMException
     */
    public boolean updateAuthDomainNamesInOrder(long zaid, List<String> domainNames) throws IAMException;

    /**
     * Adds multiple userDomains to a user.
     *
     * @param zaid the zaid of the organization.
     * @param userId the id of the employee to whome the domain needs to be added.
     * @param userDomains a list of domain names, which needs to be added.
     * @return Returns true if the user is added to the domains sucessfully or false if it fails.
     * @throws IAMException
     */
    public boolean addUserToMultipleAuthDomains(long zaid, long userId, List<String> userDomains) throws IAMException;

    /**
     * Update MFA Policy of a domain, if domain Name is all, then will update MFA policy for organisation.
     * @param zaid The zaid of the organization.
     * @param domainName The domainName
     * @param mfaPolicy The new MFA policy to be updated
     * @return Returns true if the MFA policy is updated or else returns false.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean updateMFAPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName, AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy) throws IAMException;

    /**
     * Delete the MFA Policy of a domain, if domain Name is all, then will delete MFA policy for organisation.
     * @param zaid The zaid of the organization.
     * @param domainName The domainName
     * @return Returns true if the MFA policy is deleted or else returns false.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean deleteMFAPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

    /**
     * Updates the JWT configuration for the domain name
     * @param zaid The zaid of the organization.
     * @param domainName The domainName.
     * @param issuer The issuer of the JWT.
     * @param userDomains List of userdomains to be added or removed.
     * @param signInType the signInType
     * @param jwtConfiguration The JWT configuration to be changed.
     * @param jwtParams The new key value pair of JWT params to be added or updated.
     * @param removeJwtParams The key value pair of JWT params to be removed.
     * @return - the domain Name
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    String updateJWTConfiguration(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName, String issuer, List<AccountsProto.Account.AuthDomain.UserDomain> userDomains, AccountsConstants.IdentityProvider.SignInType[] signInType, AccountsProto.Account.AuthDomain.JWTConfiguration jwtConfiguration, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> jwtParams, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> removeJwtParams) throws IAMException;

    /**
     * Deletes the JWT configuration for the domain name
     * @param zaid The zaid of the organization.
     * @param domainName The domainName.
     * @return true if the JWT Configuration is successfully deleted.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean deleteJWTConfiguration(@IAMAPIAccessHandler.zaidValidation String zaid, String domainName) throws IAMException;

    /**
     * Add or Delete user domain to Org
     * @param authDomain The auth domain.
     * @param userType - is {@link AccountsConstants.IdentityProvider} based
     * @param passUserTypes - scope will be passed
     * @throws IAMException
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    void addOrDeleteUserDomain(String authDomain, String userType, List<AccountsProto.Account.AuthDomain.UserDomain> passUserTypes) throws IAMException;

    /**
     * Update <code>IdentityProvider</code> used for an auth domain
     * Use {@link #addOrDeleteUserDomain(String, String, List)} for updating user list.
     * @param authDomain
     * @param userType
     * @param zaid
     * @param idP the sign in types
     * @throws IAMException
     */
    @Deprecated
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2", operation = AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    void updateAuthDomain(String authDomain, String userType, String zaid, AccountsConstants.IdentityProvider.SignInType[] idP) throws IAMException;

    /**
     * Add WhiteListed Client Id of the type {@link AccountsConstants.ClientWhiteListedType}.
     * @param zaid
     * @param domainName
     * @param clientId
     * @param clientWhiteListedType
     * @return true if client Id is added successfully
     * @throws IAMException
     */
    public boolean addWhiteListClient(String zaid, String domainName, String clientId, AccountsConstants.ClientWhiteListedType clientWhiteListedType) throws IAMException;
}
