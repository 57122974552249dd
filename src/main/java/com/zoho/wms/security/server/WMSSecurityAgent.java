package com.zoho.wms.security.server;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.dc.WMSDC;
import com.adventnet.wms.servercommon.components.security.CryptoAlgorithm;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Access tokens from one WMS cluster to another: the claims and expiry, encrypted with the
 * "wmsaccesstoken" secret of WMSSecurityUtil salted with the (source, destination) cluster pair,
 * and prefixed by the source cluster so the destination can pick the pair.
 */
public class WMSSecurityAgent
{
	private static final String KIND = "wmsaccesstoken";
	private static final Map<String, WMSSecurityAgent> AGENTS = new ConcurrentHashMap<String, WMSSecurityAgent>();

	private final String cluster;

	private WMSSecurityAgent(String cluster)
	{
		this.cluster = cluster;
	}

	public static WMSSecurityAgent getInstance(String cluster)
	{
		return AGENTS.computeIfAbsent(cluster, WMSSecurityAgent::new);
	}

	public AccessTokenBuilder getAccessTokenBuilder(String destCluster)
	{
		return new AccessTokenBuilder(destCluster);
	}

	public AccessTokenBuilder getAccessTokenBuilder(WMSDC.DC destDc, String destCluster)
	{
		return new AccessTokenBuilder(destCluster);
	}

	/**
	 * Decrypts a token sent to this agent's cluster; throws when it was not made for it.
	 */
	public WMSAccessToken getAccessToken(String token) throws Exception
	{
		int index = token.indexOf('.');
		if (index <= 0)
		{
			throw new Exception("Malformed access token");
		}
		String sourceCluster = token.substring(0, index);
		String data = WMSSecurityUtil.decrypt(CryptoAlgorithm.ALGORITHM.AES, KIND, sourceCluster, cluster, token.substring(index + 1));
		Hashtable<String, Object> payload = (Hashtable<String, Object>) HttpDataWraper.getObject(data);
		long expiry = Long.parseLong(String.valueOf(payload.remove("exp")));
		return new WMSAccessToken(new HashMap<String, Object>(payload), expiry);
	}

	public class AccessTokenBuilder
	{
		private final String destCluster;
		private final Hashtable<String, Object> claims = new Hashtable<String, Object>();
		private long expiration;

		AccessTokenBuilder(String destCluster)
		{
			this.destCluster = destCluster;
		}

		public AccessTokenBuilder setClaims(Map<String, ?> claims)
		{
			this.claims.putAll(claims);
			return this;
		}

		public AccessTokenBuilder setExpiration(long millis)
		{
			this.expiration = millis;
			return this;
		}

		public String compact() throws Exception
		{
			Hashtable<String, Object> payload = new Hashtable<String, Object>(claims);
			payload.put("exp", String.valueOf(System.currentTimeMillis() + expiration));
			return cluster + "." + WMSSecurityUtil.encrypt(CryptoAlgorithm.ALGORITHM.AES, KIND, cluster, destCluster, HttpDataWraper.getString(payload));
		}
	}
}
