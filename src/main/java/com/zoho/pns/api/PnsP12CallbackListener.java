package com.zoho.pns.api;

import com.zoho.pns.common.P12Details;

/**
 * The product's P12 callback class (pnsapi.properties "p12callback.impl"): told of an APNs certificate about to expire.
 */
public interface PnsP12CallbackListener
{
	public void handlep12Expiry(P12Details details);
}
