/*
 * Declares the read side of the app account contract that AppAccountAPI extends. It covers lookups
 * of accounts, services, members, invitations, preferences, financial settings, configurations and
 * logos, keyed mostly by serviceId plus a zaid or zuid. Many single-result lookups carry the
 * ProxyThreadLocalStore marker from IAMProxy, but none of the list-returning methods do. Every
 * method declares IAMException. The deprecated SAML lookups take no serviceId and key apps by
 * appName, samlLink or serviceName.
 */
package com.adventnet.iam;

import com.adventnet.iam.IAMProxy.ProxyThreadLocalStore;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPreference;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;

import java.util.List;

public interface AppAccountAPIAgentCache {
	/**
	 * Returns the Account details for the given value
	 * <b>Example:</b>
	 * <pre>
	 * AppAccount orgDetails = appAccountAPI.getAppAccount(3345,10401);
	 * </pre>
	 * @param serviceId : The service id
	 * @param zaid : The id of the app account
	 * @return Returns the Account object
	 * @throws IAMException
	 */
	@ProxyThreadLocalStore
	public AppAccount getAppAccount(int serviceId,long zaid) throws IAMException;
	
	/**
	 * Returns one member and carries the marker. The three-long overload returns a list and does
	 * not.
	 */
	@ProxyThreadLocalStore
	public AppAccountService.AccountMember getAccountMember(int serviceId,long zaid,long zuid,String primaryTag) throws IAMException;
	
	public List <AppAccount> getAllAppAccountsForService(int serviceId,String primaryTag,long zuid) throws IAMException;
	
	/**
	 * Takes only a zuid, with no serviceId.
	 */
	@ProxyThreadLocalStore
	public boolean isServiceAdmin(long zuid) throws IAMException;
	public boolean validateRunAsAppAccount(int serviceId,long org_id,long zuid,String scope) throws IAMException;
	
	/**
	 * The four-argument overload adds an int i and carries the marker, while this one does not.
	 */
	public long getDefaultZaaid(int serviceId,long zuid,String serviceName ) throws IAMException;
	
	@ProxyThreadLocalStore
	public long getDefaultZaaid(int serviceId,long zuid,String serviceName,int i ) throws IAMException;
	
	@ProxyThreadLocalStore
	public long getZaid(int serviceId,long zuid) throws IAMException;
	public List<UserEmail> getAppAccountEmails(int serviceId,long zaid) throws IAMException;
	public List<AppAccountService> getAppAccountServices(int serviceId,long zuid) throws IAMException;
	/**
	 * The third argument picks the overload: a String service type returns one AppAccountService,
	 * and a long orgid returns a list.
	 */
	@ProxyThreadLocalStore
	public AppAccountService getAppAccountService(int serviceId,long zaid,String service_type) throws IAMException;
	public List<AppAccountService> getAppAccountService(int serviceId,long real_id,long orgid) throws IAMException;
	public List<AccountMember> getAccountMember(int serviceId,long userzoid,long accountid) throws IAMException;
	/**
	 * getAccountMembers is the method the iterator annotations in AppAccountAPI refer to. It takes
	 * an int state, then index and range for paging.
	 */
	public List<AccountMember> getAccountMembers(int serviceId,long accountId,String service,int state,int index,int range) throws IAMException;
	/**
	 * Same as the previous overload, plus a sortField before index and range.
	 */
	public List<AccountMember> getAccountMembers(int serviceId,long accountId,String service,int state,String sortField,int index,int range) throws IAMException;
	@ProxyThreadLocalStore
	public AppAccount getAppAccountByScreenName(int serviceId,long zuid,String service,String org_name) throws IAMException;
	@ProxyThreadLocalStore
	public Invitation getAppAccountInvitation(int serviceId,long zaaId,String email,String serviceName) throws IAMException;
	public List<Invitation> getAppAccountInvitations(int serviceId,long zaid,String service) throws IAMException;
	/**
	 * Returns a long count filtered by an int organization_role.
	 */
	@ProxyThreadLocalStore
	public long getAccountMemeberCount(int serviceId,long zaid,String service,int organization_role) throws IAMException;
	
	public List <AppAccount> getAllAppAccountForAccount(int serviceId,String serviceName,String searchStr) throws IAMException;
	
	@ProxyThreadLocalStore
	public AppAccount getAppAccountWithAppAccService(int serviceId,long zuid,String service) throws IAMException;
	/**
	 * Existence check keyed by zaid. The favicon form names its id zaAcc.
	 */
	@ProxyThreadLocalStore
	public boolean isAppAccountLogoExist(int serviceId,long zaid) throws IAMException;
	public List<AppAccount.AppAccountPolicy> getAllAppAccountPolicy(int serviceId,long zaid) throws IAMException;
	
	public List <AppAccount> getAllAppAccountsCredentialsForService(int serviceId,String serviceName,long zuid) throws IAMException;
	@ProxyThreadLocalStore
	public AppAccountPreference getAppAccountPreference(int serviceId,long zaaId) throws IAMException;
	@ProxyThreadLocalStore
	public AppAccountFinancialSettings getAppAccountFinancialSettings(int serviceId,long zaaId) throws IAMException;
	@ProxyThreadLocalStore
	public AppAccountConfiguration getAppAccountConfiguration(int serviceId,long zaaId,String preferenceName,String service_name) throws IAMException;
	/**
	 * Returns every InvitationDetails for the account and service. The getInvitaion form narrows
	 * the result to one email and carries the marker.
	 */
	public List<InvitationDetails> getInvitaions(int serviceId,long zaid, String serviceName) throws IAMException;
	@ProxyThreadLocalStore
	public InvitationDetails getInvitaion(int serviceId,long zaid, String email_id, String serviceName) throws IAMException;
	@ProxyThreadLocalStore
	public AppAccount getAppAccountDetails(int serviceId,String screenName,long zuid,String status) throws IAMException;
	@ProxyThreadLocalStore
	public boolean isAppAccountFaviconExist(int serviceId,long zaAcc) throws IAMException;
	/**
	 * Counts accounts for a zuid and serviceName, and returns a long.
	 */
	public long getAppAccountCount(int serviceId,long zuid,String serviceName) throws IAMException;
	
	@Deprecated
	public List<SAMLSpUser> getSamlUsers(String appName)throws IAMException;
	@Deprecated
	public SAMLSpApp getSamlApp(String samlLink,String appName) throws IAMException;
	@Deprecated
	public List<SAMLSpApp> getAllSamlApp(String serviceName) throws IAMException;
	@Deprecated
	public List<SAMLSpAppAttribute> getSAMLAttributes(String ownerEmail) throws IAMException;
	@Deprecated
	public  boolean isSamlAppLogoExist(String serviceName,String appName) throws IAMException;
	@Deprecated
	public List<SAMLSpApp> getSamlAppsofUser(String serviceName,String emailId) throws IAMException;
	/**
	 * Reads one attribute value as a String. The batch writes are addAccountAttribute,
	 * updateAccountAttribute and deleteAccountAttribute in AppAccountAPI.
	 */
	public String getAccountAttribute(int serviceId,long zaAcc,String key) throws IAMException;

	/**
	 * Takes a String orgLogo rather than a zaid and carries no marker.
	 */
	public AppAccountLogo getAppAccountLogo(int serviceId,String orgLogo) throws IAMException;
	@Deprecated
	public SAMLSpAppLogo getSamlAppLogo(String logo) throws IAMException;
}
