package com.adventnet.wms.servercommon.components.net;

/**
 * Says whether an API's bundle has its own servlets (mapped as "<bundle>/<uri>").
 */
public interface WCPBundleValidator
{
	public boolean isValidBundle(String bundleName);
}
