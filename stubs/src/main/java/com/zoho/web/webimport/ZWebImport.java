/*
 * Stand-in for the importer of the outside web-connector library (com.zoho.web): downloads the
 * file of a web source and converts it to CSV.
 */
package com.zoho.web.webimport;

import com.zoho.web.connection.ZWebDefaultURLConnection;
import com.zoho.web.connection.ZWebURLConnection;
import com.zoho.web.error.ZWebConnectorErrorCode;
import com.zoho.web.error.ZWebConnectorException;
import com.zoho.web.fileconversion.ZWebFileConversionMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONObject;

public class ZWebImport {

	private final String url;
	private final String method;
	private final String name;
	private final String fileType;
	private final String folder;
	private final String payload;
	private final Long maxSize;
	private final ZWebURLConnection connection;
	private final int skipTopRows;

	/**
	 * folder is where the download is written (null: the temporary folder). skipTopRows lines are
	 * dropped from the top of a CSV download.
	 */
	public ZWebImport(String url, String method, String name, String fileType, String folder, String payload, Long maxSize, ZWebURLConnection connection, int skipTopRows) {
		this.url = url;
		this.method = method;
		this.name = name == null ? "webfile" : name.replaceAll("[^A-Za-z0-9_.-]", "_");
		this.fileType = fileType;
		this.folder = folder;
		this.payload = payload;
		this.maxSize = maxSize;
		this.connection = connection != null ? connection : new ZWebDefaultURLConnection(false, null, 60000, null, 0L, 0L);
		this.skipTopRows = skipTopRows;
	}

	public File downloadFile() throws ZWebConnectorException {
		File dir = new File(folder != null && !folder.isEmpty() ? folder : System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		File file = new File(dir, name + "_" + UUID.randomUUID() + "." + String.valueOf(fileType).toLowerCase());
		try (InputStream in = connection.request(url, method, payload).body(); OutputStream out = Files.newOutputStream(file.toPath())) {
			byte[] buffer = new byte[16384];
			long total = 0;
			for (int read; (read = in.read(buffer)) != -1; ) {
				total += read;
				if (maxSize != null && total > maxSize) {
					throw new ZWebConnectorException(ZWebConnectorErrorCode.FILE_SIZE_EXCEEDED, new Object[]{maxSize}, null);
				}
				out.write(buffer, 0, read);
			}
		} catch (ZWebConnectorException ex) {
			file.delete();
			throw ex;
		} catch (Exception ex) {
			file.delete();
			throw new ZWebConnectorException(ZWebConnectorErrorCode.URL_REQUEST_FAILED, new Object[]{ex.getMessage()}, ex);
		}
		if ("CSV".equalsIgnoreCase(fileType) && skipTopRows > 0) {
			skipRows(file);
		}
		return file;
	}

	private void skipRows(File file) throws ZWebConnectorException {
		File trimmed = new File(file.getPath() + ".tmp");
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8); BufferedWriter writer = Files.newBufferedWriter(trimmed.toPath(), StandardCharsets.UTF_8)) {
			String line;
			for (int i = 0; (line = reader.readLine()) != null; i++) {
				if (i >= skipTopRows) {
					writer.write(line + "\n");
				}
			}
		} catch (Exception ex) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.FILE_CONVERSION_FAILED, null, ex);
		}
		file.delete();
		trimmed.renameTo(file);
	}

	/**
	 * Converts the downloaded file to CSV and deletes the download.
	 */
	public File convertFile(ZWebFileConversionMain conversion, File file, boolean retainColumns) throws ZWebConnectorException {
		ZWebFileConversionMain converter = conversion != null ? conversion : new ZWebFileConversionMain(fileType, null, null, null);
		File csv = converter.convert(file, retainColumns);
		file.delete();
		return csv;
	}

	/**
	 * For a JSON source with a next-page path, checks that the first page holds that path.
	 */
	public static void checkNextPagePathForPagination(File file, String nextPagePath, String fileType) throws ZWebConnectorException {
		if (nextPagePath == null || !"JSON".equalsIgnoreCase(fileType)) {
			return;
		}
		Object node;
		try {
			node = ZWebFileConversionMain.getNode(new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)), nextPagePath);
		} catch (Exception ex) {
			node = null;
		}
		if (node == null) {
			throw new ZWebConnectorException(ZWebConnectorErrorCode.INVALID_NEXT_PAGE_PATH, new Object[]{nextPagePath}, null);
		}
	}
}
