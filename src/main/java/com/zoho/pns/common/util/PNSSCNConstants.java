package com.zoho.pns.common.util;

public class PNSSCNConstants {

    /**
     * <code>Unregister</code> represents the listener modes for the
     * unregister process.
     */
	
	public static class Unregister {
		public static final int AND_UNREGISTER = 1;

		public static final int IOS_UNREGISTER = 2;

		public static final int AND_AUTH_FAILURE = 3;

		public static final int IOS_AUTH_FAILURE = 4;
	}
}
