package com.adventnet.wms.nioclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class implements the X509TrustManager interface and imposes restrictions on accepting server certificates based on the domain name(s) allowed by SSLManager.<br><br>
 * Usage :
 * <pre>
 * 	TrustManager[] trustAllCerts = new TrustManager[] {};
 * 
 * 	if(defaultTrustManager || domainstrictSSL)
 * 	{
 * 		trustAllCerts = new TrustManager[] {new SSLTrustManager("default")};
 * 	}
 * 	else if(domain != null)
 * 	{
 * 		trustAllCerts = new TrustManager[] {new SSLTrustManager(hostname)};
 * 	}
 * 
 * 	SSLContext sc = SSLContext.getInstance("TLS");
 * 	sc.init(null, trustAllCerts, new java.security.SecureRandom());
 *	SSLEngine sslEngine = sc.createSSLEngine();
 *	SSLSession session = sslEngine.getSession();
 * </pre>
 */
public class SSLTrustManager implements X509TrustManager
{
	/**
	 * Loaded once in the constructor and also used as the key store for the key managers below.
	 */
	private KeyStore trustStore;
	 
	private String domain;
	private  KeyManagerFactory kf;
	private X509TrustManager chainTrustManager;
	
	private static Logger logger = Logger.getLogger(SSLTrustManager.class.getName());
	
	/**
	 * Initialises this SSLTrustManager with the JRE's default cacerts keystore.
	 *
	 * @param domain The domain name of the other party. For eg., www.server.example.
	 */ 
	public SSLTrustManager (String domain)
	{		
		this(domain, null, null, null);
	}

	/**
	 * Initialises this SSLTrustManager using the specified keystore and password.
	 *
	 * @param domain The domain name of the other party. For eg., www.server.example.
	 * @param fileNameWithPath full path of the keystore.
	 * @param password password to the certificates in the keystore.
	 * @param keystoreType type of the keystore. PKCS12 is used when it is empty.
	 */
	public SSLTrustManager (String domain, String fileNameWithPath, String password,String keystoreType)
	{
		this.domain = domain;
		InputStream in = null;		
		try
		{
			// A null path or a null password makes the JRE's cacerts file, read as JKS with its
			// stock password, the trust store, whatever keystoreType says.
			if((fileNameWithPath == null) || (password==null))
			{
				trustStore = KeyStore.getInstance("JKS");
				String jrehome = System.getProperty("java.home");
				password = "changeit";
				fileNameWithPath = jrehome+File.separator+"lib"+File.separator+"security"+File.separator+"cacerts";
			}
			else
			{
				 // A null or empty keystoreType falls back to PKCS12.
				 if(keystoreType != null && keystoreType.length() > 0)
					 trustStore =  KeyStore.getInstance(keystoreType);
				 else
					 trustStore =  KeyStore.getInstance("PKCS12");
				
			}
			
			in = new FileInputStream(fileNameWithPath);
			// Any failure from here on is only logged. The object is still built, and
			// chainTrustManager and kf stay null.
			trustStore.load(in, password.toCharArray());
			chainTrustManager = createTrustManager(trustStore);
			
			// The key managers come from the same store and password as the trust store.
			kf = KeyManagerFactory.getInstance("SunX509");
			kf.init(trustStore, password.toCharArray());
		}
		catch(Exception e){			
			logger.log(Level.INFO,"Exception in SSLTrustManager ",e);
		}
		finally
		{
			try 
			{
				if(in != null)
					in.close();
			} 
			catch (IOException e) 
			{
				logger.log(Level.INFO,"Exception ",e);
			}
		}
	}
	
	/**
	* Returns an empty list
	* @return empty X509Certificate array
	*/
	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
	
	/**
	 * Returns the first X509TrustManager from the default factory. A null keystore makes the
	 * factory use its default trust source.
	 */
	private static X509TrustManager createTrustManager(KeyStore ks) throws GeneralSecurityException
	{
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		for(TrustManager tm : tmf.getTrustManagers())
		{
			if(tm instanceof X509TrustManager)
				return (X509TrustManager)tm;
		}
		throw new KeyStoreException("No X509TrustManager available");
	}
	
	/**
	 * Usable only when the constructor loaded a keystore; otherwise kf is null.
	 */
	public KeyManager[] getKeyManagers()
	{
		return kf.getKeyManagers();
	}

	/**
	* Performs no check at present. Always returns.
	* @param chain
	* @param authType
	* @throws java.security.cert.CertificateException
	*/	
	public void checkClientTrusted(
	X509Certificate[] chain,
	String authType) throws CertificateException
	{
		
	}
	
	/**
	* Checks that the certificates are valid, that the subject names match the allowed domain(s), that the chain's issuers and signatures are consistent and that the chain leads to a certificate in the trust store
	* @param x509Certs
	* @param authType
	* @throws java.security.cert.CertificateException
	*/	
	public void checkServerTrusted(
	X509Certificate[] x509Certs,
	String authType) throws CertificateException 
	{		
		try
		{
			// An empty chain passes this loop, then fails at x509Certs[0] and surfaces as "Unknown
			// issue".
			int certLen = x509Certs.length;
			Date d = new Date();
			for ( int i=0; i<certLen;i++ )
			{
				try
				{
					// All certificates are checked against the same instant. A certificate that is
					// not yet valid is also reported as "Certificate Expired".
					x509Certs[i].checkValidity(d); 
				}	
				catch ( Exception e )
				{
					throw new CertificateException("Certificate Expired");
				}
			}
			
			String dname = x509Certs[0].getSubjectDN().getName();
	
			String name = null;
			int idx = dname.indexOf("CN=");
			
			if(idx == -1)
				idx = dname.indexOf("cn=");
	
			HashSet<String> hashset = new HashSet<String>();
			
			if(idx != -1){
				String dtemp = dname.substring(idx+3);
				
				if(dtemp.indexOf(",")!= -1)
					hashset.add(dtemp.substring(0,dtemp.indexOf(",")));
				else
					hashset.add(dtemp.substring(0).trim());	
			}
	
			Collection<List<?>> coll = x509Certs[0].getSubjectAlternativeNames();
	
			Iterator iterator = (coll != null) ? coll.iterator() : java.util.Collections.emptyList().iterator();
	
			// collect the dNSName (type 2) entries of the subject alternative names
			while(iterator.hasNext()){
				Object[] arr = ((Collection<?>)iterator.next()).toArray();			
					// Each SAN entry is a list of [Integer type, value]; type 2 is dNSName.
					if((Integer)arr[0] == 2){
						hashset.add(arr[1]+"");
					}
				}		
					
			// The set holds the CN and the DNS SANs of the leaf certificate. Names are matched
			// only when at least one exists.
			if(hashset.isEmpty()){
				throw new CertificateException("Subject DN not present");
			}
			
			// When all domains are allowed, name matching is skipped, but the chain checks below
			// still run.
			if(!SSLManager.allowAllDomains())
			{
				boolean valid=false;
	
				Iterator it = hashset.iterator();
	
				while(it.hasNext())
				{
					name = ""+it.next();
					
					// "default" matches against SSLManager's external domain list instead of a
					// single host.
					if(domain.equals("default"))
					{
						if(SSLManager.getExternalDomains().contains(name))
						{
							valid=true;
						}
						else
						{
							List extdomains = SSLManager.getExternalDomains();
							Iterator itr = extdomains.iterator();
							while(itr.hasNext())
							{
								String indomain = (String)itr.next();
								
								// "*.server.example" matches the domain "server.example" itself
								// and any domain whose part after its first dot is
								// "server.example".
								if(name.equals(indomain) || name.replace("*.","").equals(indomain))
								{
									valid=true;
									break;
								}
	
								// The break here leaves only the inner loop; valid stays true
								// while the remaining names are still iterated.
								if(name.startsWith("*."))
								{
									if(indomain.substring(indomain.indexOf(".")+1).equals(name.replace("*.","")))
									{
										valid=true;
										break;
									} 
								}
							}
						}
					}
					else if(name.equals(domain) || name.replace("*.","").equals(domain))
					{
						valid=true;
						break;
					}
					
					else if(name.startsWith("*."))
					{
						if(domain.substring(domain.indexOf(".")+1).equals(name.replace("*.","")))
						{
							valid=true;
							break;
						} 
					}
					
				}
				if(!valid)
				{
					throw new CertificateException("Subject DN Mismatch");
				}
				
			  }
			  Principal authprincipal = null;
			  // The chain must be ordered leaf first. Each certificate's issuer must equal the
			  // subject of the one after it, and its signature must verify with that one's public
			  // key.
			  for(int i = x509Certs.length-1; i >= 0; i--)
			  {
				  X509Certificate cert = x509Certs[i];
				  Principal issuer = cert.getIssuerDN();
				  Principal subject = cert.getSubjectDN();
				  if(authprincipal != null)
				  {
					  if(!issuer.equals(authprincipal))
					  	{
					  		throw new CertificateException("subject/issuer verification failed of ");
					  	}
					  try
					  {
						  PublicKey publickey = x509Certs[i+1].getPublicKey();
						  x509Certs[i].verify(publickey);           
					  }
					  catch(GeneralSecurityException generalsecurityexception)
					  {
						  throw new CertificateException("signature verification failed ");
					  }
				  }
				  authprincipal = subject;
			  }	   
			  // If the constructor failed, the chain is checked against the default trust source.
			  if(chainTrustManager == null)
			  {
				  chainTrustManager = createTrustManager(null);
			  }
			  // The standard path validation runs last, after the name and link checks.
			  chainTrustManager.checkServerTrusted(x509Certs, authType);
		}
		catch(CertificateException cxe)
		{
			// CertificateExceptions are rethrown unchanged. Any other exception is only logged,
			// and callers see the generic "Unknown issue".
			logger.log(Level.INFO,"Exception ",cxe);
			throw cxe;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception ",ex);
			throw new CertificateException("Unknown issue");
		}

	}
}
