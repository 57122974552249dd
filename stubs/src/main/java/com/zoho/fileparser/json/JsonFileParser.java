/*
 * Stand-in for the JSON parser of the outside file-parser library (com.zoho.fileparser): writes
 * the records of a JSON file as CSV, through org.json.
 */
package com.zoho.fileparser.json;

import com.zoho.fileparser.NodeTable;

import java.io.File;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import org.json.JSONTokener;

public class JsonFileParser {

	private final String filePath;
	private final Writer writer;
	private Boolean retainColumns;
	private ArrayList<String> allowedNodes;
	private Map<String, String> nodeDispMap;
	private long maxFileSize;
	private List<String> parsedNodes = new ArrayList<>();

	public JsonFileParser(String filePath, Writer writer) {
		this.filePath = filePath;
		this.writer = writer;
	}

	public void setJSONDataNodeMapSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		this.retainColumns = retainColumns;
		this.allowedNodes = allowedNodes;
		this.nodeDispMap = nodeDispMap;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void convertToCSV() {
		try {
			NodeTable.checkSize(new File(filePath).length(), maxFileSize);
			Object root = new JSONTokener(Files.readString(new File(filePath).toPath(), StandardCharsets.UTF_8)).nextValue();
			parsedNodes = NodeTable.writeCSV(NodeTable.fromJSON(root, null), allowedNodes, nodeDispMap, retainColumns, writer);
		} catch (java.io.IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public List<String> getParsedJSONNodesAsList() {
		return parsedNodes;
	}
}
