/*
 * Stand-in for a helper of the outside file-parser library (com.zoho.fileparser): turns JSON or
 * XML records into CSV rows. Own code on org.json and the JDK's DOM.
 */
package com.zoho.fileparser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeTable {

	/**
	 * The records at rowPath (dot separated) or, without one, the root array or the root object.
	 * Each record becomes a map from node path (a.b.c) to text.
	 */
	public static List<Map<String, String>> fromJSON(Object root, String rowPath) {
		Object rows = root;
		if (rowPath != null && !rowPath.isEmpty()) {
			for (String part : rowPath.split("\\.")) {
				rows = (rows instanceof JSONObject) ? ((JSONObject) rows).opt(part) : null;
			}
		}
		List<Map<String, String>> records = new ArrayList<>();
		if (rows instanceof JSONArray) {
			for (Object row : (JSONArray) rows) {
				records.add(flatten(row));
			}
		} else if (rows != null) {
			records.add(flatten(rows));
		}
		return records;
	}

	private static Map<String, String> flatten(Object row) {
		Map<String, String> record = new LinkedHashMap<>();
		flatten("", row, record);
		return record;
	}

	private static void flatten(String path, Object value, Map<String, String> record) {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			for (String key : obj.keySet()) {
				flatten(path.isEmpty() ? key : path + "." + key, obj.get(key), record);
			}
		} else {
			record.put(path.isEmpty() ? "value" : path, value == JSONObject.NULL ? "" : String.valueOf(value));
		}
	}

	/**
	 * The child elements of the element at rowPath (names separated by dots, below the root), or
	 * of the root. Attributes become @name, nested elements a.b.
	 */
	public static List<Map<String, String>> fromXML(Element root, String rowPath) {
		Element parent = root;
		if (rowPath != null && !rowPath.isEmpty()) {
			for (String part : rowPath.split("\\.")) {
				NodeList found = parent.getElementsByTagName(part);
				if (found.getLength() == 0) {
					return new ArrayList<>();
				}
				parent = (Element) found.item(0);
			}
		}
		List<Map<String, String>> records = new ArrayList<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Map<String, String> record = new LinkedHashMap<>();
				flatten("", (Element) child, record);
				records.add(record);
			}
		}
		return records;
	}

	private static void flatten(String path, Element element, Map<String, String> record) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			record.put(path + "@" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		boolean hasChild = false;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				hasChild = true;
				flatten(path + child.getNodeName() + ".", (Element) child, record);
			}
		}
		if (!hasChild && !path.isEmpty()) {
			record.put(path.substring(0, path.length() - 1), element.getTextContent().trim());
		}
	}

	/**
	 * Writes the records as CSV with a header row. The columns are allowedNodes when given, else
	 * every node met, in order. A header is the node's display name from dispMap, else its full
	 * path when retainColumns is true, else its last part. Returns the nodes written.
	 */
	public static List<String> writeCSV(List<Map<String, String>> records, Collection<String> allowedNodes, Map<String, String> dispMap, Boolean retainColumns, Writer out) throws IOException {
		Collection<String> nodes = new LinkedHashSet<>();
		if (allowedNodes != null && !allowedNodes.isEmpty()) {
			nodes.addAll(allowedNodes);
		} else {
			records.forEach(record -> nodes.addAll(record.keySet()));
		}
		List<String> header = new ArrayList<>();
		for (String node : nodes) {
			String name = dispMap != null && dispMap.containsKey(node) ? dispMap.get(node)
					: Boolean.TRUE.equals(retainColumns) ? node : node.substring(Math.max(node.lastIndexOf('.'), node.lastIndexOf('@')) + 1);
			header.add(name);
		}
		writeRow(header, out);
		for (Map<String, String> record : records) {
			List<String> row = new ArrayList<>();
			nodes.forEach(node -> row.add(record.getOrDefault(node, "")));
			writeRow(row, out);
		}
		out.flush();
		return new ArrayList<>(nodes);
	}

	public static void writeRow(List<String> values, Writer out) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i) == null ? "" : values.get(i);
			if (i > 0) {
				line.append(',');
			}
			if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			}
			line.append(value);
		}
		out.write(line.append('\n').toString());
	}

	/**
	 * Refuses a file larger than maxFileSize bytes (0 or less means no limit).
	 */
	public static void checkSize(long size, long maxFileSize) {
		if (maxFileSize > 0 && size > maxFileSize) {
			throw new IllegalStateException("File size " + size + " exceeds the limit " + maxFileSize);
		}
	}
}
