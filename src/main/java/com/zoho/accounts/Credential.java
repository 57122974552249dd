/*
 * Holds one caller's auth header, app accounts and default app account id, with the time the
 * credential was built and a flag for whether it was just validated. getAccountMember caches one
 * account member per zaaid in a map created on first use. It fetches from the app-account API only
 * for accounts listed in appAccounts. updateAppAccountDetails and setAppAccount replace the
 * account array but leave that cache as it is.
 */
package com.zoho.accounts;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.resource.AuthHeader;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Credential
{
	/**
	 * Stays -1 from the no-argument constructor; the other constructors stamp the current time.
	 */
	private long validatedTime = -1;
	private AppAccount [] appAccounts = null;
	/**
	 * Cache for getAccountMember, keyed by zaaid string; an entry can hold null when no member was
	 * fetched.
	 */
	private Map<String, AccountMember> currentAppAccountMemberMap = null ;
	private AuthHeader authHeader= null;
	private String defaultAppAccountID = null;
	
	private boolean isValidatedNow = false;//flag to set currently when cred is validated   
	public Credential(){}
	public Credential (AuthHeader authheader,AppAccount[] appAccounts){
		 this(authheader,appAccounts,null);
	}

	public Credential (AuthHeader authheader,AppAccount[] appAccounts,String defaultAppAccountId){
		this.appAccounts = appAccounts;
		this.authHeader = authheader;
		this.defaultAppAccountID = defaultAppAccountId;
		this.validatedTime = System.currentTimeMillis();
	}

	public void updateAppAccountDetails(AppAccount[] appAccounts, String defaultAppAccountId) {
		this.appAccounts = appAccounts;
		this.defaultAppAccountID = defaultAppAccountId;
	}

	public String getDefaultAppAccountID() {
		return defaultAppAccountID;
	}

	public AuthHeader getAuthHeader() {
		return authHeader;
	}

	public void setAuthHeader(AuthHeader authHeader) {
		this.authHeader = authHeader;
	}

	public long getValidatedTime(){
		return validatedTime;
	}

	public void setValidatedTime(long validatedTime){
		this.validatedTime = validatedTime;
	}
	public boolean isIsValidatedNow() {
		return isValidatedNow;
	}

	public void setIsValidatedNow(boolean isValidatedNow) {
		this.isValidatedNow = isValidatedNow;
	}
	public AppAccount[] getAppAccounts()
	{
		return this.appAccounts;
	}
	public void setAppAccount(AppAccount[] appAccount)
	{
		this.appAccounts= appAccount;
	}
	public Map<String, AccountMember> getAppAccountMemberMapping()
	{
		return this.currentAppAccountMemberMap;
	}
	public void setAppAccountMamber(Map<String, AccountMember> appAccountMem)
	{
		this.currentAppAccountMemberMap = appAccountMem;
	}
	
	/**
	 * The cache is keyed by account only, not by zuid, so after the first call for an account a
	 * later call with another zuid gets the cached member. If currentAppAcc's ZAAID matches no
	 * entry in appAccounts, null is cached and returned from then on. On IAMException nothing is
	 * cached. A null account or zuid -1 returns null.
	 */
	public AccountMember getAccountMember(AppAccount currentAppAcc,long zuid)
	{
		if(currentAppAcc ==null || zuid ==-1)
		{
			return null;
		}
		if(currentAppAccountMemberMap==null || !currentAppAccountMemberMap.containsKey(currentAppAcc.getZaaid()))
		{
			AccountMember member = null;
			try
			{
				
				for(AppAccount a : appAccounts)
				{
					if(a.getZAAID() == currentAppAcc.getZAAID())
					{
						member = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMember(currentAppAcc.getOrgType(),currentAppAcc.getZAAID(),zuid);
					}
				}
			}
			catch (IAMException e)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
				return null;
			}
			if(currentAppAccountMemberMap == null){
				currentAppAccountMemberMap = new HashMap<String, AccountMember>();
			}
			currentAppAccountMemberMap.put(currentAppAcc.getZaaid(), member);
		}
		return currentAppAccountMemberMap.get(currentAppAcc.getZaaid());
	}
	
	/* fetch the app account object from the list based on zaaid
	 * @throws IAMException In case of invalid zaaid
	 * 
	 */
	public AppAccount getAppAccountForZaaid(String zaid) throws IAMException{
		
		
		// A null zaid returns null, while an unmatched zaid or null appAccounts throws Z120.
		if(zaid==null){
			return null;
		}
		if(appAccounts!=null){
			for(AppAccount a :appAccounts){
				if(a.getZaaid().equals(zaid)){
					return a;
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.Z120);
	}
}
