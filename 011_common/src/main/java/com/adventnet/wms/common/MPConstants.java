/*
 * Holds integer result codes: positive for sign-in, sign-out and relogin outcomes, negative for
 * failures, plus 500 and 11.
 */
package com.adventnet.wms.common;

public class MPConstants
{
	public static final int SIGNIN_SUCCESSFUL = 1;
	public static final int SIGNOUT_SUCCESSFUL = 2;	
	public static final int USER_RELOGIN = 3;	
	
	public static final int SIGNIN_FAILURE = -1;
	public static final int NETWORK_INTERRUPTION = -2;
	public static final int SESSION_UNAVAILABLE = 500;
	
	public static final int MP_CONFIG = 11;
}
