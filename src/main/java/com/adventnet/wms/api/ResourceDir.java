/*
 * Loads a message-resource properties file for a language and optional rebrand prefix from
 * conf/wmsresources/js under the server home, then answers key lookups. The static block picks the
 * home: ".." when conf/wmsapi.properties exists relative to the working directory, else the
 * configured app.home; it must stay above basepath, whose initializer uses it. getInstance stores
 * language and rebrand in static fields that the constructor reads, hence the synchronization.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.CommonUtil;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

class ResourceDir {
	
	private static final Logger LOGGER= Logger.getLogger(ResourceDir.class.getName()); 
	private static String serverHome = null;

	static {
		File file = new File(System.getProperty("user.dir"), "../conf/wmsapi.properties");
		if(file.exists()){
			serverHome = "..";
		} else {
			try {
				serverHome = Configuration.getString("app.home");
			} catch (Error ex) {
				LOGGER.severe("Configuration class not found. If sas M18 is used, then check conf/wmsapi.properties is there");
			}
		}
	}

	private static String basepath = serverHome+File.separator+"conf"+File.separator+"wmsresources"+File.separator+"js"+File.separator;
	
	private static String filename = null;
	private static String rebrand = null;
	private static String lang = null;
	private static ResourceDir resourceDir = null;

	private Properties properties = null;
	
	private ResourceDir() throws Exception
	{
		InputStream inputStream = null;
		properties = null;
		String alternatefilename = "MessageResources.properties";
		if(CommonUtil.isEmpty(lang))
		{
			filename = "MessageResources.properties";
		}
		else
		{
			// E.g. lang "fr" gives MessageResources_fr.properties; with rebrand "x" it becomes
			// x_MessageResources_fr.properties, falling back to x_MessageResources.properties.
			filename = "MessageResources".concat("_".concat(lang.concat(".properties"))); 
		}
		if(rebrand != null)
		{
			filename = rebrand.concat("_".concat(filename));
			alternatefilename = rebrand.concat("_".concat(alternatefilename));
		}

		try
		{
			LOGGER.info("reading "+ filename);
			inputStream = new FileInputStream(basepath.concat(filename));
		}
		catch(FileNotFoundException fnf)
		{
			LOGGER.warning("File Not Found..trying alternate file.." + fnf.getMessage());			
			try
			{
				inputStream = new FileInputStream(basepath.concat(alternatefilename));
			} 
			catch(FileNotFoundException fnf1)
			{
				LOGGER.severe("File Not Found...." + fnf1);
				// The message names the first file tried, not the alternate.
				throw new Exception("File not found : "+basepath.concat(filename));
			}
		}
		if(inputStream != null)
		{
			try
			{
				properties = new Properties();
				properties.load(inputStream);
				inputStream.close();
			}
			catch(IOException e)
			{
				properties = null;
				LOGGER.warning(e.getMessage());
				throw e;
			}
			finally
			{
				inputStream = null;
			}
		}
		else
		{
			throw new Exception("Cant get FileInputStream for the file : "+basepath.concat(filename));
		}
	}
	
	public static synchronized ResourceDir getInstance(String language, String rebrandcode) throws Exception
	{
		lang = language;
		rebrand = rebrandcode;
		// Every call reads the file again and replaces the stored instance; nothing is reused.
		resourceDir = new ResourceDir();
		return resourceDir;
	}
	
	public boolean isKeyExist(String key)
	{
		if(key == null){
			return false;
		}
		return properties.getProperty(key) != null;
	}

	public String getValue(String key)
	{
		return properties.getProperty(key);
	}
	
	public Enumeration getKeys()
	{
		return properties.propertyNames();
	}
}
