/*
 * Serves an admin runtime that starts file-transfer load tests and reports their progress. getInfo
 * first initializes FTS (with the load-test get and put listeners) and the test-file directory,
 * but only once the WCP dispatcher and session manager are up. It then either starts an
 * FTSLoadTestProducer under a new random request id for put or get, or builds status tables.
 * Status reads join two sources: the loadTestStatus table, which producers fill through getMap,
 * and the FTS status map, matched by comparing a request's process channel with the request id.
 * Replies are Hashtables keyed by request or stream id whose values are per-request detail tables.
 */
package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.fts.FTGetListener;
import com.adventnet.wms.servercommon.components.fts.FTPutListener;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.FTSConstants;
import com.adventnet.wms.servercommon.components.fts.FTStatus;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runtime for FTS load tests.
 * Params: operation (status/put/get), reqid (for status, or "all"), dc_name, cluster, file_size (in MB).
 */
public class FTSLoadTest extends WmsRuntime {

    private static final Logger LOGGER = java.util.logging.Logger.getLogger(FTSLoadTest.class.getName());

    /**
     * Request id to load-test record; created only by a successful init, so it is null before
     * that, and producers write into it through getMap.
     */
    private static Hashtable<String, FTSLoadTestStatus> loadTestStatus = null;

    /**
     * Accepted operation names; static, yet rebuilt by every constructor call.
     */
    private static HashSet<String> oprVal = null;

    /**
     * Set only after init fully succeeds, so a failed attempt is retried on the next getInfo call.
     */
    private static boolean isInit = false;

    public FTSLoadTest() {
        this.oprVal = new HashSet<String>();
        this.oprVal.add("status");
        this.oprVal.add("put");
        this.oprVal.add("get");
    }

    /**
     * Succeeds only when both WCP components report initialised; FTS.initialize runs only if FTS
     * is not yet set up, so an FTS started elsewhere keeps its own listeners. Any exception leaves
     * isInit false and the table unset.
     */
    private static boolean init() {
        if (isInit == false) {
            if (WCPDispatcher.isInitialised() && WCPSessionManager.isInitialised()) {
                try {
                    if (FTS.isInitialised() == false) {
                        FTPutListener putListener = new FTSPutListenerImpl();
                        FTGetListener getListener = new FTSGetListenerImpl();
                        FTS.initialize(true, true, getListener, putListener);
                        LOGGER.log(Level.SEVERE, "SH --> fts loadtest FTS.isInitialised");
                    }
                    loadTestStatus = new Hashtable<String, FTSLoadTestStatus>();
                    // Directory the producer writes its test files into; mkdirs leaves an existing
                    // directory as it is.
                    File dir = new File(FTSConstants.LOADTEST_FILE_PATH);
                    dir.mkdirs();
                    LOGGER.log(Level.SEVERE, "SH --> fts loadtest dir created, dir={0}", dir.getAbsolutePath());
                    isInit = true;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "SH --> Exception in initializing listener", e);
                }
            } else {
                LOGGER.warning("SH --> WCPDispatcher and WCPSessionManager not initialized");
            }
        }
        return isInit;
    }

    @Override
    public Hashtable getInfo(Hashtable params) {

        Hashtable<String, Object> resultMap = new Hashtable<String, Object>();
        try {
            // A missing operation gives null, which fails the status check and HashSet.contains,
            // so it ends in the Invalid opr answer.
            String opr = (String) params.get("operation");
            // Init runs before any branch so that loadTestStatus is non-null for the status
            // lookups and for producers.
            if (!init()) {
                resultMap.put("Not able to initialize", "check if WCPDispatcher and WCPSessionManager are initialized");
                return resultMap;
            }
            if ("status".equalsIgnoreCase(opr)) {
                // A non-empty reqid asks for "all" or one request; without it, every load-test
                // request in loadTestStatus is listed.
                if (params.containsKey("reqid") && !CommonUtil.isEmpty((String) params.get("reqid"))) {
                    String reqId = (String) params.get("reqid");
                    // Lists every transfer in the FTS status map, not only load-test ones, keyed
                    // by stream id.
                    if (reqId.equalsIgnoreCase("all")) {
                        Hashtable< String, String> reqDetails = new Hashtable<String, String>();
                        Map<String, FTStatus> statusMap = FTS.getStatusMap();
                        for (FTStatus status : statusMap.values()) {
                            reqDetails = new Hashtable< String, String>();
                            reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(status.getFTRequest().getMode()));
                            // Bytes are divided by 1048576 to show MB, so a 2 MB test file of
                            // 2097152 bytes shows as 2MB.
                            reqDetails.put("File Size", (status.getFTRequest().getFileSize() / (1024 * 1024)) + "MB");
                            reqDetails.put("Progress % ", status.getProgressPercentage() + "% completed");
                            reqDetails.put("Stream ID", status.getStreamId());
                            reqDetails.put("Start Time", WMSUtil.HumanReadable.getTime(status.getStartTime()));
                            reqDetails.put("Destination DC", status.getFTRequest().getRemoteFile().getDcName());
                            reqDetails.put("Destination Cluster", status.getFTRequest().getRemoteFile().getCluster());
                            reqDetails.put("File Path", status.getFTRequest().getRemoteFile().getFilePath());
                            reqDetails.put("FTStatus Code", String.valueOf(status.getStatusCode()));
                            // A time taken of -1 marks a transfer still running; any other value
                            // is divided by 1000 and shown as seconds.
                            if (status.getTimeTaken() == -1) {
                                reqDetails.put("Request is ", "in progress");
                            } else {
                                reqDetails.put("Total time taken", (status.getTimeTaken() / 1000) + "sec");
                            }
                            resultMap.put(status.getStreamId(), reqDetails);
                        }
                        // An empty FTS map yields a placeholder entry so the reply is never empty.
                        if (resultMap.size() == 0) {
                            resultMap.put("No request created yet", "_Try making a request with opr data");
                        }
                    } else {
                        // An id not in the load-test table may still be a transfer FTS knows by
                        // its process channel; a temporary record with this DC's id and cluster is
                        // built for it, never stored, and answered with fewer fields.
                        FTSLoadTestStatus st = loadTestStatus.get(reqId);
                        if (st == null) {
                            Map<String, FTStatus> statusMap = FTS.getStatusMap();
                            for (FTStatus status : statusMap.values()) {
                                if (reqId.equals(status.getFTRequest().getProcccessChannel())) {
                                    st = new FTSLoadTestStatus(DC.getDCId(), DC.getCluster());
                                    st.setStatus(status);
                                    break;
                                }
                            }
                            if (st == null) {
                                resultMap.put("Invalid ", "_Req ID");
                                return resultMap;
                            }
                            Hashtable< String, String> reqDetails = new Hashtable<String, String>();
                            reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(st.getStatus().getFTRequest().getMode()));
                            reqDetails.put("File Size", (st.getStatus().getFTRequest().getFileSize() / (1024 * 1024)) + "MB");
                            reqDetails.put("Progress % ", st.getStatus().getProgressPercentage() + "% completed");
                            reqDetails.put("File Path", st.getStatus().getFilePath());
                            reqDetails.put("Stream ID", st.getStatus().getStreamId());
                            resultMap.put(reqId, reqDetails);
                            return resultMap;
                        }
                        // The producer stores the FTStatus only when FTS.transferFile or fetchFile
                        // returns, so until then it is searched for in the FTS map and cached on
                        // the record.
                        if (st.getStatus() == null) {
                            Map<String, FTStatus> statusMap = FTS.getStatusMap();
                            for (FTStatus status : statusMap.values()) {
                                if (reqId.equals(status.getFTRequest().getProcccessChannel())) {
                                    st.setStatus(status);
                                    break;
                                }
                            }
                        }
                        // With no FTStatus found yet, the request is reported as in progress.
                        if (st.getStatus() == null) {
                            Hashtable< String, String> pending = new Hashtable<String, String>();
                            pending.put("Request is ", "in progress");
                            resultMap.put(reqId, pending);
                            return resultMap;
                        }
                        Hashtable< String, String> reqDetails = new Hashtable<String, String>();
                        // This is the load-test record's own time, so the status code is shown
                        // only once that record has ended.
                        if (st.getTimeTaken() == -1) {
                            reqDetails.put("Request is ", "in progress");
                        } else {
                            reqDetails.put("Total time taken", (st.getTimeTaken() / 1000) + "sec");
                            reqDetails.put("Status Code", String.valueOf(st.getStatus().getStatusCode()));
                        }
                        reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(st.getStatus().getFTRequest().getMode()));
                        reqDetails.put("File Size", (st.getStatus().getFTRequest().getFileSize() / (1024 * 1024)) + "MB");
                        reqDetails.put("Progress % ", st.getStatus().getProgressPercentage() + "% completed");
                        reqDetails.put("Stream ID", st.getStatus().getStreamId());
                        reqDetails.put("Start Time", WMSUtil.HumanReadable.getTime(st.getStartTime()));
                        reqDetails.put("Destination DC", st.getDc());
                        reqDetails.put("Destination Cluster", st.getCluster());
                        reqDetails.put("File Path", st.getStatus().getFilePath());
                        resultMap.put(reqId, reqDetails);
                    }
                } else {
                    // Without a reqid, each load-test request is listed with fewer fields, using
                    // the same lookup-and-cache step for records that lack an FTStatus.
                    for (String reqId : loadTestStatus.keySet()) {
                        FTSLoadTestStatus st = loadTestStatus.get(reqId);
                        if (st.getStatus() == null) {
                            Map<String, FTStatus> statusMap = FTS.getStatusMap();
                            for (FTStatus status : statusMap.values()) {
                                if (reqId.equals(status.getFTRequest().getProcccessChannel())) {
                                    st.setStatus(status);
                                    break;
                                }
                            }
                        }
                        if (st.getStatus() == null) {
                            Hashtable< String, String> pending = new Hashtable<String, String>();
                            pending.put("Request is ", "_in progress");
                            resultMap.put(reqId, pending);
                            continue;
                        }

                        Hashtable< String, String> reqDetails = new Hashtable<String, String>();
                        reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(st.getStatus().getFTRequest().getMode()));
                        reqDetails.put("File Size", (st.getStatus().getFTRequest().getFileSize() / (1024 * 1024)) + "MB");
                        reqDetails.put("File Path", st.getStatus().getFilePath());
                        reqDetails.put("Destination DC", st.getDc());

                        if (st.getTimeTaken() == -1) {
                            reqDetails.put("Request is ", "_in progress");
                        } else {
                            reqDetails.put("Total time taken", (st.getTimeTaken() / 1000) + "sec");
                        }

                        resultMap.put(reqId, reqDetails);
                    }
                    if (resultMap.size() == 0) {
                        resultMap.put("No request created yet", "_Try making a request with opr data");
                    }
                }
            } else if (oprVal.contains(opr)) {

                String reqID = UUID.randomUUID().toString();

                new Thread(new FTSLoadTestProducer(params, reqID)).start();

                resultMap.put("Request has been started. Check with request id : ", reqID);

            } else {
                resultMap.put("Invalid opr", "Check with 'man ftsloadtest'");
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SH --> ERROR", e);
        }
        return resultMap;
    }

    /**
     * Shared table used by producers; null until init has succeeded.
     */
    public static Hashtable<String, FTSLoadTestStatus> getMap() {
        return loadTestStatus;
    }

}
