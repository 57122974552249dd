package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Config Change Handler of the server must extend this class and implement the "handleConfChange" method to handle the conf changes
 * 
 *  To save the conf properties after doing the required changes in handleConfChange method, call the "save" method.
 *
 */

public abstract class ConfHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ConfHandler.class.getName());
	
	private Map<String, String> confFilePathMap = new HashMap<String, String>();
	
	/**
	 * Do the required changes as per the conf and save the properties to the disk. And return true if the conf changes are successfully applied to the server else return false
	 * @param confName - Config Name
	 * @param data - Config Data
	 * @return boolean
	 */
	public abstract boolean handleConfChange(String confName, Hashtable data);

	public abstract boolean handleServicesMap(Hashtable<String, com.adventnet.wms.common.WmsService> services);
	
	protected boolean save(String confName, Hashtable<String, String> confMap){
		if(CommonUtil.isEmpty(confMap)){
			LOGGER.log(Level.SEVERE, "DK--> Conf Map is empty for conf : "+confName);
			return false;
		}
		if(!confFilePathMap.containsKey(confName)){
			LOGGER.log(Level.SEVERE, "DK--> File Path not found in confFileMap for the conf : "+confName);
			return false;
		}
		FileOutputStream out = null;
		try {
			String filePath = System.getProperty("server.home")+File.separator+"conf"+File.separator+confFilePathMap.get(confName);
			Properties properties = new Properties();
			properties.putAll(confMap);
			out = new FileOutputStream(filePath);
			properties.store(out, null);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DK--> Error while writing conf properties", e);
			return false;
		}finally {
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
	}
	
	
	public void setFilePath(String confName, String filePath){
		try {
			confFilePathMap.put(confName, filePath);
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DK--> Error while setting file path for the conf : "+confName +" and FilePath : "+filePath, e);
		}
	}
	
	public void removeFilePath(String confName){
		try {
			confFilePathMap.remove(confName);
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DK--> Error while removing file path for the conf : "+confName, e);
		}
	}
}
