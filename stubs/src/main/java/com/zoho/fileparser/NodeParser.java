/*
 * Stand-in for the shared part of the node-based parsers of the outside file-parser library
 * (com.zoho.fileparser): the node settings, the size limit and the nodes written.
 */
package com.zoho.fileparser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NodeParser {

	protected final Writer writer;
	private Boolean retainColumns;
	private ArrayList<String> allowedNodes;
	private Map<String, String> nodeDispMap;
	protected long maxFileSize;
	protected List<String> parsedNodes = new ArrayList<>();

	protected NodeParser(Writer writer) {
		this.writer = writer;
	}

	protected void setNodeSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		this.retainColumns = retainColumns;
		this.allowedNodes = allowedNodes;
		this.nodeDispMap = nodeDispMap;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * Writes the records as CSV under the node settings and keeps the nodes written.
	 */
	protected void writeCSV(List<Map<String, String>> records) throws IOException {
		parsedNodes = NodeTable.writeCSV(records, allowedNodes, nodeDispMap, retainColumns, writer);
	}
}
