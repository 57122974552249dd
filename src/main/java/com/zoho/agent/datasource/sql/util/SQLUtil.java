/*
 * Reads JDBC metadata by 1-based column index and returns or prints it in column order.
 */
package com.zoho.agent.datasource.sql.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.csv.CSVPrinter;

public class SQLUtil {

	public static Integer[] getColumnTypesFromRS(ResultSetMetaData rsMetaData, int colCount) throws SQLException {
		Integer[] colTypes = new Integer[colCount];
		for (int i = 1; i <= colCount; i++) {
			// Column i lands at index i - 1, so colTypes[0] holds the first column's
			// java.sql.Types code, the layout CSVUtil.writeRecordInFile expects.
			colTypes[i - 1] = rsMetaData.getColumnType(i);
		}
		return colTypes;
	}

	/**
	 * Writes the header row: the column labels of the result set.
	 */
	public static void writeColumnName(ResultSetMetaData rsMetaData, int colCount, CSVPrinter csvPrinter) throws SQLException {
		for (int i = 1; i <= colCount; i++) {
			csvPrinter.print(rsMetaData.getColumnLabel(i));
		}
		csvPrinter.println();
	}
}
