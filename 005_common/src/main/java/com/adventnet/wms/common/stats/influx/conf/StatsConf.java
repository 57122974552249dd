/*
 * Holds process-wide settings for stats reporting: a map of stat-key definitions, a list of seed
 * servers, and the local host address resolved once when the class loads. Definitions come in
 * through initialize or loadStatsKeyDef, or through initErrorMonitoring, which adds fixed error
 * and usage definitions. getStatDefs hands out the live map itself, not a copy. getServer rotates
 * through the seed list, so it returns null until setSeedList supplies a non-empty list.
 */
package com.adventnet.wms.common.stats.influx.conf;

import com.adventnet.wms.common.stats.influx.StatsDB;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class StatsConf {

  private static final Logger LOGGER = Logger.getLogger(StatsConf.class.getName());

  private static String serverIP;

  private static int seedIndex = 0;

  private static List<String> seedList = new ArrayList<>();

  private static final ConcurrentHashMap<String, String> STATS_DEFS = new ConcurrentHashMap<>();

  static {
    try {
      // If the host lookup throws, serverIP stays null and getServerIp returns null.
      serverIP = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      // Ignore
    }
  }

  public static boolean initialize(final Map<String, String> statsDefs) {
    boolean isInitialized = false;

    try {
      // ConcurrentHashMap rejects null keys and values, so a null map or a null entry ends up in
      // the catch and returns false. Entries copied before the failure stay in the map.
      StatsConf.STATS_DEFS.putAll(statsDefs);
      isInitialized = true;
    } catch (Exception e) {
      // Ignore
    }

    return isInitialized;
  }

  public static List<String> getSeedList() {
    return seedList;
  }

  public static String getServer() {
    final int size = seedList.size();
    if (size <= 0) {
      return null;
    } else if (size == 1) {
      return seedList.get(0);
    } else {
      // The lock guards seedIndex across threads. The index wraps to 0 once it reaches size, so
      // three seeds are handed out in the order 0, 1, 2, 0, and so on. The same check resets it
      // after a smaller list is set.
      synchronized (StatsConf.class) {
        if (seedIndex >= size) {
          seedIndex = 0;
        }
        return seedList.get(seedIndex++);
      }
    }
  }

  public static void setSeedList(List<String> seedList) {
    // The caller's list is stored by reference, so later changes to it change what getServer hands
    // out.
    StatsConf.seedList = seedList;
    LOGGER.severe("PS --> [Common_Stats][SeedsList : " + seedList + "]");
  }

  public static boolean loadStatsKeyDef(Hashtable<String, String> defs) {
    try {
      STATS_DEFS.putAll(defs);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static ConcurrentHashMap<String, String> getStatDefs() {
    return STATS_DEFS;
  }

  public static String getServerIp() {
    return serverIP;
  }

  /**
   * The moduleerror definition embeds StatsDB.getPrd() as it reads at the moment of this call, so
   * a later change there is not reflected.
   */
  public static void initErrorMonitoring() {
    errorInstrumentation();
    moduleInstrumentation();
    monitorInfluxUsage();
  }

  private static void errorInstrumentation() {
    // Each put replaces any earlier definition under the same key, including one loaded through
    // initialize.
    STATS_DEFS.put(
        "statsdberror",
        "[[\"metric\",\"statsdb_api\",\"\",\"error\",false],[\"statskey\",\"responsecode\",\"prd\",\"errortype\"],[],[\"count\"]]");
  }

  private static void moduleInstrumentation() {
    STATS_DEFS.put(
        "moduleerror",
        "[[\"metric\",\"errorinfo_api\",\"\",\""
            + StatsDB.getPrd()
            + "_error\",false],[\"modulecode\",\"errorcode\"],[],[\"count\"]]");

    STATS_DEFS.put(
        "modulefailure",
        "[[\"metric\",\"errorinfo_api\",\"\",\"overall\",false],[\"servertype\",\"modulecode\"],[],[\"count\"]]");
  }

  private static void monitorInfluxUsage() {
    STATS_DEFS.put(
        "influx_write_usage",
        "[[\"qos\",\"qos_statsdb_api\",\"\",\"influx_write_usage\",false],[\"db\",\"msr\",\"prd\"],[],[\"count\"]]");

    STATS_DEFS.put(
        "bci_api_hits",
        "[[\"qos\",\"bytecode_processor\",\"\",\"api_hits\",false,,,,"
            + ",true],[\"api\",\"prd\",\"repo\",\"blog\",\"component\","
            + "\"class_name\",\"method_name\"],[\"remote_ip\",\"line_number\"],[\"hits\",\"duration\",\"count\"]]");
  }
}
