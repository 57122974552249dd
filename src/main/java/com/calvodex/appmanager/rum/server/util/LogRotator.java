package com.calvodex.appmanager.rum.server.util;

import java.io.File;
import java.util.Enumeration;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Daily rotation: every module's log starts a new file, the older files move up one generation
 * and the oldest beyond the module's file count is dropped.
 */
public class LogRotator implements Runnable {

	@Override
	public void run() {
		Enumeration<?> modules = LogConstants.getLogModules().propertyNames();
		while (modules.hasMoreElements()) {
			String module = (String) modules.nextElement();
			Logger logger = LogConstants.getLogger(module);
			if (logger == null) {
				continue;
			}
			try {
				for (Handler handler : logger.getHandlers()) {
					if (handler instanceof FileHandler) {
						logger.removeHandler(handler);
						handler.close();
					}
				}
				String pattern = LogConstants.RUM_LOGS_DIR + File.separator + LogConstants.getLogModules().getProperty(module) + "%g.txt";
				int count = Integer.parseInt(LogConstants.getFileCount().getProperty(module, "20"));
				// A handler that does not append moves the existing generations up before opening a new file.
				FileHandler fh = new FileHandler(pattern, 5000000, count, false);
				fh.setFormatter(new RUMLogFormatter());
				logger.addHandler(fh);
			} catch (Exception e) {
				RUMLog.log("STDERR", LogConstants.getStackTrace(e));
			}
		}
		RUMLog.log("AGENTLOG", " LogRotator :: run() :: Logs rotated");
	}
}
