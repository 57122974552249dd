/*
 * Stand-in for the Parquet parser of the outside file-parser library (com.zoho.fileparser): reads
 * the rows through DuckDB's read_parquet and writes them as CSV.
 */
package com.zoho.fileparser.parquet;

import com.zoho.fileparser.NodeParser;
import com.zoho.fileparser.NodeTable;

import java.io.File;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParquetParser extends NodeParser {

	private final String filePath;
	private long jsonMaxFileSize;

	/**
	 * dataFolder is where large files are spooled; rows are streamed here and need none.
	 */
	public ParquetParser(String filePath, Writer writer, String dataFolder) {
		super(writer);
		this.filePath = filePath;
	}

	public void setPARQUETNodeSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		setNodeSettings(retainColumns, allowedNodes, nodeDispMap);
	}

	/**
	 * Bounds the rows read into memory, counted as their text length.
	 */
	public void setJsonMaxFileSize(long jsonMaxFileSize) {
		this.jsonMaxFileSize = jsonMaxFileSize;
	}

	public void convertToCSV() throws Exception {
		NodeTable.checkSize(new File(filePath).length(), maxFileSize);
		List<Map<String, String>> records = new ArrayList<>();
		long size = 0;
		try (Connection conn = DriverManager.getConnection("jdbc:duckdb:");
			 PreparedStatement stmt = conn.prepareStatement("SELECT * FROM read_parquet(?)")) {
			stmt.setString(1, filePath);
			try (ResultSet rs = stmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, String> record = new LinkedHashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						String value = rs.getString(i);
						record.put(meta.getColumnLabel(i), value == null ? "" : value);
						size += value == null ? 0 : value.length();
					}
					NodeTable.checkSize(size, jsonMaxFileSize);
					records.add(record);
				}
			}
		}
		writeCSV(records);
	}

	public List<String> getParsedParqNodesAsList() {
		return parsedNodes;
	}
}
