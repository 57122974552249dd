/*
 * Converts each configured file module of a data source to CSV, uploads it and returns one JSON
 * status per uploaded module. performTask walks the modules in order and skips those for which
 * isUploadStarted returns true. For the rest it validates the source file, then uploads CSV
 * sources directly and streams other formats through a parser into a temporary UTF-8 CSV. The
 * JSON, XML, Parquet and Avro helpers also add parsed node names to the import map passed to the
 * upload. The first exception stops the loop, and the temporary CSV is deleted on every exit.
 */
package com.zoho.agent.datasource.file.task;

import com.zoho.agent.datasource.credential.ZRCredential;
import com.zoho.agent.datasource.file.FileDataSource;
import com.zoho.agent.datasource.file.FileModule;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;
import com.zoho.agent.framework.DataUploader;
import com.zoho.agent.framework.task.AbstractAgentTaskResponse;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.FailureTaskResponse;
import com.zoho.agent.framework.task.SuccessTaskResponse;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.system.duckdb.AgentConfigCache;
import com.zoho.agent.system.duckdb.DuckDBAPI;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.FileUtil;
import com.zoho.fileparser.avro.AvroParser;
import com.zoho.fileparser.excel.ExcelFileParser;
import com.zoho.fileparser.html.HtmlFileParser;
import com.zoho.fileparser.json.JsonFileParser;
import com.zoho.fileparser.parquet.ParquetParser;
import com.zoho.fileparser.statistical.StatisticalParser;
import com.zoho.fileparser.xml.XmlFileParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to convert the configured files to csv and upload them
 *
 */
public class UploadFileCSVTask extends AbstractFileTask {

    private static final Logger LOGGER = Logger.getLogger(UploadFileCSVTask.class.getName());

    public UploadFileCSVTask(AgentTaskMessage message) {
        super(message);
    }

    public UploadFileCSVTask(long agentId, FileDataSource fileDataSource) {
        super(agentId,fileDataSource);
    }

    public UploadFileCSVTask(long agentId, long orgId, FileDataSource fileDataSource) {
        super(agentId,orgId,fileDataSource);
    }

    @Override
    protected AgentTaskResponse performTask() {
        // Declared outside the try so the catch can report the module in progress and the finally
        // can delete the last temporary CSV.
        File csvFile = null;
        FileDataSource fileDataSource = null;
        Long objId = null;
        String importType = null;
        ZRCredential zrCredential = null;
        try {
            fileDataSource = this.getFileDataSource();
            JSONArray jsonArray = new JSONArray();
            List<FileModule> fileModules = fileDataSource.getFileModules();
            int totalModules = fileModules.size();
            // Pause between modules in milliseconds, read from configuration with a default of
            // 100. A non-numeric value throws before any module is handled and ends in the failure
            // response.
            long sleepMillis = Long.parseLong(AgentConfigCache.getConfigProperty("SLEEP_BETWEEN_TABLES_IMPORT", "100"));
            int processedCount = 0;
            for(FileModule fileModule : fileModules) {
                // Counted before the skip check, so skipped modules still count toward the
                // last-module test that decides whether to pause.
                processedCount++;
                JSONObject resJsonObject = new JSONObject();
                objId = fileModule.getModuleId();
                // If isUploadStarted returns true for this task and id, the module is skipped with
                // no result entry. Otherwise insertTaskObjectDetails records it before any file
                // work.
                if(DuckDBAPI.isUploadStarted(this.getTaskId(),objId)) {
                    LOGGER.log(Level.INFO, "The import for this table :: {0} is already started, so skipping it.", String.valueOf(objId));
                    continue;
                }
                DuckDBAPI.insertTaskObjectDetails(this.getTaskId(),objId);
                importType = fileModule.getImportType();
                zrCredential = fileDataSource.getZRCredential();
                String filePath = fileModule.getFilePath();
                String fileType = fileModule.getLocalFileType();
                Map<String, String> fileImportParams = fileModule.getFileImportParams();
                // Removes the previous module's temporary CSV before taking a new name, so only
                // one temporary file exists at a time; the finally block removes the last one.
                FileUtil.forceDeleteFileIfExists(csvFile);
                csvFile = new File(FileUtil.getCSVFileName());
                File sourceFile = new File(filePath);
                // The path must name an existing regular file; a missing path or a directory fails
                // the whole task, not just this module.
                if(!(sourceFile.isFile() && !sourceFile.isDirectory())) {
                    throw new ZRAgentException(ZRAgentErrorCodes.SOURCE_FILE_NOT_FOUND);
                }
                // The configured type must equal the type getFileTypeFromPath derives from the
                // path. A null configured type throws here and also ends in the catch block.
                if(!fileType.equals(this.getFileTypeFromPath(filePath))) {
                    throw new ZRAgentException(ZRAgentErrorCodes.FILETYPE_MISMATCHED);
                }
                String csvFilePath;
                // CSV sources are not copied; the upload reads the source path directly, and the
                // delete in finally targets only csvFile, never the source.
                if(fileType.equals("CSV")){
                    csvFilePath = fileModule.getFilePath();
                } else {
                    // The writer encodes the CSV as UTF-8. All three streams close when this block
                    // ends, which flushes the writer before the upload reads the file. The input
                    // stream is opened even for parsers that take the path instead.
                    try(OutputStream fileOutputStream = new FileOutputStream(csvFile);
                        OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                        FileInputStream fileInputStream = new FileInputStream(filePath);) {
                        if (fileType.equals("EXCEL")) {
                            parseExcelSheetAndWriteToCSV(fileInputStream, outputWriter, fileModule, filePath);
                        } else if (fileType.equals("HTML")) {
                            parseHtmlTableAndWriteToCSV(filePath, outputWriter, fileModule);
                        } else if (fileType.equals("STATISTICAL")) {
                            parseStatisticalFileAndWriteToCSV(fileInputStream, outputWriter, filePath);
                        } else if (fileType.equals("JSON")){
                            parseJSONFileAndWriteToCSV(filePath, outputWriter, fileModule, fileImportParams);
                        } else if (fileType.equals("XML")){
                            parseXMLFileAndWriteToCSV(fileInputStream, outputWriter, fileModule, fileImportParams);
                        } else if (fileType.equals("PARQUET")){
                            parseParquetFileAndWriteToCSV(filePath, outputWriter, fileModule, fileImportParams);
                        } else if (fileType.equals("AVRO")){
                            parseAvroFileAndWriteToCSV(filePath, outputWriter, fileModule, fileImportParams);
                        }
                    }
                    csvFilePath = csvFile.getAbsolutePath();
                }
                // fileImportParams may now carry the node list added by the JSON, XML, Parquet or
                // Avro branch, so conversion has to finish before this call.
                JSONObject status = DataUploader.uploadCSVFile(this.getTaskId(), zrCredential, fileImportParams, fileModule.getTableNameInReports(), fileModule.getModuleId(), csvFilePath, true, true, this.getServerHost());
                // The reports table name is echoed into the result only when set, next to the
                // upload status.
                if (fileModule.getTableNameInReports() != null) {
                    resJsonObject.put("REPORTSTABLENAME", fileModule.getTableNameInReports());
                }
                resJsonObject.put("FILESTATUS", status);
                jsonArray.put(resJsonObject);
                // Sleeps only between modules: with 3 modules it pauses after the first and
                // second, not after the third.
                if(totalModules > 1 && processedCount < totalModules) {
                    Thread.sleep(sleepMillis);
                }
            }
            // Reached only when every module was uploaded or skipped.
            AbstractAgentTaskResponse taskResponse = new SuccessTaskResponse(this);
            taskResponse.setResponse(new JSONObject().put("RESULT", jsonArray).put("CONNECTIONID",fileDataSource.getConnectionId()));
            return taskResponse;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while uploading the CSV file", e);
            AbstractAgentTaskResponse taskResponse = new FailureTaskResponse(this);
            // The failure body holds a single entry for the failing module, and earlier results
            // are not included. Building it can itself throw, for instance when fileDataSource is
            // still null, so it is guarded and the failure response is returned even without a
            // body.
            try {
                taskResponse.setResponse(new JSONObject().put("RESULT", new JSONArray().put(constructJSONResponseForErrorInTask(objId, importType, zrCredential, e))).put("CONNECTIONID",fileDataSource.getConnectionId()));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred while constructing response", ex);
            }
            // Only a module whose id had been read is marked failed; an error before the first id
            // leaves nothing to update.
            if (objId != null) {
                DuckDBAPI.updateFailedObjectInfo(this.getTaskId(), Long.parseLong(String.valueOf(objId)));
            }
            return taskResponse;
        } finally {
            FileUtil.forceDeleteFileIfExists(csvFile);
        }
    }

    private void parseExcelSheetAndWriteToCSV(FileInputStream fileInputStream, OutputStreamWriter outputStreamWriter,
                                              FileModule fileModule, String filePath) throws Exception {
        // Every Excel limit and format comes from configuration properties. A missing numeric
        // property makes parseInt, parseLong or Double.valueOf throw, which fails the task before
        // conversion starts.
        ExcelFileParser fileParser = new ExcelFileParser(fileInputStream, Integer.parseInt(AgentConfigCache.getConfigProperty("EXCEL_BYTE_ARRAY_MAX_OVERRIDE")));
        fileParser.setMinInflateRation(Double.valueOf(AgentConfigCache.getConfigProperty("EXCEL_ZIP_INFLATE_RATIO")));
        fileParser.setMIMEFileTypeFromFilePath(filePath);
        // The selected sheet, the hidden-row and hidden-column flags and the configured date
        // pattern are set together with the writer that receives the CSV.
        fileParser.addSheetSettingsForWriter(fileModule.getSelectedSheetName(), fileModule.getHiddenRows(), fileModule.getHiddenCols(), new SimpleDateFormat(
                AgentConfigCache.getConfigProperty("EXCEL_DATE_FORMAT")), outputStreamWriter);
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("EXCEL_FILE_MAXSIZE")));
        fileParser.convertToCSV();
    }

    private void parseHtmlTableAndWriteToCSV(String filePath, OutputStreamWriter outputStreamWriter,
                                             FileModule fileModule) {
        // The selected sheet name also serves as the HTML table to extract, and the HTML size
        // limit reuses the Excel maximum size property.
        HtmlFileParser fileParser = new HtmlFileParser(filePath);
        fileParser.setHTMLTableNameForWriter(fileModule.getSelectedSheetName(), outputStreamWriter);
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("EXCEL_FILE_MAXSIZE")));
        fileParser.convertToCSV();
    }

    private void parseStatisticalFileAndWriteToCSV(FileInputStream fileInputStream, OutputStreamWriter outputStreamWriter, String filePath) throws Exception {
        StatisticalParser fileParser = new StatisticalParser(fileInputStream, outputStreamWriter);
        fileParser.setMIMEFileTypeFromFilePath(filePath);
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("STATISTICAL_FILE_MAXSIZE")));
        // Three separate patterns, for dates, times and date-times, each come from their own
        // configuration property.
        fileParser.setDateTimeFormat(
                new SimpleDateFormat(AgentConfigCache.getConfigProperty("STATISTICAL_DATE_FORMAT")),
                new SimpleDateFormat(AgentConfigCache.getConfigProperty("STATISTICAL_TIME_FORMAT")),
                new SimpleDateFormat(AgentConfigCache.getConfigProperty("STATISTICAL_DATETIME_FORMAT"))
        );
        fileParser.convertToCSV();
    }

    private void parseJSONFileAndWriteToCSV(String filePath, OutputStreamWriter outputStreamWriter, FileModule fileModule,
                                            Map<String, String> fileImportParams) {
        JsonFileParser fileParser = new JsonFileParser(filePath, outputStreamWriter);
        // Retain-columns, allowed nodes and display map may each be null when unset or unreadable,
        // and are passed on as they are.
        fileParser.setJSONDataNodeMapSettings(fileModule.getRetainColumns(), fileModule.getAllowedNodes(), fileModule.getNodeDispMap());
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("JSON_FILE_MAXSIZE")));
        fileParser.convertToCSV();
        // After conversion, the node names the parser reports are serialised as a JSON array
        // string into the shared import map that performTask then passes to the upload.
        fileImportParams.put("ZOHO_JSONNODES", String.valueOf(new JSONArray(fileParser.getParsedJSONNodesAsList())));
    }

    private void parseXMLFileAndWriteToCSV(FileInputStream fileInputStream, OutputStreamWriter outputStreamWriter,
                                           FileModule fileModule, Map<String, String> fileImportParams) throws Exception {
        // Unlike the JSON parser, the XML parser reads from the already opened input stream and is
        // also given the data folder path.
        XmlFileParser fileParser = new XmlFileParser(fileInputStream, outputStreamWriter, AgentConstants.DATA_FOLDER_PATH);
        fileParser.setXMLNodeSettings(fileModule.getRetainColumns(), fileModule.getAllowedNodes(), fileModule.getNodeDispMap());
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("XML_FILE_MAXSIZE")));
        fileParser.convertToCSV();
        // Uses the same import key as the JSON branch, so the upload receives the node list the
        // same way for either format.
        fileImportParams.put("ZOHO_JSONNODES", String.valueOf(new JSONArray(fileParser.getParsedXmlNodesAsList())));
    }

    private void parseParquetFileAndWriteToCSV(String filePath, OutputStreamWriter outputStreamWriter, FileModule fileModule,
                                               Map<String, String> fileImportParams) throws Exception {
        ParquetParser fileParser = new ParquetParser(filePath, outputStreamWriter, com.zoho.agent.utils.AgentConstants.DATA_FOLDER_PATH);
        fileParser.setPARQUETNodeSettings(fileModule.getRetainColumns(), fileModule.getAllowedNodes(), fileModule.getNodeDispMap());
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("PARQUET_FILE_MAXSIZE")));
        // Parquet conversion is given both its own size limit and the JSON size limit.
        fileParser.setJsonMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("JSON_FILE_MAXSIZE")));
        fileParser.convertToCSV();
        fileImportParams.put("ZOHO_JSONNODES", String.valueOf(new JSONArray(fileParser.getParsedParqNodesAsList())));
    }

    private void parseAvroFileAndWriteToCSV(String filePath, OutputStreamWriter outputStreamWriter, FileModule fileModule,
                                            Map<String, String> fileImportParams) throws Exception {
        AvroParser fileParser = new AvroParser(filePath, outputStreamWriter, com.zoho.agent.utils.AgentConstants.DATA_FOLDER_PATH);
        fileParser.setAvroNodeSettings(fileModule.getRetainColumns(), fileModule.getAllowedNodes(), fileModule.getNodeDispMap());
        fileParser.setMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("AVRO_FILE_MAXSIZE")));
        // Same setup as Parquet: an Avro-specific size limit plus the JSON size limit, and the
        // node list is stored under the same import key after conversion.
        fileParser.setJsonMaxFileSize(Long.parseLong(AgentConfigCache.getConfigProperty("JSON_FILE_MAXSIZE")));
        fileParser.convertToCSV();
        fileImportParams.put("ZOHO_JSONNODES", String.valueOf(new JSONArray(fileParser.getParsedAvroNodesAsList())));
    }
}
