/*
 * Stand-in for the Avro parser of the outside file-parser library (com.zoho.fileparser): reads
 * the records through Apache Avro, as JSON, and writes their nodes as CSV.
 */
package com.zoho.fileparser.avro;

import com.zoho.fileparser.NodeParser;
import com.zoho.fileparser.NodeTable;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.file.DataFileReader;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.json.JSONObject;

public class AvroParser extends NodeParser {

	private final String filePath;
	private long jsonMaxFileSize;

	/**
	 * dataFolder is where large files are spooled; records are read here one by one and need none.
	 */
	public AvroParser(String filePath, Writer writer, String dataFolder) {
		super(writer);
		this.filePath = filePath;
	}

	public void setAvroNodeSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		setNodeSettings(retainColumns, allowedNodes, nodeDispMap);
	}

	/**
	 * Bounds the JSON text of the records read into memory.
	 */
	public void setJsonMaxFileSize(long jsonMaxFileSize) {
		this.jsonMaxFileSize = jsonMaxFileSize;
	}

	public void convertToCSV() throws Exception {
		NodeTable.checkSize(new File(filePath).length(), maxFileSize);
		List<Map<String, String>> records = new ArrayList<>();
		long size = 0;
		try (DataFileReader<GenericRecord> reader = new DataFileReader<>(new File(filePath), new GenericDatumReader<>())) {
			for (GenericRecord record : reader) {
				String json = record.toString();
				size += json.length();
				NodeTable.checkSize(size, jsonMaxFileSize);
				records.addAll(NodeTable.fromJSON(new JSONObject(json), null));
			}
		}
		writeCSV(records);
	}

	public List<String> getParsedAvroNodesAsList() {
		return parsedNodes;
	}
}
