package com.adventnet.iam;

import java.util.Map;

/**
 * A public key that verifies the JWTs of an issuer. Its columns are read from the map the identity server sends.
 */
public class JWPublicKey extends VO
{
	private static final long serialVersionUID = 1L;

	public JWPublicKey()
	{
		super();
	}

	public JWPublicKey(Map<String, Object> map)
	{
		super(map);
	}

	public String getPublicKey()
	{
		return getProperty("PUBLIC_KEY");
	}
}
