/*
 * Stand-in for the HTML parser of the outside file-parser library (com.zoho.fileparser): writes
 * one table of an HTML file as CSV, through jsoup.
 */
package com.zoho.fileparser.html;

import com.zoho.fileparser.NodeTable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlFileParser {

	private final String filePath;
	private String tableName;
	private Writer writer;
	private long maxFileSize;

	public HtmlFileParser(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The table is found by its id, then by its caption; a null name takes the first table.
	 */
	public void setHTMLTableNameForWriter(String tableName, Writer writer) {
		this.tableName = tableName;
		this.writer = writer;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void convertToCSV() {
		try {
			File file = new File(filePath);
			NodeTable.checkSize(file.length(), maxFileSize);
			Elements tables = Jsoup.parse(file, "UTF-8").select("table");
			Element table = null;
			for (Element candidate : tables) {
				if (tableName == null || tableName.equals(candidate.id()) || tableName.equals(candidate.select("caption").text())) {
					table = candidate;
					break;
				}
			}
			if (table == null) {
				throw new IllegalArgumentException("Table not found : " + tableName);
			}
			for (Element row : table.select("tr")) {
				List<String> values = new ArrayList<>();
				row.select("th, td").forEach(cell -> values.add(cell.text()));
				NodeTable.writeRow(values, writer);
			}
			writer.flush();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
