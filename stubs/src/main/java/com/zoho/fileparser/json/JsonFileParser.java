/*
 * Stand-in for the JSON parser of the outside file-parser library (com.zoho.fileparser): writes
 * the records of a JSON file as CSV, through org.json.
 */
package com.zoho.fileparser.json;

import com.zoho.fileparser.NodeParser;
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

public class JsonFileParser extends NodeParser {

	private final String filePath;

	public JsonFileParser(String filePath, Writer writer) {
		super(writer);
		this.filePath = filePath;
	}

	public void setJSONDataNodeMapSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		setNodeSettings(retainColumns, allowedNodes, nodeDispMap);
	}

	public void convertToCSV() {
		try {
			NodeTable.checkSize(new File(filePath).length(), maxFileSize);
			Object root = new JSONTokener(Files.readString(new File(filePath).toPath(), StandardCharsets.UTF_8)).nextValue();
			writeCSV(NodeTable.fromJSON(root, null));
		} catch (java.io.IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public List<String> getParsedJSONNodesAsList() {
		return parsedNodes;
	}
}
