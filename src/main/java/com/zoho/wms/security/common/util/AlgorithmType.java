package com.zoho.wms.security.common.util;

/**
 * The ways a payload is secured.
 */
public class AlgorithmType
{
	public enum WMSAlgorithm
	{
		/** Only the payload is encrypted; the message's other fields stay plain. */
		PAYLOAD_ALONE_ENCRYPTION
	}
}
