/*
 * Writes the current JDBC row as CSV fields with Commons CSV, while getCSVStrategy builds the
 * delimiter, quote and comment settings. writeRecordInFile prints only the fields, leaving the end
 * of the record to the caller.
 */
package com.zoho.agent.framework;

import com.zoho.agent.datasource.sql.DBConstants;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVStrategy;

public class CSVUtil {

	public static CSVStrategy getCSVStrategy(char delimiter, char encapsulator, char commentStart) {
		return new CSVStrategy(delimiter, encapsulator, commentStart);
	}

	/**
	 * Writes the current row: dates and times in the import date format, binary columns left
	 * empty, SQL NULL as an empty value.
	 */
	public static void writeRecordInFile(int colCount, Integer[] colTypes, CSVPrinter csvPrinter, ResultSet rs) throws Exception {
		// Made per call because SimpleDateFormat instances are not thread-safe and this static
		// method may run on several pool threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DBConstants.DATEFORMATTOIMPORT);
		for (int i = 1; i <= colCount; i++) {
			String value;
			// colTypes is 0-based, as getColumnTypesFromRS fills it, so colTypes[i - 1] is the
			// type of column i.
			switch (colTypes[i - 1]) {
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
				case Types.TIMESTAMP_WITH_TIMEZONE:
					// All four types are read through getTimestamp, so they share one output
					// format.
					Timestamp timestamp = rs.getTimestamp(i);
					value = timestamp == null ? "" : dateFormat.format(timestamp);
					break;
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					value = "";
					break;
				default:
					Object obj = rs.getObject(i);
					// A SQL NULL and an empty string both print as "", so the file cannot tell
					// them apart.
					value = obj == null ? "" : String.valueOf(obj);
			}
			csvPrinter.print(value);
		}
	}
}
