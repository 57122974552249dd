/*
 * Stand-in for the Parquet parser of the outside file-parser library (com.zoho.fileparser): reads
 * the rows through DuckDB's read_parquet and writes them as CSV.
 */
package com.zoho.fileparser.parquet;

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

public class ParquetParser {

	private final String filePath;
	private final Writer writer;
	private Boolean retainColumns;
	private ArrayList<String> allowedNodes;
	private Map<String, String> nodeDispMap;
	private long maxFileSize;
	private long jsonMaxFileSize;
	private List<String> parsedNodes = new ArrayList<>();

	/**
	 * dataFolder is where large files are spooled; rows are streamed here and need none.
	 */
	public ParquetParser(String filePath, Writer writer, String dataFolder) {
		this.filePath = filePath;
		this.writer = writer;
	}

	public void setPARQUETNodeSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		this.retainColumns = retainColumns;
		this.allowedNodes = allowedNodes;
		this.nodeDispMap = nodeDispMap;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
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
		parsedNodes = NodeTable.writeCSV(records, allowedNodes, nodeDispMap, retainColumns, writer);
	}

	public List<String> getParsedParqNodesAsList() {
		return parsedNodes;
	}
}
