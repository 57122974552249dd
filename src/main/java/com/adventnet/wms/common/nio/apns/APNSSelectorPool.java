/*
 * An abstract pool that opens connections for requests and reports its state as text.
 */
package com.adventnet.wms.common.nio.apns;

import java.io.IOException;

public abstract class APNSSelectorPool {
	
	public abstract void init() throws IOException;
	public abstract void connect(String host, int port, APNSRequest request) throws IOException;
	public abstract String getDebugInfo(boolean verbose);	

}
