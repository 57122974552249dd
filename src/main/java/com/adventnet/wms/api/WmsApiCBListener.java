package com.adventnet.wms.api;

import java.util.Hashtable;

/**
 * handle is called on the category's pool thread from WmsApiWCPCBHandler, not on the caller's
 * thread.
 */
public interface WmsApiCBListener {
	/**
	 * Method to be implemented by the clients
	 * Called by the WmsApiWCPCBHandler
	 * @param data
	 */
	void handle(Hashtable data);
}
