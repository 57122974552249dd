package com.adventnet.wms.servercommon.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * File helpers of the server.
 */
public class FileUtil
{
	private static final Logger logger = Logger.getLogger(FileUtil.class.getName());

	/**
	 * Loads a properties file; empty properties when it cannot be read.
	 */
	public static Properties getFileAsProperties(String file)
	{
		Properties props = new Properties();
		try(InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch(Exception exp)
		{
			logger.info("Unable to read properties " + file + " : " + exp.getMessage());
		}
		return props;
	}
}
