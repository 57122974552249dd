/*
 * Serves cross-domain JSON requests under the /~za~/ prefix, where the request path picks either
 * validateFields or updateFields on the given handler. handleCrossServiceRequst sets CORS headers
 * and ends preflight requests early. When no user is bound to the current thread, it authenticates
 * from a Z-Authorization temporary token, or else falls back to handleOneTimeToken. Only POST
 * requests carrying a JSON data parameter are dispatched, and any failure becomes a generic error
 * body. handleSecurityException uses the same writeResponse, so rate-limit and other security
 * failures come back in the same wrapped JSON format.
 */
package com.zoho.accounts;

import com.adventnet.iam.AuthAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.URI;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * provides cross domain response and /vfields
 * /ufields implementation.
 */
public final class HandlerInvoker {

    private static final Logger LOGGER = Logger.getLogger(HandlerInvoker.class.getName());

    public static final String CROSS_SERVICE_PATH = "/~za~/";
    /**
     * Version tag with two uses: it is the key under which the data JSON carries its fields, and
     * the version value written into every response that writeResponse builds.
     */
    public static final String CROSS_SERVICE_VERSION = "v1";
    /**
     * Name of the request parameter that holds the one-time CORS token read by handleOneTimeToken.
     */
    public static final String ONE_TIME_TOKEN_PARAM = "ott";

    public static void handleCrossServiceRequst(CSHandler handler, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String uri = request.getRequestURI();
        // Strips the context path so the segment split below works under any deployment path, e.g.
        // /accounts/~za~/v1/vfields becomes /~za~/v1/vfields.
        if (!request.getContextPath().isEmpty()) {
            uri = uri.substring(request.getContextPath().length());
        }
        // Headers are set before the preflight check so a preflight response also carries them; a
        // preflight then returns with no body.
        CrossDomainUtil.setAccessControlHeaders(request,response);
        if(CrossDomainUtil.isPreflightedRequest(request)){
            return;          
        }
        JSONObject responseJSON = null;
        boolean isError = false;
        try {
            // Authentication runs only when no actual user is bound to this thread yet; a caller
            // that is already authenticated skips both token paths.
            if (IAMUtil.getCurrentActualUser() == null) {
                try {
                    AuthHeader authHeader;
                    User user =null;
                    if (IAMUtil.isValid(request.getHeader("Z-Authorization"))) {
                        authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
                        if (authHeader != null) {
                            String token = authHeader.getAuthtoken();
                            // The Z-Authorization header path accepts a temporary token; a null
                            // user here falls through to the one-time token below.
                            user = IAMProxy._getIAMInstance().getAuthAPI().validateTPTempAndGetTicket(token);
                        }
                    }
                    if (user != null) {
                        IAMUtil.setCurrentUser(user);
                        // The returned User is cast to Ticket to bind its API service ticket; the
                        // one-time token path binds only the user, not the ticket or the token
                        // type.
                        IAMUtil.setCurrentTicket(((Ticket)user).getAPIServiceTicket());
                        IAMUtil.setCurrentTokenType(IAMUtil.TokenType.TICKET);
                        LogsThreadLocal.setvalidateInfo(user.getZuid(), String.valueOf(user.getZOID()),request.getRemoteAddr(),request.getHeader("User-Agent"));
                    } else {
                        // A null portal ID makes handleOneTimeToken use the default AuthAPI rather
                        // than a portal-scoped one.
                        handleOneTimeToken(request, null);
                    }
                } catch (IAMException iamex) {
                    // A token validation failure is only logged; the request still goes on to
                    // dispatch without a bound user.
                    LOGGER.log(Level.WARNING, "Validating ott for CORS failed", iamex);
                }
            }

            String requestMethod = request.getMethod().toUpperCase();
            // Non-POST requests get 400 and return from inside the try, so writeResponse is
            // skipped and no JSON body is written.
            if (!"POST".equals(requestMethod)) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }

            response.setContentType("application/json");
            // The whole payload arrives as the data parameter, e.g. data={"v1":{"screen":...}}; a
            // missing or malformed value throws and is reported as the generic error.
            JSONObject fullJSON = new JSONObject(request.getParameter("data"));            
            JSONObject jsonO = fullJSON.getJSONObject(CROSS_SERVICE_VERSION);
            // Index 2 of the trimmed, slash-split path names the operation; any name other than
            // vfields or ufields leaves responseJSON null, so only the version key is returned.
            String method = URI.trim_slash(uri).split("/")[2];
            if ("vfields".equals(method)) {
                responseJSON = handler.validateFields(jsonO.getString("screen"), jsonO);
            } else if ("ufields".equals(method)) {
                responseJSON = handler.updateFields(jsonO.getString("screen"), jsonO);
            }            

        } catch (Exception ex) {
            // Any exception, including JSON parse errors and handler failures, is logged and
            // turned into the generic error message instead of propagating.
            isError = true;
            LOGGER.log(Level.WARNING, null, ex);
        }

        writeResponse(request, response, responseJSON, isError);
    }
    
    /**
     * A null result becomes an empty object and the version is added; the error flag adds
     * error.msg IAM.ERROR.GENERAL, replacing any error key already present.
     * CrossDomainUtil.getResponse wraps the JSON text before it is printed. On a JSONException it
     * is logged and nothing is written.
     */
    private static void writeResponse(HttpServletRequest request, HttpServletResponse response, JSONObject responseJSON, boolean isError) throws IOException {
        try {
            if (responseJSON == null) {
                responseJSON = new JSONObject();
            }
            responseJSON.put("version", CROSS_SERVICE_VERSION);

            if (isError) {                
                responseJSON.put("error", new JSONObject().put("msg", "IAM.ERROR.GENERAL"));
            }
            String crossResponse = CrossDomainUtil.getResponse(request,response, responseJSON.toString(), false);
            response.getWriter().print(crossResponse);
        } catch (JSONException ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    public static boolean isCrossServiceRequest(String uri) {
        return uri.startsWith(CROSS_SERVICE_PATH);
    }

    public static void handleSecurityException(HttpServletRequest request, HttpServletResponse response, IAMSecurityException ex) throws IOException {        
        // Only the rolling-throttle code counts as rate limiting: it is logged at FINE and
        // answered with error.msg iam.error.cors.dos with the generic flag off. Any other code is
        // logged as a warning and gets the generic IAM.ERROR.GENERAL body.
        boolean isIPLocked = "URL_ROLLING_THROTTLES_LIMIT_EXCEEDED".equals(ex.getErrorCode());
        LOGGER.log(isIPLocked ? Level.FINE : Level.WARNING, null, ex);
        JSONObject json = null;
        if (isIPLocked) {//when IP has performed large number of CORS requests within a short period of time
            try {
                json = new JSONObject().put("error", new JSONObject().put("msg", "iam.error.cors.dos"));
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, null, e);
            }
        }
        writeResponse(request, response, json, !isIPLocked);
    }
    
    /**
     * Binds the owner of the ott token to the current thread and returns true. It returns false
     * when the token is missing or empty, when it validates to no zuid, or when the zuid maps to
     * no user. A valid portalId selects a portal-scoped AuthAPI. Validation failures reach the
     * caller as IAMException.
     */
    public static boolean handleOneTimeToken(HttpServletRequest request, String portalId) throws IAMException{
        String tempToken = request.getParameter(ONE_TIME_TOKEN_PARAM);
        if(tempToken != null && ! tempToken.isEmpty()){
            boolean isClientPortal = IAMUtil.isValid(portalId);
            AuthAPI authAPI = !isClientPortal ? IAMProxy._getIAMInstance().getAuthAPI():IAMProxy._getIAMInstance().getAuthAPI(portalId);
            // The token is validated only as a cors_ott type token.
            String zuid = authAPI.validateOneTimeToken(tempToken, AccountsConstants.TokenType.cors_ott.dbValue());
            if(zuid != null){
                // The user lookup receives portalId exactly as passed, even when it is null.
                User user = IAMProxy._getIAMInstance().getUserAPI(portalId).getUserFromZUID(zuid);
                if(user != null){
                     IAMUtil.setCurrentUser(user);
                     LogsThreadLocal.setvalidateInfo(user.getZuid(), String.valueOf(user.getZOID()),request.getRemoteAddr(),request.getHeader("User-Agent"));
                     return true;
                }
            }else{
                LOGGER.log(Level.INFO, "One Time token present but user was not set. zuid : {0}", new Object[]{zuid});
            }
        }else{
            LOGGER.log(Level.INFO, "One Time Token is not sent in request request and in parameter");
        }
        return false;
    }
}
