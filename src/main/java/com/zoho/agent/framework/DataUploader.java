/*
 * Uploads tabular data to a report table as zipped CSV batches through ReportClient, from either a
 * CSV file (uploadCSVFile) or a JDBC ResultSet (batchResultSetAndUploadFile). Each static entry
 * point builds a new instance, which merges the credential's import params into the caller's map
 * and reads batch limits from the agent config. uploadFile and batchResultSetDataAndImport cut the
 * input into batches by compressed size or row count and import each batch in turn. Batches are
 * chained by sending the previous result's import id string, with a commit flag raised only on the
 * last one. Because impStr and canCommit change as batches go out, an instance serves a single
 * upload.
 */
package com.zoho.agent.framework;

import com.adventnet.zoho.client.report.ImportResult;
import com.adventnet.zoho.client.report.ParseException;
import com.adventnet.zoho.client.report.ReportClient;
import com.adventnet.zoho.client.report.ServerException;
import com.zoho.agent.datasource.credential.ZRCredential;
import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.datasource.sql.errorcode.LocalDatabaseErrorCodes;
import com.zoho.agent.datasource.sql.util.SQLUtil;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.utils.AgentCommunicationUtil;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentTaskUtil;
import com.zoho.agent.utils.FileUtil;
import com.zoho.agent.utils.UploadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVStrategy;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader implements LocalDatabaseErrorCodes, DBConstants {
    private static final Logger LOGGER = Logger.getLogger(DataUploader.class.getName());
    /**
     * Comma-separated and double-quote quoted, with comment lines disabled; used by the ResultSet
     * path.
     */
    private static final CSVStrategy CSV_STRATEGY = CSVUtil.getCSVStrategy(',', '"', CSVStrategy.COMMENTS_DISABLED);
    private final String reportsTableName;
    private final ZRCredential zrCredential;
    /**
     * The caller's map itself, with the credential's params added; every batch's import params are
     * set on it.
     */
    private final Map<String, String> importParams;
    /**
     * Compared against the zip file's size on disk, so it limits compressed bytes, not raw CSV
     * bytes.
     */
    private final int fileMaxSize;
    private final int maxRowPerFile;
    private final int maxColCount;
    /**
     * Row interval at which the limits are checked; a config value of 0 makes the modulo checks
     * throw ArithmeticException.
     */
    private final int flushRowCount;

    private final ReportClient reportClient;
    /**
     * Import id string sent with each batch: "start" for the first batch, then the id returned for
     * the previous batch.
     */
    private String impStr;
    /**
     * Commit flag as sent to the server; it stays "false" until the last batch.
     */
    private String canCommit;

    private DataUploader(ZRCredential zrCredential, Map<String, String> importParams, String reportsTableName) throws Exception {
        this(zrCredential, importParams, reportsTableName, null);
    }

    /**
     * serverHost, when given, is the analytics host to import into instead of the configured one.
     */
    private DataUploader(ZRCredential zrCredential, Map<String, String> importParams, String reportsTableName, String serverHost) throws Exception {
        this.zrCredential = zrCredential;
        this.importParams = importParams;
        // Runs after the assignment, so the credential's params go into the caller's map and
        // override any entries there with the same keys.
        this.importParams.putAll(zrCredential.getImportParams());

        this.reportClient = ZAClient.getInstance(serverHost);
        // A missing or non-numeric config value makes parseInt throw, so construction fails before
        // anything is uploaded.
        this.fileMaxSize = Integer.parseInt(AgentConstants.getAgentConfig().getProperty("MAX_FILE_SIZE"));
        this.maxRowPerFile = Integer.parseInt(AgentConstants.getAgentConfig().getProperty("MAXROWPERBATCH"));
        this.maxColCount = Integer.parseInt(AgentConstants.getAgentConfig().getProperty("MAX_COLUMN_COUNT"));
        this.flushRowCount = Integer.parseInt(AgentConstants.getAgentConfig().getProperty("FLUSHROWCOUNT"));
        reportClient.setConnectionTimeOut(Integer.parseInt(AgentCommunicationUtil.getConnectionTimeOut()));

        this.reportsTableName = reportsTableName;
        this.impStr = "start";
        this.canCommit = "false";
    }

    /**
     * Unlike uploadCSVFile, any failure propagates to the caller. IMPORTTYPE is added before
     * batching starts; IMPORT_STR and the uploaded status are added only after every batch is
     * imported.
     */
    public static void batchResultSetAndUploadFile(JSONObject response, ResultSet rs, ZRCredential zrCredential, Map<String, String> importParams, String reportsTableName) throws Exception {
        DataUploader dataUploader = new DataUploader(zrCredential, importParams, reportsTableName);
        response.put("IMPORTTYPE", dataUploader.getImportType()).put("IMPORT_STR", dataUploader.batchResultSetDataAndImport(rs)).put("STATUS", SYNCUPLOADED);
    }

    /**
     * File.length returns 0 for an empty or missing file, so both raise the CSV generation error
     * with the file name.
     */
    public static void checkAndThrowErrorIfEmpty(File file) {
        if (file.length() <= 0) {
            throw new ZRAgentException(CSV_FILE_GENERATION_ERROR, new Object[]{file.getName()}, null);
        }
    }

    public static JSONObject uploadCSVFile(ZRCredential zrCredential, Map<String, String> params, String reportsTableName, Long objId, String csvFilePath, boolean containsHeader) throws JSONException {
        // Defaults: no task id, commit after the last batch, configured host.
        return uploadCSVFile(null, zrCredential, params, reportsTableName, objId, csvFilePath, containsHeader, true, null);
    }

    /**
     * As above, for the task taskId, into the analytics host serverHost (null: the configured
     * host). canCommit false leaves the import uncommitted after the last batch.
     */
    public static JSONObject uploadCSVFile(String taskId, ZRCredential zrCredential, Map<String, String> params, String reportsTableName, Long objId, String csvFilePath, boolean containsHeader, boolean canCommit, String serverHost) throws JSONException {
        // OBJID is set first so every returned status, failures included, names the object.
        JSONObject jsonObject = new JSONObject().put("OBJID", objId);
        try {
            DataUploader dataUploader = new DataUploader(zrCredential, params, reportsTableName, serverHost);
            File csvFile = new File(csvFilePath);
            // Recorded before the empty-file check, so the failure status for an empty file still
            // carries the import type.
            jsonObject.put("IMPORTTYPE", dataUploader.getImportType());
            DataUploader.checkAndThrowErrorIfEmpty(csvFile);
            jsonObject.put("IMPORT_STR", dataUploader.uploadFile(csvFile, params, containsHeader, canCommit)).put("STATUS", SYNCUPLOADED);
        } catch (ZRAgentException zrEx) {
            LOGGER.log(Level.SEVERE, "Error in uploading the data for the table name - {0} of the task {1}", new Object[]{reportsTableName, taskId});
            DBConstants.printErrorLog(zrEx);
            jsonObject.put("STATUS", SYNCFAILURE).put("REASON", zrEx.getZrAgentErrorCode().errorMsgKey);
            if (zrEx.getValsToReplace() != null) {
                jsonObject.put("VALS", Arrays.toString(zrEx.getValsToReplace()));
            }
        } catch (Exception e) {
            DBConstants.printErrorLog(e);
            jsonObject.put("STATUS", SYNCFAILURE).put("REASON", "zrpt.unknown.js.error");
        }
        return jsonObject;
    }

    /**
     * Reads the CSV once, line by line, into successive zip files of one CSV entry each, and
     * imports each zip before writing the next. Returns the import id string of the last batch.
     */
    private String uploadFile(File file, Map<String, String> params, boolean containsHeader, boolean commitAtEnd) throws IOException, ServerException, ParseException {
        setImportParams(params);
        int rowCount = 0;
        int rowCountForBatch = 0;
        String header = null;
        String str;
        boolean rowsAvailable = true;
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8), 16384)) {
            String tableURI = reportClient.getURI(getDbOwnerMailId(), getDatabaseName(), reportsTableName);
            while (rowsAvailable) {
                File outputZip = FileUtil.createFile(FileUtil.getZIPFileName(reportsTableName));
                try {
                    // rowCount is 0 only until the first data line is read, so the header is read
                    // once and kept for every batch.
                    if (rowCount == 0 && containsHeader) {
                        header = reader.readLine();
                    }
                    // Treated as the last batch unless a limit breaks the loop below.
                    rowsAvailable = false;
                    try (final FileOutputStream fileOutputStream = new FileOutputStream(outputZip);
                         final ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream, StandardCharsets.UTF_8);
                    ) {
                        zipOutputStream.setLevel(9);
                        final ZipEntry zipEntry = new ZipEntry(FileUtil.getCSVFileName(reportsTableName));
                        zipOutputStream.putNextEntry(zipEntry);

                        // rowCountForBatch is reset to 0 on each split, so every batch starts with
                        // the saved header.
                        if (rowCountForBatch == 0 && containsHeader && header != null) {
                            zipOutputStream.write((header + "\n").getBytes(StandardCharsets.UTF_8));
                        }

                        while ((str = reader.readLine()) != null) {
                            // Lines are rewritten with \n whatever the input's line endings were.
                            // Both the reader and getBytes use UTF-8.
                            zipOutputStream.write((str + "\n").getBytes(StandardCharsets.UTF_8));
                            rowCount += 1;
                            rowCountForBatch += 1;
                            // Limits are tested only every flushRowCount rows, so a batch can
                            // overshoot fileMaxSize or maxRowPerFile by up to that many rows.
                            if (rowCountForBatch % flushRowCount == 0) {
                                zipOutputStream.flush();
                                // With flushRowCount 1000 and maxRowPerFile 50000, for example,
                                // checks happen at 1000, 2000 and so on, and the batch is cut at
                                // 50000 rows unless the zip passes fileMaxSize first. The reader
                                // stays just after the last written line, so the next batch
                                // resumes there.
                                if (fileOutputStream.getChannel().size() > fileMaxSize || rowCountForBatch >= maxRowPerFile) {
                                    rowsAvailable = true;
                                    rowCountForBatch = 0;
                                    break;
                                }
                            }
                        }
                        zipOutputStream.closeEntry();
                    }

                    // Only the final batch carries commitAtEnd; every earlier batch sends "false".
                    if (!rowsAvailable) {
                        canCommit = String.valueOf(commitAtEnd);
                    }
                    importParams.put("ZOHO_IMPIDSTR", impStr);
                    importParams.put("ZOHO_CANCOMMIT", canCommit);
                    ImportResult importResult = reportClient.importData(tableURI, getImportType(), outputZip, importParams, true);
                    // A null result keeps the previous id, which the next batch then sends again.
                    if (importResult != null) {
                        impStr = importResult.getImpIdStr();
                    }
                } finally {
                    // Each batch's zip is deleted once that batch is done, even when the import
                    // throws.
                    FileUtil.deleteFileIfExists(outputZip);
                }
            }
        }
        LOGGER.log(Level.INFO, "The file is batched and data uploaded is completed for the table :: {0} to the impStr :: {1}", new Object[]{reportsTableName, impStr});
        return impStr;
    }

    /**
     * Batches the same way as uploadFile, but rows come from the ResultSet cursor and are written
     * by CSVPrinter, with the column names at the start of every batch. Uses default import params
     * and always commits on the last batch.
     */
    private String batchResultSetDataAndImport(ResultSet rs) throws Exception {
        setImportParams(null);
        String tableURI = reportClient.getURI(getDbOwnerMailId(), getDatabaseName(), reportsTableName);
        boolean rowsAvailable = true;
        final ResultSetMetaData rsMetaData = rs.getMetaData();
        int colCount = rsMetaData.getColumnCount();
        int rowCountForBatch = 0;
        // Checked before any file is created; the error carries the limit and the actual column
        // count.
        if (colCount > maxColCount) {
            throw new ZRAgentException(NUMBER_OF_FIELDS_EXCEEDS_SIZE, new Object[]{maxColCount, colCount, ""}, null);
        }
        // Column types are read once and reused for every row of every batch.
        final Integer[] colTypes = SQLUtil.getColumnTypesFromRS(rsMetaData, colCount);
        File outputZip = null;

        while (rowsAvailable) {
            try {
                outputZip = FileUtil.createFile(FileUtil.getZIPFileName(reportsTableName));
                try (final FileOutputStream fileOutputStream = new FileOutputStream(outputZip)) {
                    final ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
                    try {
                        rowsAvailable = false;
                        zipOutputStream.setLevel(9);
                        final ZipEntry zipEntry = new ZipEntry(FileUtil.getCSVFileName(reportsTableName));
                        zipOutputStream.putNextEntry(zipEntry);

                        final CSVPrinter csvPrinter = new CSVPrinter(zipOutputStream);
                        csvPrinter.setStrategy(DataUploader.CSV_STRATEGY);
                        SQLUtil.writeColumnName(rsMetaData, colCount, csvPrinter);

                        // The cursor is shared across batches: when a limit breaks the loop, the
                        // current row has already been written, so the next batch continues with
                        // the following row.
                        while (rs.next()) {
                            CSVUtil.writeRecordInFile(colCount, colTypes, csvPrinter, rs);
                            csvPrinter.println();
                            rowCountForBatch += 1;
                            if (rowCountForBatch % flushRowCount == 0) {
                                zipOutputStream.flush();
                                if (fileOutputStream.getChannel().size() > fileMaxSize || rowCountForBatch >= maxRowPerFile) {
                                    rowsAvailable = true;
                                    rowCountForBatch = 0;
                                    break;
                                }
                            }
                        }
                    } finally {
                        // Ends the entry and closes the zip even if writing a row throws, before
                        // the outer stream is closed.
                        zipOutputStream.closeEntry();
                        zipOutputStream.close();
                    }
                }

                if (!rowsAvailable) {
                    // There is no commit choice on this path, unlike commitAtEnd in uploadFile.
                    canCommit = "true";
                }

                importParams.put("ZOHO_IMPIDSTR", impStr);
                importParams.put("ZOHO_CANCOMMIT", canCommit);
                ImportResult importResult = reportClient.importData(tableURI, getImportType(), outputZip, importParams, true);
                if (importResult != null) {
                    impStr = importResult.getImpIdStr();
                }
            } finally {
                FileUtil.deleteFileIfExists(outputZip);
            }
        }
        LOGGER.log(Level.INFO, "The result set is batched and data uploaded is completed for the table :: {0} to the impStr :: {1}", new Object[]{reportsTableName, impStr});
        return impStr;
    }

    private Map<String, String> getImportParams() {
        return importParams;
    }

    /**
     * Sets the shared import params: mandatory CSV params derived from params (an empty map when
     * null), a date format defaulting to dd/MM/yyyy HH:mm:ss, the batch-import and
     * skip-system-table flags, and the error mode.
     */
    private void setImportParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        getImportParams().putAll(UploadUtil.getMandatoryCsvParams(params));
        getImportParams().put("ZOHO_DATE_FORMAT", params.getOrDefault("ZOHO_DATE_FORMAT", "dd/MM/yyyy HH:mm:ss"));
        getImportParams().put("ZOHO_SKIP_SYSTEMTABLE_CHECK", String.valueOf(true));
        getImportParams().put("ZOHO_ISBATCHIMPORT", String.valueOf(true));

        // ZOHO_ON_IMPORT_ERROR takes precedence; ZOHO_ON_FORMAT_ERROR is the fallback key
        int onImpErr = importParams.get("ZOHO_ON_IMPORT_ERROR") != null ? Integer.parseInt(importParams.get("ZOHO_ON_IMPORT_ERROR")) : importParams.get("ZOHO_ON_FORMAT_ERROR") != null ? Integer.parseInt(importParams.get("ZOHO_ON_FORMAT_ERROR")) : -1;

        // The mode is parsed from the merged map, so a non-numeric value makes parseInt throw.
        // SKIPROWIDX and ABORTIDX map to SKIPROW and ABORT. Any other value, including -1 when
        // neither key is set, becomes SETCOLUMNEMPTY, and the numeric index is written back under
        // the format-error key.
        switch (onImpErr) {
            case SKIPROWIDX:
                getImportParams().put("ZOHO_ON_IMPORT_ERROR", "SKIPROW");
                getImportParams().put("ZOHO_ON_FORMAT_ERROR", Integer.toString(SKIPROWIDX));
                break;

            case ABORTIDX:
                getImportParams().put("ZOHO_ON_IMPORT_ERROR", "ABORT");
                getImportParams().put("ZOHO_ON_FORMAT_ERROR", Integer.toString(ABORTIDX));
                break;

            default:
                getImportParams().put("ZOHO_ON_IMPORT_ERROR", "SETCOLUMNEMPTY");
                getImportParams().put("ZOHO_ON_FORMAT_ERROR", Integer.toString(SETCOLUMNEMPTYIDX));
        }
    }

    /**
     * Reads from the merged map, so a credential param overrides the caller's param with the same
     * key.
     */
    private String getOverriddenParams(String key) {
        AgentTaskUtil.stringValidate(key);
        return importParams.get(key);
    }

    /**
     * Sent with every batch and reported in results; null when neither the caller's nor the
     * credential's params have the key.
     */
    private String getImportType() {
        return getOverriddenParams("ZOHO_IMPORT_TYPE");
    }

    /**
     * The owner mail id and the database name come from the credential and, with the table name,
     * form the table URI used for every batch.
     */
    private String getDbOwnerMailId() {
        return zrCredential.getDbOwnerEmailId();
    }

    private String getDatabaseName() {
        return zrCredential.getDataBaseName();
    }
}
