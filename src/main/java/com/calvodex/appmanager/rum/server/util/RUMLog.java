package com.calvodex.appmanager.rum.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logging of each module is done by its own logger, which writes to the
 * module's own set of rotating files in the RUM logs directory.
 */
public class RUMLog {

	/**
	 * This method is used to initialize the different loggers required by each of
	 * the modules
	 */
	public static void initLogger() {
		File folder = new File(LogConstants.RUM_LOGS_DIR);
		// mkdir creates only the last directory level, and its result is ignored.
		folder.mkdir();
		System.setProperty("logfile.dir", LogConstants.RUM_LOGS_DIR);
		Properties fileCount = LogConstants.getFileCount();
		Enumeration<String> enums = (Enumeration<String>) LogConstants.getLogModules().propertyNames();
		boolean rumDebug = isRUMDebug();
		while (enums.hasMoreElements()) {
			String key = enums.nextElement();
			String value = LogConstants.getLogModules().getProperty(key);
			// Falls back to 20 files when the count is missing or not a number. A missing key
			// makes parseInt throw, and the exception is caught.
			int count = 20;
			try {
				count = Integer.parseInt(fileCount.getProperty(key));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// If the file handler cannot be created, the logger is still returned and registered,
			// but without a file handler.
			Logger logger = getLogger(key, value, count);
			if (logger != null) {
				if (rumDebug) {
					// FINEST lets debug() messages through. At INFO, debug() calls are dropped.
					logger.setLevel(Level.FINEST);
				} //debug mode
				else {
					logger.setLevel(Level.INFO);
				}
			}
			LogConstants.setLogger(key, logger);
		}

		log("CONFIG", LogConstants.getGeneralInformation());
		log("CONFIG", " RUM Agent debug enabled = " + rumDebug);
	}

	/**
	 * This method is used to create and return the file logger
	 *
	 * @param logModule
	 * @param fileName
	 * @param fileCount
	 * @return Logger
	 */
	private static Logger getLogger(String logModule, String fileName, int fileCount) {

		Logger logger = null;
		try {

			logger = Logger.getLogger(logModule);

			// %g is the rotation generation. For a file name of "agent", the files are agent0.txt,
			// agent1.txt, and so on.
			String filePath = LogConstants.RUM_LOGS_DIR + File.separator + fileName + "%g.txt";

			FileHandler fh = null;
			boolean append = true;
			if ("CONFIG".equals(logModule)) {
				// The CONFIG log starts fresh on every start, so it holds only the current run's
				// settings.
				append = false;
			}

			// Each file holds up to 5,000,000 bytes before rotating through fileCount files.
			fh = new FileHandler(filePath, 5000000, fileCount, append);

			fh.setFormatter(new RUMLogFormatter());

			logger.addHandler(fh);
			// Messages go only to the file, not to parent handlers such as the console.
			logger.setUseParentHandlers(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return logger;
	}

	/**
	 * This method is used to add the log details provided to corresponding loggers
	 *
	 * @param logModule
	 * @param message
	 */
	public static void log(String logModule, String message) {
		try {
			Logger log = LogConstants.getLogger(logModule);

			log.log(Level.INFO, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to write the log to the corresponding logger if the
	 * RUM debug parameter is set to true
	 *
	 * @param logModule
	 * @param message
	 */
	public static void debug(String logModule, String message) {

		try {
			Logger log = LogConstants.getLogger(logModule);

			log.log(Level.FINEST, message);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when the properties file is missing, unreadable, or has no apm.rum.debug
	 * entry.
	 */
	private static boolean isRUMDebug() {
		boolean rumDebug = false;
		FileInputStream is = null;
		try {
			Properties appProperties = new Properties();
			is = new FileInputStream(new File(Constants.APPSERVER_CONF_FILE));
			appProperties.load(is);
			rumDebug = Boolean.parseBoolean(appProperties.getProperty("apm.rum.debug", "false"));
		} catch (Exception e) {
			rumDebug = false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rumDebug;
	}
}
