package com.adventnet.wms.servercommon.components.backup;

import java.util.Map;

/**
 * Takes the node-to-backup mapping that the admin server sends to this server (grid event 4),
 * registered with DC.registerNBMHandler.
 */
public interface NBMHandler
{
	public void updateNBM(Map<String, String> nbm);
}
