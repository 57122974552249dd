/*
 * Maps each WMS data-centre region to the storage SDK's Region. Also defines the enum keys that
 * Stratus passes to StratusStat to name operations and outcomes.
 */
package com.adventnet.wms.servercommon.stratus;

import com.adventnet.wms.common.dc.WMSDC;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class StratusConstants {

    /**
     * A constant's name need not match its SDK region; for example CSEZ maps to DEV and ARATTAI
     * maps to INARATTAI. This enum's name hides the SDK Region, so the SDK type is written fully
     * qualified.
     */
    public enum Region {
        US(WMSDC.Region.US, com.zoho.stratus.sdk.Region.US),
        EU(WMSDC.Region.EU, com.zoho.stratus.sdk.Region.EU),
        IN(WMSDC.Region.IN, com.zoho.stratus.sdk.Region.IN),
        AU(WMSDC.Region.AU, com.zoho.stratus.sdk.Region.AU),
        CN(WMSDC.Region.CN, com.zoho.stratus.sdk.Region.CN),
        JP(WMSDC.Region.JP, com.zoho.stratus.sdk.Region.JP),
        CA(WMSDC.Region.CA, com.zoho.stratus.sdk.Region.CA),
        UK(WMSDC.Region.UK, com.zoho.stratus.sdk.Region.UK),
        SA(WMSDC.Region.SA, com.zoho.stratus.sdk.Region.SA),
        UAE(WMSDC.Region.UAE, com.zoho.stratus.sdk.Region.UAE),
        AWSCRM(WMSDC.Region.AWSCRM, com.zoho.stratus.sdk.Region.AWSCRM),
        ARATTAI(WMSDC.Region.ARATTAI, com.zoho.stratus.sdk.Region.INARATTAI),
        CHARM(WMSDC.Region.CHARM, com.zoho.stratus.sdk.Region.CHARM),
        UBI(WMSDC.Region.UBI, com.zoho.stratus.sdk.Region.UBI),
        LOCAL(WMSDC.Region.LOCAL, com.zoho.stratus.sdk.Region.LOCAL),
        CSEZ(WMSDC.Region.CSEZ, com.zoho.stratus.sdk.Region.DEV),
        NICLABS(WMSDC.Region.NICLABS, com.zoho.stratus.sdk.Region.NICLABS),
        NIC(WMSDC.Region.NIC, com.zoho.stratus.sdk.Region.NIC),
        NCC(WMSDC.Region.NCC, com.zoho.stratus.sdk.Region.NCC);
        private WMSDC.Region wmsRegion;
        private com.zoho.stratus.sdk.Region stratusRegion;

        private Region(final WMSDC.Region wmsRegion, final com.zoho.stratus.sdk.Region stratusRegion) {
            this.wmsRegion = wmsRegion;
            this.stratusRegion = stratusRegion;
        }

        public WMSDC.Region getWMSRegion() {
            return wmsRegion;
        }

        public com.zoho.stratus.sdk.Region getStratusRegion() {
            return stratusRegion;
        }

        /**
         * Built once while the enum class initializes, after all constants exist. Collectors.toMap
         * throws IllegalStateException if two constants share a WMSDC.Region, which would fail
         * class loading.
         */
        private static final Map<WMSDC.Region, com.zoho.stratus.sdk.Region> REGIONLOOKUP = Arrays.stream(Region.values()).collect(Collectors.toMap(Region::getWMSRegion, Region::getStratusRegion));

        /**
         * Returns null for a WMS region with no constant. Stratus resolves its region through this
         * method, so that null would reach its ConcurrentHashMap and throw NullPointerException.
         */
        public static com.zoho.stratus.sdk.Region getStratusRegion(String dcID) {
            return REGIONLOOKUP.get(WMSDC.getDC(dcID).getRegion());
        }
    }

    public enum AuthenticationType {ISC_SIGNATURE, OAUTH}

    /**
     * Operation keys for StratusStat: each object operation in Stratus times itself under one key,
     * and the init keys go to oprStat.
     */
    public enum StratusStats {
        PUT, DEL, GET, GETLIST, GETSTREAM, PUTSTREAM, DELETE_OBJECTS, FILE_EXIST, FOLDER_EXIST, ISC_INIT, TOKEN_INIT, ISC_CLIENT_INIT, CONF_INIT
    }


    /**
     * Outcome passed to StratusStat.oprStat alongside an init key.
     */
    public enum Status {SUCCESS, FAILURE}
}
