package com.adventnet.iam;

import java.io.IOException;

import org.json.JSONObject;

import stubs.identity.IdentityServer;

/**
 * The set-up the identity client's tests share: the identity stand-in on a free loopback port, the
 * client (as service "chat") pointed at it, and all of that undone again.
 */
public class IdentityStandIn
{
	public static IdentityServer start(JSONObject directory) throws IOException
	{
		IdentityServer server = IdentityServer.start(directory, 0);
		System.setProperty("service.name", "chat");
		System.setProperty("com.adventnet.iam.internal.server", server.getURL());
		IAMProxy.setIAMInternalServerURL(server.getURL());
		IAMProxy.resetIAMProxyInstance();
		return server;
	}

	public static void stop(IdentityServer server)
	{
		IAMProxy.resetIAMProxyInstance();
		server.stop();
		System.clearProperty("service.name");
		System.clearProperty("com.adventnet.iam.internal.server");
	}
}
