/*
 * Keeps one StratusClient per region in a static map and routes object reads, writes, deletes and
 * existence checks through the client for the current region, recording InfluxDB stats for each
 * call. initialize loads StratusConf, registers the stats key definitions, builds a client with
 * either an ISC signature or OAuth credentials, stores it in the map and only then sets the
 * current region. getClient looks up that region in the map. close empties the map without
 * clearing region, and reinitialize rebuilds it through the no-argument initialize. Each operation
 * writes a SUCCESS or FAIL count to "stratus_overall", and failures are counted before the
 * exception is rethrown.
 */
package com.adventnet.wms.servercommon.stratus;

import com.adventnet.wms.servercommon.components.fs.File;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.wfs.WFD;
import com.zoho.stratus.sdk.core.io.ContentInputStream;
import com.zoho.stratus.sdk.rest.model.PutObjectResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Stratus {
  private static Logger logger = Logger.getLogger(Stratus.class.getName());
  /**
   * Region-to-client map shared by initialize, close and getClient; a later initialize for the
   * same region replaces the entry without closing the old client.
   */
  private static ConcurrentHashMap<StratusConstants.Region, StratusClient> regionStratusClientMap = new ConcurrentHashMap<>();
  /**
   * Region whose client getClient returns; set only after a successful initialize.
   */
  private static StratusConstants.Region region = null;

  /**
   * Initialize Stratus
   * 
   * @return
   */
  public static synchronized boolean initialize() {
    // Passes no region and no signature, so both the region and the authentication come from
    // StratusConf.
    return initialize(null);
  }

  /**
   * Initialize Stratus
   * 
   * @param initRegion
   * @return
   */
  public static synchronized boolean initialize(StratusConstants.Region initRegion) {
    return initialize(initRegion, null);
  }

  /**
   * Initialize Stratus
   * 
   * @param initRegion
   * @param iscSign
   * @return
   */
  public static synchronized boolean initialize(StratusConstants.Region initRegion, String iscSign) {
    // The method either returns true or throws, because every failure is rethrown from the catch
    // block.
    boolean status = false;
    try {
      StratusConf.initialize(initRegion);
      initInfluxStatsConf();
      StratusConstants.Region confRegion = StratusConf.getRegion();
      StratusConstants.AuthenticationType authenticationType = StratusConf.getAuthenticationType();
      // A non-null iscSign forces signature authentication even when the configured type is OAUTH.
      if (authenticationType == StratusConstants.AuthenticationType.ISC_SIGNATURE || iscSign != null) {
        StratusClient stratusClient = new StratusClient(confRegion, iscSign);
        regionStratusClientMap.put(confRegion, stratusClient);
      }
      else {
        if (authenticationType == StratusConstants.AuthenticationType.OAUTH) {
          StratusClient stratusClient = new StratusClient(confRegion, StratusConf.getClientId(), StratusConf.getClientSecret(), StratusConf.getRefreshToken());
          regionStratusClientMap.put(confRegion, stratusClient);
        } else {
          // This exception is caught below and rethrown, so region and the map stay as they were
          // for this call.
          throw new IllegalArgumentException("[UNSUPPORTED AUTHENTICATION TYPE][" + authenticationType + "][REGION][" + confRegion + "]");
        }
      }
      // Set only after the client is in the map, so getClient never pairs this region with a
      // missing entry on this path.
      region = confRegion;
      status = true;
      logger.info("SM--> STRATUS initialized succesfully for region :" + region);
    } catch (Exception ex) {
      // region has not been updated on failure, so this logs the previously active region, or null
      // on first use.
      logger.info("SM--> STRATUS initialized failure for region :" + region);
      // The method declares no checked exceptions, so failures reach callers as unchecked
      // exceptions.
      throw ex;
    }
    return status;
  }

  /**
   * Any error here is logged and swallowed, so Stratus still initializes even if stats cannot be
   * set up.
   */
  private static void initInfluxStatsConf() {
    try {
      Hashtable<String, String> statsDefs = new Hashtable<String, String>();
      // The tag lists line up with the addData arguments below. For example, "stratus_overall"
      // takes servertype, storage, foldername, opr and type, then the count and timetaken values,
      // matching addData(..., "load", "SUCCESS", 1, elapsed).
      statsDefs.put("stratus_overall", "[[\"qos\",\"qos_stratus\",\"\",\"stratus_overall\",false],[\"servertype\",\"storage\",\"foldername\",\"opr\",\"type\"],[],[\"count\",\"timetaken\"]]");
      statsDefs.put("stratus_size", "[[\"qos\",\"qos_stratus\",\"\",\"qos_stratus_sizemetric\",false,true,\"1024\"],[\"storage\",\"foldername\",\"type\",\"opr\"],[],[\"objsize\"]]");
      statsDefs.put("stratus_timetaken", "[[\"qos\",\"qos_stratus\",\"\",\"qos_stratus_timemetric\",false,true,\"1\"],[\"storage\",\"foldername\",\"opr\"],[],[\"timerange\"]]");
      statsDefs.put("throughput_stratus", "[[\"qos\",\"qos_stratus\",\"\",\"throughput_count\",false],[\"type\",\"source\"],[],[\"count\",\"timediff\",\"size\"]]");
      statsDefs.put("stratus_monitoring_error", "[[\"qos\",\"qos_stratus\",\"\",\"stratus_error\",false],[\"error_type\",\"servertype\",\"cluster\"],[],[\"count\"]]");
      // StatsDB.initialize runs only when loading the key definitions reports success.
      if (StatsConf.loadStatsKeyDef(statsDefs)) {
        StatsDB.initialize();
        logger.log(Level.INFO, "STRATUS--> Influx Stats Initialized!!");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "STRATUS--> Error initializing Influx ", e);
    }
  }

  public static synchronized void close() {
    // Removing through the values-view iterator also deletes the map entry, so the map is empty
    // afterwards. region is not reset, so getClient then returns null.
    Iterator<StratusClient> itr = regionStratusClientMap.values().iterator();
    while (itr.hasNext()) {
      StratusClient stratusClient = itr.next();
      stratusClient.close();
      itr.remove();
    }
    logger.info("[STRATUS ADAPTER CLOSED]");
  }

  public static synchronized void reinitialize() {
    logger.info("[REINITIALIZE STRATUS]");
    close();
    // Uses the no-argument initialize, so a region or ISC signature given to an earlier call is
    // not reapplied.
    initialize();
  }

  private static StratusClient getClient() {
    // Returns null if initialize has not succeeded or close has emptied the map.
    return regionStratusClientMap.get(region);
  }
  /**
   * Download the object and load in the passed file.
   * 
   * @param wfd
   * @param file
   * @throws IOException
   */
  public static void getObject(WFD wfd, File file) throws IOException {
    // Elapsed time is recomputed at each addData call, so the stats written for one call can
    // differ by a few milliseconds.
    long startTime = System.currentTimeMillis();
    try {
      getClient().getObject(wfd.getBlockID(), wfd.getDfsFilePath(), file);
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "load", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
      StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "load", (System.currentTimeMillis() - startTime));
      // The size is read from the file after the download fills it.
      StatsDB.addData("stratus_size", wfd.getStorage(), wfd.getFolderName(), "STRATUS", "load", file.length());
      // The source tag joins the storage and direction. A storage value of "S" gives "S_READ".
      StatsDB.addData("throughput_stratus", "STRATUS", wfd.getStorage() + "_" + "READ", 1, (System.currentTimeMillis() - startTime), file.length());
    } catch (Exception e) {
      // Only the overall count is written on failure; timing, size and throughput are recorded
      // just on success.
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "load", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
  }

  /**
   * Download the object and return the Object Stream.
   * 
   * @param wfd
   * @return ContentInputStream
   * @throws Exception
   */
  public static ContentInputStream getObjectStream(WFD wfd) throws Exception {
    long startTime = System.currentTimeMillis();
    try {
      ContentInputStream stream = getClient().getObjectStream(wfd.getBlockID(), wfd.getDfsFilePath());
      // A null stream becomes an exception, so the catch below counts it as FAIL before it
      // propagates.
      if (stream == null) {
        throw new Exception("Data not in stratus");
      } else {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "load", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
        StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "load", (System.currentTimeMillis() - startTime));
        // The size is recorded as 0 because the stream has not been read yet.
        StatsDB.addData("stratus_size", wfd.getStorage(), wfd.getFolderName(), "STRATUS", "load", 0);
        StatsDB.addData("throughput_stratus", "STRATUS", wfd.getStorage() + "_" + "READ", 1, (System.currentTimeMillis() - startTime), 0);
      }
      return stream;
    } catch (Exception e) {
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "load", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
  }

  /**
   * Uploads the given File as a new object.
   * 
   * @param wfd
   * @param file
   * @return PutObjectResponse
   * @throws Exception
   */
  public static PutObjectResponse putObject(WFD wfd, File file) throws Exception {
    long startTime = System.currentTimeMillis();
    PutObjectResponse response = null;
    try {
      // The block ID and DFS path from the WFD locate the object, and the file supplies the
      // content.
      response = getClient().putObject(wfd.getBlockID(), wfd.getDfsFilePath(), file);
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "save", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
      StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "save", (System.currentTimeMillis() - startTime));
      // The size is taken from the local file being uploaded.
      StatsDB.addData("stratus_size", wfd.getStorage(), wfd.getFolderName(), "STRATUS", "save", file.length());
      StatsDB.addData("throughput_stratus", "STRATUS", wfd.getStorage() + "_" + "WRITE", 1, (System.currentTimeMillis() - startTime), file.length());
    } catch (Exception e) {
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "save", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }

    return response;
  }

  /**
   * Uploads the given InputStream as a new object.
   * 
   * @param wfd
   * @param is
   * @return PutObjectResponse
   * @throws Exception
   */
  public static PutObjectResponse putObjectStream(WFD wfd, InputStream is) throws Exception {
     long startTime = System.currentTimeMillis();
    PutObjectResponse response = null;
    try {
      // The stream's length is unknown here, so the size and throughput entries below record 0
      // bytes.
      response = getClient().putObjectStream(wfd.getBlockID(), wfd.getDfsFilePath(), is);
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "save", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
      StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "save", (System.currentTimeMillis() - startTime));
      StatsDB.addData("stratus_size", wfd.getStorage(),  wfd.getFolderName(), "STRATUS", "save", 0);
      StatsDB.addData("throughput_stratus", "STRATUS", wfd.getStorage() + "_" + "WRITE", 1, (System.currentTimeMillis() - startTime), 0);
    } catch (Exception e) {
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "save", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
    return response;
  }

  /**
   * Deletes the object.
   * 
   * @param wfd
   * @return true if deleted successfully. otherwise false
   * @throws Exception
   */
  public static boolean deleteObject(WFD wfd) throws Exception {
    long startTime = System.currentTimeMillis();
    try {
      // A false result from the client is not an exception. It is counted as FAIL and returned as
      // false, and only exceptions reach the catch block.
      if (getClient().deleteObject(wfd.getBlockID(), wfd.getDfsFilePath())) {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "delete", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
        // Timing is recorded only for successful deletes.
        StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "delete", (System.currentTimeMillis() - startTime));
        return true;
      } else {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "delete", "FAIL", 1, (System.currentTimeMillis() - startTime));
        return false;
      }
    } catch (Exception e) {
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "delete", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
  }

  /**
   * Deletes multiple objects using the prefix.
   * 
   * @param wfd
   * @param prefix
   * @return true if deleted successfully. otherwise false
   * @throws Exception
   */
  public static boolean deleteObjects(WFD wfd, String prefix) throws Exception {
    long startTime = System.currentTimeMillis();
    try {
      // The WFD supplies only the block ID and the stats tags. Its DFS path is not used, and the
      // prefix selects the objects. Stats use the same "delete" operation tag as single-object
      // deletes.
      if (getClient().deleteObjects(wfd.getBlockID(), prefix)) {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "delete", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
        StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "delete", (System.currentTimeMillis() - startTime));
        return true;
      } else {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "delete", "FAIL", 1, (System.currentTimeMillis() - startTime));
        return false;
      }
    } catch (Exception e) {
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "delete", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
  }

  /**
   * Check the file existence using the specific filename.
   * 
   * @param wfd
   * @return true if file exists. otherwise false
   * @throws Exception
   */
  public static boolean isFileExist(WFD wfd) throws Exception {
    long startTime = System.currentTimeMillis();
    try {
      // A missing object is counted under FAIL even though the call returns normally with false.
      if (getClient().isFileExist(wfd.getBlockID(), wfd.getDfsFilePath())) {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "isExist", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
        StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "isExist", (System.currentTimeMillis() - startTime));
        return true;
      } else {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "isExist", "FAIL", 1, (System.currentTimeMillis() - startTime));
        return false;
      }
    } catch (Exception e) {
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "isExist", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
  }

  /**
   * Check the file existence using the Folder name.
   * 
   * @param wfd
   * @return true if file exists. otherwise false
   * @throws Exception
   */
  public static boolean isFileExistsInFolder(WFD wfd) throws Exception {
    long startTime = System.currentTimeMillis();
    try {
      // The existence check uses the folder name rather than the DFS path, so it asks whether
      // anything exists under that folder for the block.
      if (getClient().isFileExistsInFolder(wfd.getBlockID(), wfd.getFolderName())) {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "isExist", "SUCCESS", 1, (System.currentTimeMillis() - startTime));
        StatsDB.addData("stratus_timetaken", wfd.getStorage(), wfd.getFolderName(), "isExist", (System.currentTimeMillis() - startTime));
        return true;
      } else {
        StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "isExist", "FAIL", 1, (System.currentTimeMillis() - startTime));
        return false;
      }
    } catch (Exception e) {
      // Exceptions and a false result are both recorded as FAIL, so the stats cannot tell an
      // absent folder from a failed call.
      StatsDB.addData("stratus_overall", DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "isExist", "FAIL", 1, (System.currentTimeMillis() - startTime));
      throw e;
    }
  }
}
