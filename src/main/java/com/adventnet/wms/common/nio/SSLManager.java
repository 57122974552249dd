/*
 * Builds and holds TLS client contexts in one map, keyed by domain or by a domain, provider and
 * setup combination, with a "default" context as the fallback for lookups. Contexts made from the
 * configured domain list use SSLTrustManager and no client keys. Keystore-based contexts also
 * carry the keystore's key managers. setValidDomains should run before the no-argument
 * initializeClientManager; otherwise only the "default" context is built. Two further lists record
 * hosts and entries for which SSL version checks are skipped.
 */
package com.adventnet.wms.common.nio;

import com.adventnet.wms.common.CommonUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLManager {
	/**
	 * Keys are a bare domain, "default", or domain_provider_setup for keystore contexts.
	 */
	private static Hashtable<String,SSLContext> sslClientCntxMap = new Hashtable<String,SSLContext>();
	private static ArrayList ignoreSSLVerDomains = new ArrayList();
	private static ArrayList sslVersionIgnoreList = new ArrayList();

	/**
	 * To initialize ssl using default truststore.
	 * @throws Exception
	 */
	public static void initializeClientManager() throws Exception {
		ArrayList<String> domains = getExternalDomains();
		Iterator itr = domains.iterator();
		while(itr.hasNext()) {
			String domain =(String)itr.next();
			SSLContext sslClientCntx = SSLContext.getInstance("TLS");
			sslClientCntx.init(null, new TrustManager[] {new SSLTrustManager(domain)}, null);
			// A session cache size of 1 keeps at most one cached TLS session per context.
			sslClientCntx.getClientSessionContext().setSessionCacheSize(1);
			sslClientCntxMap.put(domain, sslClientCntx);
		}
		String domain="default";
		SSLContext sslClientCntx = SSLContext.getInstance("TLS");
		sslClientCntx.init(null, new TrustManager[] {new SSLTrustManager(domain)}, null);
		sslClientCntx.getClientSessionContext().setSessionCacheSize(1);
		// A "default" entry already present, including one built from the domain list, is kept;
		// repeated calls replace the per-domain contexts.
		if(!sslClientCntxMap.containsKey(domain)) {
			sslClientCntxMap.put(domain, sslClientCntx);
		}
	}
	
	public static void addToIgnoreSSLVerDomainList(ArrayList domainList) {
		if(domainList != null && domainList.size() > 0) {
			// This overload appends without removing duplicates, unlike the single-string
			// overload, which skips null and entries already present.
			ignoreSSLVerDomains.addAll(domainList);
		}
	}
	
	public static void addToIgnoreSSLVerDomainList(String domainList) {
		if(domainList != null && !ignoreSSLVerDomains.contains(domainList)) {
			ignoreSSLVerDomains.add(domainList);
		}
	}
	public static void addSSLVersionIgnoreList(ArrayList sslverignoreList) {
		if(sslverignoreList != null && sslverignoreList.size() > 0) {
			sslVersionIgnoreList.addAll(sslverignoreList);
		}
	}
	
	/**
	 * To initialize ssl using local keystore.
	 * @param provider
	 * @param setup
	 * @param domain
	 * @param keystorefile
	 * @param keystoretype
	 * @param password
	 * @throws Exception
	 */
	public static void initializeClientManager(String provider, String setup , String domain, String keystorefile,String keystoretype, String password) throws Exception {

		FileInputStream keystorestream = new FileInputStream(keystorefile);
		try {
			initializeClientManager(provider, setup, domain,keystorestream, keystoretype, password);
		} finally {
			// The file stream is closed even when loading or context setup throws.
			keystorestream.close();
		}
	}

	/**
	 * To initialize SSL Context using a inputstream(useful to read keystore from any other location like ldap)
	 * @param provider
	 * @param setup
	 * @param domain
	 * @param keystorestream
	 * @param keystoretype
	 * @param password
	 * @throws Exception
	 */
	public static void initializeClientManager(String provider, String setup , String domain, InputStream keystorestream, String keystoretype, String password) throws Exception {

		KeyStore km = KeyStore.getInstance(keystoretype);
		// The same password unlocks the keystore and its private keys, so a null password fails
		// here with NullPointerException.
		km.load(keystorestream, password.toCharArray());

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("sunx509");
		kmf.init(km, password.toCharArray());

		SSLContext sslClientCntx = SSLContext.getInstance("TLS");
		sslClientCntx.init(kmf.getKeyManagers(), new TrustManager[] {new SSLTrustManager(domain)}, null);
		// For example, domain "a.com", provider "p" and setup "s" are stored under "a.com_p_s", so
		// a lookup must pass that composite string.
		sslClientCntxMap.put(domain+"_"+provider+"_"+setup, sslClientCntx);
	}

	/**
	 * Unknown keys fall back to "default", which returns null until initializeClientManager has
	 * run.
	 */
	public static SSLContext getSSLClientContext(String indomain) {
		if(sslClientCntxMap.get(indomain) != null){
			return (SSLContext)sslClientCntxMap.get(indomain);
		}
		return (SSLContext)sslClientCntxMap.get("default");
	}
	
	private static ArrayList validdomains = new ArrayList();

	public static void setValidDomains(String domains)
	{
		// Replaces the whole list rather than adding to it.
		validdomains = CommonUtil.getList(domains);
	}

	public static ArrayList getExternalDomains()
	{
		return validdomains;
	}
	
	public static boolean ignoreSSLVersion(String host) {
		// Exact, case-sensitive match on the host string.
		return ignoreSSLVerDomains.contains(host);
	}

	public static ArrayList getSSLVersionIgnoreList() {
		// Returns the live list, so changes made by the caller affect later lookups.
		return sslVersionIgnoreList;
	}
}
