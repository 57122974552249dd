package com.adventnet.wms.common.stats.influx.conf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the server IP, seed list and validates the StatsKeys.
 */
public class StatsConf {
    /**
     * Holds process-wide static settings: stat definitions, the seed list and a rotation index
     * into it.
     */
    private static final Logger LOGGER = Logger.getLogger(StatsConf.class.getName());

    private static String serverIP;                                                     //local server IP
    private static Hashtable<String, String> statsDefs = new Hashtable<String, String>();                         //hold the stats details
    private static int serversMapIndex = 0;                                             //holds the Array position of seedList
    private static List<String> seedList = new ArrayList<String>();

    static {


        // The local address is resolved once at class load. On failure serverIP stays null until
        // setServerIP succeeds.
        try {
            serverIP = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "PS --> StatsConf -> getServerIP error", ex);
        }
    }

    public static boolean initialize(Hashtable<String, String> statsDefs) {
        try {
            // Keeps the caller's table itself, so later loadStatsKeyDef calls add into that same
            // table.
            StatsConf.statsDefs = statsDefs;

            LOGGER.info("PS --> StatsConf loaded StatsDefs " + statsDefs);
            LOGGER.info("PS --> StatsConf loaded serverIP :" + serverIP);
            LOGGER.info("PS --> StatsConf loaded successfully");
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "PS --> StatsConf Cannot be initialized", e);
        }
        return false;
    }


    /**
     * Returns the seedList
     *
     * @return
     */
    public static List<String> getSeedList() {
        return seedList;
    }

    /**
     * This method returns the seedip(String) and change the arrayPos
     *
     * @return
     */
    public static synchronized String getServer() {
        // Round robin. With three seeds, successive calls return entries 0, 1, 2, 0, and so on. An
        // empty list throws IndexOutOfBoundsException.
        if (serversMapIndex >= seedList.size()) {
            serversMapIndex = 0;
        }
        return seedList.get(serversMapIndex++);
    }

    /**
     * The method used to set the seed List and it should call first
     *
     * @param seedList
     */
    public static void setSeedList(List<String> seedList) {
        // Stores the caller's list itself. StatsDB.initialize requires it to be a non-empty
        // ArrayList.
        StatsConf.seedList = seedList;
    }


    /**
     * Sets the seeds of the given API as the seed list; StatsDB.initialize needs them first.
     *
     * @param apiName the API whose servers the seeds are
     * @param seedList "host:port" of each seed
     */
    public static void setSeedList(String apiName, List<String> seedList) {
        LOGGER.info("PS --> StatsConf seeds of " + apiName + " : " + seedList);
        setSeedList(new ArrayList<String>(seedList));
    }

    /**
     * @param defs : stats key definitions to add
     * @return
     */
    public static boolean loadStatsKeyDef(Hashtable<String, String> defs) {
        try {
            // Adds or overwrites definitions. Records are built only in StatsDB.initialize, so
            // keys loaded later have no record until it runs again.
            statsDefs.putAll(defs);
            LOGGER.info("PS --> StatsKeys loaded successfully");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "PS --> Error while loading stats Keys", e);
            return false;
        }
        return true;
    }

    public static void setServerIP() {
        try {
            // On failure the previous value is kept.
            serverIP = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "PS --> StatsConf -> setServerIP error", e);
        }
    }

    public static Hashtable<String, String> getStatDefs() {
        return StatsConf.statsDefs;
    }

    public static String getServerIp() {
        return serverIP;

    }


}
