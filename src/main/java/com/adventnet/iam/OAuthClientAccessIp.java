package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * client access ip vo
 */
public class OAuthClientAccessIp extends VO
{
	/**
	 * from ip
	 */
	private long fromIp;
	/**
	 * to ip
	 */
	private long toIp;

	/**
	 * construct oauth clientAccessIP
	 * @param fromIp from ip
	 * @param toIp to ip
	 */
	public OAuthClientAccessIp(long fromIp,long toIp) 
	{
		// Values go into the map first so initialize reads them back through the same FROM_IP and
		// TO_IP keys as the map constructor.
		data=new HashMap<String, Object>();
		data.put("FROM_IP", fromIp);
		data.put("TO_IP", toIp);
		initialize(data);
	}
	
	/**
	 * construct oauth clientAccessIP
	 * @param data data
	 */
	public OAuthClientAccessIp(Map<String, Object> data) 
	{
		// The fields are set only by initialize, so it must run after the map is in place.
		super(data);
		initialize(data);
	}
	
	@Override
	public void initialize(Map<String, Object> data)
	{
		super.initialize(data);
		
		fromIp = getLongValue(data.get("FROM_IP"));
		toIp = getLongValue(data.get("TO_IP"));
	}

	/**
	 * get from ip
	 * @return fromIp from ip
	 */
	public long getFromIP() 
	{
		return fromIp;
	}

	/**
	 * get to ip
	 * @return toIp to ip
	 */
	public long getToIP() 
	{
		return toIp;
	}
}
