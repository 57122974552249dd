/*
 * Builds client TLS contexts, caches them under string keys, and hands out SSLEngines for a host.
 * The conscrypt flag chooses between a JDK SSLContext for TLSv1.2 and a Conscrypt
 * OpenSSLContextImpl, and each kind is stored in its own map. Lookups fall back to the "default"
 * key when a host has no entry. initClientCntx fills only the map matching the flag at that
 * moment, and getSSLEngine reads only the map matching the flag at call time. setConscrypt must
 * therefore be called before any initializeClientManager overload. The class also keeps domain
 * lists used elsewhere: pre-built domains, domains whose SSL version check is ignored, and an
 * allow-all switch.
 */
package com.adventnet.wms.nioclient;

import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLContextImpl;

public class SSLManager
{

    /**
     * Keys are a plain domain, "default", or "domain_provider_setup" from the keystore overloads.
     * For example, domain "x.com", provider "p" and setup "s" give "x.com_p_s".
     */
    private static Hashtable<String, SSLContext> sslClientCntxMap = new Hashtable<String, SSLContext>();
    private static Hashtable<String, OpenSSLContextImpl> conscryptCntxMap = new Hashtable<String, OpenSSLContextImpl>();
    private static ArrayList ignoreSSLVerDomains = new ArrayList();
    private static ArrayList sslVersionIgnoreList = new ArrayList();
    private static boolean conscrypt = false;
    private static boolean conscryptticketresumption = false;

    private static boolean allowAllDomains = false;

    /**
     * Builds one context for each entry in validdomains, then one under "default". That last one
     * is the fallback used by getSSLClientContext and getConscryptContext.
     */
    public static void initializeClientManager() throws Exception
    {
        ArrayList domains = getExternalDomains();

        Iterator itr = domains.iterator();

        while (itr.hasNext())
        {
            String domain = (String) itr.next();

            initClientCntx(domain, null, null, null);

        }

        String domain = "default";

        initClientCntx(domain, null, null, null);
    }

    public static void initializeClientManager(String domain, String fileNameWithPath, String password) throws Exception
    {
        initClientCntx(domain, fileNameWithPath, password, null);
    }

    public static void initializeClientManager(String domain, String fileNameWithPath, String password, String keystoreType) throws Exception
    {
        initClientCntx(domain, fileNameWithPath, password, keystoreType);
    }

    /**
     * SSLTrustManager supplies both the key managers and the single trust manager. Because of the
     * containsKey check, the first context stored for a domain is kept. A later call for the same
     * domain still builds a new context but discards it.
     */
    private static void initClientCntx(String domain, String fileNameWithPath, String password, String keystoreType) throws Exception
    {

        if (conscrypt == false)
        {
            SSLContext sslClientCntx = SSLContext.getInstance("TLSv1.2");
            // This is where extra trust managers and key managers can be specified (like custom x509KeyManager which extracts the private keys from HSM etc.,).
            SSLTrustManager tm = new SSLTrustManager(domain, fileNameWithPath, password, keystoreType);
            sslClientCntx.init(tm.getKeyManagers(), new TrustManager[]
                {
                    tm
                }, null);

            // Caps the client session cache at one session per context.
            sslClientCntx.getClientSessionContext().setSessionCacheSize(1);

            if (sslClientCntxMap.containsKey(domain) == false)
            {
                sslClientCntxMap.put(domain, sslClientCntx);
            }
        }
        else
        {
            OpenSSLContextImpl sslClientCntx = (OpenSSLContextImpl) Conscrypt.newPreferredSSLContextSpi();
            // This is where extra trust managers and key managers can be specified (like custom x509KeyManager which extracts the private keys from HSM etc.,).
            SSLTrustManager tm = new SSLTrustManager(domain, fileNameWithPath, password, keystoreType);
            sslClientCntx.engineInit(tm.getKeyManagers(), new TrustManager[]
                {
                    tm
                }, null);

            sslClientCntx.engineGetClientSessionContext().setSessionCacheSize(1);

            if (conscryptCntxMap.containsKey(domain) == false)
            {
                conscryptCntxMap.put(domain, sslClientCntx);
            }
        }
    }

    /**
     * Appends the whole list without a duplicate check, unlike the String overload below, which
     * skips entries already present.
     */
    public static void addToIgnoreSSLVerDomainList(ArrayList domainList)
    {
        if (domainList != null && domainList.size() > 0)
        {
            ignoreSSLVerDomains.addAll(domainList);
        }
    }

    public static void addToIgnoreSSLVerDomainList(String domainList)
    {
        if (domainList != null && ignoreSSLVerDomains.contains(domainList) == false)
        {
            ignoreSSLVerDomains.add(domainList);
        }
    }

    /**
     * Adds the given entries to the SSL version ignore list.
     * @param sslverignoreList entries to add; ignored if null or empty
     */
    public static void addSSLVersionIgnoreList(ArrayList sslverignoreList)
    {
        if (sslverignoreList != null && sslverignoreList.size() > 0)
        {
            sslVersionIgnoreList.addAll(sslverignoreList);
        }
    }

    /**
     * The file stream is closed in finally, whether or not loading and context setup succeed.
     */
    public static void initializeClientManager(String provider, String setup, String domain, String keystorefile, String keystoretype, String password) throws Exception
    {
        FileInputStream keystorestream = new FileInputStream(keystorefile);
        try
        {
            initializeClientManager(provider, setup, domain, keystorestream, keystoretype, password);
        }
        finally
        {
            keystorestream.close();
        }
    }

    /**
     * The same password unlocks both the keystore and its key entries. A null password throws
     * NullPointerException at toCharArray. Unlike initClientCntx, put overwrites any existing
     * entry for the key and no session cache size is set.
     */
    public static void initializeClientManager(String provider, String setup, String domain, InputStream keystorestream, String keystoretype, String password) throws Exception
    {
        KeyStore km = KeyStore.getInstance(keystoretype);
        km.load(keystorestream, password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("sunx509");
        kmf.init(km, password.toCharArray());

        if (conscrypt == false)
        {
            SSLContext sslClientCntx = SSLContext.getInstance("TLSv1.2");
            sslClientCntx.init(kmf.getKeyManagers(), new TrustManager[]
                {
                    new SSLTrustManager(domain)
                }, null);
            sslClientCntxMap.put(domain + "_" + provider + "_" + setup, sslClientCntx);
        }
        else
        {
            OpenSSLContextImpl sslClientCntx = (OpenSSLContextImpl) Conscrypt.newPreferredSSLContextSpi();
            sslClientCntx.engineInit(kmf.getKeyManagers(), new TrustManager[]
                {
                    new SSLTrustManager(domain)
                }, null);
            conscryptCntxMap.put(domain + "_" + provider + "_" + setup, sslClientCntx);
        }
    }

    /**
     * Hashtable.get returns null for a missing key, so a host with no entry gets the "default"
     * context. If "default" was never initialized, the result is null. A null indomain throws
     * NullPointerException from Hashtable.
     */
    public static SSLContext getSSLClientContext(String indomain)
    {
        if (sslClientCntxMap.get(indomain) != null)
        {
            return sslClientCntxMap.get(indomain);
        }
        else
        {
            return sslClientCntxMap.get("default");
        }
    }

    public static OpenSSLContextImpl getConscryptContext(String indomain)
    {
        if (conscryptCntxMap.get(indomain) != null)
        {
            return conscryptCntxMap.get(indomain);
        }
        else
        {
            return conscryptCntxMap.get("default");
        }
    }

    /**
     * Picks the context type from the current conscrypt flag. Session tickets are switched on only
     * in the Conscrypt branch, and only when conscryptticketresumption is set.
     */
    public static SSLEngine getSSLEngine(String host)
    {
        if (conscrypt == false)
        {
            return getSSLClientContext(host).createSSLEngine();
        }
        else
        {
            SSLEngine eng = getConscryptContext(host).engineCreateSSLEngine();
            if (conscryptticketresumption)
            {
                Conscrypt.setUseSessionTickets(eng, true);
            }
            return eng;
        }
    }

    public static boolean isConscryptEnabled()
    {
        return SSLManager.conscrypt;
    }

    public static void setConscrypt(boolean status)
    {
        SSLManager.conscrypt = status;
    }

    public static void setConscryptTicketResumption(boolean status)
    {
        SSLManager.conscryptticketresumption = status;
    }

    /**
     * Replaced as a whole by setValidDomains. initializeClientManager() reads it to decide which
     * domains get their own context.
     */
    private static ArrayList validdomains = new ArrayList();

    public static void setValidDomains(String domains)
    {
        validdomains = NIOCommonUtil.getList(domains);
    }

    public static ArrayList getExternalDomains()
    {
        return validdomains;
    }

    /**
     * Joins the current list into a string with NIOCommonUtil.getString and prefixes the new
     * domain and a comma. It then reparses the result through setValidDomains, so the new domain
     * comes first in the rebuilt list.
     */
    public static void updateExternalDomains(String domain)
    {
        String orgvaliddomains = NIOCommonUtil.getString(getExternalDomains());
        setValidDomains(domain + "," + orgvaliddomains);
    }

    /**
     * Exact equals match against the stored entries, so the host string must match an added entry
     * exactly.
     */
    public static boolean ignoreSSLVersion(String host)
    {
        return ignoreSSLVerDomains.contains(host);
    }

    public static ArrayList getSSLVersionIgnoreList()
    {
        return sslVersionIgnoreList;
    }

    public static void setAllowAllDomains(boolean status)
    {
        allowAllDomains = status;
    }

    public static boolean allowAllDomains()
    {
        return allowAllDomains;
    }
}
