/*
 * Holds process-wide WCP settings in static fields with built-in defaults. At class load these are
 * overlaid from wcp.properties, and wcpconnpool.properties is loaded whole, both from
 * server.home/conf. A failure to read a file is swallowed and the defaults stay, but a present key
 * with a bad number throws from the static block and the class fails to initialize. Callers read
 * through static getters, and the few setters and subclass writes to the protected fields change
 * values for every user in the process afterwards.
 */
package com.zoho.wms.wcp.common;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * WCP settings shared by the server and API sides, held as static fields. conf/wcp.properties under
 * server.home sets them at class load; the server side's subclass rewrites them from the conf the
 * admin server sends.
 */
public class WCPConfManager {

    protected static Logger logger = Logger.getLogger(WCPConfManager.class.getName());

    /**
     * If server.home is unset, this path begins with the text "null", the load fails and every
     * default below applies.
     */
    private static String confFile = System.getProperty("server.home") +
                                     File.separator + "conf" +
                                     File.separator + "wcp.properties";
    /**
     * This file is loaded whole into connPoolProps, and unlike wcp.properties none of its keys is
     * copied into a field here.
     */
    private static String connPoolFile = System.getProperty("server.home") +
                                         File.separator + "conf" +
                                         File.separator +
                                         "wcpconnpool.properties";
    /**
     * Holds the keys of wcp.properties and is empty if the file failed to load; getProperty reads
     * it for keys that have no field.
     */
    private static Properties wcpProps = new Properties();
    /**
     * Filled only by the static block; getConnPoolProps is its only accessor.
     */
    private static Properties connPoolProps = new Properties();
    private static String wcpType = null;
    protected static String serverIp = null;
    /**
     * Default used when wcpport is absent; the static block passes 7070 as the fallback string and
     * parses it back.
     */
    protected static int wcpPort = 7070;
    protected static boolean sslEnabled = false;
    protected static String wcpURI = "/wcpsrv";
    protected static String wcpSource = null;
    /**
     * Ends in a separator, while a wcphome value replaces it exactly as written, with or without
     * one.
     */
    private static String wcpHome = System.getProperty("server.home") + File.separator + "data" + File.separator + "wcp" + File.separator;
    protected static int wcpIPQueueSize = 1000;
    protected static int wcpAckQueueSize = 100;
    /**
     * Unlike wcpMaxConnPerIP, this minimum has no key in the file, so it stays 1 unless a subclass
     * writes the field.
     */
    protected static int wcpMinConnPerIP = 1;
    protected static int wcpMaxConnPerIP = 15;
    protected static int wcpMaxDataPerConn = 250;
    protected static int wcpMaxDataAddRetryCount = 3;
    protected static int newConnectionThreshold = 30;
    /**
     * These three times are never read from wcp.properties, so only code changes them.
     */
    protected static long wcpMaxRetryTime = 180000;
    protected static long wcpMaxConnIdelTime = 180000;
    protected static long wcpMaxAckRetryTime = 30000;
    protected static long requestTimeOutInMillis = 30000;
    protected static long requestTimeOutTrackerIntervalInMillis = 1000;
    protected static int bqAvgRateTime = 60;
    /**
     * Read from wcplbtechnique as a plain string, with no check of its value.
     */
    protected static String wcpLBTechnique = "df";
    /**
     * Shares its name with the static method isDebugLogsEnabled(), which Java allows because
     * fields and methods have separate namespaces.
     */
    protected static boolean isDebugLogsEnabled = false;
    /**
     * 10485760 is 10 × 1024 × 1024.
     */
    protected static long wcpMaxAcceptableDataSize = 10485760;

    /**
     * None of the fields from here down is read from wcp.properties.
     */
    protected static int nioSelectorPoolFactoryThreadCount = 2;
    protected static boolean enableBIOForWCP = true;
    protected static int ackLossAlertPercentage = 5;
    protected static int pongTimeOutInterval = 60000;
    protected static boolean enableNIOPongTimeOut = false;
    protected static boolean enableNioPingPongLogs = false;
    protected static int nioMinWriteThread = 2;
    protected static int nioMaxWriteThread = 10;
    protected static int nioMinReadThread = 2;
    protected static int nioMaxReadThread = 10;
    protected static int nioNetEventMinThread = 2;
    protected static int nioNetEventMaxThread = 10;
    protected static int nioMinCBThreadCount = 2;
    protected static int nioMaxCBThreadCount = 10;
    protected static int nioMinHpCbThreadCount = 2;
    protected static int nioMaxHpCbThreadCount = 10;
    protected static int nioTPEKeepAliveTime = 60;
    protected static int nioMinIsoThreadCount = 1;
    protected static int nioMaxIsoThreadCount = 5;
    protected static long nioMaxWriteTimeInMillis = 5000;
    protected static long nioIsoIntervalInMillis = 60000;
    protected static int nioIsolationLimit = 100;

    static {
        // try-with-resources closes the stream even when load throws. Any failure leaves wcpProps
        // empty, so every getProperty below falls back to its default.
        try (FileInputStream in = new FileInputStream(confFile)) {
            wcpProps.load(in);
        }
        catch (Exception ex) {
            //ignore
        }
        // Loaded on its own, so a missing pool file does not stop wcp.properties from applying.
        try (FileInputStream in = new FileInputStream(connPoolFile)) {
            connPoolProps.load(in);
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
        // A present but empty wcpuri key yields an empty URI rather than the default, because only
        // an absent key falls back.
        wcpURI = wcpProps.getProperty("wcpuri", wcpURI);
        // Runs after the local-address lookup, so the serverip key wins over it; a missing key
        // keeps the looked-up address, or null.
        serverIp = wcpProps.getProperty("serverip", serverIp);
        wcpSource = wcpProps.getProperty("wcpsource", wcpSource);
        wcpHome = wcpProps.getProperty("wcphome", wcpHome);
        // Properties.load keeps trailing spaces, so wcpipqueuesize=500 followed by a space reaches
        // parseInt as "500 " and throws, as an empty value does.
        wcpIPQueueSize = Integer.parseInt(wcpProps.getProperty("wcpipqueuesize", wcpIPQueueSize + ""));
        wcpAckQueueSize = Integer.parseInt(wcpProps.getProperty("wcpackqueuesize", wcpAckQueueSize + ""));
        wcpMaxConnPerIP = Integer.parseInt(wcpProps.getProperty("wcpmaxconnperip", wcpMaxConnPerIP + ""));
        wcpMaxDataPerConn = Integer.parseInt(wcpProps.getProperty("wcpmaxdataperconn", wcpMaxDataPerConn + ""));
        wcpMaxDataAddRetryCount = Integer.parseInt(wcpProps.getProperty("wcpmaxdataaddretrycount", wcpMaxDataAddRetryCount + ""));
        // The key drops the field's InMillis suffix, and the number is stored as given.
        requestTimeOutInMillis = Long.parseLong(wcpProps.getProperty("wcprequesttimeout", requestTimeOutInMillis + ""));
        wcpLBTechnique = wcpProps.getProperty("wcplbtechnique", wcpLBTechnique);
        // As with sslenabled, only true in any case turns this on, and setDebugLogStatus can
        // change it later.
        isDebugLogsEnabled = Boolean.parseBoolean(wcpProps.getProperty("isdebuglogsenabled", isDebugLogsEnabled + ""));
        // Parsed as a long, so values past Integer.MAX_VALUE are accepted;
        // setWcpMaxAcceptableDataSize can replace it later.
        wcpMaxAcceptableDataSize = Long.parseLong(wcpProps.getProperty("wcpmaxacceptabledatasize", wcpMaxAcceptableDataSize+ ""));

    }

    /**
     * Instances carry no state of their own, since every field and getter is static.
     */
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

    public static int getWCPMinConnPerIP() {
        return wcpMinConnPerIP;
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

    public static int getNewConnectionThreshold() {
        return newConnectionThreshold;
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

    /**
     * May return null when the host lookup failed and no serverip key was given.
     */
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

    /**
     * Reflects wcprequesttimeout when that key is set, and 30000 otherwise.
     */
    public static long getWCPRequestTimeOutInMillis() {
        return requestTimeOutInMillis;
    }

    /**
     * Has no key in the file and stays 1000 unless a subclass changes the field.
     */
    public static long getWCPRequestTimeOutTrackerIntervalInMillis() {
        return requestTimeOutTrackerIntervalInMillis;
    }

    public static int getBqAvgRateTime() {
        return bqAvgRateTime;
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

    /**
     * No bound is checked, and the new size applies to every later reader in the process.
     */
    public static void setWcpMaxAcceptableDataSize(long size) {
        wcpMaxAcceptableDataSize = size;
    }

    /**
     * True unless a subclass writes false to the field, since no key sets it.
     */
    public static boolean isBIOEnabledForWCP() {
        return enableBIOForWCP;
    }

    public static int getNioMinWriteThread() {
        return nioMinWriteThread;
    }

    public static int getNioMaxWriteThread() {
        return nioMaxWriteThread;
    }

    public static int getNioMinReadThread() {
        return nioMinReadThread;
    }

    public static int getNioMaxReadThread() {
        return nioMaxReadThread;
    }

    public static int getNioNetEventMinThread() {
        return nioNetEventMinThread;
    }

    public static int getNioNetEventMaxThread() {
        return nioNetEventMaxThread;
    }

    public static int getNioMinCBThreadCount() {
        return nioMinCBThreadCount;
    }

    public static int getNioMaxCBThreadCount() {
        return nioMaxCBThreadCount;
    }

    public static int getNioMinHpCbThreadCount() {
        return nioMinHpCbThreadCount;
    }

    public static int getNioMaxHpCbThreadCount() {
        return nioMaxHpCbThreadCount;
    }

    public static int getNioTPEKeepAliveTime() {
        return nioTPEKeepAliveTime;
    }

    public static int getNioMinIsoThreadCount() {
        return nioMinIsoThreadCount;
    }

    public static int getNioMaxIsoThreadCount() {
        return nioMaxIsoThreadCount;
    }

    public static long getNioMaxWriteTimeInMillis() {
        return nioMaxWriteTimeInMillis;
    }

    public static long getNioIsoIntervalInMillis() {
        return nioIsoIntervalInMillis;
    }

    public static int getNioIsolationLimit() {
        return nioIsolationLimit;
    }
}
