/*
 * Callback listener whose notify and error handlers have empty bodies, so any event passed to it
 * has no effect; its public context string is "backupclient".
 */
package com.adventnet.wms.servercommon.components.backup;

import com.zoho.wms.wcp.common.callback.WCPCBListener;

import java.util.logging.Logger;

public class BackupClientListener implements WCPCBListener
{

	private static final Logger LOGGER = Logger.getLogger(BackupClientListener.class.getName());

	public static String context = "backupclient";
	@Override
	public void onNotify(String source, String ip, String data) {

	}

	public void onError(String poolName, int dataType, String data, String reason) {

	}
}
