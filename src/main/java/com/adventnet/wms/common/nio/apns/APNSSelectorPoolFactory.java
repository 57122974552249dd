/*
 * Keeps one selector pool per port in a static map, keyed by the port as a string. init builds and
 * starts a pool, replacing any earlier pool for that port. getInstance returns null for a port
 * that was never initialized.
 */
package com.adventnet.wms.common.nio.apns;

import java.io.IOException;
import java.util.HashMap;

public class APNSSelectorPoolFactory {
	
	private static APNSSelectorPoolFactory spool;
	private static HashMap selectorPoolMap = new HashMap();
	
	
	public static APNSSelectorPool getInstance(int port){			//returns appropriate pool inorder to support multiple ports.
		if(selectorPoolMap.containsKey(port+"")) {					//pools are keyed by port
			return (APNSSelectorPool)((APNSSelectorPool)(selectorPoolMap.get(port+"")));
		}
		return null;
	}
	
	public static void init(int port, int count) throws IOException {
		APNSSelectorPool apnspool = new APNSSelectorPoolImpl(count);
		apnspool.init();
		selectorPoolMap.put(""+port,apnspool);
	}
	

	
}
