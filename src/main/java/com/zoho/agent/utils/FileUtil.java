package com.zoho.agent.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Temporary files of the tasks live in the agent's data folder.
 */
public class FileUtil {

	private static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());

	/**
	 * Creates the file and its folders when they do not exist yet.
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		return file;
	}

	public static String getZIPFileName(String tableName) {
		return AgentConstants.DATA_FOLDER_PATH + File.separator + getSafeName(tableName) + "_" + UUID.randomUUID() + ".zip";
	}

	/**
	 * The name of the CSV entry inside a batch zip.
	 */
	public static String getCSVFileName(String tableName) {
		return getSafeName(tableName) + ".csv";
	}

	/**
	 * A new temporary CSV path in the data folder.
	 */
	public static String getCSVFileName() {
		new File(AgentConstants.DATA_FOLDER_PATH).mkdirs();
		return AgentConstants.DATA_FOLDER_PATH + File.separator + UUID.randomUUID() + ".csv";
	}

	private static String getSafeName(String name) {
		return name == null ? "data" : name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	public static void deleteFileIfExists(File file) {
		if (file != null && file.exists() && !file.delete()) {
			LOGGER.log(Level.WARNING, "Unable to delete the file {0}", file.getPath());
		}
	}

	public static void deleteFileIfExists(String path) {
		deleteFileIfExists(new File(path));
	}

	/**
	 * Deletes now, or when the JVM ends if the file is still held open.
	 */
	public static void forceDeleteFileIfExists(File file) {
		if (file != null && file.exists() && !file.delete()) {
			file.deleteOnExit();
		}
	}

	/**
	 * The first rowCount lines of the file, each ending with a line feed.
	 */
	public static String getFileAsString(String path, int rowCount) throws IOException {
		StringBuilder builder = new StringBuilder();
		try (BufferedReader reader = Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8)) {
			String line;
			for (int i = 0; i < rowCount && (line = reader.readLine()) != null; i++) {
				builder.append(line).append('\n');
			}
		}
		return builder.toString();
	}
}
