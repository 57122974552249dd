// Stand-in for the REST-resource framework's HTTPTransfererImpl: only the inter-service signature
// that its callers add to their requests, handing on to the app-security SecurityUtil.
package com.zoho.resource;

import com.adventnet.iam.security.SecurityUtil;

public class HTTPTransfererImpl
{
	public static String getISCSignature()
	{
		return SecurityUtil.sign();
	}
}
