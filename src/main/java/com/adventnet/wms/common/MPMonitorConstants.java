/*
 * Holds enum types for calendar user, domain and auth kinds, plus integer codes for IMAP responses
 * and Twitter site-stream messages. Values repeat across groups: 1 to 5 serve both IMAP and
 * Twitter, and TWITTER_QUERY_SESSION_INFO shares 1 with TWITTER_CONTROL_ADD, so a code only has
 * meaning within its group.
 */
package com.adventnet.wms.common;

public class MPMonitorConstants
{
    // Google Calendar

    public static enum GCalendarUserType {NORMAL, APPS} ;

    public static enum GAppsDomain {ZCRM} ;

    public static enum AuthType {AUTHSUB, OAUTH1, OAUTH2} ;

    // IMAP
    
    // Responses
    public static final int IMAP_NEWMAIL = 1;
    public static final int IMAP_MAIL_EXPUNGE = 2;
    public static final int IMAP_FLAGS = 3;
    public static final int IMAP_LABELS = 4;
    public static final int IMAP_UNSEEN = 5;
    
    //Twitter site stream
    public static final int TWITTER_CONTROL_ADD = 1;
    public static final int TWITTER_CONTROL_REMOVE = 2;
    public static final int TWITTER_CONTROL_INFO = 3;
    public static final int TWITTER_CONTROL_FRIENDS = 4;
    public static final int TWITTER_SITE_STREAM = 5;
    public static final int TWITTER_QUERY_SESSION_INFO = 1;
}
