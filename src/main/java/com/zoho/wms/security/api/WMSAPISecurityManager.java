package com.zoho.wms.security.api;

import com.adventnet.wms.common.components.net.WCPConfManager;
import com.zoho.wms.security.common.exception.WMSSecurityException;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the payload key of each API: an AES key made from the access token that the admin server
 * issued to the API (the WCP access token), so that the servers, which issued it, can open what
 * the API secures.
 */
public class WMSAPISecurityManager
{
	private static final Logger LOGGER = Logger.getLogger(WMSAPISecurityManager.class.getName());
	private static final ConcurrentHashMap<String, SecretKeySpec> KEYS = new ConcurrentHashMap<String, SecretKeySpec>();
	private static final ConcurrentHashMap<String, String> PRODUCTS = new ConcurrentHashMap<String, String>();

	public static void initialise(String apiName, String prd) throws WMSSecurityException
	{
		PRODUCTS.put(apiName, prd);
		getKey(apiName);
		LOGGER.log(Level.INFO, "WMSAPISecurity--> initialised for api {0} prd {1}", new Object[]{apiName, prd});
	}

	static String getProduct(String apiName)
	{
		return PRODUCTS.get(apiName);
	}

	static SecretKeySpec getKey(String apiName) throws WMSSecurityException
	{
		if (!PRODUCTS.containsKey(apiName))
		{
			throw new WMSSecurityException(WMSSecurityException.NOT_INITIALISED, "API security not initialised for " + apiName, null);
		}
		SecretKeySpec key = KEYS.get(apiName);
		if (key == null)
		{
			String token = WCPConfManager.getAccessToken(apiName);
			if (token == null)
			{
				throw new WMSSecurityException(WMSSecurityException.NO_KEY, "No access token for " + apiName, null);
			}
			try
			{
				key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest((PRODUCTS.get(apiName) + ":" + token).getBytes(StandardCharsets.UTF_8)), "AES");
			}
			catch (Exception e)
			{
				throw new WMSSecurityException(WMSSecurityException.CRYPTO_FAILURE, e.getMessage(), e);
			}
			KEYS.put(apiName, key);
		}
		return key;
	}
}
