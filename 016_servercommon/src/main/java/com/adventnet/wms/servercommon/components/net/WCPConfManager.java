package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dc.DC;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

public class WCPConfManager {

    /**
     * If server.home is unset, this path begins with the text "null", the load fails and every
     * default below applies.
     */
    private static String confFile = System.getProperty("server.home") +
                                     File.separator + "conf" +
                                     File.separator + "wcp.properties";
    private static String connPoolFile = System.getProperty("server.home") +
                                         File.separator + "conf" +
                                         File.separator +
                                         "wcpconnpool.properties";
    private static String servletFile = System.getProperty("server.home") +
                                        File.separator + "conf" +
                                        File.separator +
                                        "wcpservlet.properties";
    private static Properties wcpProps = new Properties();
    private static Properties connPoolProps = new Properties();
    private static Properties servletProps = new Properties();
    private static String wcpType = null;
    private static String serverIp = null;
    private static int wcpPort = 7070;
    private static boolean sslEnabled = false;
    private static String wcpURI = "/wcpsrv";
    private static String wcpSource = null;
    private static String wcpHome = ServerUtil.dataHome + "wcp" + File.separator;
    private static int wcpIPQueueSize = 1000;
    private static int wcpAckQueueSize = 100;
    private static int wcpMaxConnPerIP = 15;
    private static int wcpMaxDataPerConn = 250;
    private static int wcpMaxDataAddRetryCount = 3;
    /**
     * These three times are never read from wcp.properties, so only code changes them.
     */
    private static long wcpMaxRetryTime = 180000;
    private static long wcpMaxConnIdelTime = 180000;
    private static long wcpMaxAckRetryTime = 30000;
    private static String wcpLBTechnique = "df";
    private static boolean isDebugLogsEnabled = false;
    /**
     * 10485760 is 10 × 1024 × 1024.
     */
    private static long wcpMaxAcceptableDataSize = 10485760;

    static {
        // All three files share one try block, so if wcp.properties fails to load, the other two
        // are not loaded either and their Properties stay empty.
        try {
            wcpProps.load(new FileInputStream(confFile));
            connPoolProps.load(new FileInputStream(connPoolFile));
            servletProps.load(new FileInputStream(servletFile));
        }
        catch (Exception ex) {
            //ignore
        }
        try {
            // Left null if the local host name cannot be resolved.
            serverIp = InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception ex) {
            //ignore
        }
        // The current value is passed as the default string, so a missing key keeps the
        // initializer value. A non-numeric value throws here and fails class initialization.
        wcpPort = Integer.parseInt(wcpProps.getProperty("wcpport", wcpPort + ""));
        // Any value other than "true" (any case) reads as false.
        sslEnabled = Boolean.parseBoolean(wcpProps.getProperty("sslenabled", sslEnabled + ""));
        wcpURI = wcpProps.getProperty("wcpuri", wcpURI);
        wcpSource = DC.getCluster();
        wcpHome = wcpProps.getProperty("wcphome", wcpHome);
        wcpIPQueueSize = Integer.parseInt(wcpProps.getProperty("wcpipqueuesize", wcpIPQueueSize + ""));
        wcpAckQueueSize = Integer.parseInt(wcpProps.getProperty("wcpackqueuesize", wcpAckQueueSize + ""));
        wcpMaxConnPerIP = Integer.parseInt(wcpProps.getProperty("wcpmaxconnperip", wcpMaxConnPerIP + ""));
        wcpMaxDataPerConn = Integer.parseInt(wcpProps.getProperty("wcpmaxdataperconn", wcpMaxDataPerConn + ""));
        wcpMaxDataAddRetryCount = Integer.parseInt(wcpProps.getProperty("wcpmaxdataaddretrycount", wcpMaxDataAddRetryCount + ""));
        wcpLBTechnique = wcpProps.getProperty("wcplbtechnique", wcpLBTechnique);
        isDebugLogsEnabled = Boolean.parseBoolean(wcpProps.getProperty("isdebuglogsenabled", isDebugLogsEnabled + ""));
        wcpMaxAcceptableDataSize = Long.parseLong(wcpProps.getProperty("wcpmaxacceptabledatasize", wcpMaxAcceptableDataSize+ ""));

    }

    public WCPConfManager() {
    }

    public static String getWCPType() {
        return wcpType;
    }

    public static int getWCPPort() {
        return wcpPort;
    }

    public static boolean isSSLEnabled() {
        return sslEnabled;
    }

    public static String getWCPURI() {
        return wcpURI;
    }

    public static String getWCPSource() {
        return wcpSource;
    }

    /**
     * Returns null for an absent key, including when the file did not load.
     */
    public static String getProperty(String key) {
        return wcpProps.getProperty(key);
    }

    public static String getWCPHome() {
        return wcpHome;
    }

    public static int getWCPIPQueueSize() {
        return wcpIPQueueSize;
    }

    public static int getWCPAckQueueSize() {
        return wcpAckQueueSize;
    }

    public static int getWCPMaxConnPerIP() {
        return wcpMaxConnPerIP;
    }

    public static int getWCPMaxDataPerConn() {
        return wcpMaxDataPerConn;
    }

    public static int getWCPMaxDataAddRetryCount() {
        return wcpMaxDataAddRetryCount;
    }

    public static String getWCPLBTechnique() {
        return wcpLBTechnique;
    }

    /**
     * Returns the shared instance, so caller edits are seen by every user.
     */
    public static Properties getConnPoolProps() {
        return connPoolProps;
    }

    public static String getServerIp() {
        return serverIp;
    }

    public static long getWCPMaxRetryTime() {
        return wcpMaxRetryTime;
    }

    public static long getWCPMaxConnIdelTime() {
        return wcpMaxConnIdelTime;
    }

    public static long getWCPMaxAckRetryTime() {
        return wcpMaxAckRetryTime;
    }

    public static boolean isDebugLogsEnabled() {
        return isDebugLogsEnabled;
    }

    /**
     * Changes the static value for the whole process, overriding the file setting.
     */
    public static void setDebugLogStatus(boolean status) {
        isDebugLogsEnabled = status;
    }

    public static long getWcpMaxAcceptableDataSize() {
        return wcpMaxAcceptableDataSize;
    }

    public static void setWcpMaxAcceptableDataSize(long size) {
        wcpMaxAcceptableDataSize = size;
    }

    public static Properties getServletProperties(){
        return servletProps;
    }
}
