/*
 * Declares the read side of routing-policy data: policies, their users, and the SAML, JWT and OIDC
 * configurations with their attributes and request parameters. RoutingPolicyAPI extends this
 * interface with the writes. IAMProxy.ProxyThreadLocalStore marks getAllowedRoutingPolicy,
 * getRoutingPolicy and the single-item SAML, JWT and OIDC getters; none of the list methods is
 * marked. The first two methods carry only RoleConfig value "restrict" and take a serviceZid
 * instead of a zaid marked with zaidValidation.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface RoutingPolicyAPIAgentCache {

    /**
     * Besides the service and app ids, the caller passes serviceUpdatedTime as a long.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    @IAMProxy.ProxyThreadLocalStore
    public List<String> getAllowedRoutingPolicy(String serviceZid, String appZid, long serviceUpdatedTime) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    @IAMProxy.ProxyThreadLocalStore
    public RoutingPolicy getRoutingPolicy(String serviceZid, String policyId) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<RoutingPolicy> getAllRoutingPolicy(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    /**
     * A paged read in which startIndex and limit bound one page. The user iterator in
     * RoutingPolicyAPI is declared to walk the users through this method.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<PolicyUser>  getRoutingPolicyUsers(@IAMAPIAccessHandler.zaidValidation String zaid, String policyId, int startIndex, int limit) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<SAMLAuthentication> getAllSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    @IAMProxy.ProxyThreadLocalStore
    public SAMLAuthentication getSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String samlId) throws IAMException;

    /**
     * Has the same signature as getSAMLAuthentication but carries only value "restrict", without
     * the org roles and the AUTHENTICATION_MANAGEMENT operation.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict")
    @IAMProxy.ProxyThreadLocalStore
    public SAMLAuthentication _getSAMLAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String samlId) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<SAMLJITAttribute> getAllSAMLJITAttribute(@IAMAPIAccessHandler.zaidValidation String zaid, String primaryId) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    @IAMProxy.ProxyThreadLocalStore
    public JWTAuthentication getJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String jwtId) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<JWTAuthentication> getAllJWTAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    /**
     * Request parameters are passed with both SAML and JWT configurations, so primaryMode tells
     * which kind of configuration primaryId belongs to.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<RequestParameter> getAllRequestParameter(@IAMAPIAccessHandler.zaidValidation String zaid, AccountsConstants.SignInPrimaryModes primaryMode, String primaryId) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<OIDCAuthentication> getAllOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid) throws IAMException;

    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    @IAMProxy.ProxyThreadLocalStore
    public OIDCAuthentication getOIDCAuthentication(@IAMAPIAccessHandler.zaidValidation String zaid, String oidcId) throws IAMException;

    /**
     * Returns the OIDCCustomAttribute objects that the OIDC add and update methods of
     * RoutingPolicyAPI take.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict" , allowedOrgRoles = "1,2" , operation=AccountsConstants.AppRoleOperation.AUTHENTICATION_MANAGEMENT)
    public List<OIDCCustomAttribute> getAllOIDCJITAttribute(@IAMAPIAccessHandler.zaidValidation String zaid, String oidcId) throws IAMException;

}
