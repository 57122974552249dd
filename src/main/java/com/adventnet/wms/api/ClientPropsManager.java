/*
 * Resolves client configuration values from ConfManager, preferring a property's beta value for
 * listed users or organizations and falling back to the plain property otherwise.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.util.CommonIamUtil;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class ClientPropsManager {
	
	private static Logger logger = Logger.getLogger(ClientPropsManager.class.getName());
	
	public static String getGSV() {
		try{
			return getValueForProperty("gsearchversion");
		}catch(Exception e) {
			logger.info("Exception occurs while getting gsv : "+e);
		}
		return null;
	}
	
	/**
	 * For property p, a non-null beta_p is returned only if the current ZUID appears in
	 * beta_p_users or the current ZOID in beta_p_orgs, both matched as exact comma-separated
	 * entries; any exception in these lookups is logged and falls through to p itself.
	 */
	private static String getValueForProperty(String property) {
		try {
			String beta_value = ConfManager.getClientProps("beta_" + property);
			if (beta_value != null) {
				if(ConfManager.getClientProps("beta_" + property + "_users") != null) {
					List<String> users = Arrays.asList(ConfManager.getClientProps("beta_" + property + "_users").split(","));
					if(users.contains(CommonIamUtil.getLoginZUID())) {
						return beta_value;
					}
				}
				
				if(ConfManager.getClientProps("beta_" + property + "_orgs") != null) {
					List<String> orgs = Arrays.asList(ConfManager.getClientProps("beta_" + property + "_orgs").split(","));
					if(orgs.contains(CommonIamUtil.getCurrentUserZOID())) {
						return beta_value;
					}
				}
			}
		} catch (Exception e) {
			logger.info("Exception occurs while getting value for property: "+property);
		}
		return ConfManager.getClientProps(property);
	}

}
