package com.adventnet.wms.common.log4jarchive;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the rolled files of one logger (app.txt.1, app.txt.2 ... for app.txt), not the file being written.
 */
public class LogFileNameFilter implements FilenameFilter
{
	private String fileName;

	public LogFileNameFilter(String fileName)
	{
		this.fileName = fileName;
	}

	public boolean accept(File dir, String name)
	{
		return name.startsWith(fileName) && !name.equals(fileName);
	}
}
