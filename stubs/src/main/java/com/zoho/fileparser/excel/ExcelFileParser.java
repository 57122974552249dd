/*
 * Stand-in for the Excel parser of the outside file-parser library (com.zoho.fileparser): writes
 * one sheet of an .xls or .xlsx file as CSV, through Apache POI.
 */
package com.zoho.fileparser.excel;

import com.zoho.fileparser.NodeTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;

public class ExcelFileParser {

	private final InputStream inputStream;
	private String sheetName;
	private boolean showHiddenRows = true;
	private boolean showHiddenCols = true;
	private SimpleDateFormat dateFormat;
	private Writer writer;
	private long maxFileSize;

	public ExcelFileParser(InputStream inputStream, int byteArrayMaxOverride) {
		this.inputStream = inputStream;
		IOUtils.setByteArrayMaxOverride(byteArrayMaxOverride);
	}

	public void setMinInflateRation(Double ratio) {
		ZipSecureFile.setMinInflateRatio(ratio);
	}

	/**
	 * POI tells .xls from .xlsx by the content, so the path is only checked for a known extension.
	 */
	public void setMIMEFileTypeFromFilePath(String filePath) {
		String lower = filePath.toLowerCase();
		if (!lower.endsWith(".xls") && !lower.endsWith(".xlsx")) {
			throw new IllegalArgumentException("Not an Excel file : " + filePath);
		}
	}

	/**
	 * A null sheet name takes the first sheet.
	 */
	public void addSheetSettingsForWriter(String sheetName, Boolean showHiddenRows, Boolean showHiddenCols, SimpleDateFormat dateFormat, Writer writer) {
		this.sheetName = sheetName;
		this.showHiddenRows = !Boolean.FALSE.equals(showHiddenRows);
		this.showHiddenCols = !Boolean.FALSE.equals(showHiddenCols);
		this.dateFormat = dateFormat;
		this.writer = writer;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void convertToCSV() throws Exception {
		byte[] content = inputStream.readAllBytes();
		NodeTable.checkSize(content.length, maxFileSize);
		try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(content))) {
			Sheet sheet = sheetName == null ? workbook.getSheetAt(0) : workbook.getSheet(sheetName);
			if (sheet == null) {
				throw new IllegalArgumentException("Sheet not found : " + sheetName);
			}
			DataFormatter formatter = new DataFormatter();
			int lastCol = 0;
			for (Row row : sheet) {
				lastCol = Math.max(lastCol, row.getLastCellNum());
			}
			for (Row row : sheet) {
				if (!showHiddenRows && row.getZeroHeight()) {
					continue;
				}
				List<String> values = new ArrayList<>();
				for (int c = 0; c < lastCol; c++) {
					if (!showHiddenCols && sheet.isColumnHidden(c)) {
						continue;
					}
					Cell cell = row.getCell(c);
					if (cell == null) {
						values.add("");
					} else if (cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell) && dateFormat != null) {
						values.add(dateFormat.format(cell.getDateCellValue()));
					} else {
						values.add(formatter.formatCellValue(cell));
					}
				}
				NodeTable.writeRow(values, writer);
			}
			writer.flush();
		}
	}
}
