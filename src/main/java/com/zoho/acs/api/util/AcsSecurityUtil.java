/*
 * Encrypts and decrypts strings through EncryptAgent's common-key calls, using a fixed key token
 * and owner service, and records each attempt's result and duration through addStats.
 * encryptUsingEar adds a "__" suffix to the ciphertext, and decryptUsingEar drops everything from
 * the first "__" before decrypting. All settings are static fields shared by every caller in the
 * process. setPrdCode and setRemoteIP change the values written into stats, punchApiStats turns
 * stats on, and enableEARExceptionLogging raises failure logs from FINE to INFO.
 */
package com.zoho.acs.api.util;

import com.adventnet.wms.common.stats.influx.StatsDB;
import com.zoho.acs.api.common.ACSException;
import com.zoho.ear.encryptagent.EncryptAgent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsSecurityUtil {
    private static String keyToken = "WMS-ACS_EAR_TOKEN";
    private static String keyTokenOwnerService = "wmsacs";
    private final static String ENCRYPT_OPR="ENCRYPT";
    private final static String DECRYPT_OPR="DECRYPT";
    private final static String SUCCESS="SUCCESS";
    private final static String FAILURE="FAILURE";
    private static String prdCode = "wms";
    private final static String EAR_ALGO="EAR";
    private final static String EAR_SUFFIX="__";
    private static boolean isEarInitiailzed = false;
    private static Logger logger = Logger.getLogger(AcsSecurityUtil.class.getName());
    private static boolean isApiStatsManagerInitialized  = false;
    private static boolean isEAREnabled = false;
    private static boolean isEARExceptionLoggingEnabled = false;
    private static String remoteip = "UNKNOWN";
    
    
    public static String encrypt(String text) throws ACSException {
        return encryptUsingEar(text);
    }
    
    public static String decrypt(String text) throws ACSException {
        return decryptUsingEar(text);
    }
    
    public static String encryptUsingEar(String str) throws ACSException{
        String encStr = null;
        long startTime = 0;
        try
        {   
            startTime = System.currentTimeMillis();
            encStr = EncryptAgent.getInstance().encryptWithCommonKey(keyToken,keyTokenOwnerService,str,true);
            // Stats fields in order: metric name, product code, operation, algorithm, result,
            // remote IP, a count of 1, and elapsed milliseconds.
            addStats("api_ear_stats",prdCode,ENCRYPT_OPR,EAR_ALGO,SUCCESS,remoteip,1,(System.currentTimeMillis()-startTime));
            return  encStr + EAR_SUFFIX;
        }
        catch (Exception e){
            addStats("api_ear_stats",prdCode,ENCRYPT_OPR,EAR_ALGO,FAILURE,remoteip,1,(System.currentTimeMillis()-startTime));
            if(isEARExceptionLoggingEnabled()) {
                logger.log(Level.INFO, "VNR --> EAR,  error encrypting using EAR",e);
            }
            else {
                logger.log(Level.FINE, "VNR --> EAR,  error encrypting using EAR",e);
            }
           // The original cause is only logged. The thrown ACSException carries a fixed message
           // without it.
           throw new ACSException("unable to encrypt key using EAR");
        }
    }
    
    public static String decryptUsingEar(String str) throws ACSException{
        String decStr = null;
        long startTime = 0;
        // This runs before the try, so a null str throws NullPointerException with no stats and no
        // ACSException. Text without the suffix is used whole, and "abc__" becomes "abc".
        String originalText = str.split(EAR_SUFFIX)[0];
        try
        {
           startTime = System.currentTimeMillis();
           decStr =  EncryptAgent.getInstance().decryptWithCommonKey(keyToken,keyTokenOwnerService,originalText,true);
           addStats("api_ear_stats",prdCode,DECRYPT_OPR,EAR_ALGO,SUCCESS,remoteip,1,(System.currentTimeMillis()-startTime));
           return  decStr;
            
        }
        catch (Exception e){
           addStats("api_ear_stats",prdCode,DECRYPT_OPR,EAR_ALGO,FAILURE,remoteip,1,(System.currentTimeMillis()-startTime));
           if(isEARExceptionLoggingEnabled()) {
               logger.log(Level.INFO, "VNR --> EAR, error decrypting using EAR, str="+str,e);
           }
           else{
               logger.log(Level.FINE, "VNR --> EAR, error decrypting using EAR, str = "+str,e);
           }
           throw new ACSException("unable to decrypt key using EAR, str="+str);
        }
    }
    
    /**
     * Does nothing until punchApiStats(true) is called. StatsDB failures are logged and never
     * reach the encrypt or decrypt caller.
     */
    public static void addStats(Object ... values) {
		try {
			if (isApiStatsManagerInitialized) {
			    StatsDB.addData(values);
			}
		} catch (Exception e) {
		    logger.log(Level.INFO, "VNR --> Error punching ear stats, error="+e.getMessage(), e);
		}
	}
    
    public static void setPrdCode(String prd) {
        // Null or empty codes are ignored, which leaves the previous value, initially "wms".
        if(prd!=null && !prd.isEmpty()) {
            prdCode=prd;
        }
    }
    
    public static void punchApiStats(boolean flag){
        isApiStatsManagerInitialized=flag;
    }
    
    public static void useEAR(boolean flag){
        isEAREnabled = flag;
        logger.info("VNR --> isEAREnabled="+isEAREnabled);
    }
    
    public static void enableEARExceptionLogging(boolean flag){
        isEARExceptionLoggingEnabled = flag;
    }
    
    public static boolean isEARExceptionLoggingEnabled() {
        return isEARExceptionLoggingEnabled;
    }
    
    public static void setRemoteIP(String ip) {
        // Null or empty values are ignored, which leaves the previous value, initially "UNKNOWN".
        if(ip!=null && !ip.isEmpty()) {
            remoteip=ip;
        }
    }
}
