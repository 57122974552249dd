/*
 * Maps data-center ids to regions and to a read-write or read-only serving mode, and finds which
 * data center serves each mode in a region. When the class loads, two static maps keyed by region
 * are filled from the DC constants, one per mode. Region and the static helpers read those maps,
 * and getDC turns an id string into its constant.
 */
package com.adventnet.wms.common.dc;

import com.adventnet.wms.common.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class WMSDC
{
    /**
     * These map fields must stay above the static block: static initializers run in textual order,
     * and init() would otherwise put into null maps.
     */
    private static Map<Region,DC> rwDCs = new HashMap<Region, DC>();
    private static Map<Region,DC> roDCs = new HashMap<Region, DC>();

    static{
        DC.init();
    }

    public static enum Region {
        /**
         * ARATTAI is the one constant whose region name differs from its constant name; it reports
         * "AR".
         */
        US("US"), EU("EU"), IN("IN"), AU("AU"), CN("CN"), JP("JP"), CA("CA"), UK("UK"), LOCAL("LOCAL"), CHARM("CHARM"),ARATTAI("AR");
        private String region;

        private Region(String region) {
            this.region = region;
        }
        public String getRegionName(){
            return this.region;
        }

        public DC getRWDC(){
            return DC.getRWDC(this);
        }

        public DC getRODC(){
            return DC.getRODC(this);
        }
    }
    public static enum DC {
        US4(Region.US, "us4","rw"),
        US3(Region.US, "us3", "ro"),
        EU1(Region.EU, "eu1","rw"),
        EU2(Region.EU, "eu2", "ro"),
        CN2(Region.CN, "cn2","rw"),
        CN3(Region.CN, "cn3", "ro"),
        IN2(Region.IN, "in2","rw"),
        IN1(Region.IN, "in1", "ro"),
        AU1(Region.AU, "au1","rw"),
        AU2(Region.AU, "au2", "ro"),
        JP1(Region.JP, "jp1","rw"),
        JP2(Region.JP, "jp2", "ro"),
        CA1(Region.CA, "ca1","rw"),
        CA2(Region.CA, "ca2", "ro"),
        UK1(Region.UK, "uk1","rw"),
        UK2(Region.UK, "uk2", "ro"),
        LOCAL(Region.LOCAL,"local","rw"),
        CT1(Region.LOCAL,"local","rw"),
        CT2(Region.LOCAL,"ct2","ro"),
        CSEZ(Region.LOCAL,"csez","rw"),
        CHARMUS4(Region.CHARM,"charmus4","rw"),
        CHARMUS3(Region.CHARM,"charmus3","ro"),
        AR1(Region.ARATTAI,"ar1","rw"),
        AR2(Region.ARATTAI,"ar2","ro");

        private String dcid;
        private Region region;
        private String servingMode;


        /**
         * Changing the mode later does not move the constant between the lookup maps, since only
         * init() sorts constants by mode.
         */
        private DC(Region region,String dcid,String servingMode){
            this.dcid = dcid;
            this.region = region;
            this.servingMode = servingMode;
        }

        public String getDCId(){
            return this.dcid;
        }

        public Region getRegion(){
            return this.region;
        }

        public String getServingMode(){
            return this.servingMode;
        }
        public void setServingMode(String servingMode){
            this.servingMode = servingMode;
        }

        /**
         * Any mode other than "ro" counts as read-write. When a region has several constants of
         * one mode, the later one in declaration order overwrites the earlier. So LOCAL's
         * read-write entry ends up as CSEZ and its read-only entry as CT2.
         */
        public static void init(){
            for(DC dc : DC.values()){
                if("ro".equals(dc.getServingMode())){
                    roDCs.put(dc.getRegion(),dc);
                }
                else {
                    rwDCs.put(dc.getRegion(),dc);
                }
            }
        }

        public static DC getRWDC(Region region){
            return rwDCs.get(region);
        }
        public static DC getRODC(Region region){
            return roDCs.get(region);
        }
    }
    
    public static DC getDC(String dc)
    {
    	if(CommonUtil.isEmpty(dc))
    	{
    		return null;
    	}
    	// Matching uses the lower-cased id, so "US4" also gives US4. Any id not listed, such as
    	// "ar1", falls through to null. Note that "ct1" yields CT1, even though CT1's own id is
    	// "local".
    	switch(dc.toLowerCase())
    	{
    		case "us4":
    			return DC.US4;

    		case "us3":
    			return DC.US3;

    		case "in1":
    			return DC.IN1;

    		case "in2":
    			return DC.IN2;

    		case "eu1":
    			return DC.EU1;

    		case "eu2":
    			return DC.EU2;

    		case "au1":
    			return DC.AU1;

    		case "au2":
    			return DC.AU2;

    		case "cn2":
    			return DC.CN2;

    		case "cn3":
    			return DC.CN3;

    		case "ca1":
    			return DC.CA1;

    		case "ca2":
    			return DC.CA2;

    		case "uk1":
    			return DC.UK1;

    		case "uk2":
    			return DC.UK2;

    		case "charmus4":
    			return DC.CHARMUS4;

    		case "charmus3":
    			return DC.CHARMUS3;

    		case "local":
    			return DC.LOCAL;

    		case "ct1":
    			return DC.CT1;

    		case "ct2":
    			return DC.CT2;

    		case "csez":
    			return DC.CSEZ;
    	}
    	return null;
    }

    /**
     * Example: Region.US gives "us4" and Region.LOCAL gives "csez".
     */
    public static String getPrimaryDCId(Region region){
        return region.getRWDC().getDCId();
    }

    /**
     * Example: Region.US gives "us3" and Region.LOCAL gives "ct2".
     */
    public static String getDRDCId(Region region){
        return region.getRODC().getDCId();
    }
}
