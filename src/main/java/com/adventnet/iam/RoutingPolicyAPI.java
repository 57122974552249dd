/*
 * Declares the administrative operations on routing policies and on the SAML, JWT and OIDC sign-in
 * configurations whose ids a policy holds. It adds write methods and a user iterator to the reads
 * inherited from RoutingPolicyAPIAgentCache. Every method carries an
 * IAMAPIAccessHandler.RoleConfig annotation; what those annotations enforce is decided by the code
 * that reads them. All but two of the methods name allowedOrgRoles "1,2" and the
 * AUTHENTICATION_MANAGEMENT operation and mark zaid with zaidValidation.
 * getRoutingPolicyLastModifiedTime and getRoutingPolicyOrder are the exceptions.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;

public interface RoutingPolicyAPI extends RoutingPolicyAPIAgentCache
{
    /**
     * UseVOIterator names the paged getRoutingPolicyUsers of RoutingPolicyAPIAgentCache as the
     * method behind this iterator, so callers need not manage startIndex and limit themselves.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.RoutingPolicyAPIAgentCache.getRoutingPolicyUsers")
    public Iterator<PolicyUser> getRoutingPolicyUserIterator(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId) throws IAMException;

    /**
     * Takes a list of policy ids and returns several policies in one call, whereas
     * getRoutingPolicy takes a single policyId.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<RoutingPolicy> _getRoutingPolicyList(@IAMAPIAccessHandler.zaidValidation String zaid, List<String> policyIds) throws IAMException;
    
    /**
     * Changes the policy fields and its user membership in one call: addedUsers arrive as
     * PolicyUser objects and removals arrive as id strings.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean updateRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId, RoutingPolicy routingPolicy, List<PolicyUser> addedUsers, String[] removedUserIds) throws IAMException;

    /**
     * Takes the whole sequence as a list of strings, the same shape that getRoutingPolicyOrder
     * returns.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public void updateRoutingPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid, List<String> updatedOrder) throws IAMException;

    /**
     * The policy and its selected users are passed together, so membership is set in the same call
     * that creates the policy.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public String addRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, RoutingPolicy routingPolicy, List<PolicyUser> selectedUsers) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean deleteRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId) throws IAMException;

    /**
     * The SAML add call takes the JIT attributes and request parameters along with the
     * configuration. The update call receives separate updated and removed lists for each, so one
     * call can apply both kinds of change.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public String addSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, SAMLAuthentication samlAuthentication, List<SAMLJITAttribute> addedJITAttributes,List<RequestParameter> addedRequestParameters) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean updateSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String samlId, SAMLAuthentication updatedSAMLAuthentication, List<RequestParameter> updatedRequestParameters, List<RequestParameter> removedRequestParameters, List<SAMLJITAttribute> updatedJITAttributes, List<SAMLJITAttribute> removedJITAttributes) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean deleteSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String samlId) throws IAMException;

    /**
     * The JWT methods mirror the SAML ones but have no JIT attribute lists; only request
     * parameters travel with the configuration.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public String addJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, JWTAuthentication jWTAuthentication,List<RequestParameter> addedRequestParameters) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean updateJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid,String jwtId, JWTAuthentication jwtAuthentication, List<RequestParameter> updatedRequestParameters, List<RequestParameter> removedRequestParameters) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean deleteJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String jwtId) throws IAMException;

    /**
     * This is the only method with validateACL = false and without zaidValidation on its zaid. It
     * returns the time as a String, while RoutingPolicy keeps modifiedTime as a long.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict",validateACL = false)
    public String getRoutingPolicyLastModifiedTime(String zaid) throws IAMException;

    /**
     * Declares only value "restrict", without the org roles or the operation that the write
     * methods name.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    public List<String> getRoutingPolicyOrder(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    /**
     * OIDC uses custom attributes in place of the SAML JIT attributes and request parameters, and
     * its update and delete methods name the id parameter oidcZid.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public String addOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, OIDCAuthentication oidcAuthentication, List<OIDCCustomAttribute> addedCustomAttributes) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean updateOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String oidcZid, OIDCAuthentication oidcAuthentication, List<OIDCCustomAttribute> updatedCustomAttributes, List<OIDCCustomAttribute> removedCustomAttributes) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public boolean deleteOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String oidcZid) throws IAMException;

}
