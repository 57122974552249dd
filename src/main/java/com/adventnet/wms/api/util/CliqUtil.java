/*
 * Returns the app account id of the current request, but only on a chat widget server; every other
 * case yields null.
 */
package com.adventnet.wms.api.util;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.wms.api.ConfManager;

import java.util.logging.Logger;

public class CliqUtil {

	private static final Logger LOGGER = Logger.getLogger(CliqUtil.class.getName());

	public static String getUserAppAccountId() {

		// Lookup failures are logged and become null instead of propagating.
		if (ConfManager.isChatWidgetServer()) {
			try {
				AppAccount appacc = IAMUtil.getCurrentAppAccount();
				if (appacc == null) {
					return null;
				}
				return appacc.getZaaid();
			} catch (Exception ex) {
				LOGGER.info("Exception while getting app account id " + ex.getMessage());
				return null;
			}
		}
		return null;

	}

}
