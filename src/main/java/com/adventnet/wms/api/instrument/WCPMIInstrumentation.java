/*
 * Adapts request start and completion hooks to WCPCall tracking. It checks once, at class load,
 * whether WCPCall is present, and does nothing when it is absent. Errors from the wrapper are
 * logged and swallowed, so request handling goes on.
 */
package com.adventnet.wms.api.instrument;

import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.WCPInstrumentation;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPMIInstrumentation extends WCPInstrumentation {
	
	private static final Logger LOGGER = Logger.getLogger(WCPMIInstrumentation.class.getName());
	private static boolean isWcpCallClassAvailable = false;
	static {
		// Catching Throwable also covers linkage errors raised during the lookup.
		try {
			Class.forName("com.zoho.instrument.common.WCPCall");
			isWcpCallClassAvailable = true;
		}
		catch(Throwable t) {
			isWcpCallClassAvailable = false;
			LOGGER.log(Level.INFO, "WCP Calls cannot be instrumented: Dependency Missing.");
		}
	}
	/**
	 * The field is typed as Object and built only after the availability check, so WCPCallWrapper
	 * is touched only when the dependency exists. One wrapper is reused, and each start replaces
	 * its call.
	 */
	private Object wrapper = null;
	
	public static boolean isClassAvailable() {
		return WCPMIInstrumentation.isWcpCallClassAvailable;
	}
	
	@Override
	public void start(String reqId, String reqUri, WCPRequest req) {
		if(isClassAvailable()) {
			try{
				if (this.wrapper == null) {
					this.wrapper = new WCPCallWrapper();
				}
				((WCPCallWrapper) wrapper).start(reqId, reqUri, req);			
			} catch (Throwable e) {
				LOGGER.log(Level.WARNING, "Failed to start instrumentation wrapper", e);
			}
		}
	}

	@Override
	public void complete(WCPRequest req, WCPResponse res) {
		if(isClassAvailable()) {
			// No wrapper means start never ran, or it failed before creating one.
			if (this.wrapper == null) {
				return;
			}
			try {
				((WCPCallWrapper) wrapper).complete(req, res);
			} catch (Throwable e) {
				LOGGER.log(Level.WARNING, "Failed to complete instrumentation wrapper", e);
			}
		}
	}
}
