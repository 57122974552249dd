package com.adventnet.wms.servercommon.util;

import com.adventnet.wms.servercommon.ServerUtil;

import java.util.Properties;

/**
 * File helpers of the server.
 */
public class FileUtil
{
	/**
	 * Loads a properties file; empty properties when it cannot be read.
	 */
	public static Properties getFileAsProperties(String file)
	{
		Properties props = ServerUtil.getProperties(file);
		return props == null ? new Properties() : props;
	}
}
