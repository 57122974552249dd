/*
 * Holds one process-wide handler whose concrete class is named at runtime. It is loaded through
 * the thread context class loader and must have a public no-argument constructor. getInstance
 * returns null until init runs, and each init call replaces the previous handler.
 */
package com.zoho.accounts;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public abstract class EDiscoveryRequestHandler {

	private static EDiscoveryRequestHandler ediscHandler = null;

	public static synchronized void init(String implClassName)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		ediscHandler = (EDiscoveryRequestHandler) classLoader.loadClass(implClassName).newInstance();
	}

	public static EDiscoveryRequestHandler getInstance() {
		return ediscHandler;
	}

	public abstract boolean validateRequest(HttpServletRequest request);

	public abstract Pattern getURIPattern();

	public abstract void clearAgentCache();

}
