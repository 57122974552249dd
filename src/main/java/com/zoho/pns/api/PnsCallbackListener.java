package com.zoho.pns.api;

import java.util.Hashtable;

/**
 * The product's callback class (pnsapi.properties "callback.impl"): told of pushes that found no device.
 */
public interface PnsCallbackListener
{
	public void handleNoDevice(Hashtable response);
}
