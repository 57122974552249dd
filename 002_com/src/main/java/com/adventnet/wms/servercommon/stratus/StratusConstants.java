/*
 * Holds constants shared by the Stratus code: the two authentication modes, a region enum where
 * each constant wraps the Stratus SDK region of the same name, and the label strings for operation
 * statistics.
 */
package com.adventnet.wms.servercommon.stratus;

public class StratusConstants {
	
    public enum AuthenticationType{
        ISC_SIGNATURE,
        OAUTH
    }

    public enum Region {
        IN(com.zoho.stratus.sdk.Region.IN),
        US(com.zoho.stratus.sdk.Region.US),
        AU(com.zoho.stratus.sdk.Region.AU),
        EU(com.zoho.stratus.sdk.Region.EU),
        CN(com.zoho.stratus.sdk.Region.CN),
        JP(com.zoho.stratus.sdk.Region.JP),
        CA(com.zoho.stratus.sdk.Region.CA),
        LOCAL(com.zoho.stratus.sdk.Region.LOCAL),
        DEV(com.zoho.stratus.sdk.Region.DEV),
        NICLABS(com.zoho.stratus.sdk.Region.NICLABS),
        NIC(com.zoho.stratus.sdk.Region.NIC);

        private com.zoho.stratus.sdk.Region region;

        private Region(com.zoho.stratus.sdk.Region region) {
            this.region = region;
        }

		/**
		 * Returns the SDK region given to this constant's constructor, for passing straight to SDK
		 * calls.
		 */
		public com.zoho.stratus.sdk.Region getStratusRegion() {
			return region;
		}
    }
	
	/**
	 * The fields are package-private compile-time constants, so only code in this package reads
	 * them.
	 */
	public class StratusStats {
		static final String TYPE = "STRATUS";
		static final String PUT = "save";
		static final String DEL = "delete";
		static final String GET = "load";
		static final String ISEXIST = "isExist";
        static final String READ = "READ";
        static final String WRITE = "WRITE";
	}
	
}
