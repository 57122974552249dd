/*
 * Holds byte buffer pool settings in static fields that start with built-in defaults. initialize
 * replaces them from bbpool.properties in the conf directory under server.home. Other code reads
 * the settings through static getters, and a few methods flip the pool, best-fit and logger flags
 * at runtime. BBPoolLogger reads the log interval and the processing limit, and it may switch the
 * logger off. The fields are plain statics with no locking.
 */
package com.adventnet.wms.servercommon.bbpool;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is <code>BBPoolConfManager</code> class. All ByteBuffer pool configuration needs to be provided here.
 */
public class BBPoolConfManager {

	private static Logger logger = Logger.getLogger(BBPoolConfManager.class.getName());
	// Configuration file loading...
	private static String serverHome = null;
	private static String bbpoolPropfile = null;
	private static Properties bbpoolProp = null;

	private static boolean enablebbpool = true;
	private static boolean isdirectbb = false;
	private static boolean isbestfitbb = false;
	/**
	 * Seconds between stat dumps. BBPoolLogger multiplies this by 1000, so 180 becomes a 180000 ms
	 * sleep.
	 */
	private static int loginterval = 180;
	/**
	 * initialize does not read this setting and no method assigns it, so getMaxAllocPercentage
	 * always returns 80.
	 */
	private static int maxallocpercentage = 80;
	private static ArrayList poolconfigurations = new ArrayList();

	private static boolean sessionpoolenabled = false;
	private static int sessionpoolchunkcount = 300;
	private static int sessionpoolchunksize = 750;
	private static boolean directsessionpoolenabled = false;
	private static int directsessionpoolchunkcount = 300;
	private static int directsessionpoolchunksize = 750;

	private static boolean disablelogger = true;
	/**
	 * Limit on the time one BBPoolLogger round may take. Once a round exceeds it, the logger drops
	 * every pool and disables itself.
	 */
	private static int maxlogprocessingtime = 3000; // ms

	static {
		serverHome = System.getProperty("server.home");
		bbpoolPropfile = serverHome + File.separator + "conf" + File.separator + "bbpool.properties";
	}

	/**
	 * Initializes <code>BBPoolConfManager</code> from bbpool.properties.
	 * 
	 * @return true if successfully initialized <code>BBPoolConfManager</code>, false otherwise
	 */
	public static boolean initialize() throws Exception {
		try {
			// Load the current values
			bbpoolProp = retrieveUpdatedConf(bbpoolPropfile, null);
			// Each key falls back to the field's current value, so a missing key keeps either the
			// default or whatever an earlier initialize set.
			enablebbpool = Boolean.parseBoolean(bbpoolProp.getProperty("enablebbpool", "" + enablebbpool));
			disablelogger = Boolean.parseBoolean(bbpoolProp.getProperty("disablelogger", "" + disablelogger));

			isdirectbb = Boolean.parseBoolean(bbpoolProp.getProperty("isdirectbb", "" + isdirectbb));

			// Unlike the other settings, this one has no fallback; the list comes straight from
			// CommonUtil.getList on the raw property value.
			poolconfigurations = CommonUtil.getList(bbpoolProp.getProperty("poolconfigurations"));

			isbestfitbb = Boolean.parseBoolean(bbpoolProp.getProperty("isbestfitbb", "" + isbestfitbb));
			// A value that is not a valid integer throws here. The catch then disables the pool
			// and returns false, while settings parsed before the bad key keep their new values.
			// For example, loginterval=abc leaves enablebbpool and isdirectbb updated but the
			// session settings unchanged.
			loginterval = Integer.parseInt(bbpoolProp.getProperty("loginterval", "" + loginterval));

			sessionpoolenabled = Boolean.parseBoolean(bbpoolProp.getProperty("sessionpoolenabled", "" + sessionpoolenabled));
			sessionpoolchunkcount = Integer.parseInt(bbpoolProp.getProperty("sessionpoolchunkcount", "" + sessionpoolchunkcount));			
			sessionpoolchunksize = Integer.parseInt(bbpoolProp.getProperty("sessionpoolchunksize", "" + sessionpoolchunksize));

			directsessionpoolenabled = Boolean.parseBoolean(bbpoolProp.getProperty("directsessionpoolenabled", "" + directsessionpoolenabled));
			directsessionpoolchunkcount = Integer.parseInt(bbpoolProp.getProperty("directsessionpoolchunkcount", "" + directsessionpoolchunkcount));
			directsessionpoolchunksize = Integer.parseInt(bbpoolProp.getProperty("directsessionpoolchunksize", "" + directsessionpoolchunksize));

			maxlogprocessingtime = Integer.parseInt(bbpoolProp.getProperty("maxlogprocessingtime", "" + maxlogprocessingtime));

			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "[ERROR INITIALIZING BBPOOL CONF][DISABLING BB POOL]", e);
			disableBBPool();
			return false;
		}
	}

	public static int getMaxAllocPercentage() {
		return maxallocpercentage;
	}

	/**
	 * Enable bytebuffer pool
	 * @see com.adventnet.wms.servercommon.bbpool.WMSBBPool
	 * @return the new enabled state, always true.
	 */
	public static boolean enableBBPool() {
		logger.info("[WMS BBPOOL CONFMANAGER][ENABLING BYTE BUFFER POOL]");
		enablebbpool = true;
		return enablebbpool;
	}

	/**
	 * Disable bytebuffer pool
	 * @return the new enabled state, always false.
	 */
	public static boolean disableBBPool() {
		enablebbpool = false;
		logger.info("[WMS BBPOOL CONFMANAGER][DISABLING BYTE BUFFER POOL]");
		return enablebbpool;
	}

	public static boolean disableBestFitBB() {
		logger.info("[WMS BBPOOL CONFMANAGER][DISABLING BEST FIT ALOGRITHM ALLOCATION]");
		isbestfitbb = false;
		return isbestfitbb;
	}

	public static boolean enableBestFitBB() {
		logger.info("[WMS BBPOOL CONFMANAGER][ENABLING BEST FIT ALOGRITHM ALLOCATION]");
		isbestfitbb = true;
		return isbestfitbb;
	}

	public static ArrayList getBBPoolConfigurations() {
		return poolconfigurations;
	}

	public static int getBBPoolMaxLogProcessingTime() {
		return maxlogprocessingtime;
	}

	/****************************************** 
	 * Getter methods                        
	 ******************************************/

	public static boolean isBBPoolEnabled() {
		return enablebbpool;
	}

	public static boolean isLoggerDisabled() {
		return disablelogger;
	}

	/**
	 * Only sets the flag. No method here clears it, so once BBPoolLogger calls this, logging stays
	 * off until initialize reads disablelogger from the file again.
	 */
	public static void disableLogger() {
		disablelogger = true;
	}
	public static boolean isDirectBBPool() {
		return isdirectbb;
	}

	public static boolean isBestFitBB() {
		return isbestfitbb;
	}

	public static int getLogInterval() {
		return loginterval;
	}

	public static boolean isSessionPoolEnabled() {
		return sessionpoolenabled;
	}

	public static int getSessionPoolChunkCount() {
		return sessionpoolchunkcount;
	}

	public static int getSessionPoolChunkSize() {
		return sessionpoolchunksize;
	}

	public static boolean isDirectSessionPoolEnabled() {
		return directsessionpoolenabled;
	}

	public static int getDirectSessionPoolChunkCount() {
		return directsessionpoolchunkcount;
	}

	public static int getDirectSessionPoolChunkSize() {
		return directsessionpoolchunksize;
	}

	private static Properties retrieveUpdatedConf(String filePath, Object dbdata) {
		Properties props = FileUtil.getFileAsProperties(filePath);
		// When dbdata is given, it must be a Hashtable. Its entries override the loaded ones, and
		// the merged set is written back to filePath. If the write fails, the error is logged and
		// the merged properties are still returned.
		if (dbdata != null) {
			FileOutputStream fos = null;
			try {
				props.putAll((Hashtable) dbdata);
				fos = new FileOutputStream(filePath);
				props.store(fos, "$Id$");
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while saving BBPool Conf in file. filePath=" + filePath, e);
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return props;
	}
}
