/*
 * Moves files between servers over the WCP messaging layer in two directions: fetchFile pulls a
 * remote file into a local temp file and moves it into place (mode 1, logged as GET), and
 * transferFile pushes a local file to a remote server (mode 2, logged as PUT). Each transfer gets
 * a random stream id, an FTStatus registered in a shared, size-bounded map, and per-thread info in
 * FTSThreadLocal that the response handlers and error stats read back. Control passes through a
 * fixed sequence of WCP requests to the remote "/fts" servlet: on_response, then streaming, then
 * on_complete or on_error. File bytes go in fixed-size chunks over an FTUrlConnection. initialize
 * must succeed, and it needs WCP up first, before either transfer method will run; a separate
 * scheduler periodically purges old files.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.dc.WMSDC;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.fts.security.FTSecurityUtil;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All state is static, so the process holds one set of permissions, listeners, status map and pool
 * cache, shared by every caller and thread.
 */
public class FTS {

    private static final Logger LOGGER = Logger.getLogger(FTS.class.getName());
    /**
     * Read and write flags are set from the initialize arguments or the setters; this class only
     * stores and returns them.
     */
    private static boolean readPermission = false;
    private static boolean writePermission = false;
    /**
     * Listener fields are stored by initialize and the setters and returned by the getters for
     * other code.
     */
    private static FTGetListener ftGetListener = null;
    private static FTPutListener ftPutListener = null;
    /**
     * Bytes sent per chunk by streamFile; a file of 70000 bytes goes out as 32768 + 32768 + 4464.
     */
    private static int chunkSize = 32768; // 32kb

    /**
     * Maps stream id to FTStatus for every transfer started here. Once the map holds more than 500
     * entries, it drops only entries older than EXPIRY_TIME_FOR_LRUMAP_IN_MILLIS. The synchronized
     * wrapper guards single calls, not check-then-act sequences such as containsKey followed by
     * put.
     */
    private static Map<String, FTStatus> status = Collections.synchronizedMap(new ConcurrentLRUMap<>(500));

    /**
     * Maps pool name to the result code of WCPConnPoolConfig.create(). A present key makes
     * createWCPConnectionPool skip creation, and only results 1 and 2 are ever stored.
     */
    public static Hashtable<String, Integer> connPoolStatus = new Hashtable<String, Integer>();;

    /**
     * Read by both transfer methods before any work starts; set at the end of initialize and
     * cleared by close.
     */
    private static boolean isInitialised = false;

    /**
     * Period of the file-purge scheduler in hours; the first run starts with no delay.
     */
    private static final int INTERVAL_HOURS = 6;
    /**
     * Stops startFTSDeleteFileScheduler from scheduling a second periodic task; only
     * stopFTSDeleteFileScheduler resets it.
     */
    private static boolean isDeleteOldFilesExecuted = false;

    /**
     * Not final, because a shut-down executor is replaced by a new one when the scheduler is
     * started again.
     */
    private static ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();

    /**
     * Ten minutes, in milliseconds. An FTStatus whose status time is older than this can be
     * removed from the status map during a sweep.
     */
    private static final long EXPIRY_TIME_FOR_LRUMAP_IN_MILLIS = 10 * 60 * 1000;

    /**
     * Requires WCPDispatcher to be initialised, and that check runs even when FTS is already up,
     * so a later call with WCP down throws instead of returning. A second call after success only
     * logs and keeps the first call's permissions and listeners; reInitialize is the way to change
     * them. The servlet is registered before any field is set, so a registration failure leaves
     * FTS uninitialised.
     */
    public static void initialize(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener) throws Exception {

        if (!WCPDispatcher.isInitialized()) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_INIT_FAILED_WCP_NOT_INITIALISED.getErrorCode(), 1);
            FTStats.addFTSError("NA", "FTS_INIT_FAILED_WCP_NOT_INITIALISED", "Client", "Not Generated");
            throw new FTException("WCP is not initialised.");
        }

        if (isInitialised) {
            LOGGER.log(Level.INFO, "HB--> FTS Already Initialised readPermission={0} writePermission={1}", new Object[]{readPermission, writePermission});
            return;
        }

        // Order matters. The "/fts" servlet is mapped and the stats definitions, including
        // fts_files_count, are loaded before the flag flips. The folder count that reports against
        // those definitions runs last.
        registerFTSWCPservlet();
        initInfluxStatsConf();

        readPermission = allowRead;
        writePermission = allowWrite;
        ftGetListener = getListener;
        ftPutListener = putListener;
        createDirectories();
        isInitialised = true;
        countFilesInFolder();

        LOGGER.log(Level.INFO, "HB--> FTS Initialised readPermission={0} writePermission={1}", new Object[]{readPermission, writePermission});
    }

    /**
     * Logs each of the three work folders' entry counts and records them as an fts_files_count
     * stat. File.list counts every name, subfolders included. createDirectories makes only the
     * temp and copy folders, so a missing load-test folder takes the warning branch.
     */
    private static void countFilesInFolder() {
        String[] folderPaths = {FTSConstants.TEMP_FILE_PATH, FTSConstants.COPY_FILE_PATH, FTSConstants.LOADTEST_FILE_PATH};
        for (String folderPath : folderPaths) {
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                long filesCount = folder.list().length;
                LOGGER.log(Level.INFO, "FTS--> Number of files in folder {0} : {1} ", new Object[]{folderPath, filesCount});
                FTStats.addFTSFilesCount(folderPath, filesCount);
            } else {
                LOGGER.log(Level.WARNING, "FTS--> The specified path was not found: {0} ", folderPath);
            }
        }
    }

    /**
     * Schedules FTSUtil.deleteOlderFiles to run at once and then every INTERVAL_HOURS hours on the
     * single-thread executor. The flag makes a repeat call only log a warning instead of stacking
     * a second periodic task.
     */
    private static void deleteOldFiles() {
        if (!isDeleteOldFilesExecuted) {
        	LOGGER.log(Level.INFO, "FTS deleteFile scheduler started ");
            if (EXECUTOR_SERVICE.isShutdown()) {
                EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();
            }
            EXECUTOR_SERVICE.scheduleAtFixedRate(() -> FTSUtil.deleteOlderFiles(), 0, INTERVAL_HOURS, TimeUnit.HOURS);
            isDeleteOldFilesExecuted = true;
        } else {
            LOGGER.log(Level.WARNING, "deleteOldFiles() has already been executed.");
        }
    }

    private static void executorServiceShutdown() {
        // A shut-down executor cannot restart, so starting the scheduler again creates a new
        // executor.
        EXECUTOR_SERVICE.shutdown();
        LOGGER.info("FTS--> DeleteFileScheduler has been shut down.");
    }

    public static void startFTSDeleteFileScheduler() {
        deleteOldFiles();
    }

    /**
     * ExecutorService.shutdown lets a running purge finish but starts no new ones. Clearing the
     * flag lets a later start build a fresh executor and schedule again.
     */
    public static void stopFTSDeleteFileScheduler() {
        executorServiceShutdown();
        isDeleteOldFilesExecuted = false;
    }

    public static boolean isDeleteOldFilesExecuted() {
        return isDeleteOldFilesExecuted;
    }

    /**
     * Passes recreateDirectoriesOnly as false, so it always takes the full close-then-initialize
     * path.
     */
    public static void reInitialize(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener) throws Exception {
        reInitialize(allowRead, allowWrite, getListener, putListener, false);
    }

    /**
     * Directory-only mode applies only when FTS is already initialised. Otherwise, even with the
     * flag true, it closes and initialises fully, which replaces permissions and listeners. If
     * initialize throws on the full path, close has already unmapped the servlet and FTS stays
     * closed.
     */
    public static void reInitialize(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener, boolean recreateDirectoriesOnly) throws Exception {
        if (isInitialised() && recreateDirectoriesOnly) {
            createDirectories();
            LOGGER.log(Level.INFO, " FTS Temporary directories recreated successfully");
        } else {
            close();
            initialize(allowRead, allowWrite, getListener, putListener);
            LOGGER.log(Level.INFO, "FTS Reinitialized");
        }
    }

    /**
     * mkdirs returns false when a folder already exists or cannot be made. The result is not
     * checked, so a failure only shows up later, when temp or copy files are written.
     */
    private static void createDirectories() {
        File tempFile = new File(FTSConstants.TEMP_FILE_PATH);
        tempFile.mkdirs();
        File copyFile = new File(FTSConstants.COPY_FILE_PATH);
        copyFile.mkdirs();
    }

    /**
     * Only clears the initialised flag and unmaps the servlet. The status map, cached connection
     * pools, listeners and the delete scheduler are left as they are.
     */
    public static void close() {
        isInitialised = false;
        WCPServletMapper.removeServletFromMap("/fts");
        LOGGER.log(Level.INFO, " FTS Initialize Closed successfully");
    }

    /**
     * Each key names one stat kind, and its value is a nested array string in the layout
     * StatsConf.loadStatsKeyDef reads. StatsDB is initialised only when that load returns true,
     * and a false result is not logged here.
     */
    private static void initInfluxStatsConf() {
        Hashtable<String, String> statsDefs = new Hashtable<String, String>();

        // Client Stats
        statsDefs.put("fts_client", "[[\"qos\",\"qos_fts\",\"\",\"fts_client\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"destination_cluster\",\"destination_dc\",\"destination_ip\",\"ftstatus\"],[\"stream_id\",\"process_chennel\",\"rkey\",\"local_filepath\",\"remote_filepath\"],[\"filesize\",\"time_taken\",\"count\"]]");
        statsDefs.put("fts_server", "[[\"qos\",\"qos_fts\",\"\",\"fts_server\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"ftstatus\",\"communication\",\"source_dc\",\"source_cluster\"],[\"stream_id\"],[\"filesize\",\"count\"]]");
        statsDefs.put("fts_error", "[[\"qos\",\"qos_fts\",\"\",\"fts_error\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"error_msg\",\"communication\"],[\"stream_id\"],[\"count\"]]");
        statsDefs.put("fts_security_failure", "[[\"qos\",\"qos_fts\",\"\",\"fts_security_failure\",false],[\"servertype\",\"cluster\",\"source_dc\",\"method\",\"error_msg\"],[\"stream_id\"],[\"count\"]]");
        statsDefs.put("fts_file_operation", "[[\"qos\",\"qos_fts\",\"\",\"fts_file_operation\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"operation\"],[\"stream_id\"],[\"filesize\",\"time_taken\",\"count\"]]");
        statsDefs.put("fts_md5sum", "[[\"qos\",\"qos_fts\",\"\",\"fts_md5sum\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"operation\"],[\"stream_id\"],[\"filesize\",\"time_taken\",\"count\"]]");
        statsDefs.put("fts_files_count", "[[\"qos\",\"qos_fts\",\"\",\"fts_files_count\",false],[\"servertype\",\"cluster\"],[\"folderPath\"],[\"filesCount\",\"count\"]]");

        if (StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize();
            LOGGER.log(Level.INFO, "HB--> FTS-Influx Stats Initialized");
        }
    }

    /**
     * Maps "/fts" to the FTSWCPServlet class by name. On failure the error is logged and counted
     * in both StatsDB and FTStats, then rethrown to initialize.
     */
    private static void registerFTSWCPservlet() throws Exception {
        try {
            WCPServletMapper.addServlet("/fts", "com.adventnet.wms.servercommon.components.fts.FTSWCPServlet");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while registerFTSWCPservlet.", e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET.getErrorCode(), 1);
            FTStats.addFTSError("NA", "FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET", "Client", "Not Generated");
            throw e;
        }
    }

    /**
     * Rejects a stream id that is already present instead of replacing its status. The transfer
     * methods here pass fresh UUID strings.
     */
    public static void addFTStatus(String streamId, FTStatus ftstatus) throws FTException {
        if (status.containsKey(streamId)) {
            throw new FTException("StreamId already precent streamId=" + streamId);
        }
        status.put(streamId, ftstatus);
    }

    /**
     * Returns null for an unknown or already swept id. The get counts as an access and moves the
     * entry to the newest end of the access-ordered map.
     */
    public static FTStatus getFTStatus(String streamId) {
        if (status.containsKey(streamId)) {
            return status.get(streamId);
        }
        return null;
    }

    /**
     * Returns the removed status, or null when the id is absent.
     */
    public static FTStatus removeFTStatus(String streamId) {
        if (status.containsKey(streamId)) {
            return status.remove(streamId);
        }
        return null;
    }

    public static boolean hasReadPermission() {
        return readPermission;
    }

    public static void setReadPermission(boolean readpermission) {
        readPermission = readpermission;
    }

    public static boolean hasWritePermission() {
        return writePermission;
    }

    public static void setWritePermission(boolean writepermission) {
        writePermission = writepermission;
    }

    public static FTGetListener getFtGetListener() {
        return ftGetListener;
    }

    public static void setFtGetListener(FTGetListener ftGetlistener) {
        ftGetListener = ftGetlistener;
    }

    public static FTPutListener getFtPutListener() {
        return ftPutListener;
    }

    public static void setFtPutListener(FTPutListener ftPutlistener) {
        ftPutListener = ftPutlistener;
    }

    /**
     * Unpacks the request's local path, remote file, process channel and snapshot flag into the
     * four-argument overload.
     */
    public static FTStatus fetchFile(FTRequest ftRequest) throws Exception {
        return fetchFile(ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), ftRequest.getProcccessChannel(), ftRequest.isSnapshotCreated());
    }

    public static FTStatus fetchFile(String localFilePath, RemoteFile remoteFile, String processChannel) throws Exception {
        return fetchFile(localFilePath, remoteFile, processChannel, false);
    }

    /**
     * Pulls the remote file in stages, raising progress through 10, 30, 40 and finally 100.
     * on_response returns the size, modification time and checksum; disk space is checked and a
     * temp file is created; on_request_internal has the remote side stream into that temp file;
     * then the checksum is verified. Once the main try is entered, every early return or exception
     * still passes through its finally, which sends on_complete and moves the temp file onto
     * localFilePath, or sends on_error.
     */
    public static FTStatus fetchFile(String localFilePath, RemoteFile remoteFile, String processChannel, boolean isEnableSnapshot) throws Exception {

        if (!isInitialised()) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(1), "FTS_NOT_INITIALIZED", "Client", "Not Generated");
            throw new FTException("FTS is not initialised.");
        }

        // These checks run before any status is registered, so a failure here leaves nothing in
        // the status map and throws FTException.
        if (CommonUtil.isEmpty(localFilePath)) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.LOCAL_FILEPATH_IS_EMPYTY.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(1), "LOCAL_FILEPATH_IS_EMPYTY", "Client", "Not Generated");
            throw new FTException("Local file path is null, filePath=" + localFilePath);
        }

        // Fills blanks in the caller's remoteFile object with local defaults. An empty remote path
        // becomes localFilePath, and an empty DC or cluster becomes this server's own. A DC filled
        // in this way makes sendWCPRequest take its same-DC branch, which requires an IP.
        if (CommonUtil.isEmpty(remoteFile.getFilePath())) {
            LOGGER.log(Level.INFO, "FTS GET--> Set localFilePath={0}", localFilePath);
            remoteFile.setFilePath(localFilePath);
        }
        if (CommonUtil.isEmpty(remoteFile.getDcName())) {
            LOGGER.log(Level.INFO, "FTS GET--> Set DcName={0}", DC.getDCId());
            remoteFile.setDcName(DC.getDCId());
        }
        if (CommonUtil.isEmpty(remoteFile.getCluster())) {
            LOGGER.log(Level.INFO, "FTS GET--> Set clusterName={0}", DC.getCluster());
            remoteFile.setCluster(DC.getCluster());
        }

        String streamId = UUID.randomUUID().toString();

        LOGGER.log(Level.INFO, "FTS--> [GET] fetchFile processChannel={0}, localFilePath={1} remoteFile={2}  streamId={3}  isEnableSnapshot={4}",
                new Object[]{processChannel, localFilePath, remoteFile, streamId, isEnableSnapshot});

        // The thread-local info lets handleWCPResponse rebuild a response and tag error stats with
        // this stream's id, mode and paths. It is cleared on the pool-failure path and in the
        // finally below.
        FTSInfo info = new FTSInfo(1, streamId, localFilePath, remoteFile, processChannel);
        FTSThreadLocal.setFTSInfo(info);

        boolean isFileCopied = false;
        // Size and modification time start at -1 and the checksum at null. They are filled from
        // the on_response reply before the disk check and temp file.
        FileInfo fileInfo = new FileInfo(localFilePath, -1, -1, null);
        FTRequest ftRequest = new FTRequest(remoteFile, fileInfo);
        ftRequest.setMode(1);
        ftRequest.setStreamId(streamId);
        ftRequest.setProcccessChannel(processChannel);

        FTResponse ftResponse = null;
        FTStatus ftStatus = new FTStatus(ftRequest, ftResponse, streamId);
        ftStatus.setAsClient();
        ftStatus.setProgressPercentage(10);
        ftStatus.setStatus("FTRequest Created");
        // Registers the status before any network work, so the transfer can be looked up by stream
        // id while it runs; a duplicate id throws FTException here.
        addFTStatus(streamId, ftStatus);

        if (isEnableSnapshot) {
            ftRequest.setSnapShot(isEnableSnapshot);
        }

        // Create connection pool
        String poolName = "fts-" + remoteFile.getCluster();
        // There is one pool per target cluster, named "fts-" plus the cluster, so cluster "c1"
        // uses pool "fts-c1" for both GET and PUT. A failure here is thrown before the try/finally
        // below, so no on_error is sent and the status stays in the map with code 106.
        try {
            createWCPConnectionPool(poolName, remoteFile.getCluster());
            Thread.sleep(100);
        } catch (Exception e) {
            ftStatus.setStatusCode(106);
            ftStatus.setStatus("Exception while creating WCP Connection Pool for FTS");
            LOGGER.log(Level.SEVERE, "Exception while creating WCP Connection Pool for FTS. poolName=" + poolName + "streamId=" + streamId, e);
            FTSThreadLocal.clear();
            throw e;
        }

        ftStatus.setProgressPercentage(30);
        ftStatus.setStatus("WCP ConnectionPool Created");

        Hashtable<String, String> wcpReqHeaders = new Hashtable<>();
        try {

            // onResponse
            wcpReqHeaders.put("req_type", "on_response");
            // When the remote reports a snapshot, later requests point at the path the remote
            // returned. isFileCopied is passed back as on_snap_shot with on_complete or on_error.
            ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
            if (ftResponse.isSnapshotCreated()) {
                isFileCopied = true;
                ftRequest.getRemoteFile().setFilePath(ftResponse.getRemoteFilePath());
            }
            // A non-200 reply returns early, but the finally still runs. Because the code is not
            // 200, it sends on_error carrying the reply's status text.
            if (!verifyFTResponse(ftResponse, ftStatus)) {
                ftStatus.setStatusCode(ftResponse.getResponseCode());
                ftStatus.setStatus(ftResponse.getResponseStr());
                LOGGER.log(Level.INFO, "FTSERR--> GET pre WCP request failed - on_requeest. streamId={0}", streamId);
                return ftStatus;
            }

            ftStatus.setProgressPercentage(40);
            ftStatus.setStatus("FTRequest Sent");

            long fileSize = ftResponse.getFileSize();
            long lmtime = ftResponse.getLastModifiedTime();
            fileInfo.setSize(fileSize);
            fileInfo.setLastModifiedTime(lmtime);
            fileInfo.setChSum(ftResponse.getChSum());

            // The check uses the size the remote reported. Throwing here leaves code 302 set, so
            // the finally sends on_error before the exception reaches the caller.
            if (!FTSUtil.isDiskSpaceAvailable(fileSize)) {
                ftStatus.setStatusCode(302);
                ftStatus.setStatus("Client-side disk is full, unable to write");
                throw new Exception("Disk is Full, unable to write tempFile. streamId=" + streamId);
            }

            FTSUtil.createTempFile(ftStatus, ftRequest);
            ftStatus.setStatus("Temp File Created");

            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), remoteFile, "TEMP_FILE_CREATED", streamId, processChannel, localFilePath, ftRequest.getFileSize(), 0, 1);
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), remoteFile, "ON_REQUEST_INTERNAL", streamId, processChannel, localFilePath, ftRequest.getFileSize(), 0, 1);

            wcpReqHeaders = new Hashtable<>();
            // Describes this server (its DC, cluster, local path and IP) so the remote side can
            // reach back and stream into the temp file: in this DC straight to the IP, from another
            // DC through its gateway with the IP as rkey.
            boolean sameDC = DC.getDCId().equals(remoteFile.getDcName());
            RemoteFile rf = new RemoteFile(DC.getDCId(), DC.getCluster(), localFilePath, sameDC ? WCPConfManager.getServerIp() : null, sameDC ? null : WCPConfManager.getServerIp(), remoteFile.isOverriden());
            wcpReqHeaders.put("req_type", "on_request_internal");
            wcpReqHeaders.put("remotefile", rf.toString());
            // The code treats a 200 reply to this request as the end of streaming and records
            // STREAMING_COMPETED. A non-200 reply ends the GET with that reply's code and text,
            // and the finally then sends on_error.
            ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
            if (!verifyFTResponse(ftResponse, ftStatus)) {
                LOGGER.log(Level.INFO, "FTSERR--> GET internal wcp request to make url connection from server failed - on_internal_request. streamId={0}", streamId);
                ftStatus.setStatusCode(ftResponse.getResponseCode());
                ftStatus.setStatus(ftResponse.getResponseStr());
                return ftStatus;
            }

            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), remoteFile, "STREAMING_COMPETED", streamId, processChannel, localFilePath, ftRequest.getFileSize(), 0, 1);

            // With a checksum present, the temp file passes if either getMD5Sum or getOldMD5Sum of
            // it matches. Only when both differ is code 111 set and an exception thrown, which
            // still goes through on_error in the finally. A blank checksum skips the check
            // entirely.
            if (!CommonUtil.isEmpty(ftRequest.getChSum())) {
                if (!FTSUtil.verifyCheckSum(ftRequest.getChSum(), FTSUtil.getMD5Sum(ftStatus.getTempFilePath())) && !FTSUtil.verifyCheckSum(ftRequest.getChSum(), FTSUtil.getOldMD5Sum(ftStatus.getTempFilePath()))) {
                    ftStatus.setStatusCode(111);
                    ftStatus.setStatus("verifyCheckSum failed");
                    LOGGER.log(Level.INFO, "FTSERR--> FTS GET verifyCheckSum failed. streamId={0} ftRequest={1}", new Object[]{streamId, ftRequest});
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.VERIFY_CHECKSUM_FAILED.getErrorCode(), 1);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(1), "VERIFY_CHECKSUM_FAILED", "Client", streamId);
                    throw new Exception("verifyCheckSum failed. streamid=" + streamId);
                } else {
                    LOGGER.log(Level.INFO, "FTS--> FTS GET verifyCheckSum SUCCESS. streamId={0} ftRequest={1}", new Object[]{streamId, ftRequest});
                }
            }

            // This is the only place 200 is set, and only 200 makes the finally choose
            // on_complete; any earlier return or throw leaves a different code.
            ftStatus.setStatusCode(200);

        } finally {

            if (ftStatus != null) {
                ftStatus.setStatusTime(System.currentTimeMillis());
            }

            // The temp file is moved onto localFilePath only after the remote accepts on_complete.
            // If the remote refuses, the status takes the remote's code and no move is made.
            if (ftStatus.getStatusCode() == 200) {

                // onCompletion
                wcpReqHeaders = new Hashtable<>();
                wcpReqHeaders.put("req_type", "on_complete");
                wcpReqHeaders.put("on_snap_shot", String.valueOf(isFileCopied));

                ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus)) {
                    LOGGER.log(Level.INFO, "FTSERR--> GET wcp request failed - on_complete. streamId={0}", streamId);
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                } else {
                    FTSUtil.moveFile(ftStatus.getTempFilePath(), localFilePath);
                    ftStatus.setStatus("File moved successfully");
                    FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), remoteFile, "FILE_MOVED", streamId, processChannel, localFilePath, 0, 0, 1);
                    ftStatus.setProgressPercentage(100);
                    ftStatus.setStatus("Transfer Competed");
                    FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), remoteFile, "WCP_ON_COMPLETION", streamId, processChannel, localFilePath, 0, 0, 0);
                }

            } else {

                // onError
                int failedStatusCode = ftStatus.getStatusCode();
                // The original failure code and text are saved first, because verifyFTResponse
                // overwrites the status when the on_error reply itself is not 200. Restoring them
                // lets the caller see why the transfer failed, not why the notification failed.
                String failedStatus = ftStatus.getStatus();
                wcpReqHeaders = new Hashtable<>();
                wcpReqHeaders.put("req_type", "on_error");
                wcpReqHeaders.put("on_error", ftStatus.getStatus());
                wcpReqHeaders.put("on_snap_shot", String.valueOf(isFileCopied));
                ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus)) {
                    LOGGER.log(Level.INFO, "FTSERR--> GET wcp request failed - on_error. streamId={0}", streamId);
                    ftStatus.setStatusCode(failedStatusCode);
                    ftStatus.setStatus(failedStatus);
                }
            }
            // Clearing the thread-local info last keeps it available to the on_complete or
            // on_error send above, whose error paths read it.
            FTSThreadLocal.clear();

        }

        return ftStatus;

    }

    /**
     * Unpacks the request's local path, remote file, process channel and snapshot flag into the
     * four-argument overload.
     */
    public static FTStatus transferFile(FTRequest ftRequest) throws Exception {
        return transferFile(ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), ftRequest.getProcccessChannel(), ftRequest.isSnapshotCreated());
    }

    /**
     * Defaults the snapshot flag to false.
     */
    public static FTStatus transferFile(String localFilePath, RemoteFile remoteFile, String processChannel) throws Exception {
        return transferFile(localFilePath, remoteFile, processChannel, false);
    }

    /**
     * Pushes a local file. It checks FTS and WCP readiness and that the file exists, optionally
     * snapshots it into the copy folder, registers a status and sends on_response. It then streams
     * the bytes itself with streamData and sends on_complete or on_error. Progress runs 10, 30,
     * 40, then 45 to 90 inside streaming, then 95 and 100. Unlike fetchFile, failure paths send
     * on_error inline; the finally records the time taken, deletes any snapshot copy and clears
     * the thread-local info.
     */
    public static FTStatus transferFile(String localFilePath, RemoteFile remoteFile, String processChannel, boolean isEnableSnapshot) throws Exception {

        long startTime = System.currentTimeMillis();

        if (!isInitialised()) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_NOT_INITIALIZED", "Client", "Not Generated");
            throw new FTException("FTS is not initialised.");
        }
        // WCP readiness is checked again on each call here, and it is counted under the same
        // FTS_NOT_INITIALIZED code as the FTS check above.
        if (!WCPDispatcher.isInitialised()) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_NOT_INITIALIZED", "Client", "Not Generated");
            throw new FTException("WCP is not initialised.");
        }
        if (CommonUtil.isEmpty(localFilePath)) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.LOCAL_FILEPATH_IS_EMPYTY.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "LOCAL_FILEPATH_IS_EMPYTY", "Client", "Not Generated");
            throw new FTException("Local file path is null, filePath=" + localFilePath);
        }
        // Only existence is checked. An unreadable file fails later, at the MD5 step inside the
        // try.
        File file = new File(localFilePath);
        if (!file.exists()) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.LOCAL_FILE_NOT_EXIST.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "LOCAL_FILE_NOT_EXIST", "Client", "Not Generated");
            throw new FTException("File not exixt, localFilePath=" + localFilePath);
        }

        // Mutates the caller's remoteFile the same way fetchFile does: a blank path, DC or cluster
        // takes the local value.
        if (CommonUtil.isEmpty(remoteFile.getFilePath())) {
            LOGGER.log(Level.INFO, "FTS--> Set localFilePath={0}", localFilePath);
            remoteFile.setFilePath(localFilePath);
        }
        if (CommonUtil.isEmpty(remoteFile.getDcName())) {
            LOGGER.log(Level.INFO, "FTS--> Set getDcName={0}", DC.getDCId());
            remoteFile.setDcName(DC.getDCId());
        }
        if (CommonUtil.isEmpty(remoteFile.getCluster())) {
            LOGGER.log(Level.INFO, "FTS--> Set clusterName={0}", DC.getCluster());
            remoteFile.setCluster(DC.getCluster());
        }

        boolean copyFileErrorOccurred = false;
        String streamId = UUID.randomUUID().toString();

        // Size and modification time come from the file named by the caller and are read before
        // any snapshot copy is made.
        long lmtime = file.lastModified();
        long fileSize = file.length();

        // The snapshot goes to the copy folder plus the stream id plus ".txt", and localFilePath
        // is reassigned to the path copyFile returns, so the MD5, streaming and final delete use
        // that path. A copy failure is rethrown here, before any status is registered or the
        // thread-local info is set, so the finally further down does not run for it.
        if (isEnableSnapshot) {
            try {
                localFilePath = FTSUtil.copyFile(localFilePath, FTSConstants.COPY_FILE_PATH + streamId + ".txt", streamId, 2);
            } catch (Exception e) {
                if (new File(FTSConstants.COPY_FILE_PATH + streamId + ".txt").exists()) {
                    localFilePath = FTSConstants.COPY_FILE_PATH + streamId + ".txt";
                } else {
                    copyFileErrorOccurred = true;
                }
                throw e;
            }
        }

        LOGGER.log(Level.INFO, "FTSINFO--> localFilePath={0} remoteFile={1} processChannel={2}  isEnableSnapshot={3} streamId={4} ", new Object[]{localFilePath, remoteFile, processChannel, isEnableSnapshot, streamId});
        LOGGER.log(Level.INFO, "FTS--> [PUT] transferFile processChannel={0}, localFilePath={1} remoteFile={2} streamId={3} fileSize={4}  isEnableSnapshot={5}", new Object[]{processChannel, localFilePath, remoteFile, streamId, fileSize, isEnableSnapshot});

        // Recorded before the status exists, so a REQUEST_INITIATED stat can appear for a transfer
        // that then fails at the MD5 step.
        FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "REQUEST_INITIATED", streamId, processChannel, localFilePath, fileSize, 0, 1);

        FTSInfo info = new FTSInfo(2, streamId, localFilePath, remoteFile, processChannel);
        FTSThreadLocal.setFTSInfo(info);

        FTStatus ftStatus = null;
        try {
            // The MD5 is computed before the request is built and travels in the request's
            // FileInfo. If it throws, ftStatus is still null and the finally skips the status
            // updates.
            FileInfo fileInfo = new FileInfo(localFilePath, fileSize, lmtime, FTSUtil.getMD5Sum(localFilePath));
            LOGGER.log(Level.INFO, "FTS--> [PUT] transferFile fileInfo={0} streamId={1}", new Object[]{fileInfo.toString(), streamId});
            FTRequest ftRequest = new FTRequest(remoteFile, fileInfo);
            ftRequest.setMode(2);
            ftRequest.setStreamId(streamId);
            ftRequest.setProcccessChannel(processChannel);

            FTResponse ftResponse = null;
            ftStatus = new FTStatus(ftRequest, ftResponse, streamId);
            ftStatus.setStartTime(startTime);
            ftStatus.setAsClient();
            ftStatus.setProgressPercentage(10);
            ftStatus.setStatus("FTRequest Created");
            addFTStatus(streamId, ftStatus);

            // Create connection pool
            String poolName = "fts-" + remoteFile.getCluster();
            // Unlike in fetchFile, a pool failure here is inside the outer try, so the finally
            // still records timing and deletes any snapshot, though no on_error is sent.
            try {
                createWCPConnectionPool(poolName, remoteFile.getCluster());
            } catch (Exception e) {
                ftStatus.setStatusCode(106);
                ftStatus.setStatus("Exception while creating WCP Connection Pool for FTS");
                LOGGER.log(Level.SEVERE, "Exception while creating WCP Connection Pool for FTS. poolName=" + poolName + " streamId=" + streamId, e);
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPION_IN_CREATE_CONNECTION_POOL.getErrorCode(), 1);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "EXCEPION_IN_CREATE_CONNECTION_POOL", "Client", streamId);
                throw e;
            }

            ftStatus.setProgressPercentage(30);
            ftStatus.setStatus("ConnectionPool Created");
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "WCP_CONNPOOL_CREATED", streamId, processChannel, localFilePath, 0, 0, 0);

            // onResponse
            Hashtable<String, String> wcpReqHeaders = new Hashtable<String, String>();
            wcpReqHeaders.put("req_type", "on_response");
            ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);

            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "WCP_ON_REQUEST_SENT", streamId, processChannel, localFilePath, 0, 0, 0);
            // An early return here still passes through the finally. No on_error is sent to the
            // remote for a rejected on_response in this direction.
            if (!verifyFTResponse(ftResponse, ftStatus)) {
                ftStatus.setStatusCode(ftResponse.getResponseCode());
                ftStatus.setStatus(ftResponse.getResponseStr());
                LOGGER.log(Level.INFO, "FTSERR--> PUT pre WCP request failed - on_requeest. streamId={0}", streamId);
                return ftStatus;
            }

            ftStatus.setProgressPercentage(40);
            ftStatus.setStatus("FTRequest Sent");

            boolean isTransferred = false;
            String errMsg = null;
            LOGGER.log(Level.INFO, "FTS--> Making URL Connection and started streaming.. streamId={0}", streamId);
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "MAKING_URL_CONNECTION", streamId, processChannel, localFilePath, 0, 0, 0);
            // streamData, as written below, either returns true or throws, so streaming failures
            // arrive in this catch.
            try {
                isTransferred = streamData(ftStatus, localFilePath, remoteFile, fileSize, streamId, 2);
            } catch (Exception e) {
                errMsg = e.getMessage();
                FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "REQUEST_FAILED", streamId, processChannel, localFilePath, 0, 0, 0);
                // If transferFile failes, just notify onError on client-side
                wcpReqHeaders = new Hashtable<>();
                wcpReqHeaders.put("req_type", "on_error");
                wcpReqHeaders.put("on_error", "streamData failed on client");
                ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
                // If the remote refuses the on_error notification, the status keeps the remote's
                // reply and is returned, and the streaming exception is not rethrown. Otherwise
                // code 103 is set and the original exception goes to the caller.
                if (!verifyFTResponse(ftResponse, ftStatus)) {
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                    LOGGER.log(Level.INFO, "FTSERR--> PUT post WCP request - notifying onError Request failed. streamId={0}", streamId);
                    return ftStatus;
                }
                ftStatus.setStatusCode(103);
                ftStatus.setStatus("Exception while transfering file - " + errMsg);
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_STREAMING_FAILED.getErrorCode(), 1);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_STREAMING_FAILED", "Client", streamId);
                throw e;
            }
            // After streaming, the remote must also accept on_complete before the status becomes
            // 200. A refusal returns the remote's code, with progress left at 95.
            if (isTransferred) {
                ftStatus.setProgressPercentage(95);
                ftStatus.setStatus("FT Post Request Sent");
                // onCompletion
                wcpReqHeaders = new Hashtable<>();
                wcpReqHeaders.put("req_type", "on_complete");
                ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus)) {
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                    LOGGER.log(Level.INFO, "FTSERR--> PUT wcp request failed - on_complete. streamId={0}", streamId);
                    return ftStatus;
                }
                LOGGER.log(Level.INFO, "FTS PUT -> WCP ON_COMPLETE Request SUCCESS. streamId={0} ftResponse={1}", new Object[]{streamId, ftRequest});
                ftStatus.setStatusCode(200);
                ftStatus.setProgressPercentage(100);
                ftStatus.setStatus("Transfer Competed");
                FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "WCP_ON_COMPLETION", streamId, processChannel, localFilePath, 0, 0, 0);
                return ftStatus;
            } else {
                FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "REQUEST_FAILED", streamId, processChannel, localFilePath, 0, 0, 0);
                // If transferFile failes, just notify onError on client-side
                wcpReqHeaders = new Hashtable<>();
                wcpReqHeaders.put("req_type", "on_error");
                wcpReqHeaders.put("on_error", errMsg);
                ftResponse = sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus)) {
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                    LOGGER.log(Level.INFO, "FTSERR--> PUT post WCP request failed - notifying onError. streamId={0}", streamId);
                    return ftStatus;
                }
                ftStatus.setStatusCode(103);
                ftStatus.setStatus("Transfer Failed - " + errMsg);
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_STREAMING_FAILED.getErrorCode(), 1);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_STREAMING_FAILED", "Client", streamId);
            }
        } finally {
            // Runs on every exit after the snapshot step, including early returns and exceptions.
            // The elapsed time counts from method entry, so it includes the snapshot copy and the
            // MD5.
            if (ftStatus != null) {
                ftStatus.setStatusTime(System.currentTimeMillis());
            }
            // With a snapshot, localFilePath now holds the path copyFile returned, so that path is
            // what gets deleted.
            if (isEnableSnapshot && !copyFileErrorOccurred) {
                FTSUtil.deleteFile(localFilePath);
            }
            long timeTaken = System.currentTimeMillis() - startTime;
            if (ftStatus != null) {
                ftStatus.setTimeTaken(timeTaken);
            }
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), remoteFile, "REQUEST_COMPLETED", streamId, processChannel, localFilePath, 0, timeTaken, 0);
            FTSThreadLocal.clear();
        }
        return ftStatus;
    }

    /**
     * Picks the target host: with an IP in remoteFile it connects there on port 7070, otherwise to
     * DC.getIDBUrl() on port 443, so the initial 8080 is always replaced. It returns true or
     * throws. On failure, the file and the connection are closed quietly and the exception is
     * counted and rethrown.
     */
    protected static boolean streamData(FTStatus status, String localFilePath, RemoteFile remoteFile, long fileSize, String streamId, int streamMode) throws Exception {

        FTUrlConnection conn = null;
        RandomAccessFile raf = null;
        try {
            String host = null;
            int port = 8080;

            status.setProgressPercentage(45);
            status.setStatus("Making FTUrlConnection");
            if (remoteFile.getIp() != null) {
                host = remoteFile.getIp();
                port = 7070;
            } else {
                host = DC.getIDBUrl();
                port = 443;
            }
            // Mode 1 uses "/internal/ftsget" and any other mode "/internal/ftsput". Both carry an
            // FTSecurityUtil access token built from this stream id and DC id, plus the DC name,
            // and connect before any file is opened.
            if (streamMode == 1) {
                conn = new FTUrlConnection(host, port, "/internal/ftsget", remoteFile, fileSize, streamId);
                conn.addHeader("x-fts-accesstoken", FTSecurityUtil.getInternalAccessToken(streamId, DC.getDCId()));
                conn.addHeader("x-dcname", DC.getDCId());
                conn.connect();
            } else {
                conn = new FTUrlConnection(host, port, "/internal/ftsput", remoteFile, fileSize, streamId);
                conn.addHeader("x-fts-accesstoken", FTSecurityUtil.getInternalAccessToken(streamId, DC.getDCId()));
                conn.addHeader("x-dcname", DC.getDCId());
                conn.connect();
            }

            Thread.sleep(50);

            // The file is opened read-only. The read position lives in a FileRWStatus attached to
            // the status, starting at byte 0, so position and progress can be read from the status
            // map while chunks go out.
            raf = new RandomAccessFile(localFilePath, "r");
            FileRWStatus fileRWStatus = new FileRWStatus(localFilePath, raf, 0, 0);
            status.setFileRWStatus(fileRWStatus);

            status.setProgressPercentage(50);
            status.setStatus("Started to transfer file..");
            streamFile(status, conn, fileRWStatus, fileSize, streamMode);
            status.setProgressPercentage(90);
            status.setStatus("File Transfer Completed");
            LOGGER.log(Level.INFO, "FTS {0}--> Started streaming over FTUrlConnection. streamId={1} remoteFile={2}", new Object[]{FTSConstants.STREAM_MODE.getName(streamMode), streamId, remoteFile});
        } catch (Exception e) {
            status.setStatus("Transfer Failed - " + e.getMessage());
            closeQuietly(raf, conn, streamId);
            LOGGER.log(Level.SEVERE, "Exception while transferFile. streamId=" + streamId, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_STREAMING.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "EXCEPTION_IN_STREAMING", "Client", streamId);
            throw e;
        }

        return true;
    }

    /**
     * Each close is independent: a failing file close is logged and the connection is still
     * closed, and nothing is thrown.
     */
    private static void closeQuietly(RandomAccessFile raf, FTUrlConnection conn, String streamId) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "IOException while closeing RAF streamId=" + streamId, e);
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while closing FTS URLConnection streamId=" + streamId, e);
            }
        }
    }

    /**
     * Walks the file in chunkSize steps from the current position; a step that would reach or pass
     * fileSize is clamped to fileSize and ends the loop. For 65536 bytes the chunks are 0–32768
     * and 32768–65536, and the second ends the loop because 32768 + 32768 >= 65536. A 0-byte file
     * still sends one empty chunk. Afterwards the file and the connection are closed, and any
     * close failure is counted and rethrown.
     */
    private static void streamFile(FTStatus ftStatus, FTUrlConnection conn, FileRWStatus fileRWStatus, long fileSize, int streamMode) throws Exception {
        boolean streamFile = true;
        while (streamFile) {
            if (fileRWStatus.getCurrPosition() + chunkSize >= fileSize) {
                fileRWStatus.setEndPosition(fileSize);
                streamFile = false;
            } else {
                fileRWStatus.setEndPosition(fileRWStatus.getCurrPosition() + chunkSize);
            }
            LOGGER.log(Level.INFO, "FTS {0}--> CurrPos:{1} endPos={2}", new Object[]{FTSConstants.STREAM_MODE.getName(streamMode), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition()});

            byte[] chunkData = readFromFile(fileRWStatus.getRaf(), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition());
            conn.writeChunkData(chunkData);
            FTSUtil.updateFileStreamPercentage(ftStatus, fileRWStatus.getEndPosition(), fileSize);
            // The position advances only after the chunk is written, so after an exception the
            // FileRWStatus still shows the start of the chunk that failed.
            fileRWStatus.setCurrPosition(fileRWStatus.getEndPosition());
        }

        try {
            fileRWStatus.getRaf().close();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "IOException while closeing RAF streamId=" + conn.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.IOEXCEPTION_IN_CLOSING_RAF.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "IOEXCEPTION_IN_CLOSING_RAF", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
        // The response data is read after all chunks are written and before the connection is
        // closed.
        LOGGER.log(Level.INFO, "FTS--> {0}--> resData={1}", new Object[]{FTSConstants.STREAM_MODE.getName(streamMode), conn.getResponseData()});

        try {
            conn.close();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while closing FTS URLConnection streamId=" + conn.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_CLOSING_URL_CONNECTION.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "EXCEPTION_IN_CLOSING_URL_CONNECTION", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }

        LOGGER.log(Level.INFO, "FTS {0}--> File Successfully Transfered. StreamId={1}", new Object[]{FTSConstants.STREAM_MODE.getName(streamMode), conn.getStreamId()});

    }

    /**
     * Builds a "/fts" WCPRequest with the given body and headers and a three-minute timeout. A
     * target in this server's DC is reached by its IP; a target in another DC goes through
     * WCPDispatcher.sendRequestToDc with its rkey and cluster. A same-DC target without an IP, or
     * a remote DC without an rkey, throws FTException before sending. Any exception is logged,
     * counted using this thread's FTSThreadLocal stream id and mode, and rethrown.
     */
    protected static FTResponse sendWCPRequest(String poolName, RemoteFile remoteFile, String data, Hashtable<String, String> wcpReqHeaders) throws Exception {
        FTResponse ftResponse = null;
        String reqType = wcpReqHeaders.get("req_type");
        try {
            ftResponse = null;
            WCPFuture fo = null;
            WCPRequest wcpReq = new WCPRequest("/fts");
            wcpReq.setData(data);
            wcpReq.addAllHeaders(wcpReqHeaders);
            wcpReq.setTimeOutInMillis(3 * 60 * 1000);

            if (DC.getDCId().equals(remoteFile.getDcName())) {
                if (CommonUtil.isEmpty(remoteFile.getIp())) {
                    throw new FTException("Rkey support is available only in interDc communication. please provide ip instead. servlet=" + wcpReq.getURI());
                }

                fo = WCPDispatcher.sendRequest(poolName, remoteFile.getIp(), wcpReq, null);
                ftResponse = handleWCPResponse(poolName, wcpReq.getURI(), fo, reqType, remoteFile.getDcName());

            } else {
                if (CommonUtil.isEmpty(remoteFile.getRkey())) {
                    throw new FTException("Rkey is null. servlet=" + wcpReq.getURI());
                }

                fo = WCPDispatcher.sendRequestToDc(poolName, WMSDC.getDC(remoteFile.getDcName()), wcpReq, null, remoteFile.getRkey(), remoteFile.getCluster());
                ftResponse = handleWCPResponse(poolName, wcpReq.getURI(), fo, reqType, remoteFile.getDcName());
                LOGGER.log(Level.INFO, "WCP Request Sent. DcName={0}", remoteFile.getDcName());

            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while sending wcp request. poolName=" + poolName + " remoteFile=" + remoteFile + " reqType=" + reqType + "streamId=" + FTSThreadLocal.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPION_IN_SEND_WCP_REQUEST.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "EXCEPION_IN_SEND_WCP_REQUEST", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
        return ftResponse;
    }

    /**
     * Returns false for any code other than 200 and copies that code and text into the status.
     * Callers copy them again, which gives the same result.
     */
    private static boolean verifyFTResponse(FTResponse ftResponse, FTStatus ftStatus) {
        if (ftResponse.getResponseCode() != 200) {
            LOGGER.log(Level.INFO, "FTSERR--> FTS verifyFTResponse failed. streamMode={0} streamId={1} ftResponse={2}", new Object[]{FTSThreadLocal.getStreamMode(), FTSThreadLocal.getStreamId(), ftResponse});
            ftStatus.setStatusCode(ftResponse.getResponseCode());
            ftStatus.setStatus(ftResponse.getResponseStr());
            return false;
        }
        return true;
    }

    /**
     * Blocks on fo.get() for the WCP reply. A null reply, or a 200 reply without data, throws. A
     * non-200 reply does not throw: it returns an FTResponse rebuilt from FTSThreadLocal, carrying
     * the WCP code with 404 passed to WCPUtil.parseInt as its fallback, and callers then see the
     * failure through verifyFTResponse. A 200 reply's data is decoded by HttpDataWraper into the
     * Hashtable FTResponse is built from.
     */
    private static FTResponse handleWCPResponse(String poolName, String servlet, WCPFuture fo, String reqType, String dcName) throws Exception {
        FTResponse ftResponse = null;
        WCPResponse wcpRes = fo.get();
        if (wcpRes == null) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.WCP_RESPONSE_IS_NULL.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "WCP_RESPONSE_IS_NULL", "Client", FTSThreadLocal.getStreamId());
            throw new Exception("WCPERR wcp response is null. dcName=" + dcName + " reqType=" + reqType + " poolName=" + poolName + " servlet=" + servlet + " wcpRes=" + wcpRes);
        }
        if (!wcpRes.getResponseCode().equals("200")) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_RESPONSE_FAILED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FTS_RESPONSE_FAILED", "Client", FTSThreadLocal.getStreamId());
            LOGGER.log(Level.WARNING, "WCP Request Failed. dcName={0} reqType={1} poolName={2} resCode={3} resStr={4} servlet={5} streamId={6}", new Object[]{dcName, reqType, poolName, wcpRes.getResponseCode(), wcpRes.getResponseStr(), servlet, FTSThreadLocal.getStreamId()});
            ftResponse = new FTResponse(new FTRequest(FTSThreadLocal.getRemoteFile(), new FileInfo(FTSThreadLocal.getLocalFilePath(), -1, -1, null)));
            ftResponse.setResponseCode(WCPUtil.parseInt(wcpRes.getResponseCode(), 404));
            ftResponse.setResponseStr((wcpRes.getResponseStr()));
            ftResponse.setStreamId(FTSThreadLocal.getStreamId());
            ftResponse.setProcccessChannel(FTSThreadLocal.getProcessChannel());
            ftResponse.setMode(FTSThreadLocal.getStreamMode());
            return ftResponse;
        } else {
            if (wcpRes.getResponseData() != null) {
                ftResponse = new FTResponse((Hashtable<String, String>) HttpDataWraper.getObject(wcpRes.getResponseData()));
                return ftResponse;
            } else {
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_RESPONSE_FAILED.getErrorCode(), 1);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FTS_RESPONSE_FAILED", "Client", FTSThreadLocal.getStreamId());
                throw new Exception("WCPERR ResponseData is null. dcName=" + dcName + " reqType=" + reqType + " poolName=" + poolName + " resCode=" + wcpRes.getResponseCode() + " resStr=" + wcpRes.getResponseStr() + " servlet=" + servlet);
            }
        }
    }

    /**
     * Uses double-checked creation per pool name. The unlocked lookup skips locking for known
     * pools, and the recheck under the lock object FTSUtil returns for this name covers a pool
     * made by another thread while this one waited. Pools use the "fts" context, with exactly one
     * connection per IP. Only create() results 1 and 2 are cached, so any other result leaves the
     * name absent and the next transfer tries again. The lock is released in finally even when
     * create() throws.
     */
    private static void createWCPConnectionPool(String poolName, String cluster) throws WMSException, Exception {
        int poolStatus = -1;
        if (connPoolStatus.get(poolName) == null) {
            WCPConnPoolConfig conf = null;
            try {
                synchronized (FTSUtil.getObjLock(poolName)) {
                    if (connPoolStatus.get(poolName) != null) {
                        // connection pool already created
                    } else {
                        // creating connection pool.
                        conf = new WCPConnPoolConfig(poolName, DC.getServertype(), WCPUtil.getServerType(cluster), cluster);
                        conf.enableAR(false);
                        conf.setContext("fts");
                        conf.setMinConnPerIp(1);
                        conf.setMaxConnPerIp(1);
                        poolStatus = conf.create();
                    }
                    if (poolStatus == 2 || poolStatus == 1) {
                        connPoolStatus.put(poolName, poolStatus);
                        LOGGER.info("FTS--> Connection pool created. poolNsame=" + poolName);
                    }
                }
            } finally {
                FTSUtil.releaseObjLock(poolName);
            }

        }
    }

    /**
     * Reads exactly endPosition - startPosition bytes starting at startPosition. readFully throws
     * EOFException if the file ends sooner, for example when it shrank after its size was taken.
     * The int cast stays in range because a span is at most chunkSize.
     */
    private static byte[] readFromFile(RandomAccessFile file, long startPosition, long endPosition) throws IOException {
        file.seek(startPosition);
        byte[] bytes = new byte[(int) (endPosition - startPosition)];
        file.readFully(bytes);
        return bytes;
    }

    public static boolean isInitialised() {
        return isInitialised;
    }

    /**
     * Returns the live synchronized map itself. Iterating it needs a lock on the returned map, as
     * Collections.synchronizedMap requires, and puts from transfers can remove entries in the
     * meantime.
     */
    public static Map<String, FTStatus> getStatusMap() {
        return status;
    }

    /**
     * An access-ordered LinkedHashMap (the third constructor argument is true), so reads move an
     * entry to the end. Instead of evicting the eldest entry, each put that takes the size past
     * maxEntries sweeps every entry and drops those whose status time is more than ten minutes
     * old. Values must be FTStatus because of the cast.
     */
    public static class ConcurrentLRUMap<K, V> extends LinkedHashMap<K, V> {
        private final int maxEntries;

        private ConcurrentLRUMap(int size) {
            super(size, 0.75f, true);
            this.maxEntries = size;
        }

        /**
         * Wraps a new map in Collections.synchronizedMap, the same wrapping the status field
         * applies directly.
         */
        public static <K, V> Map<K, V> init(int size) {
            return Collections.synchronizedMap(new ConcurrentLRUMap<K, V>(size));
        }

        /**
         * Always returns false, so the map never evicts by size alone. With maxEntries 500, the
         * 501st put sweeps: if 3 statuses are older than ten minutes the map ends at 498, and if
         * none are it stays at 501 and keeps growing.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            if (size() > maxEntries) {
                Iterator<Map.Entry<K, V>> it = entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<K, V> entry = it.next();
                    if (isTimeDifferenceGreaterThan10Minutes(System.currentTimeMillis(), ((FTStatus) entry.getValue()).getStatusTime())) {
                        it.remove();
                        LOGGER.log(Level.INFO, "Removing eldest entry with timestamp more than 10 minutes from the current time streamId: {0}", ((FTStatus) entry.getValue()).getStreamId());
                    }
                }
            }

            return false;
        }

        /**
         * The comparison is strictly greater, so a status exactly 600000 ms old is kept.
         */
        private static boolean isTimeDifferenceGreaterThan10Minutes(long currentMilliseconds, long oldMilliseconds) {
            long timeDifferenceMillis = currentMilliseconds - oldMilliseconds;
            return timeDifferenceMillis > EXPIRY_TIME_FOR_LRUMAP_IN_MILLIS;
        }
    }

}
