package com.adventnet.wms.servercommon.components.security;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encryption of the tokens servers and APIs exchange. The security conf the admin server sends
 * (_wmssecurityconf) gives a secret per kind of token ("server2server", "api2server"); a token
 * between two parties is encrypted with that secret and the pair (k1@k2) as salt, so both sides
 * name the pair the same way.
 */
public class WMSSecurityUtil
{
	private static final Logger LOGGER = Logger.getLogger(WMSSecurityUtil.class.getName());
	private static volatile Hashtable<String, String> secrets = null;

	/**
	 * props is the serialized table of kind to secret; a pair may have its own secret under
	 * "kind.k1.k2".
	 */
	public static synchronized void initialize(String props)
	{
		try
		{
			Hashtable<String, String> table = (Hashtable<String, String>) HttpDataWraper.getObject(props);
			if (table != null && !table.isEmpty())
			{
				secrets = new Hashtable<String, String>(table);
				LOGGER.info("WMSSecurityUtil initialized. kinds=" + secrets.keySet());
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to initialize WMSSecurityUtil", e);
		}
	}

	public static boolean isInitialized()
	{
		return secrets != null;
	}

	private static String getSecret(String kind, String k1, String k2) throws Exception
	{
		Hashtable<String, String> table = secrets;
		if (table == null)
		{
			throw new Exception("WMSSecurityUtil is not initialized");
		}
		String secret = table.get(kind + "." + k1 + "." + k2);
		if (secret == null)
		{
			secret = table.get(kind);
		}
		if (secret == null)
		{
			throw new Exception("No secret for " + kind);
		}
		return secret;
	}

	private static CryptoAlgorithm getAlgorithm(CryptoAlgorithm.ALGORITHM algorithm) throws Exception
	{
		if (!CryptoAlgorithm.isValidAlgorithm(algorithm))
		{
			throw new Exception("Invalid algorithm " + algorithm);
		}
		return new AESAlgorithm();
	}

	public static String encrypt(CryptoAlgorithm.ALGORITHM algorithm, String kind, String k1, String k2, String data) throws Exception
	{
		return getAlgorithm(algorithm).encrypt(getSecret(kind, k1, k2), k1 + "@" + k2, data);
	}

	public static String decrypt(CryptoAlgorithm.ALGORITHM algorithm, String kind, String k1, String k2, String data) throws Exception
	{
		return decrypt(algorithm, kind, k1, k2, data, false);
	}

	public static String decrypt(CryptoAlgorithm.ALGORITHM algorithm, String kind, String k1, String k2, String data, boolean isNewDecryptionEnabled) throws Exception
	{
		return getAlgorithm(algorithm).decrypt(getSecret(kind, k1, k2), k1 + "@" + k2, data, isNewDecryptionEnabled);
	}
}
