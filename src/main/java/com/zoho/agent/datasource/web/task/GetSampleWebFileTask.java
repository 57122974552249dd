/*
 * Downloads a sample file for each module of a web data source, converts non-CSV files, and
 * returns the first rows of each as a preview. performTask walks the modules in order, and fileObj
 * and fileObjNew hold the current module's files. Those files are deleted before the next module
 * starts and again in finally. For connector modules the file text goes through
 * getBatchAsJsonArray, which splits it into size-limited pieces. Any failure ends the whole task
 * with a FailureTaskResponse carrying a ZRAgentException.
 */
package com.zoho.agent.datasource.web.task;

import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.datasource.web.WebDataSource;
import com.zoho.agent.datasource.web.WebModule;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCode;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.FailureTaskResponse;
import com.zoho.agent.framework.task.SuccessTaskResponse;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.FileUtil;
import com.zoho.web.connection.ZWebDefaultURLConnection;
import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;
import com.zoho.web.fileconversion.ZWebFileConversionMain;
import com.zoho.web.parameter.ZWebURLParameter;
import com.zoho.web.webimport.ZWebImport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSampleWebFileTask extends AbstractWebTask {

    private static final Logger LOGGER = Logger.getLogger(GetSampleWebFileTask.class.getName());

    public GetSampleWebFileTask(AgentTaskMessage taskMessage) {
        super(taskMessage);
    }

    /**
     * Builds a new task for the given agent and stores the data source in its message.
     */
    public GetSampleWebFileTask(long agentId, WebDataSource webDataSource) throws ZRAgentException{
        super(agentId, webDataSource);
    }

    /**
     * Cuts finalstr into consecutive pieces of at most DBConstants.MAX_BATCH_SIZE_FOR_CONNECTOR
     * characters, each wrapped in its own JSONObject. Every full piece is keyed by respStrName,
     * but the last piece is always keyed "FINALSTRING", so a reader can tell where the sequence
     * ends. For example, with a limit of N and a string of 2.5N characters, the array holds two
     * respStrName entries of N characters and one FINALSTRING entry of 0.5N.
     */
    public JSONArray getBatchAsJsonArray(String finalstr, String respStrName) throws Exception {
        JSONArray jsonArr = new JSONArray();
        int finalStrLen = finalstr.length();
        int responsesize = 0;
        String strbatch;
        JSONObject finalres;
        // Because the test is a strict greater-than, a string of exactly N characters, or an empty
        // one, skips the loop and yields a single FINALSTRING entry.
        while (finalStrLen - responsesize > DBConstants.MAX_BATCH_SIZE_FOR_CONNECTOR) {
            strbatch = finalstr.substring(responsesize, responsesize + DBConstants.MAX_BATCH_SIZE_FOR_CONNECTOR);
            responsesize = responsesize + DBConstants.MAX_BATCH_SIZE_FOR_CONNECTOR;
            finalres = new JSONObject();
            finalres.put(respStrName, strbatch);
            jsonArr.put(finalres);
        }
        strbatch = finalstr.substring(responsesize, finalStrLen);
        finalres = new JSONObject();
        finalres.put("FINALSTRING", strbatch);
        jsonArr.put(finalres);
        return jsonArr;
    }

    @Override
    protected AgentTaskResponse performTask() {

        WebDataSource webDataSource = getWebDataSource();
        JSONArray jsonArray = new JSONArray();
        File fileObj = null;
        File fileObjNew = null;
        String connectorName = null;

        try {
            ZWebImport webImport;
            for (WebModule webModule : webDataSource.getWebModules()) {
                JSONObject result = new JSONObject();
                // Deletes the previous module's files before the references are replaced.
                // fileObjNew is also set to null, so a trimmed file left from an earlier module is
                // never picked for this module's preview.
                if (fileObj != null) {
                    fileObj.delete();
                }
                if (fileObjNew != null) {
                    fileObjNew.delete();
                    fileObjNew = null;
                }
                // A module counts as a connector when its data source JSON holds OPCONNECTORNAME.
                // That choice decides both which connection is used and whether the preview is
                // batched further down.
                boolean isConnector = webModule.getDataSourceJsonObject().has("OPCONNECTORNAME");
                if (isConnector) {
                    // connectorName is never reset inside the loop, so it records that at least
                    // one module used a connector.
                    connectorName = (String) webModule.getDataSourceJsonObject().get("OPCONNECTORNAME");
                    ZWebURLParameter[] parameter = webModule.getParameters();
                    // Connector modules get a new default URL connection built from the module's
                    // URL parameters, not the module's own connection object. The size cap comes
                    // from the URLFILEMAXSIZE agent property. Long.valueOf throws
                    // NumberFormatException if that property is missing or not a number, and the
                    // generic catch then reports UNKNOWN_ERROR.
                    webImport = new ZWebImport(webModule.getURL(), webModule.getUrlMethod(), "SampleFile", webModule.getFileType(), webModule.getFilepath(), webModule.getPayloadDetails(), Long.valueOf(AgentConstants.getAgentConfig().getProperty("URLFILEMAXSIZE")), new ZWebDefaultURLConnection(false, parameter, 60000, null, 0L, 0L), webModule.getZohoSkipTopRows());
                } else {
                    webImport = new ZWebImport(webModule.getURL(), webModule.getUrlMethod(), "SampleFile", webModule.getFileType(), webModule.getFilepath(), webModule.getPayloadDetails(), Long.valueOf(AgentConstants.getAgentConfig().getProperty("URLFILEMAXSIZE")), webModule.getConnectionObject(), webModule.getZohoSkipTopRows());
                }

                String nextPageLink = webModule.getNextPagePathForPagination();
                ZWebFileConversionMain fileConversionObj = null;

                fileObj = webImport.downloadFile();
                // An empty next-page path is passed as null, so a blank path and an absent path
                // are treated alike.
                ZWebImport.checkNextPagePathForPagination(fileObj, (nextPageLink == null || nextPageLink.isEmpty()) ? null : nextPageLink, webModule.getFileType());

                // Only non-CSV files are converted, and skip-top-rows trimming happens only after
                // conversion. A CSV file is previewed as it was downloaded.
                if(!webModule.getFileType().equalsIgnoreCase("CSV")) {
                    fileConversionObj = webModule.getFileConversionObject();
                    fileObj = webImport.convertFile(fileConversionObj, fileObj, (webModule.getRetainColumns() != null) ? webModule.getRetainColumns() : false);
                    if (webModule.getZohoSkipTopRows() != 0) {
                        // If trimming fails, null comes back, and the preview falls back to the
                        // converted file.
                        fileObjNew = getFileAfterSkipTopRows(fileObj, webModule.getZohoSkipTopRows());
                    }
                }

                // Reads SAMPLEROWSIZE plus skipTopRows rows, for example 50 + 3 = 53, from the
                // trimmed copy when one exists and otherwise from the current file. The table name
                // is that same file's name.
                result.put("FILESTRING", FileUtil.getFileAsString((fileObjNew != null) ? fileObjNew.getAbsolutePath() : fileObj.getAbsolutePath(), Integer.parseInt(AgentConstants.getAgentConfig().getProperty("SAMPLEROWSIZE"))+ webModule.getZohoSkipTopRows()))
                        .put("REPORTSTABLENAME", (fileObjNew != null) ? fileObjNew.getName() : fileObj.getName());

                if(webModule.getFileType().equalsIgnoreCase("JSON") || webModule.getFileType().equalsIgnoreCase("XML")){
                    // JSON and XML results list the nodes the converter allowed, or an empty array
                    // when the module gave no conversion object.
                    result.put("ALLOWEDNODES", (fileConversionObj != null) ? new JSONArray(fileConversionObj.getAllowedNodesList()) : new JSONArray() );
                }

                // Connector modules add their batched "FILESTRING" to jsonArray, and other
                // modules add their result as it is.
                if(isConnector){
                    // Only the FILESTRING text goes into these batches, so REPORTSTABLENAME and
                    // ALLOWEDNODES of a connector module are not carried into jsonArray.
                    jsonArray.putAll(getBatchAsJsonArray(result.getString("FILESTRING"), "FILESTRING"));
                }else {
                    jsonArray.put(result);
                }
            }
            SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
            // More than one entry means a file string passed 500000 characters or the source has
            // more than one module. The caller is then told to join the pieces.
            if(connectorName != null && jsonArray.length() > 1){
                successTaskResponse.setResponse(new JSONObject().put("PREVIEW", jsonArray).put("ISOPCONNECTOR", true));
            }else{
                successTaskResponse.setResponse(new JSONObject().put("PREVIEW", jsonArray));
            }
            return successTaskResponse;
        } catch (ZRAgentException zr) {
            LOGGER.log(Level.SEVERE, "Error while Executing GetSampleWebFileTask", zr);
            return new FailureTaskResponse(this, zr);
        }catch (ZWebConnectorException ze){
            LOGGER.log(Level.SEVERE, "Error while Executing GetSampleWebFileTask {0}", ze.getMessage());
            ZWebConnectorErrorCode connectorErrorCode = ze.getConnectorErrorCode();
            if(connectorErrorCode != null){
                return new FailureTaskResponse(this, new ZRAgentException(new ZRAgentErrorCode(connectorErrorCode.errorCode, connectorErrorCode.errorName, connectorErrorCode.errorNameArgs, connectorErrorCode.httpStatusCode), ze.valToReplace, ze));
            }else{
                return new FailureTaskResponse(this, new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, ze));
            }
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while Executing GetSampleWebFileTask", e);
            return new FailureTaskResponse(this, new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null , e));
        }finally {
            if(fileObj != null){
                fileObj.delete();
            }
            if(fileObjNew != null){
                fileObjNew.delete();
            }
        }
    }

    /**
     * Writes the lines after the first skipTopRows lines to a new file in the data folder. Stops after
     * 52 + skipTopRows lines or at end of file. Any failure is logged and returns null, and the
     * caller treats null as "no trimmed copy".
     */
    private static File getFileAfterSkipTopRows(File fileObj, int skipTopRows) throws IOException{
        FileWriter fw = null;
        FileReader fr = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            File fileNewObj = FileUtil.createFile(FileUtil.getCSVFileName());
            fw = new FileWriter(fileNewObj);
            fr = new FileReader(fileObj);
            reader = new BufferedReader(fr);
            writer = new BufferedWriter(fw);
            // Skipped lines are read and dropped. If the file has fewer lines than skipTopRows,
            // readLine just returns null and the copy ends up empty.
            if(skipTopRows != 0){
                for (int j = 0; j < skipTopRows; j++){
                    reader.readLine();
                }
            }
            String curLine;
            int count=0;
            // readLine runs before the count test, so when the limit stops the loop, one extra
            // line has been read but not written.
            while ((curLine = reader.readLine()) != null && count<=51+skipTopRows) {
                writer.write(curLine + "\n");
                count++;
            }
            writer.flush();
            return fileNewObj;
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Error while writing file with skipRows", e);
            return null;
        }finally {
            // An IOException from these close calls is the only exception that leaves this method,
            // because the catch above turns every other failure into a null return.
            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (fr != null) {
                fr.close();
            }
            if (fw != null) {
                fw.close();
            }
        }

    }

}
