/*
 * Holds the static registry of log modules. The static block maps each module name to a file name
 * and a file count. Loggers built elsewhere are registered per module through setLogger and found
 * through getLogger, and LogRotator walks these tables to replace each module's file handler.
 * Environment details and stack traces are also rendered as strings for log lines.
 */
package com.calvodex.appmanager.rum.server.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The log modules of the RUM agent: each writes its own set of files in RUM_LOGS_DIR.
 */
public class LogConstants {

	public static final String RUM_LOGS_DIR = Constants.AGENT_HOME + File.separator + "logs";

	private static final Properties LOG_MODULES = new Properties();
	private static final Properties FILE_COUNT = new Properties();
	/**
	 * Hashtable rejects nulls, so setLogger needs both arguments non-null; getLogger returns null
	 * for a module never registered, which LogRotator skips.
	 */
	private static final Hashtable<String, Logger> LOGGERS = new Hashtable<String, Logger>();

	static {
		// Counts cap the files kept per module, e.g. CONFIG keeps 1 file and METRACK 2.
		addModule("AGENTLOG", "rumagent", 10);
		addModule("APMACCESSLOG", "apmaccess", 10);
		addModule("CONFIG", "config", 1);
		addModule("DATACACHE", "datacache", 5);
		addModule("SERVLET", "servlet", 10);
		addModule("STDERR", "stderr", 10);
		addModule("STDOUT", "stdout", 10);
		addModule("METRACK", "metrack", 2);
	}

	/**
	 * Both tables are filled together, so every module name has a file name and a count.
	 */
	private static void addModule(String module, String fileName, int count) {
		LOG_MODULES.setProperty(module, fileName);
		FILE_COUNT.setProperty(module, String.valueOf(count));
	}

	/**
	 * @return module name to log file name
	 */
	public static Properties getLogModules() {
		return LOG_MODULES;
	}

	/**
	 * @return module name to the number of files kept
	 */
	public static Properties getFileCount() {
		return FILE_COUNT;
	}

	public static void setLogger(String module, Logger logger) {
		LOGGERS.put(module, logger);
	}

	public static Logger getLogger(String module) {
		return LOGGERS.get(module);
	}

	public static String getGeneralInformation() {
		return " RUM Agent home = " + Constants.AGENT_HOME
				+ " :: Java = " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") //No I18N
				+ " :: OS = " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") //No I18N
				+ " :: User = " + System.getProperty("user.name"); //No I18N
	}

	/**
	 * Renders the full trace, causes included, into a string so it can go through RUMLog like any
	 * message.
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
