/*
 * Encrypts and decrypts strings through EncryptAgent common-key calls, using a fixed key token and
 * owner service. The main paths turn failures into a PNSException with code PNS_2034. Each
 * EncryptAgent call is timed and sent to StatsDB as a success or failure row, but only after
 * punchApiStats(true). encrypt and decrypt run init first while the shared initialized flag is
 * false. All state is static and shared by every caller.
 */
package com.zoho.pns.common.util;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.pns.common.exception.PNSException.ErrorResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKeyFactory;

public class PnsSecurityUtil{

  private static Logger logger = Logger.getLogger(PnsSecurityUtil.class.getName());
  private static SecretKeyFactory desKeyFactory = null;
  private static boolean initialized = false;

  /**
   * The key token and owner service go into every EncryptAgent call except decryptUsingPrevEar,
   * which passes a different owner service.
   */
  private static String keyToken = "WMS-ACS_EAR_TOKEN";
  private static String keyTokenOwnerService = "wmsacs";
  private static final String ENCRYPT_OPR = "ENCRYPT";
  private static final String DECRYPT_OPR = "DECRYPT";
  private static final String SUCCESS = "SUCCESS";
  private static final String FAILURE = "FAILURE";
  private static boolean isApiStatsManagerInitialized = false;
  private static boolean isEAREnabled = true;
  private static String prdCode = "wms";
  private static final String EAR_ALGO="EAR";
  private static final String DES_ALGO = "DES";
  private static boolean  isEARExceptionLoggingEnabled = false;
  private static String remoteip = "UNKNOWN";

  /*
   * this method is used for encrypting the String messages. If Exception occurs
   * then throw PNSException
   */
  public static String encrypt(String text) throws PNSException {
	return encrypt(text, false);
  }

  public static String encrypt(String text, boolean encryptUsingOld) throws PNSException {
    if(!initialized){
      init();
    }

	long startTime = System.currentTimeMillis();
	try {
		return encryptUsingEar(text);
    } catch (Exception exp) {
		// encryptUsingEar skips stats only when text is null, so this adds the failure row for
		// that case alone. Other failures were already recorded inside it.
		if (text == null) {
			addStats("api_ear_stats", prdCode, ENCRYPT_OPR, EAR_ALGO, FAILURE, remoteip, 1, System.currentTimeMillis() - startTime);
		}
		logger.log(Level.INFO, "VNR --> unable to encrpt key", exp);
		// Any exception, including the PNSException from encryptUsingEar, is rethrown as a fresh
		// PNS_2034.
		throw new PNSException(ErrorResponse.PNS_2034);
    }
  }

  /*
   * decrypt the String text. If Exception occurs then throw PNSException.
   */
  public static String decrypt(String text) throws PNSException {
    // No stats or wrapping are needed here, because decryptUsingEar already records stats and
    // throws PNS_2034.
    if(!initialized){
      init();
    }
	return decryptUsingEar(text);
  }

  /*
   * This method initializes the variables for the PnsSecurityUtil class
   */
  public static boolean init() throws PNSException {
    try {
      desKeyFactory = SecretKeyFactory.getInstance(DES_ALGO);
      initialized = true;

    } catch (Exception e) {
      logger.log(Level.SEVERE,"Unable to init PNSSecurityUtil", e);
	  throw new PNSException(ErrorResponse.PNS_2034);

    }
    return initialized;
  }

	/* Encrypt key using EAR Service */
	public static String encryptUsingEar (String value) throws PNSException {
		// A null value fails at once with PNS_2034, without calling EncryptAgent or recording
		// stats.
		if(isStringNull(value)){
			throw new PNSException(ErrorResponse.PNS_2034);
		}

    String encStr = null;

    long startTime = 0;
    startTime = System.currentTimeMillis();

		try {
      encStr = EncryptAgent.getInstance().encryptWithCommonKey(keyToken,keyTokenOwnerService,value, true);

			// The stats arguments are the table name, prdCode, operation, algorithm, outcome,
			// remoteip, a count of 1 and the elapsed milliseconds.
			addStats("api_ear_stats", prdCode, ENCRYPT_OPR, EAR_ALGO,  SUCCESS, remoteip, 1, System.currentTimeMillis() - startTime);
			return encStr;
		} catch (Exception e) {
			addStats("api_ear_stats", prdCode, ENCRYPT_OPR, EAR_ALGO,  FAILURE, remoteip, 1, System.currentTimeMillis() - startTime);

			// The flag only chooses INFO over FINE. Under the default java.util.logging level,
			// FINE records are not shown.
			if(isEARExceptionLoggingEnabled())
				logger.log(Level.INFO, "VNR --> EAR,  error encrypting using EAR", e);
			else
				logger.log(Level.FINE, "VNR --> EAR,  error encrypting using EAR", e);

			throw new PNSException(ErrorResponse.PNS_2034);
		}
	}

    public static String decryptUsingEar (String value) throws PNSException {
    	if(isStringNull(value)){
    		throw new PNSException(ErrorResponse.PNS_2034);
		}

		String decStr = null;

		long startTime = 0;
		startTime = System.currentTimeMillis();

		try {
			decStr = EncryptAgent.getInstance().decryptWithCommonKey(keyToken ,keyTokenOwnerService ,value, true);

			addStats("api_ear_stats", prdCode, DECRYPT_OPR, EAR_ALGO,  SUCCESS, remoteip, 1, System.currentTimeMillis() - startTime);
			return decStr;
		} catch (Exception e) {
			addStats("api_ear_stats", prdCode, DECRYPT_OPR, EAR_ALGO,  FAILURE, remoteip, 1, System.currentTimeMillis() - startTime);
			// Both branches log at SEVERE with the input text.
			if(isEARExceptionLoggingEnabled())
				logger.log(Level.SEVERE,"VNR --> EAR, error decrypting using EAR, str="+value, e);
			else
				logger.log(Level.SEVERE,"VNR --> EAR, error decrypting using EAR, str = "+value, e);
			throw new PNSException(ErrorResponse.PNS_2034);
		}
    }

	/**
	 * Unlike decryptUsingEar, this method has no init or null check, and failures surface as
	 * WMSException instead of PNSException.
	 */
	public static String decryptUsingPrevEar (String value) throws WMSException {

		String decStr = null;

		long startTime = 0;
		startTime = System.currentTimeMillis();

		try {
			decStr = EncryptAgent.getInstance().decryptWithCommonKey(keyToken ,"ZohoChat" ,value, true);

			addStats("api_ear_stats", prdCode, DECRYPT_OPR, EAR_ALGO, SUCCESS, remoteip, 1, System.currentTimeMillis() - startTime);
			return decStr;
		} catch (Exception e) {
			addStats("api_ear_stats", prdCode, DECRYPT_OPR, EAR_ALGO, FAILURE, remoteip, 1, System.currentTimeMillis() - startTime);

			if(isEARExceptionLoggingEnabled())
				logger.log(Level.SEVERE,"VNR --> EAR, error decrypting using EAR, str="+value, e);

			throw new WMSException("Unable to decrypt key using Prev EAR, str="+value);
		}
	}
  /**
   * Stats failures are logged and swallowed, so they never break the encrypt or decrypt call that
   * reported them.
   */
  public static void addStats(Object... values) {
    try {
      if (isApiStatsManagerInitialized) {
        StatsDB.addData(values);
      }
    } catch (Exception e) {
      logger.log(Level.INFO, "VNR --> Error punching ear stats, error="+ e.getMessage(), e);
    }
  }

  /**
   * A null or empty value keeps the previous code, which starts as "wms".
   */
  public static void setPrdCode(String prd) {
    if(prd !=null && !prd.isEmpty()) {
	  prdCode = prd;
    }
  }

  /**
   * Gates every addStats call; it is off until set true.
   */
  public static void punchApiStats(boolean flag) {
	isApiStatsManagerInitialized = flag;
  }

  public static void useEAR(boolean flag) {
	isEAREnabled = flag;
	logger.info("VNR --> isEAREnabled="+isEAREnabled);
  }

  public static void enableEARExceptionLogging(boolean flag) {
		isEARExceptionLoggingEnabled = flag;
  }

  public static boolean isEARExceptionLoggingEnabled() {
	  return isEARExceptionLoggingEnabled;
  }

  /**
   * A null or empty value keeps the previous IP, which starts as "UNKNOWN".
   */
  public static void setRemoteIP(String ip) {
	if(ip !=null && !ip.isEmpty()) {
		remoteip = ip;
	}
  }
  
  private static boolean isStringNull(String text){
	  if(text == null){
		  logger.log(Level.INFO, "MG --> unable to encrpt/decrypt key because it is null");
		  	return true;
	  }
	  return false;
  }

}
