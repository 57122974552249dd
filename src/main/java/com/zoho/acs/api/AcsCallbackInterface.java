package com.zoho.acs.api;

/**
 * The product's callback class (acsapi.properties, ConfManager.getCallbackClassName): told of a user the ACS server
 * found no device for.
 */
public interface AcsCallbackInterface
{
	public void handleNoDevice(String user);
}
