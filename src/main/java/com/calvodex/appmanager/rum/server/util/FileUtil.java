package com.calvodex.appmanager.rum.server.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class FileUtil {

	public static boolean doesFileExist(String path) {
		return new File(path).isFile();
	}

	/**
	 * Writes data to the file, creating the file and its folder when missing, and replacing what
	 * the file held.
	 */
	public static void writeToFile(String path, String data, StandardOpenOption option) throws Exception {
		Path file = Paths.get(path);
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.write(file, data.getBytes(StandardCharsets.UTF_8), option, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
