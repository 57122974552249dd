/*
 * Formats every record as one line: millisecond timestamp, level, current thread name, then the
 * message with parameters filled in.
 */
package com.calvodex.appmanager.rum.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: [date time] [level] [thread] message
 */
public class RUMLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe.
		String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(new Date(record.getMillis())); //No I18N
		return "[" + time + "] [" + record.getLevel() + "] [" + Thread.currentThread().getName() + "]" + formatMessage(record) + System.lineSeparator();
	}
}
