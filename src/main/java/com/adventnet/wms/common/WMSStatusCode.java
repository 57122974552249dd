/*
 * Names one integer status code, RCLUSTER_MISMATCH, with value 202.
 */
package com.adventnet.wms.common;

public class WMSStatusCode
{
	public static final int RCLUSTER_MISMATCH = 202;
}
