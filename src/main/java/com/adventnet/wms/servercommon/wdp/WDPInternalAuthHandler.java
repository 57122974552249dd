/*
 * Answers AuthHandler lookups for a module by asking DC for its WDP access token and seed list.
 * getSeedMap maps each seed to its list position as text. The deprecated lookups without a module
 * return null or an empty list.
 */
package com.adventnet.wms.servercommon.wdp;

import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.wcputil.AuthHandler;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class WDPInternalAuthHandler implements AuthHandler
{
	@Override
	public String getAccessToken(String moduleName)
	{
		return DC.getWDPAccessToken(moduleName);
	}
	
	@Override
	public List<String> getSeedList(String moduleName)
	{
		return DC.getWDPSeedsList(moduleName);
	}
	
	@Override
	public Hashtable<String, String> getSeedMap(String moduleName)
	{
		List<String> seedList = getSeedList(moduleName);
		Hashtable<String, String> seedsMap = new Hashtable<String, String>();

		if (seedList != null)
		{
			for (int i = 0; i < seedList.size(); i++)
			{
				// Example: seeds ["a","b"] give {a=0, b=1}; a repeated seed keeps its last index.
				seedsMap.put(seedList.get(i), i + "");
			}
		}
		return seedsMap;
	}
	
	/////// Deprecated Methods /////////
	@Override @Deprecated
	public String getAccessToken()
	{
		return null;
	}
	
	@Override @Deprecated
	public List<String> getSeedList()
	{
		return Collections.emptyList();
	}
	
	@Override @Deprecated
	public String getDomain()
	{
		return null;
	}
}
