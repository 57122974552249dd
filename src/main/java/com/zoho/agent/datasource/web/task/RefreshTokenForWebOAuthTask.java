/*
 * Refreshes OAuth2 tokens for every module of the task's web data source and returns one
 * "REFRESHTOKEN" entry per module under "PREVIEW". Modules are handled in order, and each one sets
 * the shared static domain list on ZWebOAuth2Auth before its own refresh call. The first exception
 * from any module ends the loop. The tokens already fetched are then dropped, because each catch
 * returns a FailureTaskResponse built only from the error.
 */
package com.zoho.agent.datasource.web.task;

import com.zoho.agent.datasource.web.WebDataSource;
import com.zoho.agent.datasource.web.WebModule;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCode;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.FailureTaskResponse;
import com.zoho.agent.framework.task.SuccessTaskResponse;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.web.authentication.ZWebOAuth2Auth;
import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshTokenForWebOAuthTask extends AbstractWebTask {

    private static final Logger LOGGER = Logger.getLogger(RefreshTokenForWebOAuthTask.class.getName());

    public RefreshTokenForWebOAuthTask(AgentTaskMessage taskMessage) {
        super(taskMessage);
    }

    public RefreshTokenForWebOAuthTask(long agentId, WebDataSource webDataSource) {
        super(agentId, webDataSource);
    }

    /**
     * Returns success only when every module refreshes. An empty module list still succeeds, with
     * an empty "PREVIEW" array.
     */
    @Override
    protected AgentTaskResponse performTask() {
        WebDataSource webDataSource = getWebDataSource();
        JSONArray jsonArray = new JSONArray();
        try {
            // Because oauthDomain is overwritten on each pass, a refresh sees only the domains of
            // the module currently in the loop.
            for (WebModule webModule : webDataSource.getWebModules()) {
                JSONObject result = new JSONObject();
                // oauthDomain is a static field. It must be set to this module's comma-separated
                // domains before refreshToken runs. A null domain string throws here, and that
                // ends as UNKNOWN_ERROR.
                ZWebOAuth2Auth.oauthDomain = webModule.getOauthDomains().split(",");
                // The object returned by refreshToken is stored unchanged under "REFRESHTOKEN", so
                // the caller receives the whole token response for the module.
                JSONObject refreshTokenJsonObject = ZWebOAuth2Auth.refreshToken(webModule.getClientId(), webModule.getClientSecret(), webModule.getScope(), webModule.getRefreshToken(), webModule.getRefreshTokenURL(), webModule.getClientAuthType(), webModule.getExtraPramInBody());
                // One PREVIEW entry per module.
                result.put("REFRESHTOKEN",refreshTokenJsonObject);
                jsonArray.put(result);
            }

            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            successTaskResponse.setResponse(new JSONObject().put("PREVIEW", jsonArray));
            return successTaskResponse;
        } catch (ZRAgentException zr) {
            // An agent error raised during a refresh is passed on as it is, keeping its own error
            // code.
            LOGGER.log(Level.SEVERE, "Error while Executing RefreshTokenForWebOAuthTask", zr);
            return new FailureTaskResponse(this, zr);
        }catch (ZWebConnectorException ze){
            LOGGER.log(Level.SEVERE, "Error while Executing RefreshTokenForWebOAuthTask {0}", ze.getMessage());
            ZWebConnectorErrorCode connectorErrorCode = ze.getConnectorErrorCode();
            if(connectorErrorCode != null){
                // Maps the connector error onto an agent error with the same code, name, arguments
                // and HTTP status. Without a connector code the failure becomes UNKNOWN_ERROR.
                return new FailureTaskResponse(this, new ZRAgentException(new ZRAgentErrorCode(connectorErrorCode.errorCode, connectorErrorCode.errorName, connectorErrorCode.errorNameArgs, connectorErrorCode.httpStatusCode), ze.valToReplace, ze));
            }else{
                return new FailureTaskResponse(this, new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, ze));
            }
        } catch (Exception e){
            // Any other exception is wrapped as UNKNOWN_ERROR and kept as the cause.
            LOGGER.log(Level.SEVERE, "Error while Executing RefreshTokenForWebOAuthTask", e);
            return new FailureTaskResponse(this, new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, e));
        }
    }
}
