package com.zoho.wms.security.common.util;

/**
 * An encrypted payload: the kind it was made for, the algorithm and the encrypted text. Its text
 * form, "kind:algorithm:data", is what goes on the wire.
 */
public class WMSSecureMessage
{
	private final String kind;
	private final AlgorithmType.WMSAlgorithm algorithm;
	private final String data;

	public WMSSecureMessage(String kind, AlgorithmType.WMSAlgorithm algorithm, String data)
	{
		this.kind = kind;
		this.algorithm = algorithm;
		this.data = data;
	}

	public int length()
	{
		return toString().length();
	}

	@Override
	public String toString()
	{
		return kind + ":" + algorithm + ":" + data;
	}
}
