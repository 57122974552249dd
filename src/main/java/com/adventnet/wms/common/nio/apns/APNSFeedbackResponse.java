/*
 * Holds the devices parsed from the feedback stream in arrival order. getFailedDevices returns the
 * list itself, not a copy.
 */
package com.adventnet.wms.common.nio.apns;

import java.util.ArrayList;

public class APNSFeedbackResponse {
	
	private ArrayList failedDevices = new ArrayList();

	public void addDevice(APNSDevice device) {
		failedDevices.add(device);
	}
	
	public ArrayList getFailedDevices() {
		return failedDevices;
	}
	
	
}
