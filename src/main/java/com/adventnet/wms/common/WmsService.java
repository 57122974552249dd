/*
 * Defines a fixed set of named service constants, each holding a distinct two-letter product code,
 * plus constructors for building services from a raw code or from an admin service map. The code
 * is the only state an instance carries, and getPrd and toString both return it unchanged. The
 * class does not override equals or hashCode, so two instances built from the same code are
 * different objects. Code that compares services should compare getPrd values rather than rely on
 * identity with the constants.
 */
package com.adventnet.wms.common;

/**
 * Instances are mutable only through construction; the code field has no setter, so a service
 * keeps the code it was built with.
 */
public class WmsService {
    /**
     * The public constants are shared singletons created at class load. A service built later with
     * the same code, for example new WmsService("CR"), has the same getPrd value as CRM but is not
     * the same object and is not equal to it.
     */
    public static final WmsService CRM=new WmsService("CR");
    public static final WmsService MAIL=new WmsService("VO");
    public static final WmsService BUSSINESS=new WmsService("ZO");
    public static final WmsService PROJECTS=new WmsService("PR");
    public static final WmsService SHEET=new WmsService("ST");
    public static final WmsService CHAT=new WmsService("CT");
    public static final WmsService WRITER=new WmsService("WR");
    public static final WmsService SHOW=new WmsService("SW");
    public static final WmsService MEETING=new WmsService("MT");
    public static final WmsService PLANNER=new WmsService("PL");
    public static final WmsService NOTEBOOK=new WmsService("NB");
	public static final WmsService FORUMS=new WmsService("FM");
    public static final WmsService ACCOUNTS=new WmsService("AC");
    public static final WmsService EXPLORER=new WmsService("EX");
    public static final WmsService SHARE=new WmsService("SO");
    public static final WmsService CALENDAR=new WmsService("CL");
    public static final WmsService CONTACTS=new WmsService("CO");
    public static final WmsService CREATOR=new WmsService("CE");
    public static final WmsService PEOPLE=new WmsService("HR");
    public static final WmsService CONNECTS=new WmsService("ZC");
    public static final WmsService STORE=new WmsService("SR");
    public static final WmsService SEARCH=new WmsService("SE");
    public static final WmsService ZOHOFOX=new WmsService("ZF");
    public static final WmsService VIDEOS=new WmsService("VI");
    public static final WmsService WIKI=new WmsService("WK");
    public static final WmsService SUPPORT=new WmsService("ZS");
    public static final WmsService CAMPAIGN=new WmsService("CA");
    public static final WmsService DESKTOP=new WmsService("ZD");
    public static final WmsService BLOGS=new WmsService("BL");
    public static final WmsService MOBILE=new WmsService("MB");
    public static final WmsService REMOTE_AGENT=new WmsService("RM");
    public static final WmsService TELE_ADAPTER=new WmsService("ZT");
    public static final WmsService ISSUE_TRACKER=new WmsService("IS");
    public static final WmsService SERVICE_DESK=new WmsService("SD");
    public static final WmsService OPMANAGER=new WmsService("OP");
    public static final WmsService CONTACTS_MANAGER = new WmsService("CM");
    public static final WmsService PULSE = new WmsService("IN");
    public static final WmsService SITE24_7 = new WmsService("SI");
    public static final WmsService REACH = new WmsService("ZR");
    public static final WmsService AC_SERVER = new WmsService("AS");
    public static final WmsService LIVEDESK = new WmsService("LD");
    public static final WmsService JABBER_SERVER = new WmsService("JS");
    public static final WmsService PAYMENTS = new WmsService("ZP");
    public static final WmsService SHOWTIME = new WmsService("ZI");
    public static final WmsService HOME = new WmsService("ZH");
    public static final WmsService RECRUIT = new WmsService("ZA");
    public static final WmsService START = new WmsService("SA");
    public static final WmsService ZOHOMOBILE = new WmsService("ZM");
    public static final WmsService ZOHOPAD = new WmsService("PD");
    public static final WmsService ZOHOFORMS = new WmsService("FO");
    public static final WmsService ZOHOSUBSCRIPTIONS = new WmsService("SB");
    public static final WmsService ZOHOSITES = new WmsService("SZ");
    public static final WmsService ZOHOEXPENSE = new WmsService("ZE");
    public static final WmsService ZOHOBOOKS = new WmsService("ZB");
    public static final WmsService ALARMCENTRAL = new WmsService("AL");
    public static final WmsService CRMPLUS = new WmsService("CP");

    /**
     * Holds the product code; it stays null only when a constructor is passed null or the map
     * lacks the "prd" entry.
     */
    private String prd=null;

    /**
     * Stores the code as given with no length or format check, so any string, empty or null, is
     * accepted.
     */
    public WmsService(String prd) {
        this.prd=prd;
    }

    /**
     * A service as the admin server's service map describes it (its product code under "prd").
     */
    public WmsService(java.util.Hashtable<String, Object> service) {
        // A map without a "prd" key yields a service whose code is null. A non-String value under
        // that key makes the cast fail with ClassCastException, and a null map fails before
        // delegation.
        this((String) service.get("prd"));
    }

    public String getPrd() {
        return prd;
    }

    /**
     * Returns the bare code, so a service built with a null code prints as null through string
     * concatenation.
     */
    public String toString() {
        return this.prd;
    }
}
