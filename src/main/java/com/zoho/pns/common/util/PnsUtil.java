/*
 * Static helpers that turn dotted IPv4 strings into numbers, hand out increasing microsecond
 * timestamps, format dates and read certificate facts from PKCS12 bytes. Each PKCS12 helper loads
 * the keystore from the given bytes and password. It then reads the expiry date, the UID subject
 * attribute, or an APNS mode taken from the CN attribute. Dates go through one SimpleDateFormat
 * per thread, since SimpleDateFormat is not thread-safe.
 */
package com.zoho.pns.common.util;

import com.zoho.pns.common.exception.PNSException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PnsUtil {         
  //logger
  private static Logger logger = Logger.getLogger(PnsUtil.class.getName());
  
	public static long IP_LONG(String address) 
	{         
		long laddr=0;
		String st[] = address.split("\\.");
		int[] addr = new int[4];
		for (int i=0; i < 4; i++) {         
			addr[i] = Integer.parseInt(st[i]);         
		}         

		/* Brackets are required to ensure that the correct value has been
		   fully calculated before it is added to laddr */        
		for (int i=0; i < 4; i++) {         
			laddr |= ((long) addr[i]) << (8*(3-i));         
		}         

		return laddr;         
	}

  public static class Cassandra {
    
    private static Object lock = new Object();
    private static long prev = -1;

    /**
     * Values strictly increase across threads. Two calls in the same millisecond at 5000 ms give
     * 5000000, then 5000001.
     */
    public static String getTimeStamp() {
      long cur = System.currentTimeMillis() * 1000; //micro second conversion
      synchronized(lock) {
        if(cur > prev) { // checks if current time is greater that the prev
          prev = cur;    // update the prev if current is greater than prev          
        } else {
          cur = ++prev;  // otherwise increments prev and uses it as current
        }
      }
      return ""+cur;
    }

  }
  
  
  
  private static final ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z"));

  public static String getDate(){
    Date date = new Date();
    return dateFormat.get().format(date);
  }  
  
  /**
   * Reads only the first alias's certificate, so an empty keystore throws NoSuchElementException.
   */
  public static String getExpiryDateOfP12(byte[] p12file, String password)throws Exception{
	  InputStream inputStream = new ByteArrayInputStream(p12file);
	  char[] charPassword=null;
	  charPassword = password.toCharArray();
	  KeyStore keystore = KeyStore.getInstance("PKCS12");
	  keystore.load(inputStream,charPassword );
	  Enumeration<String> aliases = keystore.aliases();
	  String aliasname =  aliases.nextElement();
	  X509Certificate certificate = (X509Certificate) keystore.getCertificate(aliasname);
	  return dateFormat.get().format(certificate.getNotAfter()).toString();
  }
  
  /**
   * The expiry goes through the seconds-precision string format before it is compared.
   * KeyStore.load raises IOException for bad data as well as a wrong password, and that becomes
   * PNS_2042. Any other failure becomes PNS_2031.
   */
  public static boolean isP12FileExpired(byte[] p12file, String password) throws PNSException {	
	  try { 
		  Date expiryDate=null;
		  expiryDate = dateFormat.get().parse(getExpiryDateOfP12(p12file,password));
		  if(expiryDate.before(new Date()))
			  return true;
		} 
		catch (IOException e) {
		  logger.log(Level.SEVERE,"Keystore password was incorrect - IOException in PnsUtil P12File Verification", e);
		  throw new PNSException(PNSException.ErrorResponse.PNS_2042);
		}
	  catch (Exception e) {
		  logger.log(Level.SEVERE,"Exception in PnsUtil P12File Verification", e);
		  throw new PNSException(PNSException.ErrorResponse.PNS_2031);
			}
	  return false;
   }
  
  /**
   * Scans every alias and every comma-separated subject attribute. The last UID found wins, and an
   * empty result means none was present.
   */
  public static String getAppidOfP12(byte[] p12file, String password)throws Exception{
	  String appid="";
	  KeyStore p12 = KeyStore.getInstance("pkcs12");
	  p12.load(new ByteArrayInputStream(p12file), password.toCharArray());
	  Enumeration<String> e = p12.aliases();
	  while (e.hasMoreElements()) {
		    String alias = e.nextElement();
		    X509Certificate c = (X509Certificate) p12.getCertificate(alias);
		    Principal subject = c.getSubjectDN();
		    String[] subjectArray = subject.toString().split(",");
		        for (String s : subjectArray) {
		            String[] str = s.trim().split("=");
		            String key = str[0];
		            if(key.equals("UID")) {
		                String value = str[1];
		                appid = value;
		            }
	    	}
	    }
	return appid;
  }
  
  /**
   * Uses the CN text before the first ':'. Text containing "Development" gives SBX, else "VoIP"
   * gives VSBX/VPRD, else PRD; for example, "Push Services: x" gives PRD. The last CN across all
   * certificates decides.
   */
  public static String getApnsmodeOfP12(byte[] p12file, String password)throws Exception{
	  String apnsMode="";
	  KeyStore p12 = KeyStore.getInstance("pkcs12");
	  p12.load(new ByteArrayInputStream(p12file), password.toCharArray());
	  Enumeration<String> e = p12.aliases();
	  while (e.hasMoreElements()) {
		    String alias = e.nextElement();
		    X509Certificate c = (X509Certificate) p12.getCertificate(alias);
		    Principal subject = c.getSubjectDN();
		    String[] subjectArray = subject.toString().split(",");
		        for (String s : subjectArray) {
		            String[] str = s.trim().split("=");
		            String key = str[0];
		            if(key.equals("CN")) {
		                String value = str[1];
		                String apnsStr = value.split(":")[0];
		                if(apnsStr.contains("Development"))
		                	apnsMode = "SBX";
		                else if(apnsStr.contains("VoIP"))
		                	apnsMode = "VSBX/VPRD";
		                else 
		                	apnsMode = "PRD";
		            }
	    	}
	    }
	return apnsMode;
  }
}
