/*
 * Builds and emits access-log entries for WCP requests, forwarded requests, IDB events and
 * responses, all gated by one static enable flag. Most request types and all responses become
 * ZLMap records sent through LogAPI under "wcpaccess"; WCPRequestV2 and IDB tables instead become
 * JSON strings on an AsyncLogger. Header and parameter tables are turned into lists of name/value
 * maps. Names in the hide tables get "*****" as their value, names in the remove table are
 * dropped, and a global hide-all switch masks every value outside a fixed allow-list. All state is
 * static and shared by every caller, and the same flag also controls whether a request id is
 * placed in the log client's thread-local fields.
 */
package com.adventnet.wms.servercommon.components.net.util;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.logging.asynclogs.AsyncLogger;
import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.logs.logclient.v2.LogAPI;
import com.zoho.logs.logclient.v2.json.ZLList;
import com.zoho.logs.logclient.v2.json.ZLMap;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPAccessLogger {

    private static Logger logger = Logger.getLogger(WCPAccessLogger.class.getName());
    /**
     * Created in the static block; if construction throws, it stays null and the paths that use it
     * (the V2 and IDB logs and the queue-size sampling) have no logger.
     */
    private static AsyncLogger accesslogger = null;
    /**
     * Only key presence matters; the empty-string values are placeholders. Hashtable keeps each
     * single put, remove or lookup synchronized across threads.
     */
    private static Hashtable<String, String> headerKeyMap = new Hashtable();
    /**
     * Filled only in the static block with request bookkeeping names, and only the response log
     * consults it.
     */
    private static Hashtable<String, String> removeHeaderKeyMap = new Hashtable();
    private static Hashtable<String, String> paramsKeyMap = new Hashtable();
    
    /**
     * Start of the current one-minute window for sampling the async queue size, shared by every
     * log call.
     */
    private static long resetTime = System.currentTimeMillis();
    /**
     * Off until enableAccessLogs is called, so nothing is logged and no thread-local request id is
     * set by default.
     */
    private static boolean isAccessLogEnabled = false;
    /**
     * Read only by getFormattedZLList; the HashMap-based getFormattedList ignores it.
     */
    private static boolean hideAllHeaderAndParam = false;
    
    // Headers whose values stay visible even when hideAllHeaderAndParam is set
    private static ArrayList<String> wcpHeaders = new ArrayList<>();

    static {
        try {
            accesslogger = new AsyncLogger("accesslogger");
            removeFromHeader("expirytime");
            removeFromHeader("uri");
            removeFromHeader("time");
            removeFromHeader("startime");
            removeFromHeader("rpath");
            removeFromHeader("reqid");
            removeFromHeader("requestimeout");
            
            wcpHeaders.add("x-wcp-aws-write-time-taken");
            wcpHeaders.add("x-wcp-req-process-time");
            wcpHeaders.add("x-wcp-res-write-status");
            wcpHeaders.add("x-remote-service");
            wcpHeaders.add("x-wcp-req-in-time");
            wcpHeaders.add("x-wcp-reqid");
            wcpHeaders.add("x-wcp-req-origin-time");
            wcpHeaders.add("x-wcp-response-str");
            wcpHeaders.add("x-wcp-req-data-size");
            wcpHeaders.add("x-bq-intime");
            wcpHeaders.add("x-isforward-request");
            wcpHeaders.add("x-request-path");
            wcpHeaders.add("x-request-origin-ip");
            wcpHeaders.add("x-wcp-req-remote-ip");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating async logger instance. ", ex);
        }
    }
    /**
     * Adds names and never clears old ones, so a name missing from the new list stays hidden until
     * viewHeader removes it.
     */
    public static void updateHideHeaders(ArrayList<String> removeHeaders) {
        if (removeHeaders != null) {
            for (String key : removeHeaders) {
                headerKeyMap.put(key, "");
            }
            logger.log(Level.INFO, "HB--> hideHeaderList updation. hideHeaderList={0}", removeHeaders);
        } else {
            logger.log(Level.INFO, "HB_ERR--> hideHeaderList is null");
        }
    }

    /**
     * Returns a snapshot copy; changing the returned list does not affect the hide table.
     */
    public static ArrayList<String> getHideHeaders() {
        return new ArrayList<>(headerKeyMap.keySet());
    }

    public static void updateHideParams(ArrayList<String> hideParams) {
        if (hideParams != null) {
            for (String key : hideParams) {
                paramsKeyMap.put(key, "");
            }
            logger.log(Level.INFO, "HB--> hideParamsList updation. hideParamsList={0}", hideParams);
        } else {
            logger.log(Level.INFO, "HB_ERR--> hideParamsList is null");
        }
    }

    public static ArrayList<String> getHideparams() {
        return new ArrayList<>(paramsKeyMap.keySet());
    }

    public static void hideHeader(String hideHeaderName) {
        if (hideHeaderName != null) {
            headerKeyMap.put(hideHeaderName, "");
        }
    }

    /**
     * Private and used only by the static block, so the remove table cannot change after class
     * loading.
     */
    private static void removeFromHeader(String hideHeaderName) {
        if (hideHeaderName != null) {
            removeHeaderKeyMap.put(hideHeaderName, "");
        }
    }
    public static void hideParam(String hideParamName) {
        if (hideParamName != null) {
            paramsKeyMap.put(hideParamName, "");
        }
    }

    /**
     * Affects only the hide table; names in the remove table are still dropped from response logs.
     */
    public static void viewHeader(String headerName) {
        if (headerName != null) {
            headerKeyMap.remove(headerName);
        }
    }

    public static void viewParam(String paramName) {
        if (paramName != null) {
            paramsKeyMap.remove(paramName);
        }
    }

    /**
     * Goes through LogAPI rather than the AsyncLogger. Any exception while building or sending is
     * logged at INFO and swallowed, so the request is never failed by logging.
     */
    public static void log(WCPRequest req) {
        if (isAccessLogEnabled) {
            long currentTime = System.currentTimeMillis();
            long queueCount = 0;
            // The window passes only when strictly more than a minute has gone: with resetTime 0,
            // a call at 61000 samples and resets to 61000, while one at exactly 60000 does not.
            if(currentTime - resetTime > 60*1000){
                queueCount = accesslogger.getQueueSize();
                resetTime = currentTime;
            }
            try{
                LogAPI.log("wcpaccess",WCPAccessLogger.getNewAccessLog(req));
            }catch(Exception ex){
                logger.log(Level.INFO, "Exception While punching access Log");
            }
        }
    }
    
    /**
     * Logs a request being forwarded elsewhere, with frwdRemIP as the target and size as the data
     * length.
     */
    public static void logFRWDRequest(String uri,Hashtable<String,String> header,String frwdRemIP,long size) {
        if (isAccessLogEnabled) {
            long currentTime = System.currentTimeMillis();
            long queueCount = 0;
            if(currentTime - resetTime > 60*1000){
                queueCount = accesslogger.getQueueSize();
                resetTime = currentTime;
            }
            try{
                LogAPI.log("wcpaccess",WCPAccessLogger.getFRWDReqAccessLog(uri,header,frwdRemIP,size));
            }catch(Exception ex){
                logger.log(Level.INFO, "Exception While punching access Log");
            }   
        }
    }
    
    public static void log(WCPRequestV2 req) {
        if (isAccessLogEnabled) {
            // No try block here, but getAccessLog catches its own formatting errors and still
            // returns the fields gathered so far.
            accesslogger.log(Level.INFO, getAccessLog(req));
        }
    }

    /**
     * Describes an IDB event table as a request: every entry is listed as a header, masked by the
     * header hide table, while param and remote_ip are left empty.
     */
    public static void log(Hashtable req) {
        HashMap loginfo = new HashMap();
        if (isAccessLogEnabled) {
            try {
                // String concatenation turns a missing entry into the text "null", so the field is
                // never a null object.
                loginfo.put("request_uri", req.get("x-idb-data-type") + "");
                loginfo.put("param", "");
                loginfo.put("header", WCPAccessLogger.getFormattedList(req, headerKeyMap));
                loginfo.put("method", "IDB-" + req.get("x-idb-event-type"));
                loginfo.put("remote_ip", "");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in formatting accesslogger", e);
            }
            // Runs even after a formatting exception, logging whatever fields were put before it.
            accesslogger.log(Level.INFO, HttpDataWraper.getString(loginfo));
        }
    }

    /**
     * Builds the JSON string for a V2 request, unwrapping its WDS values to plain strings and
     * Hashtables.
     */
    private static String getAccessLog(WCPRequestV2 req) {
        HashMap loginfo = new HashMap();
        try {
            loginfo.put("request_uri", req.getURI().getString());
            loginfo.put("param", WCPAccessLogger.getFormattedList(req.getParameters().getHashtable(), paramsKeyMap));
            loginfo.put("header", WCPAccessLogger.getFormattedList(req.getHeaders().getHashtable(), headerKeyMap));
            loginfo.put("method", req.getHeader("wcpuri"));
            loginfo.put("remote_ip", req.getRemoteIp().getString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in formatting accesslogger servletName=" + req.getURI() + " uri=" + req.getHeader("wcpuri") + " remoteIp=" + req.getRemoteIp(), e);
        }
        return HttpDataWraper.getString(loginfo);
    }
    
    /**
     * Same sampling and error handling as the request log, but the record comes from
     * getResponseAccessLog, which removes entries from the caller's table.
     */
    public static void logResponse(Hashtable<String,String> req){
        if (isAccessLogEnabled) {
            long currentTime = System.currentTimeMillis();
            long queueCount = 0;
            if(currentTime - resetTime > 60*1000){
                queueCount = accesslogger.getQueueSize();
                resetTime = currentTime;
            }
            try{
                LogAPI.log("wcpaccess",WCPAccessLogger.getResponseAccessLog(req));
            }catch(Exception ex){
                logger.log(Level.INFO, "Exception While punching access Log");
            }
        }
    }
    
    @Deprecated
    private static String getAccessLog(WCPRequest req) {
        HashMap loginfo = new HashMap();
        try {
            loginfo.put("request_uri", req.getURI());
            loginfo.put("param", WCPAccessLogger.getFormattedList(req.getParameters(), paramsKeyMap));
            loginfo.put("header", WCPAccessLogger.getFormattedList(req.getHeaders(), headerKeyMap));
            loginfo.put("method", req.getHeader("wcpuri"));
            loginfo.put("remote_ip", req.getRemoteIp());
            // Thread id and name let this entry be matched to other log lines from the same worker
            // thread.
            loginfo.put("thread_id", Thread.currentThread().getId());
            loginfo.put("thread_name", Thread.currentThread().getName());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in formatting accesslogger servletName=" + req.getURI() + " uri=" + req.getHeader("wcpuri") + " remoteIp=" + req.getRemoteIp(), e);
        }
        return HttpDataWraper.getString(loginfo);
    }
    
    /**
     * Fields are put in order, so if a step throws, only the fields put before it are kept. A
     * missing "x-wcp-req-origin-time" leaves out net_time; a non-numeric one makes parseLong
     * throw, which drops net_time and every field after it.
     */
    private static ZLMap getNewAccessLog(WCPRequest req){
        ZLMap loginfo = new ZLMap();
        try{
            loginfo.put("req_id", req.getReqId());
            loginfo.put("request_uri",req.getURI());
            loginfo.put("type", "request");
            loginfo.put("params",WCPAccessLogger.getFormattedZLList(req.getParameters(),paramsKeyMap));
            loginfo.put("headers", WCPAccessLogger.getFormattedZLList(req.getHeaders(), headerKeyMap));
            if(req.getHeader("x-wcp-req-origin-time") != null){
                // Network time in milliseconds: an origin time of "1000" read at 1400 gives 400.
                loginfo.put("net_time", System.currentTimeMillis() - Long.parseLong(req.getHeader("x-wcp-req-origin-time")));
            }
            loginfo.put("wcp_uri",req.getHeader("wcpuri"));
            loginfo.put("remote_ip", req.getRemoteIp());
            loginfo.put("thread_id", Thread.currentThread().getId());
            loginfo.put("thread_name", Thread.currentThread().getName());
            // Kept as the raw header string, unlike the forwarded log, which writes a number
            // converted to text.
            loginfo.put("size",req.getHeader("x-wcp-req-data-size"));
            loginfo.put("service_name",DC.getCluster());
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception in formatting accesslogger servletName=" + req.getURI() + " uri=" + req.getHeader("wcpuri") + " remoteIp=" + req.getRemoteIp(), e);
        }
        return loginfo;
    }
    
    /**
     * Logs only a small header set (the request id, forward target, queue in-time and origin time)
     * rather than the full header table.
     */
    private static ZLMap getFRWDReqAccessLog(String uri,Hashtable<String,String> headers,String frwdRemIP,long size){
        ZLMap loginfo = new ZLMap();
        try {
            Hashtable<String,String> hMap = new Hashtable();
            if(headers.containsKey("x-wcp-reqid")){
                hMap.put("x-wcp-reqid", headers.get("x-wcp-reqid"));
            }
            else if(headers.containsKey("reqid")){
                hMap.put("x-wcp-reqid", headers.get("reqid"));
            }
            // Left out when no forward target is given, so a null never reaches the table.
            if(frwdRemIP != null){
                hMap.put("x-wcp-forwarded-to", frwdRemIP);
            }
            if(headers.containsKey("x-bq-intime")){
                hMap.put("x-bq-intime", headers.get("x-bq-intime"));
            }
            if(headers.containsKey("x-wcp-req-origin-time")){
                hMap.put("x-wcp-req-origin-time", headers.get("x-wcp-req-origin-time"));
            }
            loginfo.put("req_id", headers.get("x-wcp-reqid"));
            loginfo.put("type", "request");
            loginfo.put("request_uri", headers.get("uri"));
            loginfo.put("headers", WCPAccessLogger.getFormattedZLList(hMap,headerKeyMap));
            loginfo.put("wcp_uri", uri);
            loginfo.put("remote_ip", headers.get("x-wcp-req-remote-ip"));
            loginfo.put("size",Long.toString(size));
            loginfo.put("thread_id", Thread.currentThread().getId());
            loginfo.put("thread_name", Thread.currentThread().getName());
            // Placed near the end, so a non-numeric origin time loses only net_time and
            // service_name.
            if(headers.containsKey("x-wcp-req-origin-time")){
                loginfo.put("net_time", System.currentTimeMillis() - Long.parseLong(headers.get("x-wcp-req-origin-time")));
            }
            loginfo.put("service_name",DC.getCluster());
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception in formatting accesslogger servletName=" + headers.get("uri") + " uri=" +uri  + " remoteIp=" + headers.get("x-wcp-req-remote-ip"), e);
        }
        return loginfo;
    }
    
    /**
     * Changes the caller's table: the servlet name, response code and wcpuri are removed so that
     * they appear as fields rather than headers. net_time is left out when the origin time is
     * missing; if it throws, those removals never happen.
     */
    private static ZLMap getResponseAccessLog(Hashtable<String,String> headers){
        ZLMap loginfo = new ZLMap();
        try {
            loginfo.put("type","response");
            loginfo.put("req_id",headers.get("x-wcp-reqid"));
            if(headers.containsKey("x-wcp-req-origin-time")){
                loginfo.put("net_time",System.currentTimeMillis() - Long.parseLong(headers.get("x-wcp-req-origin-time")));
            }
            loginfo.put("request_uri", headers.remove("x-wcp-servlet-name"));
            loginfo.put("status", headers.remove("x-wcp-response-code"));
            loginfo.put("wcp_uri", headers.remove("wcpuri"));
            // 0L is passed as the fallback for a missing or unreadable process time.
            loginfo.put("time_taken", com.zoho.wms.wcp.common.wcputil.WCPUtil.parseLong(headers.get("x-wcp-req-process-time"), 0L));
            // Built after the three removals above, so those keys are not listed again. The remove
            // table then drops bookkeeping names such as "uri" and "reqid", and the hide rules
            // mask the rest.
            loginfo.put("headers",WCPAccessLogger.getFormattedZLList(headers,headerKeyMap,removeHeaderKeyMap));
            loginfo.put("thread_id", Thread.currentThread().getId());
            loginfo.put("thread_name", Thread.currentThread().getName());
            loginfo.put("size",headers.get("x-wcp-req-data-size"));
            loginfo.put("service_name",DC.getCluster());
            loginfo.put("remote_service_name",headers.get("x-remote-service"));
            loginfo.put("remote_ip",headers.get("x-wcp-req-remote-ip"));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in formatting accesslogger for response uri=" + headers.get("wcpuri"), ex);
        } 
        return loginfo;
    }

    /**
     * Passes no remove table, so every key in ht is listed.
     */
    private static ArrayList getFormattedList(Hashtable ht, Hashtable<String, String> hideMap) {
        return getFormattedList(ht, hideMap, null);
    }
    
    /**
     * Produces one {name, value} map per key, in the Hashtable's own iteration order rather than
     * insertion order. For example, with "uri" in removeMap and "cookie" in hideMap, "uri" is
     * skipped and "cookie" is listed with value "*****".
     */
    private static ArrayList getFormattedList(Hashtable ht,Hashtable<String, String> hideMap, Hashtable<String, String> removeMap) {
        ArrayList list = new ArrayList();
        Iterator itr = ht.keySet().iterator();
        while (itr.hasNext()) {
            HashMap map = new HashMap();
            String key = (String) itr.next();
            boolean isRemoveHeader = false;
            if(removeMap != null && removeMap.containsKey(key)) {
                isRemoveHeader = true;
            }
            if(!isRemoveHeader){
                map.put("name", key);
                if (!hideMap.containsKey(key)) {
                    map.put("value", ht.get(key));
                } else {
                    map.put("value","*****");
                }
                list.add(map);
            }
        }
        return list;
    }

    public static void enableAccessLogs() {
        isAccessLogEnabled = true;
        logger.log(Level.INFO, "HB--> WCPAccessLogger Enabled");
    }

    public static void disableAccessLogs() {
        isAccessLogEnabled = false;
        logger.log(Level.INFO, "HB--> WCPAccessLogger Disabled");
    }
    
    /**
     * Passes no remove table, so only masking applies.
     */
    private static ZLList getFormattedZLList(Hashtable ht,Hashtable<String, String> hideMap){
        return getFormattedZLList(ht, hideMap,null);
    }
    
    /**
     * Same shape as getFormattedList, plus the hide-all switch. Removal is checked first; masking
     * applies only to keys that are kept.
     */
    private static ZLList getFormattedZLList(Hashtable ht,Hashtable<String, String> hideMap, Hashtable<String, String> removeMap){
        ZLList list = new ZLList(String.class);
        Iterator itr = ht.keySet().iterator();
        while (itr.hasNext()) {
            HashMap map = new HashMap();
            String key = (String) itr.next();
            boolean isRemoveHeader = false;
            if(removeMap != null && removeMap.containsKey(key)) {
                isRemoveHeader = true;
            }
            if(!isRemoveHeader){
                map.put("name", key);
                // When hide-all is on, the hide table is not consulted: "x-wcp-reqid" keeps its
                // value because it is in wcpHeaders, while "cookie" becomes "*****" whether or not
                // it was ever hidden.
                if(hideAllHeaderAndParam){
                    if (!wcpHeaders.contains(key)) {
                        map.put("value", "*****");
                    } else {
                        map.put("value", ht.get(key));
                    }
                }else if (!hideMap.containsKey(key)) {
                    map.put("value", ht.get(key));
                } else {
                    map.put("value", "*****");
                }
                list.add(map);
            }
        }
        return list;
    }

    public static boolean isHideAllHeaderAndParam() {
        return hideAllHeaderAndParam;
    }

    public static void setHideAllHeaderAndParam(boolean hideAllHeaderAndParam) {
        WCPAccessLogger.hideAllHeaderAndParam = hideAllHeaderAndParam;
    }
    /**
     * Writes the id under both the "application" and "javaapplication" scopes of the current
     * thread. Nothing is written when logging is off or the id is empty.
     */
    public static void setReqIdInLogClientThreadLocal(String reqId) {
        if(!isAccessLogEnabled){
            return;
        }
        try{
            if(!CommonUtil.isEmpty(reqId)){
                LogClientThreadLocal.addCustomField("application", "_c_wcp_reqid", reqId);
                LogClientThreadLocal.addCustomField("javaapplication", "_c_wcp_reqid", reqId);
            }
        }catch(Exception e){
            logger.log(Level.INFO, "Exception While punching reqid in LogClient threadLocal");
        }
    }
    
    /**
     * Also returns early while logging is off, so the field set by setReqIdInLogClientThreadLocal
     * is cleared only if logging is still enabled when this runs on the same thread.
     */
    public static void removeReqIdFromLogClientThreadLocal() {
       if(!isAccessLogEnabled){
            return;
        }
        try{
            LogClientThreadLocal.removeCustomField("application", "_c_wcp_reqid");
            LogClientThreadLocal.removeCustomField("javaapplication", "_c_wcp_reqid");
        }catch(Exception e){
            logger.log(Level.INFO, "Exception While removing reqid from LogClient threadLocal");
        }
    }
}
