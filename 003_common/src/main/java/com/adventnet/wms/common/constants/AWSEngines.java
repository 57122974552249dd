/*
 * Integer codes for the engines that SessionTypes.getEngine maps session types onto.
 */
package com.adventnet.wms.common.constants;

public class AWSEngines {
	public static final int DMS	= 0;
	public static final int MOBILE = 1;
	public static final int PUBSUB = 2;
	public static final int LIVEHTTP = 3;
}
