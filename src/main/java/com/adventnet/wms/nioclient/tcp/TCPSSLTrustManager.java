/*
 * Checks server certificate chains against a key store loaded once in the constructor, testing
 * expiry, then the host name, then the signature chain. The same loaded store backs the key
 * managers from getKeyManagers and the anchor lookup in isAnchored. The two ignore flags and the
 * list from setExternalDomains change what checkServerTrusted accepts, so they should be set
 * before handshakes use this object.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.exception.NIOSSLCertificateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TCPSSLTrustManager implements X509TrustManager 
{
	private KeyStore trustStore;
	private String domain;
	private boolean ignorecertificatevalidation;
	private boolean ignorechainverification;
	private ArrayList extdomains=new ArrayList();
	private KeyManagerFactory kf;
	private static Logger logger = Logger.getLogger(TCPSSLTrustManager.class.getName());
	public TCPSSLTrustManager(String domain)
	{
		this(domain,null,null,null );
	}
	/**
	 * Without a file or a password, the JRE's own cacerts file is opened as JKS with its default
	 * password. Otherwise the given store type is used, or PKCS12 when the type is null or empty.
	 * A load failure is only logged, so the object is still built.
	 */
	public TCPSSLTrustManager(String domain,String fileNameWithPath,String password,String keystoreType)
	{
		this.domain=domain;
		InputStream in=null;
		try
		{
			if(fileNameWithPath==null || password==null)
			{
				trustStore = KeyStore.getInstance("JKS");
				String jrehome = System.getProperty("java.home");
				fileNameWithPath = jrehome+File.separator+"lib"+File.separator+"security"+File.separator+"cacerts";
				password="changeit";
			}
			else if(keystoreType!=null && keystoreType.length()>0)
			{
				trustStore = KeyStore.getInstance(keystoreType);
			}
			else
			{
				trustStore = KeyStore.getInstance("PKCS12");
			}
			in = new FileInputStream(fileNameWithPath);
			trustStore.load(in,password.toCharArray());
			kf=KeyManagerFactory.getInstance("SunX509");
			// The one store is both the trust anchor source and the key material for the SunX509
			// factory, opened with the same password for both.
			kf.init(trustStore,password.toCharArray() ); 
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception ", e);
		}
		finally
		{
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					logger.log(Level.INFO, "Exception ", ioe);
				}
			}
		}
	}
	public void ignoreCertificateValidation()
	{
		ignorecertificatevalidation=true;
	}

	public void ignoreChainVerification()
	{
		ignorechainverification=true;
	}
	public X509Certificate[] getAcceptedIssuers() 
	{
		return new X509Certificate[0];
	}
	/**
	 * The list is kept by reference and is consulted only when domain is exactly "default".
	 */
	public void setExternalDomains(ArrayList extdomains)
	{
		this.extdomains=extdomains;
	}
	public KeyManager[] getKeyManagers()
	{
		return kf.getKeyManagers();
	}
	 public void checkClientTrusted(X509Certificate[] x509Certs, String authType) throws NIOSSLCertificateException
	 {
	 }
      
	 /**
	  * Rejects a chain by throwing NIOSSLCertificateException, and any other exception is logged
	  * and turned into one with the message "Unknown issue". The checks run in order: every
	  * certificate's validity at the current time, a name match on the first certificate, and
	  * then, unless disabled, the issuer chain and its anchor.
	  */
	 public void checkServerTrusted(X509Certificate[] x509Certs, String authType) throws NIOSSLCertificateException
	 {
		 try
		 {
			 // Returning here skips every check, including expiry.
			 if(ignorecertificatevalidation)return;
			 int certLen = x509Certs.length;

			 //check for expired certificates
			 Date d=new Date();
			 for(int i=0;i<certLen;i++)
			 {
				 try
				 {
					 x509Certs[i].checkValidity(d);
				 }
				 catch(Exception e)
				 {
					 throw new NIOSSLCertificateException("Certificate Expired", e);
				 }
			 }
			 // Only the first CN is used, cut at the next comma; for example, "CN=api.example.com,
			 // O=X" yields "api.example.com".
			 String dname=x509Certs[0].getSubjectDN().getName();
			 String name=null;
			 int idx=dname.indexOf("CN=");
			 if(idx==-1)
				 idx=dname.indexOf("cn=");
			 HashSet hashset = new HashSet();
			 if(idx!=-1)
			 {
				 String dtemp=dname.substring(idx+3);
				 if(dtemp.indexOf(",")!=-1)
					 hashset.add(dtemp.substring(0,dtemp.indexOf(",")));
				 else
					 hashset.add(dtemp.substring(0).trim()); 
			 }
			 Collection coll =x509Certs[0].getSubjectAlternativeNames();
			 if(coll!=null)
			 {
				 Iterator iterator = coll.iterator();

				 // type 2 is a dNSName entry
				 while (iterator.hasNext())
				 {
					 Object []arr=((Collection)iterator.next()).toArray();
					 if (((Integer)arr[0]).intValue()== 2 )
					 {
						 hashset.add(""+arr[1]);
					 }
				 }
			 }
			 if(hashset.isEmpty())throw new NIOSSLCertificateException("Subject DN not present");

			 boolean valid=false;
			 Iterator itr=hashset.iterator();
			 while(itr.hasNext())
			 {
				 name=""+itr.next();
				 // In default mode, a name listed exactly in extdomains is accepted at once;
				 // otherwise each external domain is tried with the same exact and wildcard rules
				 // used for a single domain.
				 if(domain.equals("default"))
				 {
					 if(extdomains.indexOf(name)==-1)
					 {
						 Iterator i1=extdomains.iterator();
						 while(i1.hasNext())
						 {
							 String indomain=(String)i1.next();
							 if(name.equals(indomain)||
									 name.replace("*.","").equals(indomain))
							 {
								 valid=true;
								 break;
							 }
							 else if(name.startsWith("*."))
							 {
								 // A wildcard matches a domain whose text after its first dot
								 // equals the name without "*.", so "*.example.com" matches
								 // "a.example.com".
								 if(indomain.substring(indomain.indexOf(".")+1).equals(name.replace("*.","")))
								 {
									 valid=true;
									 break;
								 }
							 }
						 }
					 }
					 else
					 {
						 valid=true;
						 break;
					 }
				 }
				 else
				 {
					 // replace strips every "*.", so "*.example.com" also matches "example.com"
					 // itself.
					 if(name.equals(domain)||
							 name.replace("*.","").equals(domain))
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

			 }
			 if(!valid)throw new NIOSSLCertificateException("Subject DN Mismatch");
			 if(!ignorechainverification)
			 {
				 Principal authprincipal = null;
				 // Walks from the last certificate toward the first. Each certificate's issuer
				 // must equal the subject of the one after it, and that next one must be a CA,
				 // meaning getBasicConstraints is not -1. Its public key must also verify the
				 // signature. The last certificate has no predecessor, so it is judged only by the
				 // trust store check below.
				 for(int k=x509Certs.length-1; k>=0; --k)
				 {
					 X509Certificate cert = x509Certs[k];
			                Principal issuer = cert.getIssuerDN();
			                Principal subject = cert.getSubjectDN();
			                if ((authprincipal != null))
			                {
			                    if (!(issuer.equals(authprincipal))) throw new NIOSSLCertificateException("subject/issuer verification failed of");

			                    try
			                    {
			                        if (x509Certs[k+1].getBasicConstraints() == -1) throw new NIOSSLCertificateException("issuer is not a certificate authority");
			                        PublicKey publickey = x509Certs[k+1].getPublicKey();
			                        x509Certs[k].verify(publickey);
			                    }catch(GeneralSecurityException gse){
			                        throw new NIOSSLCertificateException("signature verification failed",gse);
			                    }
			                }
			                authprincipal = subject;
			            }
				 if(!isAnchored(x509Certs[x509Certs.length-1])) throw new NIOSSLCertificateException("certificate chain not trusted");
				 }

		 }
		 catch (NIOSSLCertificateException cxe)
		 {
			 throw cxe;
		 }
		 catch (Exception ex)
		 {
			 logger.log(Level.INFO,"Exception ", ex);
			 throw new NIOSSLCertificateException("Unknown issue");
		 }
	 }

	 /**
	  * Accepts the certificate if the store holds it exactly, or if some X509 certificate in the
	  * store has a subject equal to its issuer and a key that verifies its signature. A failed
	  * verify moves on to the next alias, and a null store yields false.
	  */
	 private boolean isAnchored(X509Certificate cert) throws GeneralSecurityException
	 {
		 if(trustStore==null) return false;
		 if(trustStore.getCertificateAlias(cert)!=null) return true;
		 Enumeration aliases = trustStore.aliases();
		 while(aliases.hasMoreElements())
		 {
			 Certificate anchor = trustStore.getCertificate((String)aliases.nextElement());
			 if(anchor instanceof X509Certificate && ((X509Certificate)anchor).getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
			 {
				 try
				 {
					 cert.verify(anchor.getPublicKey());
					 return true;
				 }
				 catch(GeneralSecurityException gse)
				 {
				 }
			 }
		 }
		 return false;
	 }


}
