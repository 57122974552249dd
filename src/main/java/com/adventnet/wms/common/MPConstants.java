/*
 * Integer codes for MP server events: successful sign-in, sign-out and relogin are positive (1 to
 * 3), failures and prompts are negative (-1 to -5), and 500 and 11 stand apart.
 */
package com.adventnet.wms.common;

/**
 * Constants used to identify events in MP server
 */
public class MPConstants
{
    public static final int SIGNIN_SUCCESSFUL =  1;
    public static final int SIGNOUT_SUCCESSFUL = 2;
    public static final int USER_RELOGIN = 3;

    public static final int SIGNIN_FAILURE = -1;
    public static final int NETWORK_INTERRUPTION = -2;

    public static final int SESSION_UNAVAILABLE = 500;
    public static final int MP_CONFIG = 11;

    public static final int ACTIVATE_PASSWORD = -3;
    public static final int INVALID_PASSWORD = -4;
    public static final int ENTER_CAPTCHA = -5;
}
