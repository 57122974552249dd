package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Client portal lookups. Portal-scoped methods take a client portal id, and the others key on
 * zaaid, zaid or user repo id. Several methods take two or more String parameters, so swapped
 * arguments still compile. getUser takes zuid before portalId, while getUsers and
 * getPendingUserInvitations take portalId first. getAuthDomainPolicies takes userRepoId before
 * orgId, which is the reverse of its parameter docs. Only getUser, getPortalPasswordPolicy,
 * getPortalAdminUserRole, getClientSAMLAuthConfig and getClientPortalConfiguration carry
 * IAMProxy.ProxyThreadLocalStore. Adding or removing that annotation changes which calls the proxy
 * treats that way. Every method reports failure through IAMException.
 */
public interface ClientPortalAPIAgentCache {

    /**
     * Returns the User Details
     * @param zuid Zuid
     * @param portalId Client Portal Id
     * @return User
     * @throws IAMException If any exception occurs
     */
    @IAMProxy.ProxyThreadLocalStore
    User getUser(final String zuid, final String portalId) throws IAMException;

    /**
     * Returns the User Details
     * @param portalId Client Portal Id
     * @param zuids Zuids
     * @return List of Users
     * @throws IAMException If any exception occurs
     */
    List<User> getUsers(final String portalId, final String[] zuids) throws IAMException;

    /**
     * Returns the Portal Password Policy
     * @param portalId Client Portal Id
     * @return PasswordPolicy
     * @throws IAMException If any exception occurs
     */
    @IAMProxy.ProxyThreadLocalStore
    PasswordPolicy getPortalPasswordPolicy(String portalId) throws IAMException;

    /**
     * Returns the Role Id of the Portal Admin
     * @param portalId Client Portal Id
     * @param portalUserId Client Portal Zuid
     * @return Role Id
     * @throws IAMException If any exception occurs
     */
    @IAMProxy.ProxyThreadLocalStore
    int getPortalAdminUserRole(String portalId, String portalUserId) throws IAMException;

    /**
     * Returns the Portal Admin Users
     * @param portalId Client Portal Id
     * @return Portal Admin Users
     * @throws IAMException If any exception occurs
     */
    List<User> getAllPortalAdminUsers(String portalId) throws IAMException;

    /**
     * Returns the Verified User
     * @param portalId Client Portal Id
     * @param token Auth Token
     * @param secretKey Secret Key
     * @param authInfo Auth Info
     * @return Verified User
     * @throws IAMException If any exception occurs
     */
    User validateClientAuthToken(final String portalId, final String token, final String secretKey, final String authInfo) throws IAMException;

    /**
     * Returns true if Client Portal
     * @param portalId Client Portal Id
     * @return true if Client Portal
     * @throws IAMException If any exception occurs
     */
    boolean isClientPortal(String portalId) throws IAMException;

    /**
     * Get federated sign-in token response
     * @param zuid Zuid of the user
     * @param service Service
     * @param expiryTime Expiry Time
     * @return federated sign-in token response
     * @throws IAMException If any exception occurs
     */
    JSONObject getFederatedSigninTokenResponse(String zuid, String service, int expiryTime) throws IAMException;

    /**
     * Get ZAID from ZAAID
     * @param zaaid ZAAID
     * @return ZAID
     * @throws IAMException If any exception occurs
     */
    String getZAIDfromZAAID(String zaaid) throws IAMException;

    /**
     * Gets the User details
     * @param userRepoID User Repo ID
     * @param zuid Zuid
     * @param zaid ZAID
     * @return User
     * @throws IAMException If any exception occurs
     */
    User getUserByZuid(int userRepoID, String zuid, String zaid) throws IAMException;

    /**
     * Returns the User vO when UserRepoID and email is given
     * @param userRepoID User Repo ID
     * @param email Email of the user
     * @param zaid ZAID
     * @return User
     * @throws IAMException If any exception occurs
     */
    User getUserByEmail(int userRepoID, String email, String zaid) throws IAMException;


    /**
     * To Get Account SAML Auth Configuration with given client portal id.
     * @param portalId Client Portal ID
     * @return SAML Auth Configuration
     * @throws IAMException , If any exception occurs
     */
    @IAMProxy.ProxyThreadLocalStore
    AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfig(String portalId) throws IAMException;

    /**
     * To Get Account SAML Auth Configuration with given zaaid.
     * @param zaaid ZAAID
     * @return SAML Auth Configuration
     * @throws IAMException , If any exception occurs
     */
    AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException;

    /**
     * Returns the configuration value stored under key for the given client portal. Both
     * parameters are Strings, so keep portalId first and key second. Like the other single-portal
     * reads, this method carries IAMProxy.ProxyThreadLocalStore.
     */
    @IAMProxy.ProxyThreadLocalStore
    String getClientPortalConfiguration(String portalId, String key) throws IAMException;

    /**
     * Returns one rebrand attribute for a zaaid and page. The int rebrandCode comes first,
     * followed by zaaid and pageName, which are both Strings and must stay in that order. Unlike
     * the portal configuration lookup, this method has no ProxyThreadLocalStore annotation.
     */
    String getRebrandAttributeValue(int rebrandCode, String zaaid, String pageName) throws IAMException;

    /**
     * Returns the authentication domain policies for the given zaaid
     * @param orgId Zaaid
     * @param userRepoId UserRepoId
     * @return Authentication Domain Policies
     * @throws IAMException If any exception occurs
     */
    Map<String, String> getAuthDomainPolicies(int userRepoId, String orgId) throws IAMException;

    /**
     * Returns the pending invitations for the given email
     * @param portalId Portal Id
     * @param email Email
     * @return List of Invitations
     * @throws IAMException If any exception occurs
     */
    List<Invitation> getPendingUserInvitations(String portalId, String email) throws IAMException;

    /**
     * Returns the Scheduled Job result for the given job ID
     * @param job_id Job ID
     * @param client_id Client Id
     * @return Job result
     * @throws IAMException If any exception occurs
     */
    JSONObject getScheduledJobResult(String job_id, String client_id) throws IAMException;

    /**
     * Returns the Users
     * @param userRepoID User Repo ID
     * @param zaid ZAID
     * @param zuids Zuids
     * @return List of Users
     * @throws IAMException If any exception occurs
     */
    List<User> getUsersFromZuid(int userRepoID, String zaid, String[] zuids) throws IAMException;

    /**
     * Returns the Users
     * @param userRepoID User Repo ID
     * @param zaid ZAID
     * @param emails Array of Emails
     * @return List of Users
     * @throws IAMException If any exception occurs
     */
    List<User> getUsersFromEmail(int userRepoID, String zaid, String[] emails) throws IAMException;


    /**
     * Get AuthDomain JWT Configuration
     * @param portalId Client Portal ID
     * @return JWT Configuration
     * @throws IAMException If any error occurs while fetching the configuration
     */
    AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(final String portalId) throws IAMException;

    /**
     * Get JWT Params
     * @param clientId Client Portal ID
     * @return JWT Params
     * @throws IAMException if any exception occurs while fetching the JWT Params
     */
    List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(final String clientId) throws IAMException;

}
