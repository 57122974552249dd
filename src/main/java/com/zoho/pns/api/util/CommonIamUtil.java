/*
 * Static helpers that read the current user, the service name and an ISC signature from the IAM
 * library. getLoginZUID turns the current user's ZUID into a string and replaces any failure with
 * a PNSException carrying PNS_3000, while the other helpers let exceptions propagate.
 */
package com.zoho.pns.api.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.pns.common.exception.PNSException;

public class CommonIamUtil {

	
	public static String getLoginZUID() throws PNSException{
		try{
			return ""+IAMUtil.getCurrentUser().getZUID();
		}catch(Exception exp){
			throw new PNSException(PNSException.ErrorResponse.PNS_3000);
		}
	}
	
	public static String getTicket(){
		// Casts the current user to Ticket through Object; if that object is not a Ticket, the
		// cast throws ClassCastException.
		Ticket ticket=(Ticket)(Object)IAMUtil.getCurrentUser();
		return ticket.getTicket();
	}
	
	public static String getServiceName(){
		IAMProxy proxy=IAMProxy.getInstance();
		return proxy.getCurrentServiceName();
	}
	
	public static String getISCSignature() throws Exception{
	    return SecurityUtil.sign ();
	}
}
