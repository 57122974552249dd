/*
 * Decides trust for TLS peers in two steps: the JDK's default X509 trust manager checks the chain
 * first, and only when it throws does the subclass's verifyCertificate get a second say. The DC,
 * cluster and ip it is given come from the leaf certificate. The constructor finds the default
 * trust manager once, and the client and server checks share one path that differs only in which
 * default method is called.
 */
package com.zoho.wms.security.common.certificate;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for connections to other WMS servers: a certificate the JDK's trust store accepts is
 * trusted; any other is trusted only when verifyCertificate accepts the DC (subject OU), cluster
 * (subject O) and ip (first IP address of the subject alternative names) it names.
 */
public abstract class TLSTrustManager implements X509TrustManager
{
	private final X509TrustManager defaultTrustManager;

	/**
	 * Keeps the first X509TrustManager the default factory offers; when none is found or setup
	 * fails, the field stays null.
	 */
	protected TLSTrustManager()
	{
		X509TrustManager found = null;
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the JDK's default trust store.
			factory.init((KeyStore) null);
			for (javax.net.ssl.TrustManager tm : factory.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					found = (X509TrustManager) tm;
					break;
				}
			}
		}
		catch (Exception e)
		{
		}
		this.defaultTrustManager = found;
	}

	protected abstract boolean verifyCertificate(String dc, String cluster, String ip);

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		check(chain, authType, false);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		check(chain, authType, true);
	}

	private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException
	{
		try
		{
			// Thrown inside the try, so with no default trust manager every chain is judged by
			// verifyCertificate alone.
			if (defaultTrustManager == null)
			{
				throw new CertificateException("No default trust manager");
			}
			if (server)
			{
				defaultTrustManager.checkServerTrusted(chain, authType);
			}
			else
			{
				defaultTrustManager.checkClientTrusted(chain, authType);
			}
		}
		catch (CertificateException e)
		{
			X509Certificate cert = chain[0];
			// Any field the certificate lacks reaches verifyCertificate as null; a false answer
			// rethrows the default manager's exception.
			if (!verifyCertificate(getRdn(cert, "OU"), getRdn(cert, "O"), getIp(cert)))
			{
				throw e;
			}
		}
	}

	/**
	 * Returns the value of the first RDN of that type, matched case-insensitively, or null when
	 * none matches or the name cannot be parsed.
	 */
	private static String getRdn(X509Certificate cert, String type)
	{
		try
		{
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns())
			{
				if (type.equalsIgnoreCase(rdn.getType()))
				{
					return String.valueOf(rdn.getValue());
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	private static String getIp(X509Certificate cert)
	{
		try
		{
			Collection<List<?>> names = cert.getSubjectAlternativeNames();
			if (names != null)
			{
				for (List<?> name : names)
				{
					// Entry type 7 is an IP address; only the first one is used.
					if (Integer.valueOf(7).equals(name.get(0)))
					{
						return String.valueOf(name.get(1));
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// With no default trust manager, no issuers are advertised.
		return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
	}
}
