/*
 * Before passing each request on, runs two checks driven by the ActionRule stored under the
 * "urlrule" request attribute. First, for rules that need no authentication but are marked for
 * unauthenticated space switching, it asks the shared IAMHandler for a space id and sets that id
 * as the remote user. Failures in that step are only logged. Second, for a signed-in user who is
 * not a client portal user, and whose rule lists the "reauth" auth type, it compares the time
 * since the last authentication with the rule's interval. When the interval is exceeded, it
 * redirects to the reauthentication page instead of calling the chain, or fails with Z223 when a
 * redirect is not allowed. setIAMHandler must run before requests arrive, because the space switch
 * and custom reauth rules both call the static handler.
 */
package com.adventnet.iam.filter;

import com.adventnet.iam.AccountsURLRule;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMHandler;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ReauthRule;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.Transferer;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AccountsAgentFilter is a servlet filter which handles the unauth space switch and the
 * reauthentication flow for the requests coming to the APP server, based on the URL rule of the request.
 */
public class AccountsAgentFilter implements Filter{


	/**
	 * Reauth time value meaning the interval comes from the handler's ReauthRule instead of a
	 * number of seconds.
	 */
	private static final String CUSTOM_REAUTH_ATTRIBUTE = "custom";
	/**
	 * Auth type in the rule's list that switches on the reauth check.
	 */
	private static final String REAUTH_ATTRIBUTE = "reauth";
	private static final Logger LOGGER = Logger.getLogger(AccountsAgentFilter.class.getName());

    /**
     * Static, so one handler is shared by all filter instances; it stays null until setIAMHandler
     * is called.
     */
    private static IAMHandler handler = null;
	
    /**
     * {@inheritDoc}
     *
     * @param servletRequest
     * @param servletResponse
     * @param filterChain
     * @throws IOException
     * @throws ServletException
     */
    @Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
	  	
    	HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;	
        // May be null: the space switch step then throws and only logs, and the reauth check
        // returns false.
        ActionRule rule = (ActionRule) request.getAttribute("urlrule");

        // Unauth SpaceSwitch Flow
        try
        {
        	handleUnauthSpaceSwitch(request, response, rule);
        }
        catch(Exception e)
        {
        	// Any failure here, including a null rule or an unset handler, is logged and the
        	// request still goes on to the reauth step.
        	LOGGER.log(Level.INFO,"Exception in Unauth Space switch flow");
        }
        
        //ReAuth flow
        try
        {
        	if(isReauthRequired(request, response, rule)){
        		// Redirecting or throwing ends the request here, so the rest of the chain is not
        		// called.
        		handleReauthRedirection(request, response, rule);
	        	return;
        	}
        }
        catch(IAMException ex)
    	{
    		// Keeps the error code of the IAMException but rethrows it as a security exception.
    		throw new IAMSecurityException(ex.getErrorCodeObj().getErrorCode());
    	}
        catch(Exception e)
    	{
        	LOGGER.log(Level.SEVERE,"Exception in ReAuth Flow ",e);
        	// Any other failure becomes the generic Z101 error, carrying the URI, client address
        	// and referrer.
        	throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), request.getRequestURI(),request.getRemoteAddr(),request.getHeader("Referer"));
    	}
        
		filterChain.doFilter(request, response);
	}

	/**
     * Set user to Visitor user for unauth space switch flows
     *
     * @param request
     * @param response
     * @param rule
     * @throws Exception
     */
	private static void handleUnauthSpaceSwitch(HttpServletRequest request, HttpServletResponse response, ActionRule rule) throws Exception
    {
		// Only rules open to unauthenticated requests take part; the rule itself must be non-null
		// here.
		if(!rule.isAuthenticationRequired())
		{
			AccountsURLRule accountsURLRule = new AccountsURLRule(rule);
			if(accountsURLRule.isUnauthSpaceSwitch())
			{
				// A null id means no space could be chosen, and the request then goes on without a
				// forced user.
				String zid=handler.getSpaceForUnAuth(request);
				// On success the current ticket is cleared before the space id is added as remote
				// user. The cast requires a SecurityRequestWrapper; any other request type throws,
				// and that is only logged.
				if(zid == null)
				{
					//Unauth Space switch failed
					LOGGER.log(Level.INFO,"Unauth space switch not handled properly");
				}
				else
				{
					//Set forced Space Id
					IAMUtil.setCurrentTicket(null);
					((SecurityRequestWrapper)request).addRemoteUser(zid);
				}
			}
        }
    }
    
	/**
     * Method to get the ReAuth rule and to check if Re Authentication is required 
     *
     * @param request
     * @param response
     * @param rule
     * @return boolean
     * @throws Exception
     */
    private static boolean isReauthRequired(HttpServletRequest request, HttpServletResponse response, ActionRule rule) throws Exception {
    	
		// Requests without a rule or a current user, and client portal users, are never asked to
		// reauthenticate.
		if(rule != null && IAMUtil.getCurrentActualUser() != null && !IAMUtil.getCurrentActualUser().isClientPortalUser()){

            List<String> authtypelist = rule.getAuthTypeList();
            if(authtypelist != null){

                // Only the first "reauth" entry matters, since its branch always returns or
                // throws.
                for(String authType : authtypelist){
                    if(REAUTH_ATTRIBUTE.equals(authType)){
                    	
                    	try
                		{
                        	boolean skipLoginTime=false;
	                        // Interval in seconds used when the rule names no reauth time.
	                        long time  = AccountsConfiguration.DEFAULT_REAUTH_INTERVAL_SECONDS.toIntValue();
	                        AccountsURLRule accountsUrlRule = new AccountsURLRule(rule);
	                        // Stays null unless a custom ReauthRule supplies one, and is passed as
	                        // is to the last-reauth lookup.
	                        String actionID = null;
	                        if(IAMUtil.isValid(accountsUrlRule.getReauthTime()))
	                        {
		                        String reauthTime = accountsUrlRule.getReauthTime();
		                        if(CUSTOM_REAUTH_ATTRIBUTE.equals(reauthTime)){
		                        	
		                            // A custom rule must come back from the handler; null gives
		                            // Z224, and an interval of -1 turns reauthentication off for
		                            // this request.
		                            ReauthRule reauthRule = handler.getReauthRule(request, IAMUtil.getCurrentActualUser());
		                            if(reauthRule == null){
		                                throw new IAMException(IAMException.IAMErrorCode.Z224);
		                            }
		                            else if((time = reauthRule.getReauthInterval()) == -1){
		                                return false;
		                            }
		                            actionID = reauthRule.getActionID();
		                            skipLoginTime = reauthRule.skipLoginTime();
		                            
		                        }
		                        else if((time = IAMUtil.getLong(reauthTime)) <= -1){
	                                throw new IAMException(IAMException.IAMErrorCode.Z224);
		                        }
	                        }
	                        
	                        // A result of -1 means no reauth time is recorded; then, unless the
	                        // custom rule says to skip it, the ticket's creation time is used
	                        // instead.
	                        long lastAuthenticatedTime = IAMProxy._getIAMInstance().getAuthAPI().getLastReauthTimeUsingActionID(actionID);
	                        if(!skipLoginTime && lastAuthenticatedTime == -1 && IAMUtil.getCurrentActualUser() instanceof Ticket){
                                Ticket ticket = (Ticket)IAMUtil.getCurrentActualUser();
	                        	lastAuthenticatedTime = ticket != null ? ticket.getCreatedTime() : -1;
	                        }

                            // Compares elapsed milliseconds with the interval in seconds. With an
                            // interval of 300 and a last authentication 400000 ms ago, 400000 >
                            // 300000, so reauth is required. If the time is still -1, the elapsed
                            // value is the current time plus one, so the check is true for any
                            // ordinary interval.
                            return (System.currentTimeMillis()- lastAuthenticatedTime) > (time*1000L);
                		}
	                    catch(IAMException ex)
           	        	{
                    		// Same translation as in doFilter: an IAMException keeps its code, and
                    		// anything else becomes Z101.
                    		throw new IAMSecurityException(ex.getErrorCodeObj().getErrorCode());
            	        }
                    	catch(Exception e)
                    	{
                    		LOGGER.log(Level.SEVERE,"Exception in ReAuth Flow ",e);
                    		throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), request.getRequestURI(),request.getRemoteAddr(),request.getHeader("Referer"));
                    	}
                    }
                }
            }
        }
        // A rule without the reauth auth type needs no reauthentication.
        return false;
    }
    
    /**
     * Initiates redirection for reauthentication
     *
     * @param request
     * @param response
     * @param rule
     * @throws IOException
     * @throws IAMException
     */
    public static void handleReauthRedirection(HttpServletRequest request, HttpServletResponse response, ActionRule rule) throws IAMException, IOException {
    	
    	AccountsURLRule accountsURLRule = AccountsURLRule.getAccountsURLRule(rule);
    	// Boolean.valueOf treats only "true", in any case, as set; a missing parameter counts as
    	// false.
    	boolean isajax = Boolean.valueOf(request.getParameter("is_ajax"));
    	// Rules asking for a code response, non-GET methods, AJAX calls and API rules get error
    	// Z223 instead of a redirect.
    	if("code".equals(accountsURLRule.getReauthResponse()) || !Transferer.Method.GET.name().equalsIgnoreCase(request.getMethod()) || (isajax) || rule.isAPI()){ 
			throw new IAMException(IAMException.IAMErrorCode.Z223);
    	}
    	
        String url = request.getRequestURL().toString();
        final String queryString = request.getQueryString();
        // getReauthURL receives the full URL with its query string, so the original request target
        // is kept.
        url = queryString != null ? url +"?"+queryString : url;
        
        response.sendRedirect(IAMUtil.getReauthURL(request, url));
    }
	
	
	/**
	 * Must be called before the filter handles requests, since the handler is stored in a static
	 * field.
	 */
	public static void setIAMHandler(IAMHandler handlerImpl)
	{
		handler = handlerImpl;
	}
}
