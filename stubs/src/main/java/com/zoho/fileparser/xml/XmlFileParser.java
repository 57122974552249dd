/*
 * Stand-in for the XML parser of the outside file-parser library (com.zoho.fileparser): writes
 * the records (the child elements of the root) of an XML file as CSV, through the JDK's DOM.
 */
package com.zoho.fileparser.xml;

import com.zoho.fileparser.NodeTable;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

public class XmlFileParser {

	private final InputStream inputStream;
	private final Writer writer;
	private Boolean retainColumns;
	private ArrayList<String> allowedNodes;
	private Map<String, String> nodeDispMap;
	private long maxFileSize;
	private List<String> parsedNodes = new ArrayList<>();

	/**
	 * dataFolder is where large files are spooled; this parser reads in memory and needs none.
	 */
	public XmlFileParser(InputStream inputStream, Writer writer, String dataFolder) {
		this.inputStream = inputStream;
		this.writer = writer;
	}

	public void setXMLNodeSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		this.retainColumns = retainColumns;
		this.allowedNodes = allowedNodes;
		this.nodeDispMap = nodeDispMap;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void convertToCSV() throws Exception {
		byte[] content = inputStream.readAllBytes();
		NodeTable.checkSize(content.length, maxFileSize);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		org.w3c.dom.Element root = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(content)).getDocumentElement();
		parsedNodes = NodeTable.writeCSV(NodeTable.fromXML(root, null), allowedNodes, nodeDispMap, retainColumns, writer);
	}

	public List<String> getParsedXmlNodesAsList() {
		return parsedNodes;
	}
}
