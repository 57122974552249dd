/*
 * Downloads one page per web module through the module's pagination connection and uploads it as a
 * CSV file to the module's report table. Each module's upload status and OAuth tokens are gathered
 * under "RESULT". A single temporary file slot is reused: the previous page is deleted before the
 * next download, and the finally block deletes the last one. No catch returns a
 * FailureTaskResponse. Each builds a SuccessTaskResponse and passes the error, along with the
 * object id, import type and schedule flag of the module in progress, to
 * UploadWebFileTask.setResponseForTaskResponse. Results of modules finished before the error are
 * not returned.
 */
package com.zoho.agent.datasource.web.task;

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

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadWebFilePaginationTask extends AbstractWebTask {

    private static final Logger LOGGER = Logger.getLogger(UploadWebFilePaginationTask.class.getName());

    public UploadWebFilePaginationTask(AgentTaskMessage taskMessage) {
        super(taskMessage);
    }

    public UploadWebFilePaginationTask(long agentId, WebDataSource webDataSource) {
        super(agentId, webDataSource);
    }

    @Override
    protected AgentTaskResponse performTask() {
        File fileObjNew = null;
        // objId, importType and isFromSchedule are declared outside try so that a catch can report
        // the module in progress. If no module was reached they stay null, null and false.
        Long objId = null;
        String importType = null;
        boolean isFromSchedule = false;
        try {
            WebDataSource webDataSource = getWebDataSource();
            JSONArray jsonArray = new JSONArray();
            for (WebModule webModule : webDataSource.getWebModules()) {

                // One connection serves the download, the JSON node list and the token lookup, so
                // all three reflect the page fetched for this module.
                ZWebURLConnection urlConn = webModule.getPaginationURLConnection();
                // These values are set before any work on the module, so a failure here is
                // reported with this module's ids rather than the previous module's.
                isFromSchedule = webModule.getIsFromScheduleCheck();
                objId = webModule.getObjId();
                importType = webModule.getImportType();

                // POST maps to 1 and any other method to 0. When new columns may be added, row
                // headers and row nodes are passed as null.
                if (fileObjNew != null) {
                    // Keeps only the newest page on disk. The finally block removes just the last
                    // file, so without this delete every earlier module's page would remain.
                    fileObjNew.delete();
                }
                fileObjNew = urlConn.downloadPage(webModule.getURL(), webModule.getUrlMethod().equals("POST") ? 1 : 0, Long.valueOf(AgentConstants.getAgentConfig().getProperty("URLFILEMAXSIZE")), webModule.getPayloadObject(), webModule.getFileConversionObject(), webModule.getCanAddNewColumn() ? null : webModule.getRowHeadersForJSON(), webModule.getCanAddNewColumn() ? null : webModule.getRowNodesForJSON(), webModule.getRetainColumns());

                Map<String, String> hm = webModule.getImportParams();
                // Runs after downloadPage and reads the JSON node list from the same connection.
                // It must come before the upload so that hm carries "ZOHO_JSONNODES".
                addParamsForWeb(webModule, urlConn, hm);
                // The upload is given the page just downloaded, and objId, hm and the table name
                // all come from this same module.
                JSONObject status = DataUploader.uploadCSVFile(webDataSource.getZRCredential(), hm, webModule.getTableNameInReports(), webModule.getObjId(), fileObjNew.getPath(), true);

                JSONObject resJsonObject = new JSONObject();
                // A module without a report table name gets only "FILESTATUS" and no
                // "REPORTSTABLENAME" key.
                if (webModule.getTableNameInReports() != null) {
                    resJsonObject.put("REPORTSTABLENAME", webModule.getTableNameInReports());
                }
                resJsonObject.put("FILESTATUS", status);

                //add tokens to response
                UploadWebFileTask.addOAuthTokensToSuccessTaskResponse(webModule,urlConn,resJsonObject);

                jsonArray.put(resJsonObject);
            }
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            // "CONNECTIONID" is returned alongside the per-module results.
            successTaskResponse.setResponse(new JSONObject().put("RESULT", jsonArray).put("CONNECTIONID", webDataSource.getConnectionId()));
            return successTaskResponse;

        } catch (ZRAgentException zr) {
            // The agent error is placed inside a success response, so the task counts as completed
            // while its payload carries the error.
            LOGGER.log(Level.SEVERE, "Error Occurred while Executing UploadWebFilePaginationTask ::: {0}", zr.getMessage());
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            UploadWebFileTask.setResponseForTaskResponse(successTaskResponse, objId, importType, isFromSchedule, zr);
            return successTaskResponse;
        } catch (ZWebConnectorException ze) {
            LOGGER.log(Level.SEVERE, "Error Occurred while Executing UploadWebFilePaginationTask ::: {0}", ze.getMessage());
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            ZWebConnectorErrorCode connectorErrorCode = ze.getConnectorErrorCode();
            ZRAgentException zr = null;
            // Uses the same mapping as the sample and refresh tasks: the connector's code, name,
            // arguments and HTTP status are copied over, and a missing code becomes UNKNOWN_ERROR.
            if (connectorErrorCode != null) {
                zr = new ZRAgentException(new ZRAgentErrorCode(connectorErrorCode.errorCode, connectorErrorCode.errorName, connectorErrorCode.errorNameArgs, connectorErrorCode.httpStatusCode), ze.valToReplace, ze);
            } else {
                zr = new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, ze);
            }
            UploadWebFileTask.setResponseForTaskResponse(successTaskResponse, objId, importType, isFromSchedule, zr);
            return successTaskResponse;
        } catch (Exception e) {
            // Only the message is logged here, not the stack trace. The exception itself travels
            // on as the cause of the UNKNOWN_ERROR.
            LOGGER.log(Level.SEVERE, "Error Occurred while Executing UploadWebFilePaginationTask ::: {0}", e.getMessage());
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            ZRAgentException zr = new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, e);
            UploadWebFileTask.setResponseForTaskResponse(successTaskResponse, objId, importType, isFromSchedule, zr);
            return successTaskResponse;
        } finally {
            // Runs on success and on every failure path, so the last module's page is deleted
            // before the task returns.
            if (fileObjNew != null) {
                fileObjNew.delete();
            }
        }
    }

    /**
     * Adds "ZOHO_JSONNODES" to hm as a JSON array string, for example ["a","b"]. It does so only
     * when the connection is present and its node list is non-empty. Otherwise hm is left
     * unchanged.
     */
    private static void addParamsForWeb(WebModule webModule, ZWebURLConnection urlConn, Map<String, String> hm) {
        if (urlConn != null) {
            JSONArray jsonNodesForDB = new JSONArray();
            // A null list and an empty list both skip the key, so this method never adds an empty
            // "[]" node list to hm.
            if (urlConn.getJsonNodeList() != null && urlConn.getJsonNodeList().size() > 0) {
                for (String s : urlConn.getJsonNodeList()) {
                    jsonNodesForDB.put(s);
                }
                hm.put("ZOHO_JSONNODES", String.valueOf(jsonNodesForDB));
            }
        }
    }
}
