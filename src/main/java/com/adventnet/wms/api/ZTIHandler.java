/*
 * Supplies default telephony integration hooks: getUserExtensions returns a new empty table on
 * each call, verifyLicense returns true for any org id and config, and the call lifecycle and
 * event callbacks have empty bodies.
 */
package com.adventnet.wms.api;

import java.util.Hashtable;

public class ZTIHandler
{
	public Hashtable getUserExtensions(String emailid, Hashtable config)
	{
		return new Hashtable();
	}
	public void callReceived(String emailid, String from, String to, Hashtable config)
	{
	}
	public void callConnected(String emailid, String from, String to, Hashtable config)
	{
	}
	public void callEnded(String emailid, String from, String to, Hashtable config)
	{
	}
	public void callInitiated(String emailid, String from, String to, Hashtable config)
	{
	}
	public void handleEvent(Hashtable msgObj, Hashtable config)
	{
	}
	public boolean verifyLicense(String orgid, Hashtable config)
	{
		return true;
	}
}
