package com.adventnet.wms.servercommon.grid.ar;

import java.util.Map;

/**
 * What a server does in an active replacement (AR): serverMode 1 is the node being replaced,
 * 2 the node that takes over. Registered with DC.registerARHandler.
 */
public interface ARHandler
{
	public boolean onStart(int serverMode, Map<String, String> provMap);

	public boolean onComplete();

	public boolean takeOver();

	public boolean takeOverForSwitch();

	public boolean onFailure(int serverMode, int moduleId, int errorCode);
}
