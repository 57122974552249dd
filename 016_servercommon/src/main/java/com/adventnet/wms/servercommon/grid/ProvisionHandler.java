package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.dc.DCConstants;
import com.adventnet.wms.servercommon.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Provisioning Handler of the server must extend this class and implement the abstract provisioning methods to provision the server with the specified provision data
 *
 */
public abstract class ProvisionHandler {
	
	private final Logger logger = Logger.getLogger(ProvisionHandler.class.getName());
	private int  provisionType = -1;
	private boolean provStatus = false;
	private Map<String, String> provisionMap = null;
	private ThreadPoolExecutor tpexecutor;
	private ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(5); 
		  
	public ProvisionHandler()
	{
	  tpexecutor = new ThreadPoolExecutor(1, 1, 300,TimeUnit.SECONDS, workQueue);
	} 
	
	public boolean initialise(long provisionId)
	{
		try{
			String serverHome = System.getProperty("server.home");
			Properties provisionProp = FileUtil.getFileAsProperties(serverHome +File.separator+"conf"+File.separator+provisionId+".properties"); // getting the provision map properties
			provStatus = Boolean.parseBoolean((String)provisionProp.get("status"));
			try
			{
			 provisionType = Integer.parseInt((String)provisionProp.get("provtype"));
			}
			catch (Exception e) {
				// provtype may be missing; the default type is kept
			}
			if(provStatus){			
				provisionMap =  (Map<String, String>)HttpDataWraper.getObject((String)provisionProp.get("provmap"));
			} 
			else{
				provisionMap = new HashMap<String, String>();
				logger.info("NS--> Provisioning map is not set as status is false. ");
			}
			
			logger.info("NS--> Successfully initialised ProvisionHandler. ");
			return true;
		}catch(Exception e){
			logger.log(Level.SEVERE,"NS--> Error while initialising ProvisionHandler. \n",e);
			return false;
		}
		
	}
	
	public int getProvType()
	{
		return provisionType;	
	}
	public Map<String, String> getProvMap()
	{
		return provisionMap;
	}
	
	public boolean startProvisioning(){
		boolean status = false;
		try{
		 if (provisionType == DCConstants.PROV_NEW){
			status = provisionAsNewNode(provisionMap);
		}
		 else if (provisionType == DCConstants.PROV_WARM){
			status = provisionWarmly(provisionMap);
		}else if (provisionType == DCConstants.PROV_UPGRADE){
			status = provisionAsUpgrade(provisionMap);
		}else if (provisionType == DCConstants.PROV_REPLACE_ACTIVE){
			status = provisionAsReplaceActive(provisionMap);
		}
		else if (provisionType == DCConstants.PROV_REPLACE_FAILED){
			status = provisionAsReplaceFailure(provisionMap);
		}else{
			logger.info("NS--> Invalid provision type: " + provisionType);
		}
		}catch(Exception e){
			logger.log(Level.SEVERE, "NS--> Error inside start Provisioning method. \n", e);
		}
		return status;
	}
	
	
	/**
	 * Handle provisioning scenario, when the server is started for the first time
	 * @param provMap  Provision information
	 * @return boolean status
	 */
	
	public abstract boolean provisionAsNewNode(Map<String, String> provMap);
	
	/**
	 * Handles server provisioning to Replace an Active Instance in a cluster
	 * @param provMap
	 * @return status
	 */
	public abstract boolean provisionAsReplaceActive(Map<String, String> provMap);
	
	/**
	 * Handles server provisioning to Replace an dead Instance in a cluster
	 * @param provMap
	 * @return status
	 */
	
	public abstract boolean provisionAsReplaceFailure(Map<String, String> provMap);
	
	public abstract boolean provisionWarmly(Map<String, String> provMap);
	
	public abstract boolean provisionAsUpgrade(Map<String, String> provMap);
	
	
	public abstract boolean deprovisionInEvictMode(Map<String, String> provMap);
	
	public abstract boolean deprovisionForReplaceActive(Map<String, String> provMap);
	
	/**
	 * Called to prepare the server before it is killed
	 * @param provMap
	 */
	public abstract boolean prepareFor(Map<String, String> provMap);
	
	
	public boolean handleProvision(int opr, int type, String provisionMap)  throws Exception {		
		final Map<String, String> provMap =  (Map<String, String>)HttpDataWraper.getObject(provisionMap);
		try
		 {
		 tpexecutor.execute(new Runnable(){
			public void run(){
				 if(opr == DCConstants.DEPROVISION) {
						if(type == DCConstants.DEPROV_ACTIVE) {
							deprovisionForReplaceActive(provMap);
						}
					    else if(type == DCConstants.EVICT) {
					    	deprovisionInEvictMode(provMap);
					    }
				    }
		
				 else if(opr == DCConstants.PREPAREFORKILL){
					 prepareFor(provMap);
				 }				
			}						
		});	 }
		 catch(Exception e)
		 {
		   return false;
		 }
		 
		return true;
	}

}
