/*
 * Answers the zic handler's queries using IAMProxy and AccountsConfiguration: cache cluster
 * configuration as JSON, the current service name and whether instrumentation is on.
 */
package com.zoho.accounts.cache;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam.zic.IAMZICHandler;
import com.zoho.protobuf.JsonFormat;
import com.zoho.zic.za.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMZICHandlerImpl extends IAMZICHandler{
	
	private static final Logger LOGGER = Logger.getLogger(IAMZICHandlerImpl.class.getName());

	@Override
	public JSONObject getCacheCluster(String serviceName, String poolName){
		try {
			AppResourceProto.CacheCluster cacheConfig = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster(poolName, serviceName, IAMProxy.getServiceName(), IAMProxy.getDeploymentName());
			if (cacheConfig == null) {
				return null;
			}
			return new JSONObject(JsonFormat.printToString(cacheConfig));
			
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when fetching cache cluster", e);
		}
		return null;
	}

	@Override
	public String getCurrentServiceName() {
		return IAMProxy.getServiceName();
	}

	@Override
	public boolean isInstrumentationEnabled() {
		// Defaults to enabled when the setting is absent.
		return AccountsConfiguration.getConfigurationTyped("iam.cache.cluster.instrument",true);
	}
	
}
