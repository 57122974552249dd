/*
 * Collects the regular files of the log folder, sorts them newest first, keeps only the newest for
 * LATEST, zips them in memory and posts the zip in one request. Errors are logged and not thrown,
 * so they end run quietly.
 */
package com.zoho.agent.system.task;

import com.zoho.agent.utils.AgentCommunicationUtil;
import com.zoho.agent.utils.AgentConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the agent's log files and uploads them (POST /agent/logs). LOGFETCHTYPE LATEST sends only
 * the newest file; any other type sends them all.
 */
public class LogFileUploader implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(LogFileUploader.class.getName());
	private final String logFetchType;

	public LogFileUploader(String logFetchType) {
		this.logFetchType = logFetchType;
	}

	@Override
	public void run() {
		try {
			// listFiles returns null when the folder is missing or unreadable; the isFile filter
			// skips subfolders.
			File[] logs = new File(AgentConstants.AGENT_LOGS).listFiles(File::isFile);
			if (logs == null || logs.length == 0) {
				LOGGER.log(Level.INFO, "No log files to upload");
				return;
			}
			// Newest first, so logs[0] is the most recent file: with lastModified values 2000 and
			// 1000, LATEST keeps the 2000 one.
			Arrays.sort(logs, Comparator.comparingLong(File::lastModified).reversed());
			if ("LATEST".equalsIgnoreCase(logFetchType)) {
				logs = new File[]{logs[0]};
			}
			ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
				for (File log : logs) {
					zip.putNextEntry(new ZipEntry(log.getName()));
					// Each file is read whole into memory, as is the zip itself.
					zip.write(Files.readAllBytes(log.toPath()));
					zip.closeEntry();
				}
			}
			// String.valueOf turns a null type into "null" before encoding; a null type, not
			// matching LATEST, still uploads every file.
			int code = AgentCommunicationUtil.send("POST", "/agent/logs?LOGFETCHTYPE=" + URLEncoder.encode(String.valueOf(logFetchType), StandardCharsets.UTF_8), zipBytes.toByteArray(), "application/zip", null, Integer.parseInt(AgentCommunicationUtil.getConnectionTimeOut()));
			LOGGER.log(Level.INFO, "{0} log files uploaded, reply code :: {1}", new Object[]{logs.length, code});
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while uploading the logs", ex);
		}
	}
}
