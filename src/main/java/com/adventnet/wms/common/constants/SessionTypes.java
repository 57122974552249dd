/*
 * Integer session-type codes, and a mapping from some of them to the engine codes in AWSEngines.
 */
package com.adventnet.wms.common.constants;

public class SessionTypes {
	public static final int BROWSER	= 1;
	public static final int JABBER	= 2;
	public static final int PEX_MOBILE = 3;
	public static final int MS_SYNC = 4;
	public static final int DMS	= 8;
	public static final int LIVE_HTTP = 16;
	public static final int S2S	= 32;

	public static int getEngine(int sessiontype) {
		switch(sessiontype) {
		case MS_SYNC:
			return AWSEngines.MOBILE;
		case DMS:
			return AWSEngines.DMS;
		case LIVE_HTTP:
			return AWSEngines.LIVEHTTP;
		}
		// BROWSER, JABBER, PEX_MOBILE and S2S, or any unlisted value, have no engine and give -1.
		return -1;
	}
}
