/*
 * Stand-in for the statistical-file parser of the outside file-parser library
 * (com.zoho.fileparser): writes a SAS data set (.sas7bdat) as CSV, through parso. Other
 * statistical formats have no served Java reader and are refused.
 */
package com.zoho.fileparser.statistical;

import com.zoho.fileparser.NodeTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.epam.parso.Column;
import com.epam.parso.SasFileReader;
import com.epam.parso.impl.SasFileReaderImpl;

/**
 * Buffers the whole stream, checks its length via NodeTable.checkSize, then writes column names
 * and each row through NodeTable.writeRow; Date cells use timeFormat or dateTimeFormat if the
 * column format starts TIME or DATETIME, else dateFormat; nulls become empty.
 */
public class StatisticalParser {

	private final InputStream inputStream;
	private final Writer writer;
	private long maxFileSize;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateTimeFormat;

	public StatisticalParser(InputStream inputStream, Writer writer) {
		this.inputStream = inputStream;
		this.writer = writer;
	}

	public void setMIMEFileTypeFromFilePath(String filePath) {
		if (!filePath.toLowerCase().endsWith(".sas7bdat")) {
			throw new IllegalArgumentException("Unsupported statistical file : " + filePath);
		}
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setDateTimeFormat(SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, SimpleDateFormat dateTimeFormat) {
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.dateTimeFormat = dateTimeFormat;
	}

	public void convertToCSV() throws Exception {
		byte[] content = inputStream.readAllBytes();
		NodeTable.checkSize(content.length, maxFileSize);
		SasFileReader reader = new SasFileReaderImpl(new ByteArrayInputStream(content));
		List<Column> columns = reader.getColumns();
		List<String> header = new ArrayList<>();
		columns.forEach(column -> header.add(column.getName()));
		NodeTable.writeRow(header, writer);
		Object[] row;
		while ((row = reader.readNext()) != null) {
			List<String> values = new ArrayList<>();
			for (int i = 0; i < row.length; i++) {
				Object value = row[i];
				if (value instanceof Date) {
					String format = columns.get(i).getFormat().getName();
					SimpleDateFormat formatter = format.startsWith("TIME") ? timeFormat : format.startsWith("DATETIME") ? dateTimeFormat : dateFormat;
					values.add(formatter.format((Date) value));
				} else {
					values.add(value == null ? "" : String.valueOf(value));
				}
			}
			NodeTable.writeRow(values, writer);
		}
		writer.flush();
	}
}
