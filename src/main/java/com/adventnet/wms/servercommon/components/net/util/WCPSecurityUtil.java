/*
 * Creates and checks "@"-separated AES access tokens. getAccessToken encrypts
 * "ip@localType@remoteType@millis" for another server. verifyServerAccessToken decrypts such a
 * token and checks each field against the caller's IP, the expected types and the allowed age.
 * verifyAPIAccessToken does the same for "api2server" tokens keyed by product and API name, and
 * can also return a fifth field. Both verifiers return 0 when verified, 1 on mismatch, 2 when
 * expired and -1 on exception. The deprecated overloads delegate with isNewDecryptionEnabled
 * false, and with an empty StringBuffer where none is given.
 */
package com.adventnet.wms.servercommon.components.net.util;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.security.CryptoAlgorithm;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSecurityUtil {
	private static final Logger LOGGER = Logger.getLogger(WCPSecurityUtil.class.getName());
	
	/**
	 * Despite the throws clause, exceptions are caught inside: they are logged and counted, and
	 * null is returned.
	 */
	public static String getAccessToken(String remoteServerType) throws Exception {
		try {
			String data = WCPConfManager.getServerIp() + "@" + DC.getServertype() + "@" + remoteServerType + "@" + System.currentTimeMillis();
			String accessToken = WMSSecurityUtil.encrypt(CryptoAlgorithm.ALGORITHM.AES, "server2server", remoteServerType, DC.getServertype(), data);
			return accessToken;
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getAccessToken. remoteServerType="+remoteServerType, e);
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_GET_ACCESS_TOKEN.getErrorCode(), 1L);
			WCPStats.addWCPErrorStats("EXCEPTION_IN_GET_ACCESS_TOKEN", "[remoteServerType : "+remoteServerType+"]");
		}
		return null;
	}
	
	/**
	 * Method to verify ServerAccessToken
	 * @param accessToken
	 * @param remoteServerType
	 * @param remoteIp
	 * @return
	 * 	<code>0</code> -- access token verified <br/>
	 * 	<code>-1</code> -- returned only in Exception Case
	 * 	<code>1</code>--mismatch info found <br/>
	 * 	<code>2</code>--access token expired <br/>
	 */
       @Deprecated
	public static int verifyServerAccessToken(String accessToken, String remoteServerType, String remoteIp) {

           return verifyServerAccessToken(accessToken, remoteServerType, remoteIp, false);
       }

       public static int verifyServerAccessToken(String accessToken, String remoteServerType, String remoteIp, boolean isNewDecryptionEnabled) {
		try {
			// The key parts are reversed relative to getAccessToken. The sender encrypted with
			// (receiver type, sender type), and this side passes (own type, remoteServerType), so
			// both name the same pair.
			String data = WMSSecurityUtil.decrypt(CryptoAlgorithm.ALGORITHM.AES, "server2server", DC.getServertype(), remoteServerType, accessToken, isNewDecryptionEnabled);
			// A token with fewer than four parts throws ArrayIndexOutOfBoundsException and a
			// non-numeric time throws NumberFormatException. Both are caught and give -1.
			String[] dataList = data.split("@");
			String ip = dataList[0];
			String rst = dataList[1];
			String st = dataList[2];
			long time = Long.parseLong(dataList[3]);
			// Checks run in a fixed order (IP, sender type, own type, age) and the first mismatch
			// returns 1. Example: "ip1@A@B@1000" checked on server B with remoteServerType A from
			// ip1 passes all three field checks.
			if (!ip.equals(remoteIp)) {
				LOGGER.log(Level.SEVERE, "WCPERR--> verifyServerAccessToken - remoteIp mismatch. remoteIp="+remoteIp+" ip="+ip+" remoteServerType="+remoteServerType);
				return 1;
			}
			if (!rst.equals(remoteServerType)) {
				LOGGER.log(Level.SEVERE, "WCPERR--> verifyServerAccessToken - remoteServerType mismatch. remoteServerType="+remoteServerType+" rst="+rst+" remoteIp="+remoteIp);
				return 1;
			}
			if (!st.equals(DC.getServertype())) {
				LOGGER.log(Level.SEVERE, "WCPERR--> verifyServerAccessToken - serverType mismatch. serverType="+DC.getServertype()+" st="+st+" remoteServerType="+remoteServerType+" remoteIp="+remoteIp);
				return 1;
			}
			 // The age in milliseconds must not exceed the configured limit. With a limit of 60000
			 // and time 1000, now 61000 gives 60000, which passes; now 61001 gives 2. A timestamp
			 // ahead of the clock gives a negative age and passes.
			 if (System.currentTimeMillis() - time > WCPConfManager.getAccessTokenExpireTime()) {
				LOGGER.log(Level.SEVERE, "WCPERR--> verifyServerAccessToken - accessToken time expired. time="+(System.currentTimeMillis()-time)+"ms");
				return 2;
			}
			 return 0;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifyServerAccessToken. remoteServerType="+remoteServerType+" remoteIp="+remoteIp, e);
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_VERIFY_ACCESS_TOKEN.getErrorCode(), 1L);
			WCPStats.addWCPErrorStats("EXCEPTION_IN_VERIFY_ACCESS_TOKEN", "[remoteServerType : "+remoteServerType+"][remoteIp : "+remoteIp+"]");
		}
		return -1;
	}
	
	/**
	 * Method to verify APIAccessToken 
	 * @param accessToken
	 * @param apiName
	 * @param prd
	 * @param remoteIp
	 * @return
	 * 	<code>0</code>-- access token verified <br/>
	 * 	<code>-1</code>-- returned only in Exception Case <br/>
	 * 	<code>1</code>-- mismatch info found <br/>
	 * 	<code>2</code>-- access token expired <br/>
	 */
       @Deprecated
	public static int verifyAPIAccessToken(String accessToken, String apiName, String prd, String remoteIp) {
           
           return verifyAPIAccessToken(accessToken, apiName, prd, remoteIp, new StringBuffer());
       }

       @Deprecated 
       public static int verifyAPIAccessToken(String accessToken, String apiName, String prd, String remoteIp, StringBuffer iamServiceName) {
       
           return verifyAPIAccessToken(accessToken, apiName, prd, remoteIp, iamServiceName, false);
       }
	
	public static int verifyAPIAccessToken(String accessToken, String apiName, String prd, String remoteIp, StringBuffer iamServiceName, boolean isNewDecryptionEnabled) {
		try {
            // The key parts are case-normalized: the product is upper-cased and the API name
            // lower-cased. The field checks below compare both case-insensitively.
            String decryptBundleKey = prd.toUpperCase();
            String decryptServerKey = apiName.toLowerCase();
            String data = WMSSecurityUtil.decrypt(CryptoAlgorithm.ALGORITHM.AES, "api2server", decryptBundleKey, decryptServerKey, accessToken, isNewDecryptionEnabled);
            String[] dataList = data.split("@");
			String ip = dataList[0];
			String PRD = dataList[1];
			String apiname = dataList[2];
			long time = Long.parseLong(dataList[3]);
                        // The fifth field is optional. If it is missing, the index exception is
                        // logged at INFO and verification continues. When it is present, it is
                        // appended to the caller's buffer before any check runs, even if a check
                        // later fails.
                        try {
                            iamServiceName.append(dataList[4]);
                        }catch (Exception e) {
			    LOGGER.log(Level.INFO, "WCPERR--> verifyAPIAccessToken Exception while getting IAMServiceName :",e.getMessage());
                        }
			if (!ip.equals(remoteIp)) {
				LOGGER.warning( "WCPERR--> verifyAPIAccessToken - remoteIp mismatch. remoteIp="+remoteIp+" ip="+ip+" apiName="+apiName);
				return 1;
			}
			if (!prd.equalsIgnoreCase(PRD)) {
				LOGGER.warning( "WCPERR--> verifyAPIAccessToken - prd mismatch. prd="+prd+" PRD="+PRD+" remoteIp="+remoteIp);
				return 1;
			}
			if (!apiName.equalsIgnoreCase(apiname)) {
				LOGGER.warning( "WCPERR--> verifyAPIAccessToken - apiName mismatch. apiName="+apiName+" apiname="+apiname+" prd="+prd+" remoteIp="+remoteIp);
				return 1;
			}
			// API tokens have their own expiry limit, separate from the server-token one.
			if (System.currentTimeMillis() - time > WCPConfManager.getAccessTokenExpireTimeForAPI()) {
				LOGGER.warning( "WCPERR--> verifyAPIAccessToken - accessToken time expired. time="+(System.currentTimeMillis()-time)+"ms");
				return 2;
			}
			return 0;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifyAPIAccessToken. apiName="+apiName+" prd="+prd+" remoteIp="+remoteIp, e);
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_VERIFY_ACCESS_TOKEN_FOR_API.getErrorCode(), 1L);
			WCPStats.addWCPErrorStats("EXCEPTION_IN_VERIFY_ACCESS_TOKEN_FOR_API", "[apiName : "+apiName+"][prd : "+prd+"]");
		}
		return -1;
	}
	
}
