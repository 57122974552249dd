package com.zoho.wms.wcp.common.wcputil;

import java.util.Hashtable;
import java.util.List;

/**
 * Source of the access token (and, for API pools, the seeds) a pool's connections present to the
 * server they connect to. The module forms serve one bundle or API; the no-argument forms serve a
 * pool registered for one remote server type.
 */
public interface AuthHandler
{
	public default String getAccessToken(String moduleName)
	{
		return getAccessToken();
	}

	public default List<String> getSeedList(String moduleName)
	{
		return getSeedList();
	}

	public default Hashtable<String, String> getSeedMap(String moduleName)
	{
		return null;
	}

	@Deprecated
	public String getAccessToken();

	@Deprecated
	public List<String> getSeedList();

	@Deprecated
	public String getDomain();
}
