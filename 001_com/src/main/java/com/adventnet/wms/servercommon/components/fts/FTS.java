/*
 * Moves files between servers in two directions: fetchFile pulls a remote file into a local path
 * (stream mode 1, logged as GET), and transferFile pushes a local file to a remote path (mode 2,
 * logged as PUT). Each transfer gets a random stream id, an FTStatus kept in a shared status map
 * that purges stale entries, and per-thread FTSInfo that the response and error helpers read for
 * stats. Control messages (on_response, on_request_internal, on_complete, on_error) go as WCP
 * requests to the "/fts" servlet over a pool named "fts-" plus the remote cluster, while PUT data
 * is written in 32 KB chunks over an FTUrlConnection by streamData and streamFile. initialize must
 * succeed, with the WCP dispatcher already up, before either transfer method is called; close and
 * reInitialize reset that state, and a separate single-thread scheduler can purge old files every
 * six hours.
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
 * Every field, method and the nested map type are static, so one set of permissions, listeners,
 * status entries and pool records is shared by all callers of the class.
 */
public class FTS
{

    private static final Logger LOGGER = Logger.getLogger(FTS.class.getName());

    /**
     * Set by initialize and the setters. Apart from log lines, this class only hands it out
     * through hasReadPermission; no transfer method checks it.
     */
    private static boolean readPermission = false;
    /**
     * Set by initialize and the setters. Like the read flag, it is only exposed through
     * hasWritePermission and is not consulted by the transfer methods here.
     */
    private static boolean writePermission = false;
    /**
     * Stored by initialize or the setter and returned by the getter; nothing in this class invokes
     * it.
     */
    private static FTGetListener ftGetListener = null;
    private static FTPutListener ftPutListener = null;
    /**
     * Chunk size in bytes (32768) used by streamFile. For example, a 100000-byte file is sent as
     * 32768, 32768, 32768 and 1696 bytes, which is four writes.
     */
    private static int chunkSize = 32 * 1024;//32kb
    /**
     * Keyed by stream id. Built directly as a synchronized wrapper around ConcurrentLRUMap with a
     * limit of 500, which is the same shape ConcurrentLRUMap.init returns. Entries older than ten
     * minutes are purged only once the size passes 500.
     */
    private static Map<String, FTStatus> status = Collections.synchronizedMap(new ConcurrentLRUMap<String, FTStatus>(500));
    /**
     * Maps a pool name to the value conf.create() returned (1 or 2). A name's presence makes
     * createWCPConnectionPool skip creation, so each pool is set up once per process unless the
     * table is edited from outside.
     */
    public static Hashtable<String, Integer> connPoolStatus = new Hashtable<String, Integer>();
    /**
     * Cleared by close and set only at the very end of initialize. Both transfer methods refuse to
     * start while it is false.
     */
    private static boolean isInitialised = false;
    /**
     * Period of the old-file cleanup task, in hours.
     */
    private static final int INTERVAL_HOURS = 6;
    /**
     * Guards deleteOldFiles so that repeated start calls do not stack several periodic tasks on
     * the same executor. stopFTSDeleteFileScheduler resets it.
     */
    private static boolean isDeleteOldFilesExecuted = false;
    /**
     * Not final because deleteOldFiles replaces it after a shutdown. An executor that has been
     * shut down rejects new tasks.
     */
    private static ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();
    /**
     * 10 * 60 * 1000 = 600000 ms. A status entry older than this may be dropped by
     * ConcurrentLRUMap once the map is over its limit.
     */
    private static final long EXPIRY_TIME_FOR_LRUMAP_IN_MILLIS = 10*60*1000L;
    /**
     * Passed as the cluster argument when streamData builds the intra-WMS access token, for both
     * GET and PUT connections.
     */
    private static final String DESTINATION_CLUSTER = "idbserver-main";

    /**
     * If App wants to use FTS then it should call this method at initial stage of AS.
     *
     * @param allowRead
     * @param allowWrite
     * @throws FTException
     */
    public static void initialize(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener) throws Exception
    {
        // The WCP check runs before the already-initialised check, so even a repeat call throws
        // when the dispatcher is down. The failure is recorded both as a StatsDB error and as an
        // FTS error stat whose stream id is "Not Generated".
        if (!WCPDispatcher.isInitialized())
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_INIT_FAILED_WCP_NOT_INITIALISED.getErrorCode(), 1);
            FTStats.addFTSError("NA", "FTS_INIT_FAILED_WCP_NOT_INITIALISED", "Client", "Not Generated");
            throw new FTException("WCP is not initialised.");
        }
        // A second call returns here and keeps the permissions and listeners from the first call,
        // ignoring the new arguments. reInitialize calls close first so that new values take
        // effect.
        if (isInitialised)
        {
            LOGGER.log(Level.INFO, "HB--> FTS Already Initialised readPermission={0} writePermission={1}", new Object[]{readPermission, writePermission});
            return;
        }
        // The servlet is registered first. If that throws, nothing below runs and isInitialised
        // stays false, so a later initialize call repeats the whole sequence.
        registerFTSWCPservlet();
        //Influx initialization
        initInfluxStatsConf();
        readPermission = allowRead;
        writePermission = allowWrite;
        ftGetListener = getListener;
        ftPutListener = putListener;
        // Directories are made before the flag is set. mkdirs leaves existing folders and their
        // files alone, so repeating this on reinitialise is harmless.
        createDirectories();
        isInitialised = true;
        // Runs after the flag is set and only logs and records counts. A missing folder produces a
        // warning, never an exception.
        countFilesInFolder();
        LOGGER.log(Level.INFO, "HB--> FTS Initialised readPermission={0} writePermission={1}", new Object[]
        {
            readPermission, writePermission
        });
        
    }

    /**
     * For the temp, copy and load-test folders, logs and records the number of direct entries in
     * each. createDirectories makes only the first two, so the load-test folder may be the one
     * reported as missing.
     */
    private static void countFilesInFolder() {
    	
            String[] folderPaths = {FTSConstants.TEMP_FILE_PATH,FTSConstants.COPY_FILE_PATH,FTSConstants.LOADTEST_FILE_PATH };

            for (String folderPath : folderPaths) {
                File folder = new File(folderPath);

                if (folder.isDirectory()) {
                	// folder.list() counts names directly inside the folder, so subfolders count
                	// as one entry each and their contents are not counted.
                	long filesCount = folder.list().length;
                	 LOGGER.log(Level.INFO, "FTS--> Number of files in folder {0} : {1} ", new Object[]{folderPath, filesCount});
                     FTStats.addFTSFilesCount(folderPath, filesCount);
                	
                } else {
                    LOGGER.log(Level.WARNING, "FTS--> The specified path was not found: {0} ", folderPath);
                }
            }
    }    
    
    /**
     * Schedules FTSUtil.deleteOlderFiles with zero initial delay and a six-hour period, so the
     * first purge runs at once and then every six hours. The flag makes later calls log a warning
     * instead of adding a second task.
     */
    private static void deleteOldFiles() {
        if (!FTS.isDeleteOldFilesExecuted()) {
            LOGGER.log(Level.INFO,"FTS deleteFile scheduler started ");
            // After stopFTSDeleteFileScheduler the old executor is shut down and would reject
            // scheduleAtFixedRate, so a fresh single-thread executor takes its place.
            if (EXECUTOR_SERVICE.isShutdown())
            {
                EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();
            }
            // scheduleAtFixedRate stops repeating if one run throws, so the cleanup relies on
            // FTSUtil.deleteOlderFiles handling its own exceptions.
            EXECUTOR_SERVICE.scheduleAtFixedRate(() -> FTSUtil.deleteOlderFiles(), 0,
                                      INTERVAL_HOURS, TimeUnit.HOURS);
            isDeleteOldFilesExecuted = true;

        } else {
            LOGGER.log(Level.WARNING, "deleteOldFiles() has already been executed.");
        }
    }
 

    /**
     * shutdown lets a run that has already started finish but cancels the later periodic runs.
     */
    private static void executorServiceShutdown() {
        EXECUTOR_SERVICE.shutdown();
        LOGGER.info("FTS--> DeleteFileScheduler has been shut down.");
    }

    /**
     * Public entry point for the cleanup task. It is not started by initialize, so callers must
     * invoke it themselves.
     */
    public static void startFTSDeleteFileScheduler() {
        FTS.deleteOldFiles();
    }

    /**
     * Shuts the executor down and clears the guard, so a later startFTSDeleteFileScheduler builds
     * a new executor and schedules again.
     */
    public static void stopFTSDeleteFileScheduler() {
        FTS.executorServiceShutdown();
        isDeleteOldFilesExecuted = false;
    }

    public static boolean isDeleteOldFilesExecuted() {
        return FTS.isDeleteOldFilesExecuted;
    }

    /**
     * Same as the five-argument form with recreateDirectoriesOnly false, so it always does a full
     * close and initialize.
     */
    public static void reInitialize(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener) throws Exception
    {
        reInitialize(allowRead, allowWrite, getListener, putListener, false);
    }

    /**
     * With recreateDirectoriesOnly true and FTS already initialised, only the temp and copy
     * folders are recreated, and the passed permissions and listeners are ignored. Otherwise the
     * flag has no effect and the full close-then-initialize path runs.
     */
    public static void reInitialize(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener, boolean recreateDirectoriesOnly) throws Exception
    {
        if (isInitialised() && recreateDirectoriesOnly)
        {
            createDirectories();
            LOGGER.log(Level.INFO, " FTS Temporary directories recreated successfully");
            return;
        }
        // close clears isInitialised; without it initialize would return early and keep the old
        // settings.
        close();
        // A full initialisation registers the servlet again, reloads the stats definitions, stores
        // the new permissions and listeners and counts files again.
        initialize(allowRead, allowWrite, getListener, putListener);
        LOGGER.log(Level.INFO, "FTS Reinitialized");
    }

    /**
     * Creates the temp and copy folders, including missing parents. The transfer code builds temp
     * and copy file paths under these locations.
     */
    private static void createDirectories()
    {
        File tempFile = new File(FTSConstants.TEMP_FILE_PATH);
        tempFile.mkdirs();
        File copyFile = new File(FTSConstants.COPY_FILE_PATH);
        copyFile.mkdirs();
    }

    /**
     * Unregisters the "/fts" servlet and clears the flag. The status map, pool table and cleanup
     * scheduler are left as they are, so pools created before are reused after initialize.
     */
    public static void close()
    {
        isInitialised = false;
        WCPServletMapper.removeServletFromMap("/fts");
        LOGGER.log(Level.INFO, " FTS Initialize Closed successfully");
    }

    /**
     * Registers seven stats definitions keyed by their measurement names, which the FTStats calls
     * elsewhere use. If StatsConf.loadStatsKeyDef returns false, StatsDB is not initialised and
     * nothing is thrown, so initialize still succeeds.
     */
    private static void initInfluxStatsConf()
    {
        Hashtable<String, String> statsDefs = new Hashtable<String, String>();

        // fts client stats
        statsDefs.put("fts_client", "[[\"qos\",\"qos_fts\",\"\",\"fts_client\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"destination_cluster\",\"destination_dc\",\"destination_ip\",\"ftstatus\"],[\"stream_id\",\"process_chennel\",\"rkey\",\"local_filepath\",\"remote_filepath\"],[\"filesize\",\"time_taken\",\"count\"]]");
        // fts server stats
        statsDefs.put("fts_server", "[[\"qos\",\"qos_fts\",\"\",\"fts_server\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"ftstatus\",\"communication\",\"source_dc\",\"source_cluster\"],[\"stream_id\"],[\"filesize\",\"count\"]]");
        // fts error
        statsDefs.put("fts_error", "[[\"qos\",\"qos_fts\",\"\",\"fts_error\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"error_msg\",\"communication\"],[\"stream_id\"],[\"count\"]]");
        // fts security failure stats
        statsDefs.put("fts_security_failure", "[[\"qos\",\"qos_fts\",\"\",\"fts_security_failure\",false],[\"servertype\",\"cluster\",\"source_dc\",\"method\",\"error_msg\"],[\"stream_id\"],[\"count\"]]");
        // fts file operation stats
        statsDefs.put("fts_file_operation", "[[\"qos\",\"qos_fts\",\"\",\"fts_file_operation\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"operation\"],[\"stream_id\"],[\"filesize\",\"time_taken\",\"count\"]]");
        // fts md5sum stats
        statsDefs.put("fts_md5sum", "[[\"qos\",\"qos_fts\",\"\",\"fts_md5sum\",false],[\"servertype\",\"cluster\",\"stream_mode\",\"operation\"],[\"stream_id\"],[\"filesize\",\"time_taken\",\"count\"]]");
        // fts number of files count stats
        statsDefs.put("fts_files_count", "[[\"qos\",\"qos_fts\",\"\",\"fts_files_count\",false],[\"servertype\",\"cluster\"],[\"folderPath\"],[\"filesCount\",\"count\"]]");        
        if (StatsConf.loadStatsKeyDef(statsDefs))
        {
            StatsDB.initialize();
            LOGGER.log(Level.INFO, "HB--> FTS-Influx Stats Initialized");
        }
    }

    /**
     * Maps "/fts" to FTSWCPServlet on this server so that peers can deliver their control
     * messages. On failure it logs, records the error and rethrows, which aborts initialize before
     * any flag changes.
     */
    private static void registerFTSWCPservlet() throws Exception
    {
        try
        {
            WCPServletMapper.addServlet("/fts", "com.adventnet.wms.servercommon.components.fts.FTSWCPServlet");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while registerFTSWCPservlet.", e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET.getErrorCode(), 1);
            FTStats.addFTSError("NA", "FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET", "Client", "Not Generated");
            throw e;
        }
    }

    /**
     * Registers a status under its stream id and throws FTException if the id is already present.
     * Ids come from UUID.randomUUID, so a clash is not expected. Adding can make the map purge
     * stale entries once it holds more than 500.
     */
    public static void addFTStatus(String streamId, FTStatus ftstatus) throws FTException
    {
        if (status.containsKey(streamId))
        {
            throw new FTException("StreamId already precent streamId=" + streamId);
        }
        status.put(streamId, ftstatus);
    }

    /**
     * Returns null for an unknown id. The map is access-ordered, so a successful get moves the
     * entry to the most recently used end.
     */
    public static FTStatus getFTStatus(String streamId)
    {
        if (status.containsKey(streamId))
        {
            return status.get(streamId);
        }
        return null;
    }

    /**
     * Removes and returns the entry, or returns null when the id is unknown. Transfers here never
     * remove their own entries; they stay until purged or removed through this method.
     */
    public static FTStatus removeFTStatus(String streamId)
    {
        if (status.containsKey(streamId))
        {
            return status.remove(streamId);
        }
        return null;
    }

    public static boolean hasReadPermission()
    {
        return readPermission;
    }

    /**
     * Changes take effect immediately for all callers without reinitialising.
     */
    public static void setReadPermission(boolean readpermission)
    {
        readPermission = readpermission;
    }

    public static boolean hasWritePermission()
    {
        return writePermission;
    }

    public static void setWritePermission(boolean writepermission)
    {
        writePermission = writepermission;
    }

    public static FTGetListener getFtGetListener()
    {
        return ftGetListener;
    }

    public static void setFtGetListener(FTGetListener ftGetlistener)
    {
        ftGetListener = ftGetlistener;
    }

    public static FTPutListener getFtPutListener()
    {
        return ftPutListener;
    }

    public static void setFtPutListener(FTPutListener ftPutlistener)
    {
        ftPutListener = ftPutlistener;
    }

    /**
     * Pulls a remote file to ftrequest's local path. The sequence is: validate, fill in defaults,
     * register a status, ensure the pool, then send on_response, which returns size, time,
     * checksum and maybe a snapshot path. It then checks disk space, creates a temp file, sends
     * on_request_internal so that the remote side delivers the data, and verifies the checksum.
     * The finally block sends on_complete and moves the temp file into place when the code is 200,
     * or sends on_error otherwise. Errors before the pool step are thrown; a remote rejection is
     * returned as the status code.
     */
    public static FTStatus fetchFile(FTRequest ftrequest) throws Exception
    {
        // When not initialised, the stats record mode 1 as the stream mode. The null-request check
        // below records mode 2 even though this is a GET.
        if (!isInitialised())
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(1), "FTS_NOT_INITIALIZED", "Client", "Not Generated");
            throw new FTException("FTS is not initialised.");
        }

        if (ftrequest == null)
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTREQUEST_IS_NULL.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTREQUEST_IS_NULL", "Client", "Not Generated");
            throw new FTException("FTRequest is null.");
        }
        // Later defaults and setters are applied to the object returned by duplicate(), not to the
        // argument itself.
        FTRequest ftRequest = ftrequest.duplicate();
        // check input - localFilePath
        if (CommonUtil.isEmpty(ftRequest.getLocalFilePath()))
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.LOCAL_FILEPATH_IS_EMPYTY.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(1), "LOCAL_FILEPATH_IS_EMPYTY", "Client", "Not Generated");
            throw new FTException("Local file path is null, filePath=" + ftRequest.getLocalFilePath());
        }

        // An empty remote path defaults to the local path, so the same path is used on both ends.
        // For example, local "/data/a.zip" fetches remote "/data/a.zip".
        if (CommonUtil.isEmpty(ftRequest.getRemoteFile().getFilePath()))
        {
            LOGGER.log(Level.INFO, "FTS GET--> Set localFilePath={0}", new Object[]
            {
                ftRequest.getLocalFilePath()
            });
            ftRequest.getRemoteFile().setFilePath(ftRequest.getLocalFilePath());
        }
        // Defaults the remote DC to this server's own. sendWCPRequest then takes the same-DC
        // branch, which needs an IP in the RemoteFile.
        if (CommonUtil.isEmpty(ftRequest.getRemoteFile().getDcName()))
        {
            LOGGER.log(Level.INFO, "FTS GET--> Set DcName={0}", new Object[]
            {
                DC.getDCId()
            });
            ftRequest.getRemoteFile().setDcName(DC.getDCId());
        }
        if (CommonUtil.isEmpty(ftRequest.getRemoteFile().getCluster()))
        {
            LOGGER.log(Level.INFO, "FTS GET--> Set clusterName={0}", new Object[]
            {
                DC.getCluster()
            });
            ftRequest.getRemoteFile().setCluster(DC.getCluster());
        }

        // The same id serves as the status-map key, the x-fts-stream-id header on every control
        // message and the stream id in all stats.
        String streamId = UUID.randomUUID().toString();
        LOGGER.log(Level.INFO, "FTS--> [GET] fetchFile processChannel={0}, localFilePath={1} remoteFile={2}  streamId={3}  isEnableSnapshot={4}", new Object[]
        {
            ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), streamId, ftRequest.isSnapshotCreated()
        });
        FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "REQUEST_INITIATED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 1);
        FTSInfo info = new FTSInfo(1, streamId, ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), ftRequest.getProcccessChannel(), ftRequest.isSnapshotCreated());
        // The thread-local lets sendWCPRequest, handleWCPResponse and verifyFTResponse report mode
        // and stream id without parameters. Every exit below clears it: the pool-failure catch and
        // the finally block.
        FTSThreadLocal.setFTSInfo(info);
        boolean isFileCopied = false;

        // Size and time start at -1 and the checksum at null. They are filled from the on_response
        // reply, and the same FileInfo object is shared by info, ftRequest and later FTResponse
        // builds.
        FileInfo fileInfo = new FileInfo(ftRequest.getLocalFilePath(), -1, -1, null);
        info.setFileInfo(fileInfo);
        ftRequest.setFileInfo(fileInfo);
        ftRequest.setMode(1);
        ftRequest.setStreamId(streamId);
        ftRequest.setProcccessChannel(ftRequest.getProcccessChannel());
        FTResponse ftResponse = null;
        // ftResponse is still null at this point; the status is created before any remote reply
        // exists.
        FTStatus ftStatus = new FTStatus(ftRequest, ftResponse, streamId);
        ftStatus.setAsClient();
        ftStatus.setProgressPercentage(10);
        ftStatus.setStatus("FTRequest Created");

        // Registered before any network work so that a poller using getFTStatus can watch progress
        // from 10 upward.
        addFTStatus(streamId, ftStatus);
        // The pool name comes from the remote cluster; for example, cluster "c1" gives "fts-c1".
        // All transfers to that cluster share it.
        String poolName = "fts-" + ftRequest.getRemoteFile().getCluster();

        // create wcp conn pool
        try
        {
            createWCPConnectionPool(poolName, ftRequest.getRemoteFile().getCluster());
            // GET pauses 100 ms after the pool step, even when the pool already existed;
            // transferFile has no such pause.
            Thread.sleep(100);
        }
        catch (Exception e)
        {
            // This catch sits outside the try/finally below, so no on_error is sent. The status,
            // with code 106, stays in the map and the exception reaches the caller.
            ftStatus.setStatusCode(106);
            ftStatus.setStatus("Exception while creating WCP Connection Pool for FTS");
            LOGGER.log(Level.SEVERE, "Exception while creating WCP Connection Pool for FTS. poolName=" + poolName + "streamId=" + streamId, e);
            FTSThreadLocal.clear();
            throw e;
        }
        ftStatus.setProgressPercentage(30);
        ftStatus.setStatus("WCP ConnectionPool Created");

        // send on_response request to remote DC as GET
        Hashtable<String, String> wcpReqHeaders = new Hashtable<String, String>();
        // From here on, the finally block always tries to send a closing on_complete or on_error
        // message, whichever way the body exits.
        try
        {

            wcpReqHeaders.put("req_type", "on_response");
            wcpReqHeaders.put("x-fts-stream-id", streamId);
            wcpReqHeaders.put("x-fts-req-type", "on_response");
            ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
            // When the remote made a snapshot copy, later messages address the copy path it
            // returned. isFileCopied is then sent as on_snap_shot with the closing message. The
            // check runs before the response code is verified.
            if (ftResponse.isSnapshotCreated())
            {
                isFileCopied = true;
                ftRequest.getRemoteFile().setFilePath(ftResponse.getRemoteFilePath());
            }

            // verifyFTResponse has already copied the remote code and text into ftStatus. Because
            // that code is not 200, the return still passes through finally, which sends on_error.
            if (!verifyFTResponse(ftResponse, ftStatus))
            {
                ftStatus.setStatusCode(ftResponse.getResponseCode());
                ftStatus.setStatus(ftResponse.getResponseStr());
                LOGGER.log(Level.INFO, "FTSERR--> GET pre WCP request failed - on_requeest. streamId={0}", new Object[]
                {
                    streamId
                });
                return ftStatus;
            }
            ftStatus.setProgressPercentage(40);
            ftStatus.setStatus("FTRequest Sent");

            // Size, time and checksum from the remote end are written into the shared FileInfo, so
            // ftRequest and the thread-local see them too.
            long fileSize = ftResponse.getFileSize();
            long lmtime = ftResponse.getLastModifiedTime();
            fileInfo.setSize(fileSize);
            fileInfo.setLastModifiedTime(lmtime);
            fileInfo.setChSum(ftResponse.getChSum());

            // check space in disk
            if (!FTSUtil.isDiskSpaceAvailable(fileSize))
            {
                ftStatus.setStatusCode(302);
                ftStatus.setStatus("Client-side disk is full, unable to write");
                throw new Exception("Disk is Full, unable to write tempFile. streamId=" + streamId);
            }

            // create temp file
            FTSUtil.createTempFile(ftStatus, ftRequest);
            ftStatus.setStatus("Temp File Created");
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "TEMP_FILE_CREATED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftRequest.getFileSize(), 0, 1);
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "ON_REQUEST_INTERNAL", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftRequest.getFileSize(), 0, 1);

            // A fresh header table for the second control message. The RemoteFile built here
            // describes this server (its DC, cluster, the local path and this server's IP) and
            // carries over the caller's override flag.
            wcpReqHeaders = new Hashtable<String, String>();
            // create remote file for get request
            RemoteFile rf = new RemoteFile(DC.getDCId(), DC.getCluster(), ftRequest.getLocalFilePath(), null, WCPConfManager.getServerIp(), ftRequest.getRemoteFile().isOverriden());
            wcpReqHeaders.put("req_type", "on_request_internal");
            wcpReqHeaders.put("remotefile", rf.toString());
            wcpReqHeaders.put("x-fts-stream-id", streamId);
            wcpReqHeaders.put("x-fts-req-type", "on_request_internal");

            // Like on_response, a non-200 reply is returned rather than thrown and ends the fetch
            // through the finally block.
            ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
            if (!verifyFTResponse(ftResponse, ftStatus))
            {
                LOGGER.log(Level.INFO, "FTSERR--> GET internal wcp request to make url connection from server failed - on_internal_request. streamId={0}", new Object[]
                {
                    streamId
                });
                ftStatus.setStatusCode(ftResponse.getResponseCode());
                ftStatus.setStatus(ftResponse.getResponseStr());
                return ftStatus;
            }
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "STREAMING_COMPETED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftRequest.getFileSize(), 0, 1);

            // Verification runs only when a checksum is present, normally the one the remote sent
            // in on_response; without one the temp file is moved unchecked.
            if (!CommonUtil.isEmpty(ftRequest.getChSum()))
            {
                String tempFileCheckSum = FTSUtil.getMD5Sum(ftStatus.getTempFilePath());
                // Each side is compared with both getMD5Sum and getOldMD5Sum of the temp file. If
                // either matches the empty-file checksum held in ftStatus, the fetch fails with
                // 204.
                if (FTSUtil.verifyCheckSum(ftStatus.getEmptyFileCheckSum(), tempFileCheckSum) || FTSUtil.verifyCheckSum(ftStatus.getEmptyFileCheckSum(), FTSUtil.getOldMD5Sum(ftStatus.getTempFilePath())))
                {
                    setVerifyCheckSum_Stats_ftStatus(204, "verifyCheckSum failed: The temp file is empty", ftStatus, streamId, ftRequest);
                }
                // Fails with 206 only when neither digest of the temp file matches the expected
                // checksum. Both failure helpers always throw, so the success log is reached only
                // when both checks pass.
                if (!FTSUtil.verifyCheckSum(ftRequest.getChSum(), tempFileCheckSum) && !FTSUtil.verifyCheckSum(ftRequest.getChSum(), FTSUtil.getOldMD5Sum(ftStatus.getTempFilePath())))
                {
                    setVerifyCheckSum_Stats_ftStatus(206, "verifyCheckSum failed", ftStatus, streamId, ftRequest);
                }
                LOGGER.log(Level.INFO, "FTS--> FTS GET verifyCheckSum SUCCESS. streamId={0}", new Object[]
                {
                    streamId
                });
            }
            // Code 200 is what makes the finally block choose on_complete and move the file; every
            // other code takes the on_error branch.
            ftStatus.setStatusCode(200);
        }
        finally
        {
            if (ftStatus != null)
            {
                ftStatus.setStatusTime(System.currentTimeMillis());
            }
            // Branches purely on the numeric code. A 200 set here can still be replaced by the
            // on_complete reply's code.
            if (ftStatus.getStatusCode() == 200)
            {
                wcpReqHeaders = new Hashtable<String, String>();
                wcpReqHeaders.put("req_type", "on_complete");
                wcpReqHeaders.put("on_snap_shot", String.valueOf(isFileCopied));
                wcpReqHeaders.put("x-fts-stream-id", streamId);
                wcpReqHeaders.put("x-fts-req-type", "on_complete");
                // The temp file is moved to the local path only after the remote end accepts
                // on_complete. If it is refused, its code and text become the result and the temp
                // file is left in place.
                ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus))
                {
                    LOGGER.log(Level.INFO, "FTSERR--> GET wcp request failed - on_complete. streamId={0}", new Object[]
                    {
                        streamId
                    });
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                }
                else
                {
                    FTSUtil.moveFile(ftStatus.getTempFilePath(), ftRequest.getLocalFilePath());
                    ftStatus.setStatus("File moved successfully");
                    FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "FILE_MOVED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 1);
                    ftStatus.setProgressPercentage(100);
                    // The exact text "Transfer Competed" is compared below to choose the
                    // REQUEST_COMPLETED stat, so changing it here, or in transferFile, turns
                    // successful transfers into REQUEST_FAILED in the stats.
                    ftStatus.setStatus("Transfer Competed");
                    FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "WCP_ON_COMPLETION", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 0);
                }
            }
            else
            {
                // The code and text are captured before the send because verifyFTResponse changes
                // ftStatus when the on_error reply is not 200.
                int failedStatusCode = ftStatus.getStatusCode();
                String failedStatus = ftStatus.getStatus();
                wcpReqHeaders = new Hashtable<String, String>();
                wcpReqHeaders.put("req_type", "on_error");
                wcpReqHeaders.put("on_error", ftStatus.getStatus());
                wcpReqHeaders.put("on_snap_shot", String.valueOf(isFileCopied));
                wcpReqHeaders.put("x-fts-stream-id", streamId);
                wcpReqHeaders.put("x-fts-req-type", "on_error");
                // The on_error header carries the current status text, such as the disk-full or
                // checksum message, so the remote end sees why the fetch stopped.
                ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus))
                {
                    LOGGER.log(Level.INFO, "FTSERR--> GET wcp request failed - on_error. streamId={0}", new Object[]
                    {
                        streamId
                    });
                    // If the on_error notice itself is rejected, verifyFTResponse has already
                    // overwritten the status with the remote's reply. The original failure code
                    // and text are then restored into ftStatus.
                    ftStatus.setStatusCode(failedStatusCode);
                    ftStatus.setStatus(failedStatus);
                }
            }
            // The final stat uses the size from the last control reply and
            // ftStatus.getTimeTaken(); unlike transferFile, this method never sets the time taken
            // itself.
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(1), ftRequest.getRemoteFile(), "Transfer Competed".equals(ftStatus.getStatus()) ? "REQUEST_COMPLETED" : "REQUEST_FAILED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftResponse.getFileSize(), ftStatus.getTimeTaken(), 0);
            // Clears the per-thread transfer details so that a later transfer on a pooled thread
            // does not report this stream's id or mode.
            FTSThreadLocal.clear();

        }
        return ftStatus;
    }

    /**
     * Pushes a local file to the remote path. It validates and defaults like fetchFile, optionally
     * streams from a snapshot copy, computes the MD5 and registers a status. It then ensures the
     * pool, sends on_response, streams the bytes with streamData, and finishes with on_complete or
     * on_error. The finally block deletes any snapshot copy, stamps time taken and records the
     * final stat. Remote rejections are returned as the status code; local failures are thrown.
     */
    public static FTStatus transferFile(FTRequest ftrequest) throws Exception
    {
        // Taken before validation, so the reported time also covers the snapshot copy and the MD5
        // computation.
        long startTime = System.currentTimeMillis();
        if (!isInitialised())
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_NOT_INITIALIZED", "Client", "Not Generated");
            throw new FTException("FTS is not initialised.");
        }
        // The WCP check happens after the FTS flag check but before the request is examined; it
        // reuses the FTS_NOT_INITIALIZED error code.
        if (!WCPDispatcher.isInitialised())
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_NOT_INITIALIZED", "Client", "Not Generated");
            throw new FTException("WCP is not initialised.");
        }

        if (ftrequest == null)
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTREQUEST_IS_NULL.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTREQUEST_IS_NULL", "Client", "Not Generated");
            throw new FTException("FTRequest is null.");
        }

        FTRequest ftRequest = ftrequest.duplicate();
        // check input - localFilePath
        if (CommonUtil.isEmpty(ftRequest.getLocalFilePath()))
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.LOCAL_FILEPATH_IS_EMPYTY.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "LOCAL_FILEPATH_IS_EMPYTY", "Client", "Not Generated");
            throw new FTException("Local file path is null, filePath=" + ftRequest.getLocalFilePath());
        }

        // Existence is checked on the caller's path, before any snapshot copy is made.
        File file = new File(ftRequest.getLocalFilePath());
        if (!file.exists())
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.LOCAL_FILE_NOT_EXIST.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "LOCAL_FILE_NOT_EXIST", "Client", "Not Generated");
            throw new FTException("File not exit, ftRequest.getLocalFile()=" + ftRequest.getLocalFilePath());
        }

        // if remotefilepath is not given , keep localfilepath as remote filepath
        if (CommonUtil.isEmpty(ftRequest.getRemoteFile().getFilePath()))
        {
            LOGGER.log(Level.INFO, "FTS--> Set ftRequest.getLocalFile()={0}", new Object[]
            {
                ftRequest.getLocalFilePath()
            });
            ftRequest.getRemoteFile().setFilePath(ftRequest.getLocalFilePath());
        }
        // Defaulting to this DC sends the control messages through the same-DC, IP-based branch of
        // sendWCPRequest.
        if (CommonUtil.isEmpty(ftRequest.getRemoteFile().getDcName()))
        {
            LOGGER.log(Level.INFO, "FTS--> Set getDcName={0}", new Object[]
            {
                DC.getDCId()
            });
            ftRequest.getRemoteFile().setDcName(DC.getDCId());
        }
        if (CommonUtil.isEmpty(ftRequest.getRemoteFile().getCluster()))
        {
            LOGGER.log(Level.INFO, "FTS--> Set clusterName={0}", new Object[]
            {
                DC.getCluster()
            });
            ftRequest.getRemoteFile().setCluster(DC.getCluster());
        }

        boolean copyFileErrorOccurred = false;

        String streamId = UUID.randomUUID().toString();
        // Size and modification time are read from the original file before any snapshot copy;
        // they feed FileInfo and set how many bytes streamFile sends.
        long lmtime = file.lastModified();
        long fileSize = file.length();
        // With snapshots on, the file is copied to the copy folder as streamId plus ".txt", and
        // all later reads, the MD5 and streaming use that copy. The finally block deletes the copy
        // afterwards.
        if (ftRequest.isSnapshotCreated())
        {
            try
            {
                ftRequest.setLocalFilePath(FTSUtil.copyFile(ftRequest.getLocalFilePath(), FTSConstants.COPY_FILE_PATH + streamId + ".txt", streamId, 2));
            }
            catch (Exception e)
            {
                // If the copy fails but the target file exists, the request is pointed at it.
                // Either way the exception is rethrown before the main try, so the finally cleanup
                // does not run for it.
                if (new File(FTSConstants.COPY_FILE_PATH + streamId + ".txt").exists())
                {
                    ftRequest.setLocalFilePath(FTSConstants.COPY_FILE_PATH + streamId + ".txt");
                }
                else
                    copyFileErrorOccurred = true;
                throw e;
            }
        }
        LOGGER.log(Level.INFO, "FTSINFO--> localFilePath={0} remoteFile={1} processChannel={2}  isEnableSnapshot={3} streamId={4} ", new Object[]
        {
            ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), ftRequest.getProcccessChannel(), ftRequest.isSnapshotCreated(), streamId
        });
        LOGGER.log(Level.INFO, "FTS--> [PUT] transferFile processChannel={0}, localFilePath={1} remoteFile={2} streamId={3} fileSize={4}  isEnableSnapshot={5}", new Object[]
        {
            ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), streamId, fileSize, ftRequest.isSnapshotCreated()
        });
        FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "REQUEST_INITIATED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), fileSize, 0, 1);

        // Mode 2 in the thread-local makes the helper methods report their stats as PUT.
        FTSInfo info = new FTSInfo(2, streamId, ftRequest.getLocalFilePath(), ftRequest.getRemoteFile(), ftRequest.getProcccessChannel(), ftRequest.isSnapshotCreated());
        FTSThreadLocal.setFTSInfo(info);
        FTStatus ftStatus = null;
        try
        {
            // The MD5 is computed over the path now in the request, the snapshot copy when there
            // is one. It is sent to the remote end inside FileInfo.
            FileInfo fileInfo = new FileInfo(ftRequest.getLocalFilePath(), fileSize, lmtime, FTSUtil.getMD5Sum(ftRequest.getLocalFilePath()));
            LOGGER.log(Level.INFO, "FTS--> [PUT] transferFile fileInfo={0} streamId={1}", new Object[]
            {
                fileInfo.toString(), streamId
            });
            info.setFileInfo(fileInfo);

            ftRequest.setFileInfo(fileInfo);
            ftRequest.setMode(2);
            ftRequest.setStreamId(streamId);
            // A zero-byte file is flagged so that the remote end can create it directly; see the
            // shortcut after on_response.
            if (fileSize == 0)
            {
                ftRequest.setEmptyFile(true);
            }

            FTResponse ftResponse = null;
            ftStatus = new FTStatus(ftRequest, ftResponse, streamId);
            ftStatus.setStartTime(startTime);
            ftStatus.setAsClient();
            ftStatus.setProgressPercentage(10);
            ftStatus.setStatus("FTRequest Created");

            // Registration can throw FTException on a duplicate id. In that case the finally block
            // still stamps the status and records REQUEST_FAILED.
            addFTStatus(streamId, ftStatus);
            String poolName = "fts-" + ftRequest.getRemoteFile().getCluster();

            try
            {
                // Unlike fetchFile there is no pause after this call. On failure the status gets
                // 106 and the exception is rethrown after the finally cleanup.
                createWCPConnectionPool(poolName, ftRequest.getRemoteFile().getCluster());
            }
            catch (Exception e)
            {
                ftStatus.setStatusCode(106);
                ftStatus.setStatus("Exception while creating WCP Connection Pool for FTS");
                LOGGER.log(Level.SEVERE, "Exception while creating WCP Connection Pool for FTS. poolName=" + poolName + " streamId=" + streamId, e);
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPION_IN_CREATE_CONNECTION_POOL.getErrorCode(), 1);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "EXCEPION_IN_CREATE_CONNECTION_POOL", "Client", streamId);
                throw e;
            }

            ftStatus.setProgressPercentage(30);
            ftStatus.setStatus("ConnectionPool Created");
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "WCP_CONNPOOL_CREATED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 0);
            Hashtable<String, String> wcpReqHeaders = new Hashtable<String, String>();
            wcpReqHeaders.put("req_type", "on_response");
            wcpReqHeaders.put("x-fts-req-type", "on_response");
            wcpReqHeaders.put("x-fts-stream-id", streamId);

            // Put Request - Send on_response
            ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "WCP_ON_REQUEST_SENT", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 0);
            if (!verifyFTResponse(ftResponse, ftStatus))
            {
                ftStatus.setStatusCode(ftResponse.getResponseCode());
                ftStatus.setStatus(ftResponse.getResponseStr());
                LOGGER.log(Level.INFO, "FTSERR--> PUT pre WCP request failed - on_requeest. streamId={0}", new Object[]
                {
                    streamId
                });
                return ftStatus;
            }

            // The shortcut needs both a zero size here and the remote end's confirmation. It
            // finishes with 200 without opening an FTUrlConnection and without sending
            // on_complete.
            if (ftResponse.isEmptyFileCreated() && fileSize == 0)
            {
                LOGGER.log(Level.INFO, "FTS --> Successfully created an empty file = {0}", new Object[]
                {
                    ftRequest.getLocalFilePath()
                });
                ftStatus.setStatusCode(200);
                ftStatus.setProgressPercentage(100);
                ftStatus.setStatus("Transfer Competed");
                FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "WCP_ON_COMPLETION", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 0);
                return ftStatus;
            }
            ftStatus.setProgressPercentage(40);
            ftStatus.setStatus("FTRequest Sent");

            // errMsg stays null unless streamData throws.
            boolean isTransferred = false;
            String errMsg = null;
            LOGGER.log(Level.INFO, "FTS--> Making URL Connection and started streaming.. streamId={0}", new Object[]
            {
                streamId
            });
            FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "MAKING_URL_CONNECTION", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 0);
            try
            {
                // streamData either returns true or throws; its exception is handled just below.
                isTransferred = streamData(ftStatus, ftRequest, fileSize, streamId, 2);
            }
            catch (Exception e)
            {
                // After a streaming failure the remote end is told with on_error. If that reply is
                // not 200, its code is returned and the streaming exception is not rethrown.
                // Otherwise the status becomes 103 and the exception propagates.
                errMsg = e.getMessage();
                wcpReqHeaders = new Hashtable<String, String>();
                wcpReqHeaders.put("req_type", "on_error");
                wcpReqHeaders.put("on_error", "streamData failed on client");
                wcpReqHeaders.put("x-fts-stream-id", streamId);
                wcpReqHeaders.put("x-fts-req-type", "on_error");
                ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
                if (!verifyFTResponse(ftResponse, ftStatus))
                {
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                    LOGGER.log(Level.INFO, "FTSERR--> PUT post WCP request - notifying onError Request failed. streamId={0}", new Object[]
                    {
                        streamId
                    });
                    return ftStatus;
                }
                ftStatus.setStatusCode(103);
                ftStatus.setStatus("Exception while transfering file - " + errMsg);
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_STREAMING_FAILED.getErrorCode(), 1);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_STREAMING_FAILED", "Client", streamId);
                throw e;
            }

            // On success the remote end must accept on_complete before the status reaches 200; a
            // refusal returns its code and text instead.
            if (isTransferred)
            {
                ftStatus.setProgressPercentage(95);
                ftStatus.setStatus("FT Post Request Sent");
                wcpReqHeaders = new Hashtable<String, String>();
                wcpReqHeaders.put("req_type", "on_complete");
                wcpReqHeaders.put("x-fts-stream-id", streamId);
                wcpReqHeaders.put("x-fts-req-type", "on_complete");
                // The on_complete message sends the same serialized request again, identified by
                // stream id.
                ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);

                if (!verifyFTResponse(ftResponse, ftStatus))
                {
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                    LOGGER.log(Level.INFO, "FTSERR--> PUT wcp request failed - on_complete. streamId={0}", new Object[]
                    {
                        streamId
                    });
                    return ftStatus;
                }
                LOGGER.log(Level.INFO, "FTS PUT -> WCP ON_COMPLETE Request SUCCESS. streamId={0} ftResponse={1}", new Object[]
                {
                    streamId, ftResponse
                });
                ftStatus.setStatusCode(200);
                ftStatus.setProgressPercentage(100);
                ftStatus.setStatus("Transfer Competed");
                FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "WCP_ON_COMPLETION", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), 0, 0, 0);
            }
            else
            {
                // Reports the failure to the remote end with errMsg as the on_error text. If the
                // reply is accepted the status becomes 103; otherwise the remote code and text are
                // kept.
                wcpReqHeaders = new Hashtable<String, String>();
                wcpReqHeaders.put("req_type", "on_error");
                wcpReqHeaders.put("on_error", errMsg);
                wcpReqHeaders.put("x-fts-stream-id", streamId);
                wcpReqHeaders.put("x-fts-req-type", "on_error");
                ftResponse = sendWCPRequest(poolName, ftRequest.getRemoteFile(), ftRequest.toString(), wcpReqHeaders);
                if (verifyFTResponse(ftResponse, ftStatus))
                {
                    ftStatus.setStatusCode(103);
                    ftStatus.setStatus("Transfer Failed - " + errMsg);
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_STREAMING_FAILED.getErrorCode(), 1);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "FTS_STREAMING_FAILED", "Client", streamId);
                }
                else
                {
                    ftStatus.setStatusCode(ftResponse.getResponseCode());
                    ftStatus.setStatus(ftResponse.getResponseStr());
                    LOGGER.log(Level.INFO, "FTSERR--> PUT post WCP request failed - notifying onError. streamId={0}", new Object[]
                    {
                        streamId
                    });
                }
            }
        }
        finally
        {

            // ftStatus is null when an exception hit before it was built, for example in the MD5
            // computation, so both status updates below are guarded.
            if (ftStatus != null)
            {
                ftStatus.setStatusTime(System.currentTimeMillis());
            }
            // The local path was swapped to the snapshot copy, so only the copy is deleted here,
            // never the caller's original file.
            if (ftRequest.isSnapshotCreated() && !copyFileErrorOccurred)
            {

                FTSUtil.deleteFile(ftRequest.getLocalFilePath());
            }
            if (ftStatus != null)
            {
                // Time taken runs from the start of the method, which includes the snapshot copy
                // and MD5 computation, up to this point.
                ftStatus.setTimeTaken(System.currentTimeMillis() - startTime);
                FTStats.addFTSClientStat(FTSConstants.STREAM_MODE.getName(2), ftRequest.getRemoteFile(), "Transfer Competed".equals(ftStatus.getStatus()) ? "REQUEST_COMPLETED" : "REQUEST_FAILED", streamId, ftRequest.getProcccessChannel(), ftRequest.getLocalFilePath(), ftRequest.getFileSize(), ftStatus.getTimeTaken(), 0);
            }
            FTSThreadLocal.clear();
        }
        return ftStatus;

    }

    /**
     * Opens an FTUrlConnection to the remote end and sends the local file through streamFile,
     * returning true when all chunks are written. It connects to the RemoteFile IP on port 7070
     * when one is set, otherwise to the DC's IDB URL on port 443. Mode 1 uses the
     * "/internal/ftsget" path and any other mode "/internal/ftsput". On any exception it sets the
     * status text, records the error, closes the file and connection if they were opened, and
     * rethrows.
     */
    protected static boolean streamData(FTStatus status, FTRequest ftRequest, long fileSize, String streamId, int streamMode) throws Exception
    {
        FTUrlConnection conn = null;
        RandomAccessFile raf = null;
        try
        {
            String host = null;
            int port = 8080;

            status.setProgressPercentage(45);
            status.setStatus("Making FTUrlConnection");
            // A RemoteFile IP selects direct host and port 7070; without one the DC-level URL and
            // 443 are used.
            if (ftRequest.getRemoteFile().getIp() != null)
            {
                host = ftRequest.getRemoteFile().getIp();
                port = 7070;
            }
            else
            {
                host = DC.getIDBUrl();
                port = 443;
            }
            if (streamMode == 1)
            {
                conn = new FTUrlConnection(host, port, "/internal/ftsget", ftRequest.getRemoteFile(), fileSize, streamId, ftRequest.getReadTimeoutInMs(), ftRequest.getConnectTimeOutInMs());
                // Both tokens are built from the stream id and this DC's id; the second also names
                // DESTINATION_CLUSTER. The DC name and cluster headers identify this server to the
                // receiver.
                conn.addHeader("x-fts-accesstoken", FTSecurityUtil.getInternalAccessToken(streamId, DC.getDCId()));
                conn.addHeader("x-fts-wmsaccesstoken", FTSecurityUtil.getIntraWMSAccessToken(streamId, DC.getDCId(), DESTINATION_CLUSTER));
                conn.addHeader("x-dcname", DC.getDCId());
                conn.addHeader("x-fts-cluster", DC.getCluster());
                conn.connect();
            }
            else
            {
                // The same headers as the mode 1 branch; only the request path differs.
                conn = new FTUrlConnection(host, port, "/internal/ftsput", ftRequest.getRemoteFile(), fileSize, streamId, ftRequest.getReadTimeoutInMs(), ftRequest.getConnectTimeOutInMs());
                conn.addHeader("x-fts-accesstoken", FTSecurityUtil.getInternalAccessToken(streamId, DC.getDCId()));
                conn.addHeader("x-fts-wmsaccesstoken", FTSecurityUtil.getIntraWMSAccessToken(streamId, DC.getDCId(), DESTINATION_CLUSTER));
                conn.addHeader("x-dcname", DC.getDCId());
                conn.addHeader("x-fts-cluster", DC.getCluster());
                conn.connect();
            }

            // creating RandomAccessFile for local file
            raf = new RandomAccessFile(ftRequest.getLocalFilePath(), "r");
            // fileRWStatus create for internal read/write operation
            FileRWStatus fileRWStatus = new FileRWStatus(ftRequest.getLocalFilePath(), raf, 0, 0);

            // Attaching the read state to the status lets a poller see the progress streamFile
            // updates.
            status.setFileRWStatus(fileRWStatus);
            status.setProgressPercentage(50);
            status.setStatus("Started to transfer file..");
            // On success streamFile closes both the file and the connection itself; the catch here
            // closes them only on failure.
            streamFile(status, conn, fileRWStatus, fileSize, streamMode);
            status.setProgressPercentage(90);
            status.setStatus("File Transfer Completed");
            LOGGER.log(Level.INFO, "FTS {0}--> Started streaming over FTUrlConnection. streamId={1} remoteFile={2}", new Object[]
            {
                FTSConstants.STREAM_MODE.getName(streamMode), streamId, ftRequest.getRemoteFile()
            });
            return true;
        }
        catch (Exception e)
        {
            // transferFile's catch later replaces this text with its own 103 message once the
            // remote end accepts on_error.
            status.setStatus("Transfer Failed - " + e.getMessage());
            LOGGER.log(Level.SEVERE, "Exception while transferFile. streamId=" + streamId, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_STREAMING.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "EXCEPTION_IN_STREAMING", "Client", streamId);
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch (IOException ioe)
                {
                    LOGGER.log(Level.SEVERE, "IOException while closeing RAF streamId=" + streamId, ioe);
                }
            }
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Exception ce)
                {
                    LOGGER.log(Level.SEVERE, "Exception while closing FTS URLConnection streamId=" + streamId, ce);
                }
            }
            throw e;
        }
    }

    /**
     * Sends the file from the current position to fileSize in chunks of at most chunkSize, then
     * closes the file and the connection, logging the connection's response data in between. For
     * 70000 bytes the end positions are 32768, 65536 and 70000; for exactly 65536 bytes they are
     * 32768 and 65536, because the test uses >=. A zero-byte file still makes one pass and writes
     * an empty array.
     */
    private static void streamFile(FTStatus ftStatus, FTUrlConnection conn, FileRWStatus fileRWStatus, long fileSize, int streamMode) throws Exception
    {
        boolean streamFile = true;
        while (streamFile)
        {
            // The >= check makes an exact multiple of chunkSize finish on its last full chunk
            // instead of sending a trailing empty one.
            if (fileRWStatus.getCurrPosition() + chunkSize >= fileSize)
            {
                fileRWStatus.setEndPosition(fileSize);
                streamFile = false; // for last chunk loop should run
            }
            // checking loaded file size is more than chunk size or not
            else
            {
                fileRWStatus.setEndPosition(fileRWStatus.getCurrPosition() + chunkSize);
            }
            LOGGER.log(Level.INFO, "FTS {0}--> CurrPos:{1} endPos={2}", new Object[]
            {
                FTSConstants.STREAM_MODE.getName(streamMode), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition()
            }); // reading file and sending to server
            // Each chunk is read afresh at its start position, so the chunk length is endPosition
            // minus currPosition, never more than chunkSize.
            byte[] chunkData = readFromFile(fileRWStatus.getRaf(), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition());
            conn.writeChunkData(chunkData);

            // Progress is computed from the end of the chunk just written, against the total size.
            FTSUtil.updateFileStreamPercentage(ftStatus, fileRWStatus.getEndPosition(), fileSize);
            // Advancing after the write means a failed write leaves the position at the start of
            // the unsent chunk.
            fileRWStatus.setCurrPosition(fileRWStatus.getEndPosition());
        }
        // A close failure here is recorded and rethrown; streamData's catch then closes the
        // connection as well.
        try
        {
            fileRWStatus.getRaf().close();
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, "IOException while closeing RAF streamId=" + conn.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.IOEXCEPTION_IN_CLOSING_RAF.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "IOEXCEPTION_IN_CLOSING_RAF", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
        // The response data is read before the connection is closed.
        LOGGER.log(Level.INFO, "FTS--> {0}--> resData={1}", new Object[]
        {
            FTSConstants.STREAM_MODE.getName(streamMode), conn.getResponseData()
        });// closing the conection
        try
        {
            conn.close();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while closing FTS URLConnection streamId=" + conn.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_CLOSING_URL_CONNECTION.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "EXCEPTION_IN_CLOSING_URL_CONNECTION", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
        LOGGER.log(Level.INFO, "FTS {0}--> File Successfully Transfered. StreamId={1}", new Object[]
        {
            FTSConstants.STREAM_MODE.getName(streamMode), conn.getStreamId()
        });
    }

    /**
     * Wraps data and headers in a WCPRequest for "/fts" with a 180000 ms (three-minute) wait for
     * the reply. If the remote DC equals this DC, the request goes to the RemoteFile's IP, which
     * must be set. Otherwise it goes to that DC by rkey and cluster, and the rkey must be set. The
     * reply is turned into an FTResponse by handleWCPResponse. Any exception is logged, recorded
     * with the thread-local mode and stream id, and rethrown.
     */
    protected static FTResponse sendWCPRequest(String poolName, RemoteFile remoteFile, String data, Hashtable<String, String> wcpReqHeaders) throws Exception
    {
        FTResponse ftResponse = null;
        WCPFuture fo = null;
        String reqType = wcpReqHeaders.get("req_type");
        try
        {
            WCPRequest wcpReq = new WCPRequest("/fts");
            wcpReq.setData(data);
            wcpReq.addAllHeaders(wcpReqHeaders);
            wcpReq.setTimeOutInMillis(3 * 60 * 1000L);//setting timeout for WCPFuture.get() method
            // The route depends only on DC id equality. Because the transfer methods default an
            // empty DC name to this DC, leaving it blank selects the IP route.
            if (DC.getDCId().equals(remoteFile.getDcName()))
            {
                if (CommonUtil.isEmpty(remoteFile.getIp()))
                {
                    throw new FTException("Rkey support is available only in interDc communication. please provide ip instead. servlet=" + wcpReq.getURI());
                }
                fo = WCPDispatcher.sendRequest(poolName, remoteFile.getIp(), wcpReq, null);
                ftResponse = handleWCPResponse(poolName, wcpReq.getURI(), fo, reqType, remoteFile.getDcName());
            }
            else
            {
                if (CommonUtil.isEmpty(remoteFile.getRkey()))
                {
                    throw new FTException("Rkey is null. servlet=" + wcpReq.getURI());
                }
                fo = WCPDispatcher.sendRequestToDc(poolName, WMSDC.getDC(remoteFile.getDcName()), wcpReq, null, remoteFile.getRkey(), remoteFile.getCluster());
                ftResponse = handleWCPResponse(poolName, wcpReq.getURI(), fo, reqType, remoteFile.getDcName());
                LOGGER.log(Level.INFO, "WCP Request Sent. DcName={0}", remoteFile.getDcName());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while sending wcp request. poolName=" + poolName + " remoteFile=" + remoteFile + " reqType=" + reqType + "streamId=" + FTSThreadLocal.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPION_IN_SEND_WCP_REQUEST.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "EXCEPION_IN_SEND_WCP_REQUEST", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
        return ftResponse;

    }

    /**
     * Returns true only for response code 200, leaving the status untouched. For any other code it
     * copies the code and text into ftStatus first, so callers that set them again are repeating
     * the same values.
     */
    private static boolean verifyFTResponse(FTResponse ftResponse, FTStatus ftStatus)
    {
        if (ftResponse.getResponseCode() != 200)
        {
            LOGGER.log(Level.INFO, "FTSERR--> FTS verifyFTResponse failed. streamMode={0} streamId={1} ftResponse={2}", new Object[]
            {
                FTSThreadLocal.getStreamMode(), FTSThreadLocal.getStreamId(), ftResponse
            });
            ftStatus.setStatusCode(ftResponse.getResponseCode());
            ftStatus.setStatus(ftResponse.getResponseStr());
            return false;
        }
        return true;
    }

    /**
     * Blocks on the future for the WCP reply. A null reply, or a 200 reply without data, throws.
     * Any other non-200 code becomes a failed FTResponse built from the thread-local transfer
     * details and is returned, so the caller's verifyFTResponse path can still send on_error. A
     * 200 reply with data is turned back into a Hashtable and wrapped in an FTResponse.
     */
    private static FTResponse handleWCPResponse(String poolName, String servlet, WCPFuture fo, String reqType, String dcName) throws Exception
    {
        FTResponse ftResponse = null;
        WCPResponse wcpRes = (WCPResponse) fo.get();
        if (wcpRes == null)
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.WCP_RESPONSE_IS_NULL.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "WCP_RESPONSE_IS_NULL", "Client", FTSThreadLocal.getStreamId());
            throw new Exception("WCPERR wcp response is null. dcName=" + dcName + " reqType=" + reqType + " poolName=" + poolName + " servlet=" + servlet + " wcpRes=" + wcpRes);
        }
        // The WCP response code is a string, so it is compared with "200" as text.
        if (!wcpRes.getResponseCode().equals("200"))
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_RESPONSE_FAILED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FTS_RESPONSE_FAILED", "Client", FTSThreadLocal.getStreamId());
            LOGGER.log(Level.WARNING, "WCP Request Failed. dcName={0} reqType={1} poolName={2} resCode={3} resStr={4} servlet={5} streamId={6}",
                    new Object[]
                    {
                        dcName, reqType, poolName, wcpRes.getResponseCode(), wcpRes.getResponseStr(), servlet, FTSThreadLocal.getStreamId()
                    });
            // build a failed ftResponse from the thread's transfer details and return
            ftResponse = new FTResponse(new FTRequest().setRemoteFile(FTSThreadLocal.getRemoteFile()).setProcccessChannel(FTSThreadLocal.getProcessChannel()).setFileInfo(FTSThreadLocal.getFileInfo()).setStreamId(FTSThreadLocal.getStreamId()).setMode(FTSThreadLocal.getStreamMode()));
            // The code string is parsed to an int with 404 as the fallback value; for example,
            // "500" gives 500.
            ftResponse.setResponseCode(WCPUtil.parseInt(wcpRes.getResponseCode(), 404));
            ftResponse.setResponseStr(wcpRes.getResponseStr());
            // The snapshot flag comes from the thread-local, so the failed response keeps the
            // snapshot setting of the current transfer.
            ftResponse.setSnapShot(FTSThreadLocal.isSnapshotCreated());
            return ftResponse;
        }
        if (wcpRes.getResponseData() != null)
        {
            // The reply data is turned back into an object and cast to a Hashtable of fields,
            // which is then wrapped in an FTResponse.
            ftResponse = new FTResponse((Hashtable<String, Object>) HttpDataWraper.getObject(wcpRes.getResponseData()));
        }
        else
        {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_RESPONSE_FAILED.getErrorCode(), 1);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FTS_RESPONSE_FAILED", "Client", FTSThreadLocal.getStreamId());
            throw new Exception("WCPERR ResponseData is null. dcName=" + dcName + " reqType=" + reqType + " poolName=" + poolName + " resCode=" + wcpRes.getResponseCode() + " resStr=" + wcpRes.getResponseStr() + " servlet=" + servlet);
        }
        return ftResponse;
    }

    /**
     * Creates the named pool at most once, using double-checked locking. A cheap unsynchronized
     * lookup, then a per-name lock from FTSUtil and a second lookup, so concurrent transfers to
     * the same cluster do not both call create. The pool is recorded only when create returns 1 or
     * 2; any other value is not stored and nothing is thrown, so the next transfer tries again.
     */
    private static void createWCPConnectionPool(String poolName, String cluster) throws WMSException, Exception
    {
        int poolStatus = -1;
        if (connPoolStatus.get(poolName) == null)
        {
            try
            {
                synchronized (FTSUtil.getObjLock(poolName))
                {
                    if (connPoolStatus.get(poolName) == null)
                    {
                        // The config takes this server's type and the type WCPUtil derives from
                        // the target cluster name.
                        WCPConnPoolConfig conf = new WCPConnPoolConfig(poolName, DC.getServertype(), WCPUtil.getServerType(cluster), cluster);
                        conf.enableAR(false);
                        conf.setContext("fts");
                        // Minimum and maximum are both 1, so each remote IP in the pool gets
                        // exactly one connection, shared by all FTS transfers to that cluster.
                        conf.setMinConnPerIp(1);
                        conf.setMaxConnPerIp(1);
                        conf.setClientAsNIO();
                        poolStatus = conf.create();
                    }
                    // When another thread created the pool while this one waited, poolStatus is
                    // still -1 and nothing is stored again.
                    if ((poolStatus == 2) || (poolStatus == 1))
                    {
                        // add it to thread-safe data structure
                        connPoolStatus.put(poolName, poolStatus);
                        LOGGER.info("FTS--> Connection pool created. poolNsame=" + poolName);
                    }
                }
            }
            finally
            {
                // Runs even when create throws, so the per-name lock held by FTSUtil is always
                // released.
                FTSUtil.releaseObjLock(poolName);
            }
        }
    }

    /**
     * Read file from start position until end position.
     * @param file
     * @param startPosition
     * @param endPosition
     * @return
     * @throws IOException
     */
    private static byte[] readFromFile(RandomAccessFile file, long startPosition, long endPosition) throws IOException
    {
        // Reads exactly endPosition - startPosition bytes; readFully throws EOFException if the
        // file ends first, for example when it shrank after its size was read. The int cast is
        // within range because a chunk is at most 32768 bytes; start 32768 and end 65536 give a
        // 32768-byte array.
        file.seek(startPosition);
        byte[] bytes = new byte[(int) (endPosition - startPosition)];
        file.readFully(bytes);
        return bytes;
    }

    /**
     * Reports the flag that initialize sets last and close clears.
     */
    public static boolean isInitialised()
    {
        return isInitialised;
    }

    /**
     * Returns the shared synchronized map itself. Callers that iterate it must synchronize on the
     * map, as Collections.synchronizedMap requires.
     */
    public static Map<String, FTStatus> getStatusMap()
    {
        return status;
    }

    /**
     * A LinkedHashMap in access order (the third constructor argument is true). It holds no lock
     * itself and is made thread-safe only by the synchronizedMap wrapper used around it. Its
     * values are cast to FTStatus during purging, so it only works with FTStatus values.
     */
    public static class ConcurrentLRUMap<K, V> extends LinkedHashMap<K, V>
    {

        private final int maxEntries;

        /**
         * The initial capacity and the purge threshold are both the given size.
         */
        private ConcurrentLRUMap(int size)
        {
            super(size, 0.75f, true);
            this.maxEntries = size;
        }

        /**
         * Factory that returns the map already wrapped for synchronized access.
         */
        public static <K, V> Map<K, V> init(int size)
        {
            return Collections.synchronizedMap(new ConcurrentLRUMap<K, V>(size));
        }

        /**
         * After each insertion, once the map holds more than maxEntries, every entry whose status
         * time is more than ten minutes old is removed. It always returns false, so LinkedHashMap
         * never also drops the eldest entry; with all entries recent the map simply grows past the
         * limit.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
        {
            if (size() > maxEntries)
            {
                for (Iterator<Map.Entry<K, V>> it = entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<K, V> entry = it.next();

                    // For example, a status stamped 660000 ms ago is removed, since 660000 >
                    // 600000, while one stamped exactly 600000 ms ago is kept because the
                    // comparison is strict.
                    if (isTimeDifferenceGreaterThan10Minutes(System.currentTimeMillis(), ((FTStatus) entry.getValue()).getStatusTime()))
                    {
                        it.remove();
                        LOGGER.log(Level.INFO, "Removing eldest entry with timestamp more than 10 minutes from the current time streamId: {0}", ((FTStatus) entry.getValue()).getStreamId());
                    }
                }
            }
            return false;
        }

        /**
         * Strictly greater than EXPIRY_TIME_FOR_LRUMAP_IN_MILLIS, despite the name; the threshold
         * is whatever that constant holds.
         */
        private static boolean isTimeDifferenceGreaterThan10Minutes(long currentMilliseconds,
                long oldMilliseconds) {
            long timeDifferenceMillis = currentMilliseconds - oldMilliseconds;
            return timeDifferenceMillis > EXPIRY_TIME_FOR_LRUMAP_IN_MILLIS;
        }
    }

    /**
     * Records a checksum failure on the status and in the stats, logs one of two messages, and
     * always throws. Code 206 logs the incomplete-data message and any other code the all-zero
     * message. Throwing sends fetchFile to its finally block, which sends on_error with statusStr.
     */
    private static void setVerifyCheckSum_Stats_ftStatus(int statusCode, String statusStr, FTStatus ftStatus, String streamId, FTRequest ftRequest) throws Exception

    {
        ftStatus.setStatusCode(statusCode);
        ftStatus.setStatus(statusStr);
        StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.VERIFY_CHECKSUM_FAILED.getErrorCode(), 1);
        FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(1), "VERIFY_CHECKSUM_FAILED", "Client", streamId);
        if (statusCode != 206)
        {
            LOGGER.log(Level.INFO, "FTSERR--> FTS GET verifyCheckSum failed: The temp file is empty as it contains only zeros. streamId = {0} remoteFile = {1}", new Object[]
            {
                streamId, ftRequest.getRemoteFile()
            });
            throw new Exception(statusStr + "streamid=" + streamId);
        }
        LOGGER.log(Level.INFO, "FTSERR--> FTS GET  verifyCheckSum failed: The temp file contains incomplete data, with the remaining part filled with zeros. streamId = {0} remoteFile = {1}", new Object[]
        {
            streamId, ftRequest.getRemoteFile()
        });
        throw new Exception(statusStr + "streamid=" + streamId);

    }

}
