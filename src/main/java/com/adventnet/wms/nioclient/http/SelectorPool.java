/*
 * Abstract contract that SelectorPoolFactory builds and hands out per port; subclasses implement
 * init, connect for an HttpRequest with its timeouts, and getDebugInfo.
 */
package com.adventnet.wms.nioclient.http;

import java.io.IOException;
import java.net.InetAddress;

public abstract class SelectorPool
{
	public abstract void init() throws IOException;
	public abstract void connect(InetAddress inetIPAddr, int port, String SSLHostName, HttpRequest request, long timeout, int connectTimeOut, int readTimeOut) throws IOException;
	public abstract String getDebugInfo(boolean forcedump);

}
