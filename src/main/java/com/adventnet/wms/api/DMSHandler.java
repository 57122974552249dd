package com.adventnet.wms.api;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is the handler of the DMS module.
 * The tasks to be performed on the corresponding events can be overriden here.
 */
public class DMSHandler {

	/** 
 	 * Override this method to validate the device by returning the device details, when the device is connected through WMS Proxy for the first time
	 * @param deviceid - Id of the device.
	 * @param info - Hashtable containing the deviceid and addinfo details.
	 * @return Hashtable - Hashtable containing device details.
	 */
	public Hashtable verifyDevice(String deviceid, Hashtable info){
		// The default supplies no device details (null). An override must return them for a device
		// to be described on its first connection.
		return null;
	}

	/**
	 * Override this method to handle the reconnection event of connected devices when WMS Proxy was disconnected for some time.
	 * @param deviceid - Id of the device that got reconnected.
	 */
	public void handleReconnect(String deviceid){}

	/**
	 * Override this method to handle the disconnection event of the connected devices.
	 * @param deviceid - Id of the device that got disconnected.
	 * @param info - Hashtable containing the deviceid and addinfo details.
	 */
	public void handleDisconnect(String deviceid, Hashtable info){}

	/**
	 * Override this method to handle the failure of the current request being sent to the client.
	 * At the time of sending a req to the client, if the WMS Proxy is disconnected or the device is disconnected. 
	 * Options : Notify. Keep the request in pending queue and send it after reconnect.
	 * @param deviceid - Id of the device to which the request is sent.
	 * @param operation - Operation of the current req.
	 * @param msg - message of the current req.
	 */
	public void handleMessageFailure(String deviceid, String operation, Object msg){}

	/**
	 * Override this method to return the metadata of all the devices associated with the given zuid.
	 * @param zuid - zuid of the user.
	 */
	public ArrayList getDeviceList(String zuid){
		// The default returns null, not an empty list, so callers using the default must handle
		// null.
		return null;
	}
	
	/**
	 * Override this method to handle the DMS stats
	 */
	public void handleStats(long count){}

	/**
	 * Override this method to handle the DMS messages sent from the live device
	 */
	public void handleDeviceData(String deviceid, Object data){}
	
	/**
	 * Override this method to handle the disconnection of desktop apps
	 */
	public void handleClientDisconnect(String deviceid, Hashtable info){}
	
	/**
	 * Override this method to check whether WMS -Proxy connection is established
	 */
	public void handleConnectionStatus(boolean result){}
	
	/**
	 * Override this method to update last requested time
	 */
	public void handleDeviceStatus(String deviceid, String status, String lastrequestedtime){}
}
