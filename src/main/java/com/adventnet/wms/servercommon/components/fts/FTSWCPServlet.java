/*
 * Serves one server-side file-transfer request. It decodes the request payload into an FTRequest,
 * finds or creates the FTStatus kept for that stream id, and dispatches by mode to the registered
 * get listener (mode 1) or put listener (mode 2), then by the req_type header to a phase handler.
 * Each failure path sets a numeric code and message on the WCPResponse, records the error in
 * StatsDB and FTStats, and returns. FTSThreadLocal holds the stream's mode and id while the call
 * runs so that error stats can be tagged with them. The finally block stamps the status time,
 * clears that thread-local and sends the response on every path.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless apart from the logger; all per-transfer state lives in the FTStatus objects registered
 * with FTS under the stream id.
 */
public class FTSWCPServlet implements WCPServlet {
    private static final Logger LOGGER = Logger.getLogger(FTSWCPServlet.class.getName());
    
    /**
     * Checks run in a fixed order: FTS initialised, payload decodes, listener present, permission
     * granted, and only then the phase handler. Each check returns early, and the finally block
     * still sends whatever code was set.
     */
    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
        // Declared outside the try so the finally block can reach it. It stays null when the
        // method returns before the status lookup, as on the not-initialised and decode-failure
        // paths, and the finally block then skips the time stamp.
        FTStatus status = null;
        try {
            LOGGER.log(Level.INFO, "FTS--> FTSWCPServlet, req={0}", req.getReqAsData());
            // FTSThreadLocal is not populated yet, so this error and the decode error below are
            // tagged with "NA" instead of a mode and stream id.
            if (!FTS.isInitialised()) {
                res.setResponseCode(100);
                res.setResponseStr("FTS not initialised");
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_NOT_INITIALIZED_AT_SERVER.getErrorCode(), 1L);
                FTStats.addFTSError("NA", "FTS_NOT_INITIALIZED_AT_SERVER", "Server", "NA");
                return;
            }
            FTRequest ftRequest = null;
            try {
                // A payload that is not a Hashtable, or that fails to decode or to build an
                // FTRequest, lands in the catch below and gets code 105.
                Hashtable<String, String> ht = (Hashtable<String, String>) HttpDataWraper.getObject(req.getData());
                ftRequest = new FTRequest(ht);
                LOGGER.info("FTS FTSWCPServlet --> remoteFile="+ftRequest.getRemoteFile());
            } catch (Exception e) {
                res.setResponseCode(105);
                res.setResponseStr("Exception in FTSWCPServlet");
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_FTS_WCP_SERVLET.getErrorCode(), 1L);
                FTStats.addFTSError("NA", "EXCEPTION_IN_FTS_WCP_SERVLET", "Server", "NA");
                LOGGER.log(Level.SEVERE, "Exception while converting FTRequest . req.getData=" + req.getData(), e);
                return;
            }
            // Listeners fill this object, and its toString() becomes the response data in each
            // phase handler.
            FTResponse ftResponse = new FTResponse(ftRequest);
            
            // The first request for a stream id creates the status at 10% and registers it. Later
            // requests for the same id, such as on_complete or on_error, reuse it, so they can
            // read back state like the temp file path used by put on_complete.
            if (FTS.getFTStatus(ftRequest.getStreamId()) == null) {
                status = new FTStatus(ftRequest, ftResponse, ftRequest.getStreamId());
                status.setAsServer();
                status.setProgressPercentage(10);
                status.setStatus("FTRequest Received");
                FTS.addFTStatus(ftRequest.getStreamId(), status);
            } else {
                status = FTS.getFTStatus(ftRequest.getStreamId());
            }
            // Published to the thread-local so that the error stats below, and those inside the
            // handlers, report this stream's mode and id.
            FTSInfo info = new FTSInfo(ftRequest.getMode(), ftRequest.getStreamId(), "NA", ftRequest.getRemoteFile(), ftRequest.getProcccessChannel());
            FTSThreadLocal.setFTSInfo(info);
            
            // Get mode: a missing listener gives 404 and a missing read permission gives 101. Any
            // exception from the handler, including FTException for a missing or unknown req_type,
            // becomes 102 with the exception message appended.
            if (ftRequest.getMode() == 1) {
                if (FTS.getFtGetListener() == null) {
                    res.setResponseCode(404);
                    res.setResponseStr("FTS GetListener is not found");
                    status.setStatusCode(404);
                    status.setStatus("FTS GetListener is not found");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_GET_LISTENER_NOT_FOUND.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FTS_GET_LISTENER_NOT_FOUND", "Server", FTSThreadLocal.getStreamId());
                    return;
                }
                if (!FTS.hasReadPermission()) {
                    res.setResponseCode(101);
                    res.setResponseStr("Denied Read - No Read Permission");
                    status.setStatusCode(101);
                    status.setStatus("Denied Read - No Read Permission");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.NO_READ_PERMISSION.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "NO_READ_PERMISSION", "Server", FTSThreadLocal.getStreamId());
                    return;
                }
                try {
                    handleGetListener(status, req, res, ftRequest, ftResponse);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception in FTSGetListener", e);
                    res.setResponseCode(102);
                    res.setResponseStr("Exception in FTSGetListener. Error Msg:" + e.getMessage());
                    status.setStatusCode(102);
                    status.setStatus("Exception in FTSGetListener");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_FTS_GET_LISTENER.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "EXCEPTION_IN_FTS_GET_LISTENER", "Server", FTSThreadLocal.getStreamId());
                }
            } else if (ftRequest.getMode() == 2) {
                // Put mode mirrors the get branch with its own codes: 405 for a missing listener,
                // 112 for no write permission and 113 for a handler exception.
                if (FTS.getFtPutListener() == null) {
                    res.setResponseCode(405);
                    res.setResponseStr("FTS PutListener is not found");
                    status.setStatusCode(405);
                    status.setStatus("FTS PutListener is not found");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_PUT_LISTENER_NOT_FOUND.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FTS_PUT_LISTENER_NOT_FOUND", "Server", FTSThreadLocal.getStreamId());
                    return;
                }
                if (!FTS.hasWritePermission()) {
                    res.setResponseCode(112);
                    res.setResponseStr("Denied Write - No Write Permission");
                    status.setStatusCode(112);
                    status.setStatus("Denied Write - No Write Permission");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.NO_WRITE_PERMISSION.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "NO_WRITE_PERMISSION", "Server", FTSThreadLocal.getStreamId());
                    return;
                }
                try {
                    handlePutListener(status, req, res, ftRequest, ftResponse);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception in FTSPutListener", e);
                    res.setResponseCode(113);
                    res.setResponseStr("Exception in FTSPutListener - Error Msg:" + e.getMessage());
                    status.setStatusCode(113);
                    status.setStatus("Exception in FTSPutListener");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_FTS_PUT_LISTENER.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "EXCEPTION_IN_FTS_PUT_LISTENER", "Server", FTSThreadLocal.getStreamId());
                }
            } else {
                // Any mode other than 1 or 2 gives 103. The status was already registered above,
                // and its code and text are left as they were.
                res.setResponseCode(103);
                res.setResponseStr("Invalid Stream Mode");
                LOGGER.log(Level.INFO, "HBDEBUG--> FTSWCPServlet, req={0}", req.getReqAsData());
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.INVALID_STREAM_MODE.getErrorCode(), 1L);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "INVALID_STREAM_MODE", "Server", FTSThreadLocal.getStreamId());
            }
        } finally {
            // The time is stamped on every exit once a status exists, including error exits, so it
            // records the last time this stream was touched.
            if (status != null) {
                status.setStatusTime(System.currentTimeMillis());
            }
            // Cleared before sending so the stream info does not outlive this request on this
            // thread. This runs even if an exception escapes the try.
            FTSThreadLocal.clear();
            // The only place the response is sent; the handlers just set the code, message and
            // data on res.
            res.sendResponse();
        }
    }
    
    /**
     * Runs one phase of a get transfer, chosen by the req_type header. on_response validates the
     * source file, consults the listener and optionally makes a snapshot copy. on_request_internal
     * streams the file to a target. on_complete and on_error notify the listener and may remove
     * the snapshot. A missing or unknown req_type throws FTException, which the caller turns into
     * code 102.
     */
    private void handleGetListener(FTStatus status, WCPRequest req, WCPResponse res, FTRequest ftRequest, FTResponse ftResponse) throws Exception {
        LOGGER.log(Level.INFO, "FTS GET--> FTSWCPServlet handleGetListener. streamid={0}", ftRequest.getStreamId());
        String reqType = req.getHeader("req_type");
        if (CommonUtil.isEmpty(reqType)) {
            throw new FTException("RequestType is null or empty");
        }
        switch (req.getHeader("req_type")) {
            case "on_response":
                // The local file to be served, taken from the path named in the request.
                File file = new File(ftRequest.getRemoteFilePath());
                if (!file.exists()) {
                    res.setResponseCode(404);
                    res.setResponseStr("File Not Exist. filePath=" + ftRequest.getRemoteFilePath());
                    LOGGER.log(Level.INFO, "File Not Exist. filePath={0}", ftRequest.getRemoteFilePath());
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FILE_NOT_EXIST_GET.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FILE_NOT_EXIST_GET", "Server", FTSThreadLocal.getStreamId());
                    return;
                }
                
                // Free space is checked against the source file's length, the size a snapshot copy
                // below would need. On failure res gets 303, while the data still carries
                // ftResponse as it stands.
                if (!FTSUtil.isDiskSpaceAvailable(file.length())) {
                    res.setResponseCode(303);
                    res.setResponseStr("Server-side disk is full, unable to write");
                    res.setResponseData(ftResponse.toString());
                    return;
                }
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(1), "FTSWCPSERVLET_ON_REQUEST", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        FTSThreadLocal.getStreamId(), 0L, 1L);
                // isSnapshotCreated is read only after onRequest returns, so the listener's
                // handling of the request is in place before the copy decision.
                FTS.getFtGetListener().onRequest(ftRequest, ftResponse, ftRequest.getProcccessChannel());
                status.setProgressPercentage(30);
                status.setStatus("On Request");
                if (ftRequest.isSnapshotCreated()) {
                    ftResponse.setSnapShot(true);
                    try {
                        // Copies the source to COPY_FILE_PATH + streamId + ".txt" and points the
                        // response's remote file at the copy. For stream id "s7" the copy is
                        // COPY_FILE_PATH + "s7.txt", and the trailing 1 is the get mode.
                        ftResponse.getRemoteFile().setFilePath(FTSUtil.copyFile(ftRequest.getRemoteFilePath(), FTSConstants.COPY_FILE_PATH + ftRequest.getStreamId() + ".txt", ftRequest.getStreamId(), 1));
                    } catch (Exception e) {
                        // If the copy failed but a file already exists at the snapshot path, the
                        // response still points at it; otherwise the snapshot flag is cleared. In
                        // both cases code 107 goes on ftResponse, not on res, and the method
                        // returns before the checksum is computed.
                        if (new File(FTSConstants.COPY_FILE_PATH + ftRequest.getStreamId() + ".txt").exists()) {
                            ftResponse.getRemoteFile().setFilePath(FTSConstants.COPY_FILE_PATH + ftRequest.getStreamId() + ".txt");
                        } else {
                            ftResponse.setSnapShot(false);
                        }
                        
                        ftResponse.setResponseCode(107);
                        ftResponse.setResponseStr("Server-side exception occurred while attempting to copy the file  errMsg= " + e.getMessage());
                        res.setResponseData(ftResponse.toString());
                        return;
                    }
                }
                // Checksum, size and modification time are filled in only when the listener left
                // code 200. Size and time come from the File object opened above.
                if (ftResponse.getResponseCode() == 200) {
                    ftResponse.setChSum(FTSUtil.getMD5Sum(ftRequest.getRemoteFilePath()));
                    ftResponse.setFileSize(file.length());
                    ftResponse.setLastModifiedTime(file.lastModified());
                }
                res.setResponseData(ftResponse.toString());
                LOGGER.log(Level.INFO, "FTS GET--> FTSWCPServlet handleGetListener-onRequest. streamid={0}", ftRequest.getStreamId());
                break;
            
            // Decodes the target RemoteFile from the "remotefile" header and streams the local
            // file to it, passing the request's declared size and mode 1. Failures are caught here
            // and give 109 on res, so they never reach the caller's 102 path.
            case "on_request_internal":
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(1), "FTSWCPSERVLET_ON_REQUEST_INTERNAL", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        FTSThreadLocal.getStreamId(), 0L, 1L);
                try {
                    RemoteFile remoteFile = new RemoteFile((Hashtable<String, String>) HttpDataWraper.getObject(req.getHeader("remotefile")));
                    LOGGER.info("FTS GET--> ON_REQUEST_INTERNAL remoteFile="+remoteFile+" fs="+ftRequest.getFileSize()+" streamId="+ftRequest.getStreamId());
                    FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(1), "MAKING_URL_CONNECTION", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),FTSThreadLocal.getStreamId(), 0L, 1L);
                    FTS.streamData(status, ftRequest.getRemoteFilePath(), remoteFile, ftRequest.getFileSize(), ftRequest.getStreamId(), 1);
                    res.setResponseData(ftResponse.toString());
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE,"FTSERR--> GET Exception ON_REQUEST_INTERNAL",e);
                    res.setResponseCode(109);
                    res.setResponseStr("Exception ON_REQUEST_INTERNAL errMsg=" + e.getMessage());
                }
                break;
            
            case "on_complete":
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(1), "FTSWCPSERVLET_ON_COMPLETE", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        FTSThreadLocal.getStreamId(), 0L, 1L);
                // Deletion needs both the on_snap_shot header set to "true" and the path being
                // this stream's own snapshot copy, so a request can never make this delete the
                // original source file it names.
                if (Boolean.parseBoolean(req.getHeader("on_snap_shot")) && isOwnSnapShot(ftRequest)) {
                    FTSUtil.deleteFile(ftRequest.getRemoteFilePath());
                }
                // Progress moves to 90% only after the listener's onComplete returns; an exception
                // from it leaves progress at its earlier value and goes to the caller's 102 path.
                FTS.getFtGetListener().onComplete(ftRequest, ftResponse, ftRequest.getProcccessChannel());
                status.setProgressPercentage(90);
                status.setStatus("On Complete");
                res.setResponseData(ftResponse.toString());
                LOGGER.log(Level.INFO, "FTS GET--> FTSWCPServlet handleGetListener-onComplete. streamid={0}", ftRequest.getStreamId());
                break;
            case "on_error":
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(1), "FTSWCPSERVLET_ON_ERROR", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        FTSThreadLocal.getStreamId(), 0L, 1L);
                // Same snapshot clean-up rule as on_complete, so a failed transfer does not leave
                // its copy under COPY_FILE_PATH.
                if (Boolean.parseBoolean(req.getHeader("on_snap_shot")) && isOwnSnapShot(ftRequest)) {
                    FTSUtil.deleteFile(ftRequest.getRemoteFilePath());
                }
                // The error text from the on_error header is passed to the listener unchanged.
                // Progress is not updated on this path.
                FTS.getFtGetListener().onError(ftRequest, ftResponse, ftRequest.getProcccessChannel(), req.getHeader("on_error"));
                status.setStatus("On Error");
                res.setResponseData(ftResponse.toString());
                LOGGER.log(Level.INFO, "FTS GET--> FTSWCPServlet handleGetListener-onError. streamid={0}", ftRequest.getStreamId());
                break;
            default:
                throw new FTException("Invalid RequestType. reqType=" + reqType);
        }
    }
    
    /**
     * Compares canonical paths, so different spellings of the snapshot path, such as relative
     * versus absolute, still match. A null path yields false. getCanonicalPath can throw
     * IOException, which reaches the caller's 102 handler through handleGetListener.
     */
    private boolean isOwnSnapShot(FTRequest ftRequest) throws IOException {
        String path = ftRequest.getRemoteFilePath();
        return path != null && new File(path).getCanonicalPath().equals(new File(FTSConstants.COPY_FILE_PATH + ftRequest.getStreamId() + ".txt").getCanonicalPath());
    }
    
    /**
     * Runs one phase of a put transfer, chosen by the req_type header. on_response lets the
     * listener accept the transfer and creates a temp file if there is room. on_complete verifies
     * the checksum and moves the temp file into place. on_error discards the temp file. A missing
     * or unknown req_type records its own stats before throwing, and the caller then records 113
     * as well.
     */
    private void handlePutListener(FTStatus status, WCPRequest req, WCPResponse res, FTRequest ftRequest, FTResponse ftResponse) throws Exception, FTException {
        LOGGER.log(Level.INFO, "FTS--> FTSWCPServlet handlePutListener. streamid={0}", ftRequest.getStreamId());
        String reqType = req.getHeader("req_type");
        if (CommonUtil.isEmpty(reqType)) {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.WCP_REQUEST_TYPE_IS_NULL.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "WCP_REQUEST_TYPE_IS_NULL", "Server", FTSThreadLocal.getStreamId());
            throw new FTException("RequestType is null or empty");
        }
        switch (req.getHeader("req_type")) {
            case "on_response":
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(ftRequest.getMode()), "FTSWCPSERVLET_ON_REQUEST", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        ftRequest.getStreamId(), 0L, 0L);
                // The listener decides whether the transfer is accepted. Only code 200 on
                // ftResponse leads to a temp file.
                FTS.getFtPutListener().onRequest(ftRequest, ftResponse, ftRequest.getProcccessChannel());
                status.setProgressPercentage(30);
                status.setStatus("On Request");
                if (ftResponse.getResponseCode() == 200) {
                    // Space is checked against the incoming size declared in the request, because
                    // nothing has arrived yet to measure.
                    if (FTSUtil.isDiskSpaceAvailable(ftRequest.getFileSize())) {
                        FTSUtil.createTempFile(status, ftRequest);
                        status.setProgressPercentage(35);
                        status.setStatus("Temp File Created");
                        FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(ftRequest.getMode()), "TEMP_FILE_CREATED", "Server", ftRequest.getRemoteFile().getSourceDC(),
                                ftRequest.getRemoteFile().getSourceCluster(), ftRequest.getStreamId(), 0L, 0L);
                    } else {
                        // On this path res gets 301, while the data set below still carries
                        // ftResponse with its 200 code.
                        res.setResponseCode(301);
                        res.setResponseStr("Disk is Full, unable to write tempFile");
                        StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.DISK_IS_FULL.getErrorCode(), 1L);
                        FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "DISK_IS_FULL", "Server", FTSThreadLocal.getStreamId());
                        LOGGER.log(Level.WARNING, "FTS PUT--> Disk is Full, unable to write tempFile. streamId={0}", ftRequest.getStreamId());
                    }
                }
                res.setResponseData(ftResponse.toString());
                LOGGER.log(Level.INFO, "FTS--> FTSWCPServlet handlePutListener-onRequest. streamid={0}", ftRequest.getStreamId());
                break;
            case "on_complete":
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(ftRequest.getMode()), "FTSWCPSERVLET_ON_COMPLETE", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        ftRequest.getStreamId(), 0L, 0L);
                // accept when no checksum was sent or either the current or the old MD5 form matches
                if (CommonUtil.isEmpty(ftRequest.getChSum()) || FTSUtil.verifyCheckSum(ftRequest.getChSum(), FTSUtil.getMD5Sum(status.getTempFilePath())) || FTSUtil.verifyCheckSum(ftRequest.getChSum(), FTSUtil.getOldMD5Sum(status.getTempFilePath()))) {
                    // Runs when no checksum was sent or either MD5 form matches. The move comes
                    // before onComplete, so the file is already at status.getFilePath() when the
                    // listener runs. An exception from the move propagates and becomes code 113 in
                    // the caller.
                    FTSUtil.moveFile(status.getTempFilePath(), status.getFilePath());
                    FTS.getFtPutListener().onComplete(ftRequest, ftResponse, ftRequest.getProcccessChannel());
                    status.setProgressPercentage(90);
                    status.setStatus("On Complete");
                    res.setResponseData(ftResponse.toString());
                    LOGGER.log(Level.INFO, "FTS--> FTSWCPServlet handlePutListener-onComplete. streamid={0}", ftRequest.getStreamId());
                } else {
                    // On a checksum mismatch the temp file is deleted first, then the listener
                    // gets onError with the on_error header value, which may be absent. The reply
                    // carries 111.
                    FTSUtil.deleteFile(status.getTempFilePath());
                    FTS.getFtPutListener().onError(ftRequest, ftResponse, ftRequest.getProcccessChannel(), req.getHeader("on_error"));
                    res.setResponseCode(111);
                    res.setResponseStr("verifyCheckSum failed");
                    StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.VERIFY_CHECKSUM_FAILED.getErrorCode(), 1L);
                    FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "VERIFY_CHECKSUM_FAILED", "Server", FTSThreadLocal.getStreamId());
                    FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(ftRequest.getMode()), "VERIFY_CHECKSUM_FAILED", "Server", ftRequest.getRemoteFile().getSourceDC(),
                            ftRequest.getRemoteFile().getSourceCluster(), ftRequest.getStreamId(), 0L, 0L);
                    LOGGER.log(Level.INFO, "FTS--> verifyCheckSum failed. handlePutListener-onComplete. streamid={0}", ftRequest.getStreamId());
                }
                break;
            case "on_error":
                FTStats.addFTSSeverStat(FTSConstants.STREAM_MODE.getName(ftRequest.getMode()), "FTSWCPSERVLET_ON_ERROR", "Server", ftRequest.getRemoteFile().getSourceDC(), ftRequest.getRemoteFile().getSourceCluster(),
                        ftRequest.getStreamId(), 0L, 0L);
                // The partial temp file is removed before the listener is told, so a failed upload
                // leaves nothing behind under the temp path.
                FTSUtil.deleteFile(status.getTempFilePath());
                FTS.getFtPutListener().onError(ftRequest, ftResponse, ftRequest.getProcccessChannel(), req.getHeader("on_error"));
                status.setStatus("On Error");
                res.setResponseData(ftResponse.toString());
                LOGGER.log(Level.INFO, "FTS--> FTSWCPServlet handlePutListener-onError. streamid={0}", ftRequest.getStreamId());
                break;
            default:
                // The error is counted here and again by the caller's catch, which maps the thrown
                // FTException to 113.
                StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.INVALID_WCP_REQUEST_TYPE.getErrorCode(), 1L);
                FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "INVALID_WCP_REQUEST_TYPE", "Server", FTSThreadLocal.getStreamId());
                throw new FTException("Invalid RequestType. reqType=" + reqType);
        }
    }
}
