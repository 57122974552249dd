/*
 * Shared integer codes, header names, map keys, request paths and timeouts for
 * server-to-controller exchanges. The same numbers recur across groups (GRIDEVENT, CDCHANGE, EVICT
 * and PROV_NEW are all 1), so a value only has meaning next to the field it is compared with.
 * ProvisionHandler compares the PROV_* values in startProvisioning, and DEPROVISION,
 * PREPAREFORKILL, EVICT and DEPROV_ACTIVE in handleProvision.
 */
package com.adventnet.wms.servercommon.dc;

public class DCConstants {

	public static final int GACAUTHID = 1;
	public static final int SERVERAUTHID = 2;

	// 1 - grid event
	public static final int GRIDEVENT = 1;
	// 2- config change
	public static final int CONFCHANGE = 2;
	// 3 - Provsion the server
	public static final int PROVISION = 3; 
	// 4 - Deprovison the server 
	public static final int DEPROVISION = 4;
	// 5 - Enable / disable config trace for server
	public static final int TRACECONF = 5; 
	// 6 -Dissociate
	public static final int DISSOCIATE = 6;
	// 7 -Reassociate
	public static final int REASSOCIATE = 7;
	// 8 - Mitigation
	public static final int MITIGATION = 8;
	// 9 - Shared Conf
	public static final int SHAREDCONF = 9;
	// 10 - Import Config
	public static final int IMPORTCONF = 10;
	// 11 - Prepare for KILL
	public static final int PREPAREFORKILL = 11;

	// 12 - Update GACKey
	public final static int GO_GACKEY = 12;




	/** Controller Operation Types **/
	public final static int CDCHANGE = 1;
	/**
	 * Controller operation codes, which reuse the numbers of the event codes above.
	 */
	public final static int NOTIFICATION = 2;
	public final static int SWITCHMODE = 3;
	public final static int NBMCHANGE = 4;

	/**
	 * Deprovision subtypes. handleProvision checks them only when the operation is DEPROVISION,
	 * and any other value queues a task that does nothing.
	 */
	public static final int EVICT = 1;
	public static final int DEPROV_ACTIVE = 2;

	/**
	 * These are not final, so any code can change these shared timeouts at runtime for every
	 * caller.
	 */
	public static int readTimeOut = 20000;
	public static int connectTimeOut = 10000;

	// Provisioning modes
	public static final int PROV_NEW = 1;
	/**
	 * startProvisioning dispatches only types 1 to 5; any other value is logged as invalid and
	 * yields false.
	 */
	public static final int PROV_REPLACE_FAILED = 2;
	public static final int PROV_REPLACE_ACTIVE = 3;
	public static final int PROV_WARM = 4;
	public static final int PROV_UPGRADE = 5;
	public static final int PROV_PREPAREFORKILL = 6;


	/**
	 * Request header names.
	 */
	public static final String GAC_KEY = "x-gackey";
	public static final String SERVER_SEC_KEY = "x-serverseckey";

	/**
	 * Keys for entries in request or response maps.
	 */
	public static final String CLUSTER = "cluster";
	public static final String SERVERTYPE = "servertype";
	public static final String PROVMAP = "prov-map";
	public static final String CONFMAP = "conf-map";



	public static final String PROVTYPE = "prov-type";
	public static final String DEPROVTYPE = "deprov-type";
	public static final String CONFTYPE = "conf-type";

	public static final String CONFDATA = "conf-value";	
	public static final String EVENTTYPE = "event-type";

	public static final String EVENTVALUE = "event-value";

	/**
	 * Request paths; each begins with "/".
	 */
	public final static String CDURL = "/getClusterDistribution.do";

	public final static String QOSURL = "/qos";

	public final static String CONFURL = "/getServerConf.do";	

	public final static String IMPORTCONFURL = "/importConf.do";

	public final static String REASSOCIATEURL = "/reAssociate.do";

	public final static String GETSERVERIPSURL = "/getserverips.do";

	public final static String ATTACHTOGRIDURL = "/attachToGrid.do";

	public final static String DETACHFROMGRIDURL = "/detachFromGrid.do";

	public final static String VERIFYACCESSKEYURL = "/verifyAccessKey.do";
	
	public final static String ASSOCIATEWITHGRIDURL = "/associateWithGrid.do";

	// Request origin header

	public static final String REQORIGIN = "x-req-origin";

	/**
	 * Validation results are ints 200 to 203, while IDC_SUCCESS is the String "100", so it must be
	 * compared as text.
	 */
	public final static int IDC_VALID	= 200;
	public final static int IDC_EXPIRED = 201;
	public final static int IDC_INVALID = 202;
	public final static int IDC_INTERNAL_SERVER_ERROR = 203;
	public final static String IDC_SUCCESS = "100";			



}
