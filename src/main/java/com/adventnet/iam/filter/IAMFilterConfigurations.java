/*
 * Holds one agent's filter settings and answers the special requests that the filter passes to it.
 * init copies filter init parameters into instance fields, and two of them into JVM-wide system
 * properties. The request methods then dispatch on a request parameter, a JSON "action" value or a
 * URI segment to the configured IAMHandler or OAuthServiceHandler. Results go back as JSON, as
 * java.util.Properties text or as a redirect. Those methods read the fields set by init or by the
 * setters, so init or the setters must run before requests arrive. loadConfiguration separately
 * fetches the Service record for serviceName through IAMProxy.
 */
package com.adventnet.iam.filter;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMHandler;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthServiceHandler;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.messaging.RedisMessageHandler;
import com.zoho.resource.URI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API to get different filter configurations of IAM.
 */
public class IAMFilterConfigurations {

    private static final Logger LOGGER = Logger.getLogger(IAMFilterConfigurations.class.getName()); 

    /**
     * When true, handleLogin ignores a configured loginPage and always builds the central login
     * URL instead.
     */
    private boolean redirectToIAMLogin = false;
    /**
     * Stays null until loadConfiguration succeeds; getService returns whatever was last loaded.
     */
    private Service service = null;
    private String serviceName = null;
    private String loginPage = null;
    private String logoutPage = null;
    private String signupPage = null;
    /**
     * Defaults to true, and init keeps it true when the is.zuid parameter is absent.
     */
    private boolean iszuid = true;
    /**
     * Defaults to true, and init changes it only when disable.ie.nocache is given.
     */
    private boolean disableIECache = true;
    /**
     * Filled by init from the configured class name, or later through setIAMHandler.
     * processControlMessage checks it for null and skips user and SAML handling when it is unset.
     */
    private IAMHandler handler = null;
    /**
     * Set only through setOAuthHandler. When non-null, processOrgOAuthRequest prefers it over
     * handler, and processOAuthTokenClaims calls it directly.
     */
    private OAuthServiceHandler oauthHandler = null;
    /**
     * Initialised to the production environment's integer code and never reassigned in this class;
     * getEnvironment returns it.
     */
    private static int environment = AccountsConstants.Environment.PRODUCTION.getasInt(); 

    /**
     * Filter Init Configuration for calling IAM Server.
     * @throws ServletException
     */
    public void init(FilterConfig fc) throws ServletException {
        // Every failure here is logged and rethrown as a ServletException, so the filter does not
        // start half-configured. This covers a missing handler class, a failed instantiation or a
        // class that is not an IAMHandler.
        try {
            this.serviceName = fc.getInitParameter("service.name");
            if(serviceName != null) {
                // System properties are shared by the whole JVM, so other components in it read
                // this value too. It is written only when present, so an existing value is not
                // cleared.
                System.setProperty("service.name", serviceName);
            }
            String internalIAMServer = fc.getInitParameter("com.adventnet.iam.internal.server");
            if (internalIAMServer != null) {
                System.setProperty("com.adventnet.iam.internal.server", internalIAMServer);
            }
            this.loginPage = fc.getInitParameter("login.page");
            this.logoutPage = fc.getInitParameter("logout.page");
            this.signupPage = fc.getInitParameter("signup.page");
            // An absent parameter gives true. A present one goes through Boolean.valueOf, so
            // "TRUE" gives true while "yes" or "1" give false.
            this.iszuid = fc.getInitParameter("is.zuid") == null || Boolean.valueOf(fc.getInitParameter("is.zuid"));
            String disableCache = fc.getInitParameter("disable.ie.nocache");
            if(disableCache != null){
                this.disableIECache = Boolean.valueOf(disableCache);
            }
            String handlerClassName =fc.getInitParameter("com.adventnet.iam.handler");
            
            // The context class loader lets a handler class packaged with the web application be
            // found.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // newInstance needs an accessible no-argument constructor, and the cast fails unless
            // the class implements IAMHandler. With no class name configured, handler stays null.
            this.handler = handlerClassName != null ? (IAMHandler)cl.loadClass(handlerClassName).newInstance() : null;
        }
        catch(Exception e) { //SUPPRESS CHECKSTYLE IGNORE
            LOGGER.log(Level.WARNING, null, e);
            throw new ServletException("Exception while initializing IAM Agent", e);
        }
     }

    /**
     * Serves cross-org OAuth calls described by the JSON in the "details" parameter. Action 0
     * writes the available orgs as a JSON array, action 1 records a handshake result, and any
     * other action writes nothing.
     */
    public void processOrgOAuthRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String details = request.getParameter("details");
        // Malformed JSON makes org.json throw an unchecked exception, which this method does not
        // catch.
        JSONObject jObj = new JSONObject(details);
        int action = jObj.getInt("action");
        if (action == 0) {//SUPPRESS CHECKSTYLE
            JSONArray orgs = jObj.getJSONArray("orgs");
            String zuid = jObj.getString("zuid");
            String serviceName = jObj.getString("serviceName");
            try{
                // oauthHandler takes precedence, and handler is used only when no OAuth handler
                // was set.
                JSONArray availableOrgs = oauthHandler != null ? oauthHandler.getAvailableOrgs(serviceName, zuid, orgs) : handler.getAvailableOrgs(serviceName, zuid, orgs);
                LOGGER.log(Level.INFO, "avaliable orgs being sent {0}", availableOrgs);
                response.setContentType("application/json");
                response.getWriter().println(availableOrgs.toString());
            } 
            catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting availble orgs for cross org integration", e);
                // On failure the body is the plain word "error" and no content type is set.
                response.getWriter().println("error");
            }
        }
        else if(action == 1) {
            String handShakeId = jObj.getString("handshakeid");
            int status = jObj.getInt("status");
            // orgId is read only for a successful status. optString yields an empty string when
            // the key is missing.
            String orgId = status == 1 ? jObj.optString("orgId"): null;
            try {
                if(oauthHandler != null) {
                    // Only status 1 counts as success, so 0, 2 or any other value is passed as
                    // false.
                    oauthHandler.handleTokenStatus(handShakeId, status == 1, orgId);
                }
                else {
                    handler.handleTokenStatus(handShakeId, status == 1, orgId);
                }
            }
            catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception for setting status for handshakeId {0} : Exception {1}", new Object[] {handShakeId, e});
                // Unlike action 0, a failure here is propagated to the container as a
                // ServletException.
                throw new ServletException(e);
            }
        }
    }

    /**
     * Answers OAuth agent callbacks for extra token claims, custom scopes, session checks,
     * cross-org lists and handshake status. The integer action in "details" is mapped to an
     * OAuthAgentHandlerAction. The result is written as one line, except for token_status, which
     * writes no body.
     */
    public void processOAuthTokenClaims(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String details = request.getParameter("details");
        JSONObject jObj = new JSONObject(details);
        int action = jObj.getInt("action");
        AccountsConstants.OAuthAgentHandlerAction handlerAction = AccountsConstants.OAuthAgentHandlerAction.getHandlerAction(action);
        // Remains "error" when a handler call throws or the action falls to default, so the caller
        // always receives some body.
        String resp = "error";
        switch(handlerAction) {
            case id_token: 
                String clientId = jObj.getString("client_id");
                String zuid = jObj.getString("zuid");
                JSONArray claims = jObj.optJSONArray("claims");
                // serv_conf is optional and carries the context the user picked: zid, app_id and
                // extraUserInput.
                JSONObject userSelectedContext = jObj.optJSONObject("serv_conf");
                String zid = null; 
                String appId=null;
                String extraUserInput=null;
                // Without a valid context, zid, appId and extraUserInput stay null and are passed
                // on as null.
                if(IAMUtil.isValid(userSelectedContext)) {
                    zid = userSelectedContext.optString("zid"); 
                    appId=userSelectedContext.optString("app_id"); 
                    extraUserInput=userSelectedContext.optString("extraUserInput");
                }
                try {
                    // The argument order differs from the access-token call: here zuid comes first
                    // and clientId last.
                    JSONObject extraClaims = oauthHandler.getExtraClaimsForIDToken( zuid, zid, appId, extraUserInput, claims, clientId);
                    resp = extraClaims.toString();
                } 
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting id token claims ", e);
                }
                break;
            case access_token:
                // All cases of a Java switch share one scope, so this case reuses the variables
                // declared under id_token and has to assign each of them again.
                clientId = jObj.getString("client_id");
                zuid = jObj.getString("zuid");
                claims = jObj.optJSONArray("claims");
                extraUserInput=null;
                userSelectedContext = jObj.optJSONObject("serv_conf");
                zid = null; 
                appId=null;
                if(IAMUtil.isValid(userSelectedContext)) {
                    zid = userSelectedContext.optString("zid"); 
                    appId=userSelectedContext.optString("app_id"); 
                    extraUserInput=userSelectedContext.optString("extraUserInput");
                }
                try {
                    JSONObject extraClaims = oauthHandler.getExtraClaimsForAccessToken(clientId, zuid, zid, appId, extraUserInput, claims);
                    resp = extraClaims.toString();
                } 
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting access token claims ", e);
                }
                break;
            case custom_scopes:
                // "scope" is mandatory here, and a missing key throws from getJSONArray before any
                // handler call.
                JSONArray scopes = jObj.getJSONArray("scope");
                String[] scopeArray = new String[scopes.length()];
                for( int i=0;i<scopes.length();i++) {
                    scopeArray[i] = scopes.getString(i);
                }
                try {
                    String[] scope = oauthHandler.handleCustomOAuthScope(scopeArray);
                    // The returned scopes are joined with commas, so ["a","b"] becomes "a,b" and
                    // an empty array becomes an empty string.
                    resp = String.join(",", scope);
                } 
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting custom scopes ", e);
                }
                break;
            case session_id_status:
            String sessionId = jObj.getString("sessionId");
            zuid = jObj.getString("zuid");
            String deviceId = jObj.getString("deviceId");
            try {
                // The boolean is turned into the text "true" or "false"; on an exception the
                // answer is "false" rather than "error".
                resp = oauthHandler.isSessionValid(sessionId,zuid,deviceId)+"";
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception while getting session status", e);
                resp = "false";
            }
            break;
            case cross_org:
                JSONArray orgs = jObj.getJSONArray("orgs");
                zuid = jObj.getString("zuid");
                String serviceName = jObj.getString("serviceName");
                try {
                    // Unlike processOrgOAuthRequest, this path never falls back to handler.
                    JSONArray availableOrgs = oauthHandler.getAvailableOrgs(serviceName, zuid, orgs);
                    resp = availableOrgs.toString();
                }
                catch (IAMException e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting availble orgs for cross org integration", e);
                }
                break;
            case token_status:
                String handShakeId = jObj.getString("handshakeid");
                int status = jObj.getInt("status");
                String orgId = status == 1 ? jObj.optString("orgId"): null;
                try {
                    oauthHandler.handleTokenStatus(handShakeId, status == 1, orgId);
                    // Returning early skips the write below, so a successful status update
                    // produces an empty response.
                    return;
                }
                catch (IAMException e) {
                    LOGGER.log(Level.SEVERE, "Exception for setting status for handshakeId {0} : Exception {1}", new Object[] {handShakeId, e});
                    throw new ServletException(e);
                }
            default: 
                break;
        }
        LOGGER.log(Level.INFO, "Response received {0}", resp);
        // The JSON content type is set even when resp is plain text, such as "error" or a
        // comma-separated scope list.
        response.setContentType("application/json");
        response.getWriter().println(resp);
    }

    /**
     * Handles control requests selected by query parameters. The order of the checks matters:
     * monitor, clearcookie, logout and buildnumber are answered before the remote address is
     * checked. Every later action needs a private IP. After that check the cache and version flags
     * do not return, so one request can produce several outputs.
     */
    public void processControlMessage(HttpServletRequest request, HttpServletResponse response) throws IOException {
            if("true".equals(request.getParameter("monitor"))) {
                // A liveness probe that answers with the fixed text "iamtrue".
                response.getWriter().println("iamtrue");
                return;
            }
            if("true".equals(request.getParameter("clearcookie"))||"true".equals(request.getParameter("logout"))) {
                // Passing true forces cookie removal whatever cookie domain is configured.
                removeCookie(request,response,true);
                try {
                // getSession() creates a session when none exists, so invalidation always has a
                // session to act on. A failure is only logged.
                request.getSession().invalidate();
                }
                catch(Exception e){
                    LOGGER.log(Level.WARNING,"@@@IAMFilterConfigurations Exception while invalidating session ",e);
                }
                return;
            }
            if("true".equals(request.getParameter("buildnumber"))) {
                // Returns with an empty body.
                return;
            }
            String remoteAttr = request.getRemoteAddr();
            LOGGER.log(Level.FINE, "Verifying the control request {0} comes from authentic IPs", remoteAttr);
            // Everything below is refused with 401 unless IAMUtil classifies the caller's address
            // as private.
            if(!IAMUtil.isPrivateIP(remoteAttr)) {
                LOGGER.log(Level.WARNING,"Hacking ip {0} request URL {1} and request queryString {2}", new Object[]{request.getRemoteAddr(), request.getRequestURI(), request.getQueryString()});  //No I18N
                response.sendError(401, "Permission Denied");//No I18N
                return; 
            }
            if("true".equals(request.getParameter("iamagentversion"))) {
                // Writes the agent build details in Properties format with an empty header
                // comment.
                IAMUtil.getIAMAgentBuildDetails().store(response.getOutputStream(), "");//No I18N
            }
            if("true".equals(request.getParameter("resetrmh"))){
                // Writes the result of restarting the Redis message thread, passed through
                // JavaScript encoding.
                response.getWriter().print( IAMEncoder.encodeJavaScript(RedisMessageHandler.reInitMessageThread()+""));
            }
            String cachePool = request.getParameter("clearcache");
            if(IAMUtil.isValid(cachePool)){
                // The value "all" clears every cache pool; any other value names the single pool
                // to clear.
                if(cachePool.equals("all")){
                    response.getWriter().print( IAMEncoder.encodeJavaScript(IAMCacheFactory.clearCache()+""));
                }
                else{
                    response.getWriter().print( IAMEncoder.encodeJavaScript(IAMCacheFactory.clearCache(cachePool)+""));
                }
            }

            String userdb = request.getParameter("userdb");
            // Reloading the configuration excludes user-database and SAML handling in the same
            // request because of the else-if. A failure is logged at FINE only, and the response
            // has no body from this step.
            if("true".equals(request.getParameter("downloadconf"))){
                LOGGER.log(Level.FINE, " Download configuration called");
                try{
                    loadConfiguration();
                }
                catch(IAMException ex){
                    LOGGER.log(Level.FINE,null, ex);
                }
            } 
            else if(handler != null) {
                if("DELETE".equals(userdb)) {//No I18N
                    // A close-user notification is handled on its own path and writes its own
                    // RESULT.
                    if("true".equals(request.getParameter("closedusernotify"))){
                        this.deleteUserNotificationToServices(request, response);
                        return;
                    }
                    Properties props = new Properties();
                    boolean result = false;
                    try {
                        // The "type" parameter decides what kind of identifier the ZUID parameter
                        // holds: an app account, a service org or, by default, a numeric user id.
                        if("appaccountdelete".equals(request.getParameter("type"))){//SUPPRESS CHECKSTYLE
                            String zaaid = request.getParameter("ZUID");//No I18N
                            this.handler.deleteAppAccount(zaaid, request, response);
                        } else if("serviceorgdelete".equals(request.getParameter("type"))){//SUPPRESS CHECKSTYLE
                            String zsoid = request.getParameter("ZUID");//No I18N
                            this.handler.deleteServiceOrg(zsoid, request, response);
                        } else {                         
                            // IAMUtil.getLong parses the id. A parse failure lands in the catch
                            // and becomes CAUSE.
                            long zuid = IAMUtil.getLong(request.getParameter("ZUID"));//No I18N                            
                            this.handler.deleteUser(zuid, request, response);
                        }
                        // RESULT turns true only when the handler call returns without throwing.
                        result = true;
                    } catch(Exception e) {//SUPPRESS CHECKSTYLE IGNORE
                        LOGGER.log(Level.WARNING, null,e);
                        props.setProperty( "CAUSE", "" + e.getMessage());//No I18N
                    }
                    props.setProperty( "RESULT", "" + result);//No I18N
                    // The reply is Properties text holding RESULT and, on failure, CAUSE with the
                    // exception message.
                    props.store(response.getOutputStream(), "");//No I18N
                } else if("ADD".equals(userdb)) {//No I18N
                    Properties props = new Properties();                   
                    boolean result = false;
                    String type = request.getParameter("type");//No I18N
                    try {
                        // handleUserInParentAccount expects a JSON "dataJson" parameter; malformed
                        // JSON is caught below and reported as CAUSE.
                        if("handleUserInParentAccount".equals(type)) {//No I18N
                            String zaaid = request.getParameter("ZUID");              //No I18N
                            this.handler.handleUserInParentAccount(zaaid, new JSONObject(request.getParameter("dataJson")));//No I18N
                            result = true;
                            } else {
                            String username = request.getParameter("LOGIN_NAME");//No I18N
                            // LOGIN_NAME is preferred, and LOGIN_ID is the fallback.
                            username = username == null ?  request.getParameter("LOGIN_ID") : username;//No I18N
                            String emailid = request.getParameter("EMAIL_ID");//No I18N
                            emailid = emailid == null ?  request.getParameter("email") : emailid;
                            Org org = null;                       
                            User user =  IAMProxy._getIAMInstance().getUserAPI().getUser(username);
                            // A ZOID of -1 means the user has no org, so the org lookup is skipped
                            // and only handleUser runs.
                            if(user != null && user.getZOID()!=-1){
                                org = IAMProxy._getIAMInstance().getOrgAPI().getOrg(user.getZOID());
                            }
                            if(user != null) {                          
                                this.handler.handleUser(user, request, response);
                                if(org != null) {
                                    this.handler.handleOrg(org, request, response);                                    
                                }
                            }
                            // Set even when no user was found, because only an exception marks
                            // failure on this path.
                            result = true;
                        }
                    } catch(Exception e) {//SUPPRESS CHECKSTYLE IGNORE
                        LOGGER.log(Level.WARNING, null,e);
                        props.setProperty( "CAUSE", "" + e.getMessage());//No I18N
                    }
                    props.setProperty( "RESULT", "" + result);//No I18N
                    props.store(response.getOutputStream(), "");//No I18N
                } else if("UPDATE".equals(userdb)) {//No I18N
                    String username = request.getParameter("LOGIN_NAME");//No I18N                    
                    username = username == null ?  request.getParameter("LOGIN_ID") : username;//No I18N
                    
                    // Without a login name the request is logged and answered with an empty body.
                    if(username == null) {                        
                        LOGGER.log(Level.WARNING,"UPDATE: not supported for this version of IAM Server. LOGIN_NAME : {0} EMAIL_ID : {1} ", new Object[]{request.getParameter("LOGIN_ID"), request.getParameter("email")});//No I18N
                        return;
                    }
                    
                    Properties props = new Properties();
                    boolean result = false;
                    if(handler != null) {
                        try {
                            User user = IAMProxy._getIAMInstance().getUserAPI().getUser(username);
                            this.handler.handleUser(user, request, response);     
                            result = true;
                        } catch(IAMException e) {//SUPPRESS CHECKSTYLE IGNORE
                            LOGGER.log(Level.WARNING, null,e);
                            props.setProperty( "CAUSE", "" + e.getMessage());//No I18N
                        }
                    }
                    props.setProperty( "RESULT", "" + result);//No I18N
                    props.store(response.getOutputStream(), "");//No I18N
                }
                // Checked after the userdb branch, so one request can produce both a Properties
                // reply and a SAML JSON reply.
                String samlDetails = request.getParameter("saml_details");

                if(samlDetails != null) {
                    JSONObject reqJson = new JSONObject(samlDetails);
                    JSONObject responseJSON = null;
                    // After URI.trim_slash, the URI is split on "/" and the segment at index 2
                    // selects "pre" or "post", compared case-insensitively.
                    String method = URI.trim_slash(request.getRequestURI()).split("/")[2];
                    if("pre".equalsIgnoreCase(method)) {
                        responseJSON = handler.handlePreSAMLAccountCreation(reqJson.optString("zaid"), reqJson.optString("zaaid"), reqJson.optString("login_id"), reqJson.optString("authdomain"));
                    }
                    else if("post".equalsIgnoreCase(method)) {
                        responseJSON = handler.handlePostSAMLAccountCreation(reqJson.optString("zaid"), reqJson.optString("zaaid"), reqJson.optString("zuid"), reqJson.optJSONObject("saml_attrs"));
                    }
                    // Nothing is written when the method is neither pre nor post or when the
                    // handler returns null.
                    if(responseJSON != null) {
                        response.setContentType("application/json");
                        response.getWriter().print(responseJSON.toString());
                    }
                    return;
                }
            }
            else {
                // Reached when no handler is configured: the control request is acknowledged with
                // RESULT=true.
                Properties props = new Properties();//No I18N
                if(handler == null) {
                    props.setProperty("RESULT", "true");//No I18N
                    props.store(response.getOutputStream(), "");//No I18N      
                }
                return;
            } 
    }
  

    /**
     * Forwards a pre-close notification for the user in the ZUID parameter to the handler and
     * replies in Properties format.
     */
    private void deleteUserNotificationToServices(HttpServletRequest request,  HttpServletResponse response) throws IOException{
        String zuid = request.getParameter("ZUID");//No I18N
        String ticket = request.getParameter("ticket");//No I18N
        // Both ZUID and ticket are required. The ticket is masked before logging and no body is
        // written.
        if(zuid==null || ticket == null){
            String ticketReferer= TicketManager.maskTicket(ticket);
            LOGGER.log(Level.WARNING,"Error while pre close notifcatoin to services. ZUID : {0} CURRENT USER TICKET : {1} ", new Object[]{zuid, ticketReferer});//No I18N
            return;
        }
        Properties props = new Properties();
        boolean result = false;
        if(handler != null){
            try{                
                // The third argument, passed as null, is left empty for this notification path.
                this.handler.handlePreCloseAction(ticket, zuid, null);
                result = true;
            }
            catch(IAMException e){//SUPPRESS CHECKSTYLE IGNORE
                LOGGER.log(Level.WARNING, null, e);
                props.setProperty("CAUSE", "" + e.getMessage());//No I18N
            }
        }
        // RESULT stays false when no handler is set or when the handler throws, and CAUSE is added
        // only on an exception.
        props.setProperty("RESULT", "" + result);//No I18N
        props.store(response.getOutputStream(), "");//No I18N                   

    }

    /**
     * Loading the Configuration form the IAM Server for Target(Client) Service
     * @throws IAMException 
     */
    public void loadConfiguration() throws IAMException {
        // Any failure, including an unknown or null service name, is logged and replaced by
        // IAMException SU101. The original cause is visible only in the log.
        try {            
            service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
            if(this.serviceName != null){
                // The build label is updated only after a successful service lookup and only when
                // a service name is configured.
                this.updateAccountsBuildLabelofService(this.serviceName);
            }
        } catch (Exception e) {//SUPPRESS CHECKSTYLE
            LOGGER.log(Level.WARNING, null, e);
            throw new IAMException(IAMException.IAMErrorCode.SU101);
        }
    } 

    /**
     * Create the login URL and redirect to the IAM server.
     * @throws ServletException
     * @throws IOException
    */    
    public void handleLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Builds the login redirect. A configured login page gets a relative serviceurl; otherwise
        // the central login URL gets servicename, context and an optional signupurl, with an
        // absolute serviceurl. For example, with loginPage "/login.jsp", URI "/app/home" and query
        // "a=1" (assuming removeTicket leaves it unchanged), the redirect is
        // "/login.jsp?serviceurl=%2Fapp%2Fhome%3Fa%3D1".
        String uri = request.getRequestURI();
        String queryString = request.getQueryString();
        StringBuilder url = new StringBuilder();        
        String serviceurl = "";
        // On this branch serviceurl stays empty, so only the path and query are added below and
        // the return address is relative.
        if(this.loginPage != null && ! isRedirectToIAMLogin()) {
            url.append(this.loginPage);
        } else {
            serviceurl = request.getScheme() +"://"+ request.getServerName();
            if(request.getServerPort() != 80 && request.getServerPort() != 443){ //SUPPRESS CHECKSTYLE
                serviceurl = serviceurl + ":"+ request.getServerPort();
            }
            url = url.append(IAMUtil.getLoginURL()).append("?servicename=").append(IAMProxy.getServiceName()).append("&context=")//No I18N
            .append(request.getContextPath());
            if(IAMUtil.isValid(this.signupPage)) {
                url.append("&signupurl=").append(this.signupPage);//No I18N
            }
        }      
        // The root path "/" is not appended, so a request to "/" with no query produces no
        // serviceurl on the login-page branch.
        if(IAMUtil.isValid(uri) && !uri.equals("/") ) {
            serviceurl = serviceurl + uri;
        }
        if(IAMUtil.isValid(queryString)) {
           // The ticket parameter is stripped from the query before it is sent back as the return
           // address.
           serviceurl = serviceurl + "?" + IAMUtil.removeTicket(queryString);
        }
        if(IAMUtil.isValid(serviceurl)) {
           // The separator depends on whether the URL already has a '?', and the whole return
           // address is URL-encoded as one parameter value.
           url.append(url.indexOf("?") != -1 ? "&" : "?").append("serviceurl=").append(encode(serviceurl));//No I18N
        }
        LOGGER.log(Level.FINE, "Redirecting to IAM server for authentication with the url {0}", url); 
        response.sendRedirect(url.toString());
    }   

    private void updateAccountsBuildLabelofService(String serviceName) throws IAMException{
        String label = IAMUtil.getAccountsBuildLabel(serviceName);
        if(IAMUtil.isValid(label)){
            // The label must have the form "key:value". "k:v" updates key k to v, while "k" or
            // "a:b:c" are ignored silently.
            String[] labeldata = label.split(":");
            if(labeldata.length==2){
                String key = labeldata[0];
                String value = labeldata[1];
                IAMProxy._getIAMInstance().getServiceAPI().updateAccountsBuildLabelofService(serviceName, key, value);
            }
        }
    }
    public boolean removeCookie(HttpServletRequest request,HttpServletResponse response) {
        // Cookies are cleared when no IAM cookie domain is configured, or when the server name
        // does not end with that domain.
        boolean removeAllCookies = ( IAMProxy.getIAMCookieDomain()!=null )? !request.getServerName().endsWith(IAMProxy.getIAMCookieDomain()) : true;
        return removeCookie(request,response,removeAllCookies);
    }
    
    public boolean removeCookie(HttpServletRequest request, HttpServletResponse response, boolean removeAllCookies) {
        return removeCookie(request,response,removeAllCookies,null);
    }

    /**
     * Always returns true; when removeAllCookies is false it does nothing else.
     */
    public boolean removeCookie(HttpServletRequest request,HttpServletResponse response, boolean removeAllCookies,String zaid) {  
        if(removeAllCookies) {
            // The token pair is rebuilt from the request cookies. The third argument tells whether
            // a valid zaid was supplied.
            TokenPairManager manager = TokenPairManager.initFromCookie(request,zaid,IAMUtil.isValid(zaid)); 
            // The auth cookies are expired only when the first auth header actually carries a
            // token.
            if(manager.getAuthHeaders()!=null && manager.getAuthHeaders().size()>0 && IAMUtil.isValid(manager.getAuthHeaders().get(0).getAuthtoken())){
                // The cookie is expired with a max age of 0 twice: once for the server's host
                // domain and once with no domain. Either form of a previously set cookie is
                // therefore removed.
                manager.setCookieDomain(request.getServerName());
                manager.removeAllAuthHeaders(false);
                // A zaid of null goes through IAMUtil.getLong, and the request URL decides the
                // secure flag.
                boolean isSecure=IAMUtil.isSecure(IAMUtil.getLong(zaid),request.getRequestURL().toString());
                manager.setCookie(request, response, 0,isSecure);
                manager.setCookieDomain(null);
                manager.setCookie(request, response, 0,isSecure);
            }
            // This cookie is removed whenever removeAllCookies is true, even if no auth token was
            // found.
            IAMUtil.removeCookie(TokenPairManager.TokenPairAuthHeader.getWmsCookieName(zaid),request.getServerName(),response);
            
        }
        return true;
    }
   
      /**
     * URL Encoding the input string.
     * @param input
     */    
    public String encode(String input) {
        try{
            // The Java platform must support UTF-8, so the catch below is not reached in practice.
            // If it were, the input would be returned unencoded.
            return URLEncoder.encode(input,"UTF-8");//No I18N
        }
        catch(UnsupportedEncodingException e) {//SUPPRESS CHECKSTYLE IGNORE
            LOGGER.log(Level.WARNING, null, e);
        }
        return input;
    }
/**
 * Handle close account and delete account request-response utility
 * @param request
 * @param response
 * @return boolean which indicates this request was handled properly
 */
public boolean handleCloseAccountRequest(HttpServletRequest request, HttpServletResponse response){
    // The URI is split on "/" with a leading empty element, so "/x/42/close_account" gives
    // requestId "42" and type "close_account". The body is JSON, with "zid" used by most handler
    // types. Every outcome is written as JSON with result success or failure, and the method
    // always returns true.
    try{
        // The request has to be a SecurityRequestWrapper. Any other type fails the cast and is
        // reported through the outer catch as CA104.
        String json = ((SecurityRequestWrapper)request).getFilteredStreamContent();
        String uri = request.getRequestURI();
        String[] reqInfo = uri.split("/");
        String requestId = reqInfo[2];
        String type = reqInfo[3];
        JSONObject responseData = null;
        JSONObject requestData = new JSONObject(json);
        String zsoidOrZaaid = requestData.has("zid")?requestData.getString("zid") :null;
        CloseAccountUtil.HandlerType handlerType = null;
        try{
           // valueOf needs the exact enum constant name; anything else, including a missing
           // segment, gives CA101.
           handlerType = CloseAccountUtil.HandlerType.valueOf(type);
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING,"Unsupported `handler type` : {0}",type);//No i18N
            throw new IAMException(IAMException.IAMErrorCode.CA101);
        }
        switch(handlerType){//SUPPRESS CHECKSTYLE
            case pre_close_members_check :
                String zuidToClose = requestData.getString("zuid_to_close");
                CloseAccountUtil.AccountCloseType closeType = null;
                int cltype = requestData.getInt("account_close_type");
                try{
                    // An account_close_type that the enum cannot map is reported as CA102.
                    closeType = CloseAccountUtil.AccountCloseType.getAccountCloseType(cltype);
                }
                catch(Exception e){
                    LOGGER.log(Level.WARNING,"Unsupported `account close type` : {0}",cltype);//No i18N
                    throw new IAMException(IAMException.IAMErrorCode.CA102);
                }
                // Member operations also need zuid_to_close, and a missing key fails through the
                // outer catch with CA104.
                responseData = handler.preCloseMembersCheck(requestId, zsoidOrZaaid, closeType, zuidToClose);
                break;
            case pre_close_account_check :
                responseData = handler.preCloseAccountCheck(requestId, zsoidOrZaaid);
                break;
            case handle_pre_close_members :
                zuidToClose = requestData.getString("zuid_to_close");
                closeType = null;
                cltype = requestData.getInt("account_close_type");
                try{
                    closeType = CloseAccountUtil.AccountCloseType.getAccountCloseType(cltype);
                }
                catch(Exception e){
                    LOGGER.log(Level.WARNING,"Unsupported `account close type` : {0}",cltype);//No i18N
                    throw new IAMException(IAMException.IAMErrorCode.CA102);
                }
                handler.handlePreCloseMembers(requestId, zsoidOrZaaid, closeType,zuidToClose);
                break;
            case close_members :
                zuidToClose = requestData.getString("zuid_to_close");
                closeType = null;
                cltype = requestData.getInt("account_close_type");
                try{
                    closeType = CloseAccountUtil.AccountCloseType.getAccountCloseType(cltype);
                }
                catch(Exception e){
                    LOGGER.log(Level.WARNING,"Unsupported `account close type` : {0}",cltype);//No i18N
                    throw new IAMException(IAMException.IAMErrorCode.CA102);
                }
                responseData = handler.closeMembers(requestId, zsoidOrZaaid,closeType, zuidToClose);
                break;
            case close_account :
                responseData = handler.closeAccount(requestId, zsoidOrZaaid);
                break;
            case delete_members :
                responseData = handler.deleteMembers(requestId, zsoidOrZaaid);
                break; 
            case delete_account :
                // delete_account works on the "zids" array of portals instead of the single "zid".
                JSONArray portals = requestData.getJSONArray("zids");
                responseData = handler.deleteAccount(requestId, portals);
                break; 
            default : 
                LOGGER.log(Level.WARNING,"Unsupported `type` : {0}",type);//No i18N
                throw new IAMException(IAMException.IAMErrorCode.CA101);
        }
        JSONObject responseJson = new JSONObject();
        // A non-empty handler result is wrapped under "response" next to result=success.
        if(IAMUtil.isValid(responseData)){
            responseJson.put("result", "success");//No i18N
            responseJson.put("response", responseData);//No i18N
        }
        else if(handlerType == CloseAccountUtil.HandlerType.handle_pre_close_members){
            responseJson.put("result", "success");//No i18N
        }
        else{
            // Every other type that returned null or empty data is reported as failure with CA103.
            responseJson.put("result", "failure");//No i18N
            responseJson.put("error",IAMException.IAMErrorCode.CA103.getErrorCode());
        }
        response.getWriter().print(responseJson.toString());
    }
    catch (Exception e) {//SUPPRESS CHECKSTYLE IGNORE
        try{
            String errorCode = null;
            // IAMException keeps its own error code; any other exception is logged and reported as
            // CA104.
            if(e instanceof IAMException){
                errorCode = ((IAMException)e).getErrorCode();
            }
            else{
                LOGGER.log(Level.WARNING,"Exception occured while handling close account request",e);
                errorCode = IAMException.IAMErrorCode.CA104.getErrorCode();
            }
            JSONObject errorJson = new JSONObject();
            errorJson.put("result", "failure");//No i18N
            errorJson.put("error", errorCode);//No i18N
            response.getWriter().print(errorJson.toString());
        }
        catch(Exception exec){
            LOGGER.log(Level.WARNING,"Exception occured while handling close account ",exec);
        }
    }
    return true;
}

/**
 * Handle IAM specific actions 
 * @param request
 * @param response
 * @param uri
 * @return boolean which indicates this request was handled properly
 */
public boolean handleIAMActionRequest(HttpServletRequest request, HttpServletResponse response,String uri){
    IAMUtil.Action action = null;
    // Only the exact URI "/handleiamaction" is handled. Any other URI returns false, so the caller
    // can go on processing the request.
    if(uri.equals("/handleiamaction")){
        try{
            // With no handler configured, the request is answered with a JSON failure carrying
            // that IAMException's code.
            if(this.handler == null){
                LOGGER.fine("handler is not configured");
                throw new IAMException("handler not configured");
            }
            String actionParam = request.getParameter("action");
            try{
                // The action name is matched case-insensitively through toUpperCase. A missing
                // parameter or an unknown name both become "No Such Action".
                action = IAMUtil.Action.valueOf(actionParam.toUpperCase());
            }
            catch(Exception e){
                LOGGER.log(Level.WARNING, "Unsupported `action` : {0}",actionParam);
                throw new IAMException("No Such Action");
            }
            JSONObject responseData = new JSONObject();
            // "data" has to be valid JSON. A parse error is not an IAMException, so it is only
            // logged and no body is written.
            JSONObject requestData = new JSONObject(request.getParameter("data"));
            switch(action){
                case GET_ORG_DATA :
                	JSONObject resData = new JSONObject();
                    resData =   this.handler.getOrgInformation(requestData);
                    if(resData!=null){
                        responseData.put("result","success");
                        // The handler's JSON is stored as a string, not as a nested object, so the
                        // caller must parse it again.
                        responseData.put("response",resData.toString());
                    }
                    else{
                        responseData.put("result","failure");
                    }
                    break;
                case UPDATE_ZOID :
                    // Missing fromZoid or toZoid values are passed on as empty strings by
                    // optString.
                    boolean result = this.handler.updateZOID(requestData.optString("fromZoid"),requestData.optString("toZoid"));
                    responseData.put("result","success");
                    responseData.put("response",result);
                    break;
                case GET_ORG_STATUS :
                	// GET_ORG_STATUS parses "data" again and reads zid and zuid from its nested
                	// "org_data" object.
                	JSONObject reqData = new JSONObject(request.getParameter("data")).getJSONObject("org_data");
                	JSONObject res = new JSONObject();
                    res = this.handler.getOrgCreationInfo(reqData.getString("zid"),reqData.getString("zuid"));
                    if(res!=null){
                        responseData.put("result","success");
                        responseData.put("response",res.toString());
                    }
                    else{
                        responseData.put("result","failure");
                    }
                	break;
                default:
                    LOGGER.log(Level.WARNING,"Unsupported `action` : {0}",actionParam);
                    throw new IAMException("No Such Action");
            }
            // The response is written only when it is non-empty; every case that reaches here has
            // set at least "result".
            if(IAMUtil.isValid(responseData)){
                response.getWriter().print(responseData.toString());
            }
        }
        catch(Exception e){//SUPPRESS CHECKSTYLE IGNORE
            try{
                if(e instanceof IAMException){
                    JSONObject errorJson = new JSONObject();
                    IAMException ex = (IAMException)e;
                    errorJson.put("result","failure");
                    // The error code is read through getErrorCodeObj, whereas
                    // handleCloseAccountRequest uses getErrorCode.
                    errorJson.put("error",ex.getErrorCodeObj().getErrorCode());
                    response.getWriter().print(errorJson.toString());
                }
                else{
                    LOGGER.log(Level.WARNING,"Exception occured while handling IAM Action",e);
                }
            }
            catch(Exception exec){
                LOGGER.log(Level.WARNING,"Exception occured while handling IAM Action ",exec);
            }
        }
        // Returns true whenever the URI matched, whether the action succeeded or failed.
        return true;
    }
    return false;
}

    /**
     * To know is serviceorg enabled or not for this account.
     * @return This method return true if serviceorg enabled else false
     */
    public boolean getIsSeviceOrgEnabled() {
        return IAMProxy._getIAMInstance().isServiceOrgEnabled() ;
    }

     /**
     * To know is single serviceorg only allowed or not for this account.
     * @return This method return true if only single serviceorg allowed else false
     */
    public boolean getIsSingleSeviceOrg(){
        return IAMProxy._getIAMInstance().isSingleServiceOrg();
    }

    /**
     * To know which organization is based on org type configuration
     * @return This method returns the organization type based on the configuration
     */
    public static int getOrgType() {
        // Returns -1 when app accounts are disabled; otherwise it returns the configured app
        // account type.
        if(IAMProxy._getIAMInstance().isAppAccountEnabled()) {
            return  IAMProxy._getIAMInstance().getAppAccountType();
        }
        return -1;
    }

    /**
     * To know which service organization is based on org type configuration
     * @return This method returns the organization type based on the configuration
     */
    public static int getSeviceOrgType() {
        // Returns -1 when service orgs are disabled; otherwise it returns the configured service
        // org type.
        if(IAMProxy._getIAMInstance().isServiceOrgEnabled()) {
            return  IAMProxy._getIAMInstance().getServiceOrgType();
        }
        return -1;
    }
    /**
     * To know is app account enabled or not. 
     * @return This method returns true if app account is enabled
     */     
     public boolean getIsAppAccountEnabled() {
        return IAMProxy._getIAMInstance().isAppAccountEnabled();
    }

     /**
     * Get the current configured service.
     */    
     public Service getService() {
         return this.service;
     }
    /**
     * Get the current configured service name from configuration.
     */    
     public String getServiceName() {
         return this.serviceName;
     }
    /**
     * Set the service name dynamically if required
     */    
     public void setServiceName(String servicename) {
        this.serviceName = servicename;
     }
    /**
     * Check with the login page configured or not.
     */    
     public boolean isLoginPage(String uri) {
         // The match is an exact, case-sensitive string comparison, and a null page or URI gives
         // false.
         if(this.loginPage != null && uri != null) {
             return this.loginPage.equals(uri);
         }
         return false;
     }
    /**
     * Set the login page.
     */    
     public void setLoginPage(String loginpage) {
        this.loginPage = loginpage;
     }
     
    /**
     * Set the sign up page.
     */    
     public void setSignupPage(String signupPage) {   
        this.signupPage = signupPage;
     }
    /**
     * Check with the logout page configured or not.
     */    
     public boolean isLogoutPage(String uri) {
         // Also an exact string comparison, like isLoginPage.
         if(this.logoutPage != null && uri != null) {
             return this.logoutPage.equals(uri);
         }
         return false;
     }

    /**
     * Set logout page.
     */    
     public void setLogoutPage(String logoutpage) {
        this.logoutPage = logoutpage;
     }

      /**
     * Is the client site zuid based or email based.
     */    
     public boolean isZuid() { 
         return this.iszuid;
     }
    /**
     * Set the client site zuid based or email based.
     */    
     public void setisZuid(boolean isZuid) {
        // Overrides the value init derived from is.zuid.
        this.iszuid = isZuid;
     }
     /**
     * Is ie cache is disbaled for the client or not
     */    
     public boolean isIECacheDisabled() { 
         return this.disableIECache;
     }
     /**
     * Set whether ie cache is disabled for the client
     */    
     public void setIECacheDisabled(boolean isDiabled) {
         // Overrides the value init read from disable.ie.nocache.
         this.disableIECache = isDiabled;
     }

    /**
     * To access the IAM Implemented handler for the client
     */    
    public IAMHandler getIAMHandler() {
        return this.handler;
    }
  
    
    /**
     * Replaces any handler that init loaded. Setting null disables the handler-based control
     * paths.
     */
    public void setIAMHandler(IAMHandler iamHandler) {
        this.handler = iamHandler;
    }

    /**
     * To know whether client domain redirection is enabled
     */    
    public static boolean isClientDomainRedirectionEnabled() {
        return IAMProxy._getIAMInstance().isClientL7RedirectionEnabled();
    } 

    
    /**
     * Takes effect on the next handleLogin call, which then bypasses the configured login page.
     */
    public void setRedirectToIAMLogin(boolean enableIamLogin) {
        redirectToIAMLogin = enableIamLogin;
    } 

    public boolean isRedirectToIAMLogin() {
        return redirectToIAMLogin;
    }

    public static int getEnvironment() {
        return environment;
    }

    /**
     * Must be set before processOAuthTokenClaims is used, because that method calls this handler
     * without a null check.
     */
    public void setOAuthHandler(OAuthServiceHandler oauthHandler) {
        this.oauthHandler = oauthHandler;
    }

    public OAuthServiceHandler getOAuthHandler() {
        return oauthHandler;
    }
}
