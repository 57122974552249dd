/*
 * Installs a JVM-wide default handler for throwables that escape any thread. Each throwable is
 * logged, counted in StatsDB under an Error or Exception code, and optionally posted as a short
 * report through ThreadMessageBuilder. Two static flags gate only the posting step; logging and
 * metrics happen whenever a branch is taken. Registration happens only when initialize is called.
 */
package com.adventnet.wms.servercommon.components.exception;

import com.adventnet.wms.servercommon.builder.cliq.MessageBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TextBuilder;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadMessageBuilder;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static Logger logger = Logger.getLogger(com.adventnet.wms.servercommon.components.exception.UncaughtExceptionHandler.class.getName());

	/**
	 * Static, so every handler instance shares these switches; each defaults to true, which means
	 * reports are posted until a disable method is called.
	 */
	private static boolean postException = true;
	private static boolean postError = true;

	/**
	 * Thread.setDefaultUncaughtExceptionHandler replaces whatever default handler was set before,
	 * so calling this again just installs a fresh instance.
	 */
	public static void initialize() {
		try {
			// Registering global handler
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

			logger.info("Thread Monitor --> UncaughtExceptionHandler registered successfully");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Thread Monitor --> Exception while adding label", e);
		}
	}

	public static void enableExpMonitoring() {
		postException = true;
	}

	public static void disableExpMonitoring() {
		postException = false;
	}

	public static void enableErrorMonitoring() {
		postError = true;
	}

	public static void disableErrorMonitoring() {
		postError = false;
	}

	/**
	 * Java calls this for a thread that has no handler of its own. A Throwable that is neither an
	 * Error nor an Exception matches neither branch, so it is not logged, counted or posted.
	 */
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			StringBuilder sb = new StringBuilder();

			if (throwable instanceof Error) {
				sb.append("Thread Monitor --> Uncaught Error occurred in thread - " + thread.getName());

				logger.log(Level.SEVERE, sb.toString(), throwable);

				//--> Logging the error metrics
				StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(), ComponentConstants.ThreadMonitor.UNCAUGHT_ERROR.getErrorCode(), 1L);

				if(postError) {
					// Posting the error through the thread monitor message builder
					MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
					// One TextBuilder carries two sections: its text is set to
					// throwable.toString() and added under the thread heading, then overwritten
					// with a five-frame trace and added under __StackTrace__.
					TextBuilder tb = new TextBuilder();
					tb.setText(throwable.toString());
					mb.add("Uncaught Error occurred in thread - "+thread.getName(), tb);
					tb.setText(ThreadsMonitor.getStackTraceAsString(throwable.getStackTrace(), 5));
					mb.add("__StackTrace__", tb);
					ThreadMessageBuilder.postException(mb);
				}
			} else if(throwable instanceof Exception) {
				sb.append("Thread Monitor --> Uncaught Exception occurred in thread - " + thread.getName());

				logger.log(Level.SEVERE, sb.toString(), throwable);

				//--> Logging the exception metrics
				StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(), ComponentConstants.ThreadMonitor.UNCAUGHT_EXCEPTION.getErrorCode(), 1L);

				if(postException) {
					// Posting the exception through the thread monitor message builder
					MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
					TextBuilder tb = new TextBuilder();
					tb.setText(throwable.toString());
					mb.add("Uncaught Exception occurred in thread - "+thread.getName(), tb);
					tb.setText(ThreadsMonitor.getStackTraceAsString(throwable.getStackTrace(), 5));
					mb.add("__StackTrace__", tb);
					ThreadMessageBuilder.postException(mb);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Thread Monitor --> Exception", e);
		}
	}
}
