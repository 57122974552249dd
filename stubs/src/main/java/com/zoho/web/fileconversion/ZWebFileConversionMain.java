/*
 * Stand-in for the file conversion of the outside web-connector library (com.zoho.web): turns a
 * downloaded JSON or XML file into CSV, handing on to the file-parser stand-in's NodeTable.
 */
package com.zoho.web.fileconversion;

import com.zoho.fileparser.NodeTable;
import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ZWebFileConversionMain {

	private final String fileType;
	private final String rowNodesPath;
	private final List<String> allowedNodes;
	private final Map<String, String> nodeDispMap;
	private List<String> convertedNodes = new ArrayList<>();

	/**
	 * rowNodesPath is the dot path of the records; allowedNodes (may be null) fixes the columns.
	 */
	public ZWebFileConversionMain(String fileType, String rowNodesPath, List<String> allowedNodes, Map<String, String> nodeDispMap) {
		this.fileType = fileType;
		this.rowNodesPath = rowNodesPath;
		this.allowedNodes = allowedNodes;
		this.nodeDispMap = nodeDispMap;
	}

	public String getRowNodesPath() {
		return rowNodesPath;
	}

	public List<String> getAllowedNodes() {
		return allowedNodes;
	}

	/**
	 * The nodes that became columns in the last conversion.
	 */
	public Collection<String> getAllowedNodesList() {
		return convertedNodes;
	}

	public File convert(File file, boolean retainColumns) throws ZWebConnectorException {
		try {
			File csv = new File(file.getParentFile(), file.getName().replaceAll("\\.[^.]*$", "") + "_converted.csv");
			try (Writer writer = Files.newBufferedWriter(csv.toPath(), StandardCharsets.UTF_8)) {
				List<Map<String, String>> records;
				if ("XML".equalsIgnoreCase(fileType)) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					records = NodeTable.fromXML(factory.newDocumentBuilder().parse(file).getDocumentElement(), rowNodesPath);
				} else {
					records = NodeTable.fromJSON(new JSONTokener(Files.readString(file.toPath(), StandardCharsets.UTF_8)).nextValue(), rowNodesPath);
				}
				convertedNodes = NodeTable.writeCSV(records, allowedNodes, nodeDispMap, retainColumns, writer);
			}
			return csv;
		} catch (Exception ex) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.FILE_CONVERSION_FAILED, null, ex);
		}
	}

	/**
	 * The value at a dot path of a JSON object, or null.
	 */
	public static Object getNode(JSONObject json, String path) {
		Object node = json;
		for (String part : path.split("\\.")) {
			node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
		}
		return node;
	}
}
