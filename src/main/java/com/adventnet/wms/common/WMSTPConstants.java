/*
 * Holds string constants naming the twitter and jabber services, plus a twitter base URL.
 */
package com.adventnet.wms.common;

public class WMSTPConstants
{
	public static final String twitterURL = "http://twitter.com/";
    public static final String twitter = "twitter";
    public static final String JABBER="jabber";
}
