/*
 * Builds access-log records and writes them to an asynchronous logger named "accesslogger", but
 * only after enableAccessLogs has been called. Two static tables list the header and parameter
 * names whose values are masked as "*****". The hide and view methods edit these tables, and the
 * get methods return copies of them. Each record is a map with request_uri, param, header, method
 * and remote_ip, turned into a string by HttpDataWraper.getString. The record comes either from a
 * WCPRequest or from a raw header table of an IDB event.
 */
package com.adventnet.wms.servercommon.components.net.util;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.logging.asynclogs.AsyncLogger;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPAccessLogger {
    private static Logger logger = Logger.getLogger(WCPAccessLogger.class.getName());
    /**
     * Stays null if the constructor in the static block throws; the failure is only logged.
     */
    private static AsyncLogger accesslogger = null;
    /**
     * Used as sets: only the keys matter and every value is the empty string.
     */
    private static Hashtable<String, String> headerKeyMap = new Hashtable<String, String>();
    private static Hashtable<String, String> paramsKeyMap = new Hashtable<String, String>();
    /**
     * Start of the current 60-second window in log(WCPRequest); it is moved forward each time the
     * queue size is sampled.
     */
    private static long resetTime = System.currentTimeMillis();
    private static boolean isAccessLogEnabled = false;

    static {
        try {
            accesslogger = new AsyncLogger("accesslogger");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while creating async logger instance. ", e);
        }
    }

    /**
     * Only adds names, so the hidden set grows; names are removed one at a time through
     * viewHeader. A null list is logged and changes nothing.
     */
    public static void updateHideHeaders(ArrayList<String> hideHeaderList) {
        if (hideHeaderList != null) {
            for (String str : hideHeaderList) {
                headerKeyMap.put(str, "");
            }
            logger.log(Level.INFO, "HB--> hideHeaderList updation. hideHeaderList={0}", new Object[]{hideHeaderList});
        } else {
            logger.log(Level.INFO, "HB_ERR--> hideHeaderList is null");
        }
    }
    
    /**
     * Returns a snapshot list; editing it does not change the hidden set.
     */
    public static ArrayList<String> getHideHeaders(){
    	return new ArrayList<String>(headerKeyMap.keySet());
    }

    public static void updateHideParams(ArrayList<String> hideParamsList) {
        if (hideParamsList != null) {
            for (String str : hideParamsList) {
                paramsKeyMap.put(str, "");
            }
            logger.log(Level.INFO, "HB--> hideParamsList updation. hideParamsList={0}", new Object[]{hideParamsList});
        } else {
            logger.log(Level.INFO, "HB_ERR--> hideParamsList is null");
        }
    }
    
    public static ArrayList<String> getHideparams(){
    	return new ArrayList<String>(paramsKeyMap.keySet());
    }
    
	/**
	 * The null check matters because Hashtable rejects null keys; the same applies to hideParam,
	 * viewHeader and viewParam.
	 */
	public static void hideHeader(String headerName) {
		if(headerName!=null)
			headerKeyMap.put(headerName, "");
	}
	
	public static void hideParam(String paramName) {
		if(paramName!=null)
			paramsKeyMap.put(paramName, "");
	}
	
	public static void viewHeader(String headerName) {
		if(headerName!=null)
			headerKeyMap.remove(headerName);
	}
	
	public static void viewParam(String paramName) {
		if(paramName!=null)
			paramsKeyMap.remove(paramName);
	}

    public static void log(WCPRequest wcprequest) {
        if (isAccessLogEnabled) {
            long currentTime = System.currentTimeMillis();
            long size = 0;
            // The queue is sampled once more than 60000 ms have passed. For example, with
            // resetTime 1000 and now 61001, the gap is 60001, so size is read and resetTime
            // becomes 61001.
            if (currentTime - resetTime > 60000) {
                size = accesslogger.getQueueSize();
                resetTime = currentTime;
            }
            accesslogger.log(Level.INFO, getAccessLog(wcprequest));
        }
    }

    /**
     * Record for an IDB event. The URI comes from x-idb-data-type and the method is "IDB-" plus
     * x-idb-event-type; param and remote_ip stay empty. Concatenating with "" turns a missing
     * value into the text "null".
     */
    public static void log(Hashtable requestHeaderMap) {
        HashMap loginfo = new HashMap<>();
        if (isAccessLogEnabled) {
            try {
                loginfo.put("request_uri", requestHeaderMap.get("x-idb-data-type") + "");
                loginfo.put("param", "");
                loginfo.put("header", getFormattedList(requestHeaderMap, headerKeyMap));
                loginfo.put("method", "IDB-" + requestHeaderMap.get("x-idb-event-type"));
                loginfo.put("remote_ip", "");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in formatting accesslogger", e);
            }
            accesslogger.log(Level.INFO, HttpDataWraper.getString(loginfo));
        }
    }

    private static String getAccessLog(WCPRequest wcpRequest) {
        HashMap loginfo = new HashMap<>();
        try {
            loginfo.put("request_uri", wcpRequest.getURI());
            loginfo.put("param", getFormattedList(wcpRequest.getParameters(), paramsKeyMap));
            loginfo.put("header", getFormattedList(wcpRequest.getHeaders(), headerKeyMap));
            loginfo.put("method", wcpRequest.getHeader("wcpuri"));
            loginfo.put("remote_ip", wcpRequest.getRemoteIp());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in formatting accesslogger servletName=" 
                        + wcpRequest.getURI() + " uri=" + wcpRequest.getHeader("wcpuri") + " remoteIp=" + wcpRequest.getRemoteIp(), e);
        }
        return HttpDataWraper.getString(loginfo);
    }

    /**
     * Produces one {name, value} map per key of ht, in Hashtable iteration order. Keys listed in
     * hiddenKeys get "*****" instead of their value. Keys are cast to String, so a non-String key
     * throws, and the callers catch that.
     */
    private static ArrayList getFormattedList(Hashtable ht, Hashtable<String, String> hiddenKeys) {
        HashMap<String, Object> map;
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        Iterator it = ht.keySet().iterator();

        while (it.hasNext()) {
            map = new HashMap<>();
            String key = (String) it.next();
            map.put("name", key);
            if (!hiddenKeys.containsKey(key)) {
                map.put("value", ht.get(key));
            } else {
                map.put("value", "*****");
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Both log overloads check this flag before doing any work.
     */
    public static void enableAccessLogs() {
        isAccessLogEnabled = true;
        logger.log(Level.INFO, "HB--> WCPAccessLogger Enabled");
    }

    public static void disableAccessLogs() {
        isAccessLogEnabled = false;
        logger.log(Level.INFO, "HB--> WCPAccessLogger Disabled");
    }

}
