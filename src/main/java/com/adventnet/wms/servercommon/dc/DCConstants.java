/*
 * Holds the shared codes, header names, map keys and request paths used for data-center and grid
 * communication, plus two helpers that turn numeric operation codes into readable labels. The int
 * groups reuse the same values, so for example 1 means GACAUTHID, GRIDEVENT, CDCHANGE, EVICT or
 * PROV_NEW depending on which field it is read against. getGridOprString hands type 1 to
 * getGridEventTypeString, which decodes the event subtype.
 */
package com.adventnet.wms.servercommon.dc;

public class DCConstants {

	/**
	 * Values that tell the two kinds of auth id apart.
	 */
	public static final int GACAUTHID		= 1;
	public static final int SERVERAUTHID	= 2;

	/**
	 * Top-level grid operation types that getGridOprString takes as its first argument.
	 */
	public static final int GRIDEVENT               = 1;
	public static final int CONFCHANGE              = 2;
	public static final int PROVISION               = 3;
	public static final int DEPROVISION             = 4;
	public static final int TRACECONF               = 5; 
	public static final int DISSOCIATE              = 6; 
	public static final int REASSOCIATE             = 7; 
	public static final int MITIGATION              = 8; 
	public static final int SHAREDCONF              = 9;
	public static final int IMPORTCONF              = 10;
	public static final int PREPAREFORKILL 			= 11;
	public static final int GO_GACKEY		= 12; 
	public static final int GO_SERVICESMAP			= 13;
	public static final int WMSLOGGER_CF_OPERATION	= 15; 
	public static final int GO_VERSION_CHANGE 		= 16; 
	public static final int ACTIVITY_MONITOR 		= 17; 
	public static final int EXT_TAKEOVER_OPERATION 	= 18;
	public static final int GO_BUNDLE_OPERATION 	= 19;
	public static final int ANNOUNCEMENT_OPERATION 	= 20;
	public static final int VIP_INFO_UPDATION 		= 21;
	public static final int GO_SHUTDOWN 			= 22;

	/**
	 * Grid event subtypes, read as the second argument of getGridOprString only when the type is
	 * 1.
	 */
	public static final int CDCHANGE                = 1;
	public static final int NOTIFICATION            = 2;
	public static final int SWITCHMODE              = 3;
	public static final int NBMCHANGE               = 4; 
	public static final int VIPINFO_CHANGE          = 5;  

	/**
	 * Deprovision kinds.
	 */
	public static final int EVICT            		= 1;
	public static final int DEPROV_ACTIVE           = 2;

	/**
	 * These timeouts are not final, so other code can change them at runtime for every later
	 * reader.
	 */
	public static int  readTimeOut = 20000;
	public static int  connectTimeOut = 10000;

	/**
	 * Provision kinds, a numbering separate from the operation types above.
	 */
	public static final int PROV_NEW				= 1;
	public static final int PROV_REPLACE_FAILED     = 2;
	public static final int PROV_REPLACE_ACTIVE     = 3;
	public static final int PROV_WARM               = 4;
	public static final int PROV_UPGRADE       		= 5;
	public static final int PROV_PREPAREFORKILL     = 6;
	
	/**
	 * HTTP header names, each starting with "x-", followed by keys used in request and response
	 * maps.
	 */
	public static final String GAC_KEY 				= "x-gackey";
	public static final String SERVER_SEC_KEY 		= "x-serverseckey";
	public static final String STATS_ACCESS_KEY 	= "x-statsackey";
	public static final String CLUSTER		 		= "cluster";
	public static final String SERVERTYPE	 		= "servertype";
	public static final String PROVMAP       		= "prov-map";
	public static final String CONFMAP       		= "conf-map";
	public static final String PROVTYPE      		= "prov-type";
	public static final String DEPROVMAP     		= "deprov-map";
	public static final String DEPROVTYPE    		= "deprov-type";
	public static final String CONFTYPE      		= "conf-type";
	public static final String CONFDATA      		= "conf-value";

	public static final String EVENTTYPE     		= "event-type";
	public static final String EVENTVALUE    		= "event-value";
	public static final String BUNDLELIST    		= "bundlelist";

	/**
	 * Relative request paths for grid and server endpoints.
	 */
	public static final String CDURL         		= "/getClusterDistribution.do";
	public static final String QOSURL         		= "/qos";
	public static final String CONFURL    			= "/getServerConf.do";
	public static final String IMPORTCONFURL 		= "/importConf.do";
	public static final String REASSOCIATEURL 		= "/reAssociate.do";
	public static final String GETSERVERIPSURL 		= "/getserverips.do";
	public static final String GETALLOWEDIPS		= "/getallowedips.do";
	public static final String ATTACHTOGRIDURL      = "/attachToGrid.do";
	public static final String DETACHFROMGRIDURL    = "/detachFromGrid.do";
	public static final String VERIFYACCESSKEYURL   = "/verifyAccessKey.do";
	public static final String ASSOCIATEWITHGRIDURL = "/associateWithGrid.do";
	public static final String ABORTARURL 			= "/abortar.do";
	public static final String EXECUTECOMMANDURL	= "/executecommand.do";
	public static final String GRID_OPERATION_AUDIT_URL = "/goaudit.do";
	public static final String CHECK_VULNERABILITY 	= "/checkvulnerability.do";
	public static final String ATTACH_BUNDLE_TO_GRID 	= "/attachbundletogrid.do";
	public static final String EXT_TAKEOVER_URL 	= "/takeover.do";
	public static final String WDP_SEEDS_URL 		= "/wdp/getseeds.do";
	public static final String WDP_ACCTOKEN_URL 	= "/wdp/getaccesstoken.do";
	
	
	
	public static final String REQORIGIN            = "x-req-origin";
	
	/**
	 * Status codes for IDC checks, which run from 200 to 203.
	 */
	public static final int IDC_VALID                    = 200;
	public static final int IDC_EXPIRED                  = 201;
	public static final int IDC_INVALID                  = 202;
	public static final int IDC_INTERNAL_SERVER_ERROR    = 203;
	
	/**
	 * Success marker kept as a String and not an int, so comparisons must use string equality.
	 */
	public static final String IDC_SUCCESS				="100";
	public static final String IS_VULNERABLE            = "isvulnerable";
    public static final String FREENODE_COUNT                    = "freenodecount";
    public static final String ACTIVENODE_COUNT                  = "activenodecount";
    public static final String VULNERABILITY_PERCENT            = "vulnerabilitypercent";
	public static final String MACHINE_UP_TIME 		= "machine-up-time";
	/**
	 * Because this inner class is not static it needs an enclosing instance to be created, but its
	 * compile-time String constants can be read as DCConstants.RequestHeader.REQORIGIN without
	 * one.
	 */
	public class RequestHeader{
		
		public static final String REQORIGIN            = "x-req-origin";
		public static final String CLUSTERVERSION       = "x-cluster-version";
	
	}

	/**
	 * For example, (1, 3) gives "GRID_EVENT_SWITCH_MODE" and (4, 99) gives "DEPROVISION" with
	 * oprType ignored. A type with no case, such as 15, gives "INVALID_OPR".
	 */
	public static String getGridOprString(int type, int oprType)
	{
		String toReturn = "";
		switch(type)
		{
			case  1 :toReturn = getGridEventTypeString(oprType);
				break;
			case  2 :toReturn = "CONF_CHANGE";
				break;
			case  3 :toReturn = "PROVISION";
				break;
			case  4 :toReturn = "DEPROVISION";
				break;
			case  5 :toReturn = "TRACE_CONF";
				break;
			case  6 :toReturn = "DISSOCIATE";
				break; 
			case  7 :toReturn = "REASSOCIATE";
				break; 
			case  8 :toReturn = "MITIGATION";
				break;
			case  9 :toReturn = "SHARED_CONF";
				break;
			case 10 :toReturn = "IMPORT_CONF";
				break;
			case 11 :toReturn = "PREPARE_FOR_KILL";
				break;
			case 12 :toReturn = "GO_GAC_KEY";
				break;
			case 13 :toReturn = "GO_SERVICES_MAP";
				break;
			case 14 :toReturn = "INFLUX_CONF";
				break;
			case 16 :toReturn = "GO_VERSION_CHANGE";
				break;
			case 18 :toReturn = "EXT_TAKEOVER_OPERATION";
				break;
			case 20 :toReturn = "ANNOUNCEMENT_OPERATION";
				break;
			case 21 :toReturn = "VIP_INFO_UPDATION";
				break;
			case 22 :toReturn = "GO_SHUTDOWN";
				break;
			default :toReturn = "INVALID_OPR";
					 break;
		}
		return toReturn;
	}

	/**
	 * A known subtype gets "GRID_EVENT_" plus its name; any other value, such as 7, returns
	 * "INVALID_GRID_EVENT" without that prefix.
	 */
	public static String getGridEventTypeString(int eventType)
	{
		String gridEventType = "GRID_EVENT";
		switch(eventType)
		{
			case 1 : gridEventType = gridEventType + "_CD_CHANGE";
				break;
			case 2 : gridEventType = gridEventType + "_NOTIFICATION";
				break;
			case 3 : gridEventType = gridEventType + "_SWITCH_MODE";
				break;
			case 4 : gridEventType = gridEventType + "_NBM_CHANGE";
				break;
			case 5 : gridEventType = gridEventType + "_VIPINFO_CHANGE";
				break;
			default: gridEventType = "INVALID_GRID_EVENT";	
		}
		return gridEventType;
	}

}
