/*
 * Downloads each web module's file over its configured connection, converts non-CSV files to CSV
 * and uploads the result through DataUploader, collecting one status object per module.
 * performTask drives the loop. addParamsForWeb adds the converted file's allowed JSON nodes to the
 * module's import params, and addOAuthTokensToSuccessTaskResponse reports refreshed tokens for
 * scheduled modules. Failures that escape the loop are turned by setResponseForTaskResponse into a
 * single failure entry, and the task still answers with a SuccessTaskResponse that carries that
 * status in its body. One temporary file is held at a time, and it is deleted before the next
 * download and when the task ends.
 */
package com.zoho.agent.datasource.web.task;

import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.datasource.web.WebDataSource;
import com.zoho.agent.datasource.web.WebModule;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCode;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;
import com.zoho.agent.framework.DataUploader;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.SuccessTaskResponse;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.web.connection.ZWebURLConnection;
import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;
import com.zoho.web.fileconversion.ZWebFileConversionMain;
import com.zoho.web.webimport.ZWebImport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains task to upload the data to ZOHO Reports from the HTTP requests.
 *
 * @see AbstractWebTask
 */
public class UploadWebFileTask extends AbstractWebTask {
    private static final Logger LOGGER = Logger.getLogger(UploadWebFileTask.class.getName());

    public UploadWebFileTask(long agentId, WebDataSource webDataSource) {
        super(agentId,  webDataSource);
    }

    public UploadWebFileTask(AgentTaskMessage taskMessage) {
        super(taskMessage);
    }

    /**
     * Downloads the file of each web module, converts it when it is not CSV and uploads it.
     *
     * @return task response with the upload status of each module
     */

    @Override
    protected AgentTaskResponse performTask()
    {
        // Declared outside the try so the finally block can delete the file of the last module
        // reached.
        File fileObj = null;
        // These hold the current module's values so the catch blocks can report the module that
        // failed; a failure in the second module, for example, is reported with that module's
        // object id and import type, not the first's.
        Long objId = null;
        String importType = null;
        boolean isFromSchedule = false;
        try {
            WebDataSource webDataSource = getWebDataSource();
            JSONArray jsonArray = new JSONArray();
            // Modules are handled one after another. A failed upload does not reach the catch
            // blocks below, because uploadCSVFile returns a failure status instead of throwing, so
            // the loop goes on to the next module. A download or conversion failure leaves the
            // loop, and the statuses collected so far are not returned.
            for(WebModule webModule : webDataSource.getWebModules())
            {
                JSONObject resJsonObject = new JSONObject();
                ZWebURLConnection urlConn = webModule.getConnectionObject();
                ZWebFileConversionMain fileConversionObj =  null;
                isFromSchedule = webModule.getIsFromScheduleCheck();
                objId = webModule.getObjId();
                importType = webModule.getImportType();
                // The size limit comes from the agent config; if URLFILEMAXSIZE is absent or not a
                // number, Long.valueOf throws and the generic catch reports an unknown error.
                ZWebImport webImport = new ZWebImport(webModule.getURL(), webModule.getUrlMethod(), webModule.getTableNameInReports(), webModule.getFileType(), webModule.getFilepath(), webModule.getPayloadDetails(), Long.valueOf(AgentConstants.getAgentConfig().getProperty("URLFILEMAXSIZE")), urlConn, 0);
                // The previous module's file is done with.
                if(fileObj != null)
                {
                    fileObj.delete();
                }
                fileObj = webImport.downloadFile();
                if(!webModule.getFileType().equals("CSV"))
                {
                    fileConversionObj = webModule.getFileConversionObject();
                    // The converted file takes the downloaded file's place in fileObj; a null
                    // retain-columns setting is passed as false.
                    fileObj = webImport.convertFile(fileConversionObj, fileObj, webModule.getRetainColumns() != null ? webModule.getRetainColumns(): false);
                }
                Map<String, String> hm = webModule.getImportParams();
                // The same map is passed on to uploadCSVFile, which adds the credential's params
                // and the CSV import params to it.
                addParamsForWeb(webModule, urlConn, fileConversionObj, hm);

                // containsHeader true makes the first line of the file be read as the header and
                // resent at the start of every batch.
                JSONObject status = DataUploader.uploadCSVFile(webDataSource.getZRCredential(), hm, webModule.getTableNameInReports(), webModule.getObjId(), fileObj.getPath(), true);
                if(webModule.getTableNameInReports() != null)
                {
                    resJsonObject.put("REPORTSTABLENAME", webModule.getTableNameInReports());
                }
                resJsonObject.put("FILESTATUS", status);
                addOAuthTokensToSuccessTaskResponse(webModule, urlConn, resJsonObject);
                jsonArray.put(resJsonObject);
            }
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            // The success body lists the per-module statuses in loop order, together with the data
            // source's connection id.
            successTaskResponse.setResponse(new JSONObject()
                    .put("RESULT", jsonArray)
                    .put("CONNECTIONID", webDataSource.getConnectionId()));
            return successTaskResponse;
        }
        catch (ZRAgentException zr)
        {
            LOGGER.log(Level.SEVERE, "Error Occurred while Executing UploadWebFileTask ::: {0}", zr.getMessage());
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            // The failure body holds only the failing module's status, built from the values
            // captured before the failure.
            setResponseForTaskResponse(successTaskResponse, objId, importType, isFromSchedule, zr);
            return successTaskResponse;
        }
        catch (ZWebConnectorException ze)
        {
            LOGGER.log(Level.SEVERE, "Error Occurred while Executing UploadWebFileTask ::: {0}", ze.getMessage());
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            ZWebConnectorErrorCode connectorErrorCode = ze.getConnectorErrorCode();
            // A connector error's code, name, arguments, HTTP status and replacement values are
            // copied into an agent error; without a connector code it falls back to UNKNOWN_ERROR.
            ZRAgentException zr = connectorErrorCode != null ? new ZRAgentException(new ZRAgentErrorCode(connectorErrorCode.errorCode, connectorErrorCode.errorName, connectorErrorCode.errorNameArgs, connectorErrorCode.httpStatusCode), ze.valToReplace, ze) : new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, ze);
            setResponseForTaskResponse(successTaskResponse, objId, importType, isFromSchedule, zr);
            return successTaskResponse;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error Occurred while Executing UploadWebFileTask ::: {0}", e.getMessage());
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            ZRAgentException zr = new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, e);
            setResponseForTaskResponse(successTaskResponse, objId, importType, isFromSchedule, zr);
            return successTaskResponse;
        }
        finally {
            // Runs on success and on failure, so the last downloaded or converted file does not
            // outlive the task.
            if(fileObj != null)
            {
                fileObj.delete();
            }
        }
    }

    /**
     * Adds the connection's current access token, refresh token and expiry time (as a string) to
     * the module's result, only for scheduled modules whose connection reports an expired refresh
     * token. Any error is logged and swallowed, so token reporting cannot change the upload
     * result.
     */
    protected static void addOAuthTokensToSuccessTaskResponse(WebModule webModule, ZWebURLConnection urlConn, JSONObject resJsonObject) {
        try {
            if (webModule.getIsSchedule() && urlConn != null && urlConn.isRefreshTokenExpired()) {
                resJsonObject.put("OAUTH_ACCESSTOKEN", urlConn.getAccessToken());
                resJsonObject.put("OAUTH_REFRESHTOKEN", urlConn.getRefreshToken());
                resJsonObject.put("OAUTH_EXPIRYTIME", String.valueOf(urlConn.getExpiryTime()));
            }
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "Error Occurred while adding OAuth Tokens to Success task Response ::: {0}", e.getMessage());
        }
    }

    /**
     * For non-CSV files with a converter, stores the allowed nodes in hm as a JSON array string;
     * nodes a and b, for example, give ["a","b"]. An empty node list or a missing converter leaves
     * hm unchanged.
     */
    private static void addParamsForWeb(WebModule webModule, ZWebURLConnection urlConn, ZWebFileConversionMain fileConversionObj, Map<String, String> hm) {
        JSONArray jsonNodesForDB = new JSONArray();
        if(!webModule.getFileType().equals("CSV") && fileConversionObj != null)
        {
            List<String> allowedNodesForJSON = new ArrayList<>(fileConversionObj.getAllowedNodesList());
            if (!allowedNodesForJSON.isEmpty()) {
                for (String s : allowedNodesForJSON) {
                    jsonNodesForDB.put(s);
                }
                hm.put("ZOHO_JSONNODES",String.valueOf(jsonNodesForDB));
            }
        }
    }

    /**
     * Builds a failure body of one RESULT entry. Its FILESTATUS holds the object id, import type,
     * schedule flag, failure status, error message key and error code, plus the replacement values
     * as Arrays.toString text such as [x, y] when there are any. If building it throws, the error
     * is only logged and no body is set here.
     */
    static void setResponseForTaskResponse(SuccessTaskResponse successTaskResponse, Long objId, String importType, boolean isFromSchedule, ZRAgentException zr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OBJID", objId).put("IMPORTTYPE", importType).put("ISFROMSCHEDULE", isFromSchedule).put("STATUS", DBConstants.SYNCFAILURE).put("REASON", zr.getZrAgentErrorCode().errorMsgKey).put("ERRORCODE", zr.getZrAgentErrorCode().errorCode);
            if(zr.getValsToReplace() != null){
                jsonObject.put("VALS", Arrays.toString(zr.getValsToReplace()));
            }
            successTaskResponse.setResponse(new JSONObject().put("RESULT", new JSONArray().put(new JSONObject().put("FILESTATUS", jsonObject))));
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception when Constructing TaskResponse for Exception ::: {0}", e.getMessage());
        }
    }
}
