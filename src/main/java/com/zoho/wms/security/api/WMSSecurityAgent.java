package com.zoho.wms.security.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.security.common.exception.WMSSecurityException;
import com.zoho.wms.security.common.util.AlgorithmType;
import com.zoho.wms.security.common.util.WMSSecureMessage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The API side of payload security: secures payloads and makes signed access tokens with the API's
 * key (WMSAPISecurityManager), AES-GCM with a random IV ahead of the cipher text.
 */
public class WMSSecurityAgent
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String apiName;

	private WMSSecurityAgent(String apiName)
	{
		this.apiName = apiName;
	}

	public static WMSSecurityAgent getInstance(String apiName)
	{
		return new WMSSecurityAgent(apiName);
	}

	public WMSSecureMessage encrypt(String kind, String data, AlgorithmType.WMSAlgorithm algorithm) throws WMSSecurityException
	{
		return new WMSSecureMessage(kind, algorithm, seal(data));
	}

	/**
	 * UnsPush's form: a payload-alone encryption takes no receiver, so receiver is not used.
	 */
	public WMSSecureMessage encrypt(String kind, String data, String receiver, AlgorithmType.WMSAlgorithm algorithm) throws WMSSecurityException
	{
		return encrypt(kind, data, algorithm);
	}

	public AccessTokenBuilder getAccessTokenBuilder()
	{
		return new AccessTokenBuilder();
	}

	private String seal(String data) throws WMSSecurityException
	{
		try
		{
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, WMSAPISecurityManager.getKey(apiName), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		}
		catch (WMSSecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new WMSSecurityException(WMSSecurityException.CRYPTO_FAILURE, e.getMessage(), e);
		}
	}

	/**
	 * Claims and an expiry (millis from now, -1 for none), sealed as "prd.token".
	 */
	public class AccessTokenBuilder
	{
		private final Hashtable<String, String> claims = new Hashtable<String, String>();

		public AccessTokenBuilder setClaim(String name, String value)
		{
			claims.put(name, value);
			return this;
		}

		public AccessTokenBuilder setExpiration(long millis)
		{
			claims.put("exp", String.valueOf(millis < 0 ? -1 : System.currentTimeMillis() + millis));
			return this;
		}

		public String compact() throws WMSSecurityException
		{
			return WMSAPISecurityManager.getProduct(apiName) + "." + seal(HttpDataWraper.getString(claims));
		}
	}
}
