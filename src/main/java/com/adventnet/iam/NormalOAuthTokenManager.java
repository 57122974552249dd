/*
 * Validates OAuth tokens through the OAuth API and loads service-level details, passing the
 * device's MDM token when the token has one. For APPACCOUNT and SERVICEORG tokens, a request may
 * name an acting user through an email or zuid header. That user is made current only if they are
 * a member of the token's app account or service org. Resolved users go into a static LRU cache
 * keyed by the cachable token, which maps a lowercased email or a suffixed zuid to a zuid. Later
 * requests with the same token skip the lookup, and clearCache drops that token's map.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class NormalOAuthTokenManager extends DefaultOAuthTokenManager
{
    private static final Logger LOGGER       = Logger.getLogger(NormalOAuthTokenManager.class.getName());
    private static final String ZUID_MARKER  = "_zuid";
    private static final String ORGOAUTHUSEREMAILHEADER = "X-User-Email";
    private static final String ORGOAUTHUSERZUIDHEADER = "X-User-Zuid";
    public static final String ORGTYPEHEADER  = "X-Org-Type";
    
    /**
     * Created lazily by the synchronized getter below, so it may still be null when clearCache
     * runs.
     */
    static LRUCacheMap<String,Map<String,String>> EMAIL_ORGOAUTHTOKEN = null; 
    
	private static synchronized LRUCacheMap<String,Map<String,String>> getUserForOrgOAuthTokenCacheMap() 
	{
		if(EMAIL_ORGOAUTHTOKEN == null) 
		{
			EMAIL_ORGOAUTHTOKEN = new LRUCacheMap<>(1000,100,600000,TimeUnit.MILLISECONDS);	
		}
		return EMAIL_ORGOAUTHTOKEN;
	}
	
    public NormalOAuthTokenManager(String ticket)
    {
        super(ticket);
    }
    
    @Override
    public OAuthToken getTicketObj() throws IAMException
    {
        return super.getTicketObj();
    }
    
    @Override
    public OAuthToken loadTicketObj() throws IAMException
    {
    	return IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateOAuthToken(this.ticket);
    }
    
    @Override
    protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException
    {
    	OAuthToken oauth = (OAuthToken)ticketObj;
		// Stays null when the token carries no device details.
		String deviceId = null;
		if (oauth.getDeviceDetails() != null)
		{
			deviceId = oauth.getDeviceDetails().getMdmToken();
		}
		OAuthTokenForService tokenForService = IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateOAuthTokenForService(this.ticket, oauth.getClientZID(), this.serviceName, getRemoteIp(), getHeader("User-Agent"), this.vMode, deviceId, true);
		return tokenForService;
    }
    
    @Override
    public void handleCustomHeaderAction(VO ticketObj) throws IAMException
    {
    	OAuthToken oauthToken = (OAuthToken)ticketObj;
    	
    	switch(oauthToken.getZIDType())
    	{
        	case APPACCOUNT:
        	case SERVICEORG:
        	{
        		String userEmail = getHeader(ORGOAUTHUSEREMAILHEADER);
        		String userZuid = getHeader(ORGOAUTHUSERZUIDHEADER);
        		
        		// With neither header present the request keeps the token's own identity and no
        		// user is set.
        		if(!IAMUtil.isValid(userEmail) && !IAMUtil.isValid(userZuid))
        		{
        			return;
        		}
				String cachedID = IAMUtil.isValid(userEmail) ?userEmail.toLowerCase() : IAMUtil.isValid(userZuid) ? new StringBuilder(userZuid).append(ZUID_MARKER).toString() : null;
				
        		Map<String, String> cachedIdVsZuid = getUserForOrgOAuthTokenCacheMap().get(getCachableToken());
        		
        		if(cachedIdVsZuid != null && cachedIdVsZuid.containsKey(cachedID))
        		{
					// A cache hit sets the user directly from the stored zuid, without repeating
					// the membership check.
					IAMUtil.setCurrentUser(getUser(cachedIdVsZuid.get(cachedID), this.clientPortalZaid));
					return;
        		}
        		
        		User user;
				
        		if(IAMUtil.isValid(userEmail))
				{
					user = IAMProxy._getIAMInstance().getUserAPI(clientPortalZaid).getUser(userEmail);
				}
				else
				{
					user = getUser(userZuid, this.clientPortalZaid);
				}
				// A user who is not found or not a member is neither set nor cached, so the next
				// request repeats the lookup.
				if(IAMUtil.isValid(user) && doesUserBelongToOrg(user.getZUID(), oauthToken.getZIDType(), serviceName, oauthToken, this.clientPortalZaid, getHeader(ORGTYPEHEADER)))
				{
				    IAMUtil.setCurrentUser(user);
				    saveUserToZid(user.getZuid(), user);
				    loadUserToCache(cachedID, getCachableToken(), user.getZuid());				   
				}
        		break;
        	}
        	default:
        		break;
    	}    	
    }
    
    private boolean doesUserBelongToOrg(long zuid, OAuthToken.ZIDType zidType, String serviceName, OAuthToken oauthToken, String zaid, String headerorgType) throws IAMException
    {
    	// Zero means no org type came in the header; each branch then falls back to the service's
    	// default type.
    	int orgType=0;
    	if(headerorgType!=null)
    	{
    		// A header value must equal the token's org type: header "2" against a token type of 3
    		// throws AA115, and a non-numeric header throws NumberFormatException.
    		if(Integer.parseInt(headerorgType)!=oauthToken.getOrgType())
    		{
    			throw new IAMException(IAMException.IAMErrorCode.AA115);
    		}
    		orgType=oauthToken.getOrgType();
    	}
    	
    	switch (zidType)
    	{
    		case APPACCOUNT :
			{
    			// Any exception in this block, including the AA120 thrown for a missing or
    			// inactive member, is logged and ends as a false result.
    			try
    			{
					orgType=(orgType==0)?AccountsConstants.OrgType.getAppAccountOrgType(serviceName).getType():orgType;
					AppAccount appAccount = oauthToken.getAppAccount();
					AccountMember member = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid).getMember(orgType, appAccount.getZAAID(), zuid);
					// Only a member whose user status is 1 is accepted.
					if(member == null || member.getUserStatus() != 1)
					{
					    throw new IAMException(IAMException.IAMErrorCode.AA120);
					}
					return true;
    			}
    			catch(Exception ex)
    			{
    				LOGGER.log(Level.WARNING, "Exception while getting app account member", ex);
    			}
				break;
			}
    		case SERVICEORG :
			{
				try
				{
				    ServiceOrg sOrg = oauthToken.getServiceOrg();
				    orgType=(orgType==0)?AccountsConstants.OrgType.getServiceOrgType(serviceName).getType():orgType;
					ServiceOrgMember smember = IAMProxy._getIAMInstance().getServiceOrgAPI(zaid).getMember(orgType, sOrg.getZSOID(), zuid);
					// Same pattern as the app account branch, using the service org member's
					// active flag.
					if(smember == null || !smember.isActive())
					{
					    throw new IAMException(IAMException.IAMErrorCode.SORG103);
					}
					return true;
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "Exception while getting sorg member",ex);
				}

				break;
			}
    	}
    	// Other zid types return false, but handleCustomHeaderAction only calls this method for
    	// APPACCOUNT and SERVICEORG.
    	return false;
    }
    
    private void loadUserToCache(String cachedId, String cachableToken, String zuid)
    {
    	// Locking on the shared cache makes every update of a per-token map use one lock.
    	synchronized (getUserForOrgOAuthTokenCacheMap())
    	{
    		try
        	{
    			// The per-token map is created on first use and put back, so the first entry for a
    			// token also registers the map. Failures are logged rather than thrown, so caching
    			// never fails the request.
    			Map<String, String> cachedIdVsZuid = getUserForOrgOAuthTokenCacheMap().get(cachableToken);
    			if(cachedIdVsZuid == null)
    			{
    				// A concurrent map, because handleCustomHeaderAction reads it without taking
    				// the lock.
    				cachedIdVsZuid = new ConcurrentHashMap<String, String>();
    			}
    			cachedIdVsZuid.put(cachedId, zuid);
    			getUserForOrgOAuthTokenCacheMap().put(cachableToken, cachedIdVsZuid);   			
        	}
        	catch(Exception e)
        	{
        		LOGGER.log(Level.WARNING, "Exception while adding org oauth token email mapping to server static cache",e);	
        	}
    	}    	
    }
    
    public static String getCachableTicketForClearCache(String token, boolean isIAM2InvokerUsed)
    {
        // Returns the token unchanged and ignores the flag.
        return token;
    }
    
    public static void clearCache(String ticket,boolean isIAM2InvokerUsed)
    {
        clearCache(ticket);
        // Checked for null because the cache exists only after the first header lookup.
        if(EMAIL_ORGOAUTHTOKEN != null)
        {
        	EMAIL_ORGOAUTHTOKEN.remove(ticket);
        }
    }
}
