/*
 * Holds process-wide static settings for the NIO client. These cover which HTTP method names count
 * as GET-like or POST-like, header and parameter lists, WebSocket read and write limits, queue
 * sizes, thread and timer values, and debug switches. The static initializer seeds the method and
 * parameter lists. Every other value keeps its field default until a setter overwrites it, and no
 * setter validates its argument. Stats handler registration does not live here: it is forwarded to
 * ContextManager under a context name, with "default" used by the no-argument overloads.
 */
package com.adventnet.wms.nioclient;

import com.adventnet.wms.nioclient.http.ContextManager;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.nioclient.wmsstats.http.NioAbstractStatsHandler;

import java.util.ArrayList;

public class NioConfManager
{
    /**
     * Stays null until init() seeds it with "DELETE". A setter may later replace it with any list,
     * including null.
     */
    private static ArrayList<String> supportedGetMethods = null;

    private static ArrayList<String> supportedPostMethods = null;

    /**
     * Starts empty and is only ever replaced as a whole by addAccessHeadersList.
     */
    private static ArrayList<String> accessHeaders = new ArrayList<String>();

    /**
     * Already constructed when the static block runs, because field initializers run first in
     * textual order. That is why init() can call isEmpty on it.
     */
    private static ArrayList<String> restrictParams = new ArrayList<String>();

    private static long wsreadlimit = -1;
    private static long wswritelimit = -1;
    private static int maxdataperwsread = -1;
    private static boolean dispatcherthreadsafe = false;
    private static boolean doDummyGetData = false;
    private static boolean enableTcpNoDelay = false;
    private static boolean discardPingInActiveConnection = true;
    private static boolean pingTimeoutDebugLog = false;
    /**
     * No setter exists, so getHeartBeatIgnoreTime always returns 1000.
     */
    private static int wsHeartBeatIgnoreTime = 1000;
    private static int keyActiveSelectTimeOut = 1;

    private static long influxUpdateInterval = 60L;
    private static int emptyWriteRetry = 3;
    private static int defaultThreadCount = 5;

    /**
     * All four queue sizes default to -1 until their setters are called.
     */
    private static int eventDispatcherQueueSize = -1;
    private static int writeProcessorQueueSize = -1;
    private static int netdataProcessorQueueSize = -1;
    private static int networkEventProcessorQueueSize = -1;
    private static boolean mistatsenable = false;
    private static int maxWSWriteretry = -1;
    private static long pingTimeOutTrackerInterval = 10000L;	// 10 seconds
    private static long pongTimeOutTrackerInterval = 10000L;	// 10 seconds
    private static boolean enablebandwidthstats = false;

    private static int defaultTpeKeepaliveTimeInSeconds = 5;	 // 5 seconds

    private static boolean enableWsDebugLogs = false;
    private static boolean enableHttpDebugLogs = false;
    private static int netsize = -1;
    private static int appsize = -1;

    // Load the default supported methods and restricted params.
    static
    {
        init();
    }

    /**
     * Each default is added only when its list is still null or empty, so a repeated call never
     * duplicates entries. Any exception thrown here is caught and ignored.
     */
    private static void init()
    {
        try
        {
            if (supportedGetMethods == null)
            {
                supportedGetMethods = new ArrayList<String>();
                supportedGetMethods.add("DELETE");
            }

            if (supportedPostMethods == null)
            {
                supportedPostMethods = new ArrayList<String>();
                supportedPostMethods.add("PUT");
            }

            if (restrictParams.isEmpty())
            {
                restrictParams.add("iscsignature");
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Stores the caller's list reference as is. Later changes the caller makes to that list change
     * what isSupportedGetRequest accepts.
     */
    public static void setSupportedGetMethods(ArrayList<String> supportedMethodsList)
    {
        supportedGetMethods = supportedMethodsList;
    }

    public static void setSupportedPostMethods(ArrayList<String> supportedMethodsList)
    {
        supportedPostMethods = supportedMethodsList;
    }

    /**
     * Matches with ArrayList.contains, which uses equals and is case-sensitive. With the defaults,
     * "DELETE" gives true while "delete" and "GET" give false. If the list has been set to null,
     * the NullPointerException is caught and false is returned.
     */
    public static boolean isSupportedGetRequest(String requestType)
    {
        try
        {
            return supportedGetMethods.contains(requestType);
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * Same contains check against the POST list. With the defaults, only the exact string "PUT"
     * gives true. A null list yields false.
     */
    public static boolean isSupportedPostRequest(String requestType)
    {
        try
        {
            return supportedPostMethods.contains(requestType);
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * Returns the live list, not a copy. Adding to it changes later isSupportedGetRequest results.
     */
    public static ArrayList<String> getSupportedGetMethods()
    {
        return supportedGetMethods;
    }

    public static ArrayList<String> getSupportedPostMethods()
    {
        return supportedPostMethods;
    }

    public static void setWSReadLimit(long readlimit)
    {
        wsreadlimit = readlimit;
    }

    public static long getWSReadLimit()
    {
        return wsreadlimit;
    }

    public static void setWSWriteLimit(long writelimit)
    {
        wswritelimit = writelimit;
    }

    public static long getWSWriteLimit()
    {
        return wswritelimit;
    }

    public static void setDispatcherThreadSafe(boolean status)
    {
        dispatcherthreadsafe = status;
    }

    public static boolean isDispatcherThreadSafe()
    {
        return dispatcherthreadsafe;
    }

    public static void setMaxDataPerWSRead(int limit)
    {
        maxdataperwsread = limit;
    }

    public static int getMaxDataPerWSRead()
    {
        return maxdataperwsread;
    }

    public static void setDummyGetData(boolean status)
    {
        doDummyGetData = status;
    }

    public static boolean doDummyGetData()
    {
        return doDummyGetData;
    }

    
    /**
     * Shares its flag with the no-argument enableTcpNoDelay and disableTcpNoDelay, so whichever of
     * these is called last wins.
     */
    public static void enableTcpNoDelay(boolean status)
    {
        enableTcpNoDelay = status;
    }
    
    public static boolean isTcpNoDelayEnabled()
    {
        return enableTcpNoDelay;
    }
    
    public static void discardPingInActiveConnection(boolean status)
    {
        discardPingInActiveConnection = status;
    }
    
    public static boolean isDiscardPingInActiveConnection()
    {
        return discardPingInActiveConnection;
    }
    
    /**
     * Same effect as enableTcpNoDelay(true).
     */
    public static void enableTcpNoDelay()
    {
        enableTcpNoDelay = true;
    }
    
    /**
     * Same effect as enableTcpNoDelay(false).
     */
    public static void disableTcpNoDelay()
    {
        enableTcpNoDelay = false;
    }
    
    public static void enablePingTimeoutDebugLog(boolean status)
    {
    	pingTimeoutDebugLog = status;
    }
    
    public static boolean isPingTimeoutDebugLogEnabled()
    {
    	return pingTimeoutDebugLog;
    }
    
    
    public static int getHeartBeatIgnoreTime()
    {
        return wsHeartBeatIgnoreTime;
    }
    
    /**
     * Stored unchecked. The field defaults to 1.
     */
    public static void setKeyActiveSelectTimeOut(int timeout)
    {
        keyActiveSelectTimeOut = timeout;
    }
    
    public static int getKeyActiveSelectTimeOut()
    {
        return keyActiveSelectTimeOut;
    }
    

    /**
     * The field defaults to 60. No unit is applied in this class.
     */
    public static void setInfluxUpdateInterval(long interval)
    {
        influxUpdateInterval = interval;
    }

    public static long getInfluxUpdateInterval()
    {
        return influxUpdateInterval;
    }

    public static void setEmptyWriteRetry(int retryCount)
    {
        emptyWriteRetry = retryCount;
    }

    /**
     * Getter for the empty-write retry count, which defaults to 3. Unlike the other getters, its
     * name has no "get" prefix.
     */
    public static int emptyWriteRetry()
    {
        return emptyWriteRetry;
    }

    public static void setDefaultThreadCount(int threadCount)
    {
        defaultThreadCount = threadCount;
    }

    public static int getDefaultThreadCount()
    {
        return defaultThreadCount;
    }

    public static void setEventDispatcherQueueSize(int queueSize)
    {
        eventDispatcherQueueSize = queueSize;
    }
    public static void setWriteProcessorQueueSize(int queueSize)
    {
        writeProcessorQueueSize = queueSize;
    }

    public static void setNetdataProcessorQueueSize(int queueSize)
    {
        netdataProcessorQueueSize = queueSize;
    }

    public static void setNetworkEventProcessorQueueSize(int queueSize)
    {
        networkEventProcessorQueueSize = queueSize;
    }

    public static int getEventDispatcherQueueSize()
    {
        return eventDispatcherQueueSize;
    }

    public static int getWriteProcessorQueueSize()
    {
        return writeProcessorQueueSize;
    }

    public static int getNetdataProcessorQueueSize()
    {
        return netdataProcessorQueueSize;
    }

    public static int getNetworkEventProcessorQueueSize()
    {
        return networkEventProcessorQueueSize;
    }

    /**
     * Replaces the whole list with what NIOCommonUtil.getList builds from the string, so earlier
     * entries are dropped rather than appended to.
     */
    public static void addAccessHeadersList(String list){
        accessHeaders = NIOCommonUtil.getList(list);
    }

    /**
     * Replaces the list outright, so the "iscsignature" entry seeded by init() is lost unless the
     * new string includes it.
     */
    public static void addRestrictParamsList(String list){
        restrictParams = NIOCommonUtil.getList(list);
    }

    /**
     * Returns the live raw-typed list held in the field.
     */
    public static ArrayList getAccessHeadersList(){
        return accessHeaders;
    }

    public static ArrayList getRestrictParamsList(){
        return restrictParams;
    }

    /**
     * The Boolean argument is auto-unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public static void setMIStatsEnabled(Boolean res){
        mistatsenable = res;
    }

    public static boolean isMIStatsEnabled(){
        return mistatsenable;
    }

    /**
     * Defaults to -1 until set.
     */
    public static void setMaxWSWriteRetry(int value){
        maxWSWriteretry = value;
    }

    public static int getMaxWSWriteRetry(){
        return maxWSWriteretry;
    }

    /**
     * The parameter is named in milliseconds. The field's default of 10000 matches the 10-second
     * note on its declaration.
     */
    public static void setPingTimeOutTrackerInterval(long millis){
        pingTimeOutTrackerInterval = millis;
    }

    public static void setPongTimeOutTrackerInterval(long millis){
        pongTimeOutTrackerInterval = millis;
    }
    public static long getPingTimeOutTrackerInterval(){
        return pingTimeOutTrackerInterval;
    }

    public static long getPongTimeOutTrackerInterval(){
        return pongTimeOutTrackerInterval;
    }

    public static void setBandWidthStatsEnabled(boolean status){
        enablebandwidthstats = status;
    }

    public static boolean isBandWidthStatsEnabled(){
        return enablebandwidthstats;
    }

    /**
     * Sets the stats handler for the "default" context.
     * @param obj the stats handler
     */
    public static void setInfluxStatsObj(NioAbstractStatsHandler obj) {
        setInfluxStatsObj("default", obj);

    }


    /**
     * Registration is delegated entirely to ContextManager, keyed by contextName. The no-argument
     * overload passes "default".
     */
    public static void setInfluxStatsObj(String contextName,NioAbstractStatsHandler obj) {

        ContextManager.addInfluxStatsInfo(contextName, obj);

    }

    public static void removeInfluxStatsObj() {
        removeInfluxStatsObj("default");
    }
    /**
     * Removes whatever ContextManager holds under this name. The no-argument overload targets
     * "default".
     */
    public static void removeInfluxStatsObj(String contextName) {

        ContextManager.removeInfluxStatsInfo(contextName);
    }

    /**
     * Value is in seconds and defaults to 5.
     */
    public static void setTpeKeepaliveTime(int valueInSeconds) {
        defaultTpeKeepaliveTimeInSeconds = valueInSeconds;
    }

    public static int getTpeKeepaliveTime() {
        return defaultTpeKeepaliveTimeInSeconds;
    }
    
    public static boolean isWsDebugLogsEnabled(){
        return enableWsDebugLogs;
    }
    
    public static void enableWSDebugLogs(boolean value){
        enableWsDebugLogs = value;
    }
    
    public static boolean isHttpDebugLogsEnabled(){
        return enableHttpDebugLogs;
    }
    
    public static void enableHttpDebugLogs(boolean value){
        enableHttpDebugLogs = value;
    }
    
    /**
     * netsize and appsize both default to -1 and are plain stored values with no checks.
     */
    public static int getNetSize()
    {
        return netsize;
    }

    public static int getAppSize()
    {
        return appsize;
    }

    public static void setNetSize(int size)
    {
        netsize = size;
    }

    public static void setAppSize(int size)
    {
        appsize = size;
    }
}
