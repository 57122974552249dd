/*
 * Stand-in for the XML parser of the outside file-parser library (com.zoho.fileparser): writes
 * the records (the child elements of the root) of an XML file as CSV, through the JDK's DOM.
 */
package com.zoho.fileparser.xml;

import com.zoho.fileparser.NodeParser;
import com.zoho.fileparser.NodeTable;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

public class XmlFileParser extends NodeParser {

	private final InputStream inputStream;

	/**
	 * dataFolder is where large files are spooled; this parser reads in memory and needs none.
	 */
	public XmlFileParser(InputStream inputStream, Writer writer, String dataFolder) {
		super(writer);
		this.inputStream = inputStream;
	}

	public void setXMLNodeSettings(Boolean retainColumns, ArrayList<String> allowedNodes, Map<String, String> nodeDispMap) {
		setNodeSettings(retainColumns, allowedNodes, nodeDispMap);
	}

	public void convertToCSV() throws Exception {
		byte[] content = inputStream.readAllBytes();
		NodeTable.checkSize(content.length, maxFileSize);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		org.w3c.dom.Element root = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(content)).getDocumentElement();
		writeCSV(NodeTable.fromXML(root, null));
	}

	public List<String> getParsedXmlNodesAsList() {
		return parsedNodes;
	}
}
