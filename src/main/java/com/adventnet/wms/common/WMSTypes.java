/*
 * Lists integer message type codes in numeric bands. The negatives and 0 to 6 are WM_ types, and
 * 10 to 36 mix CT_ and WM_ types. The 100s hold NFY_ and CT_ codes, and the 300s hold MP_ types,
 * followed by 400, 401, 501, 600 and 601. No two constants share a value, so one int picks one
 * type.
 */
package com.adventnet.wms.common;

public class WMSTypes {
	/**
	 * -4 and 5 are not assigned in this block.
	 */
	public static final int WM_CLOSE_STREAM = -6;
	public static final int WM_DISABLE = -5;
	public static final int WM_SERVER_UP = -3;
	public static final int WM_NFY_LOGOUT = -2;
	public static final int WM_RECONNECT = -1;
	public static final int WM_ACK_CONNECT = 0;
	public static final int WM_INFO = 1;
	public static final int WM_CUSTOM = 2;
	public static final int WM_LOGOUT = 3;
	public static final int WM_CROSSPRODUCT = 4;
	public static final int WM_PRESENCE = 6;
	
	public static final int CT_JOIN = 10; 
	public static final int CT_QUIT = 11; 
	public static final int CT_TXT_MSG = 12; 
	public static final int CT_NFY_USERSTATUS = 13; 
	public static final int CT_NFY_USERADD = 14; 
	public static final int CT_NFY_USERDELETE = 15; 
	public static final int CT_INF_MSG = 16; 
	public static final int CT_GUEST_DENIED = 17; 
	public static final int CT_NFY_GUESTACCESS = 18; 
	public static final int CT_NFY_SETTITLE = 19; 
	public static final int CT_ATT_MSG = 20;
	public static final int WM_NFY_COLLABADD = 21;
	public static final int WM_NFY_COLLABDELETE = 22;
	public static final int WM_NFY_STATUS = 23;
	public static final int WM_NFY_CSTATUSCHANGE = 24;
	public static final int WM_NFY_USERIMGCHANGE = 25;	
	public static final int CT_MEET_MSG = 26;
	public static final int CONTACT_INFO = 27;
	public static final int CT_CLOSE_WIN = 28;
	public static final int WM_AV_MSG = 29;
    public static final int CT_TWEET_MSG=30;
    public static final int TP_ADD_BOOK=31;
    public static final int WM_CLEAR_NOTI = 32;
    public static final int WM_ACTIVE_CHATS = 33;
    public static final int WM_CLEAR_ACTIVE_CHATS = 34;
    public static final int WM_GRP_MSG = 35;
    public static final int WM_MEETING_INFO = 36;
    
	/**
	 * The 100s are declared out of numeric order, and 102 sits with CT_NFY_APPROVAL further down,
	 * so check the whole band before adding a value.
	 */
	public static final int NFY_USER_TYPING = 104;
	public static final int NFY_USER_IDLE = 105;
	public static final int NFY_USER_ENTERED = 110;
	public static final int NFY_USER_BUZZ = 111; 
	
	
	public static final int CT_NFY_APPROVAL = 102;
	public static final int CT_NFY_MSG = 112;	
	public static final int CT_END_CSUPPORT = 113;
	public static final int CT_MSG_EDIT = 114;
	public static final int CT_MSG_DELETE = 115;

	public static final int MP_LOGIN = 300;	
	public static final int MP_LOGOUT = 301;	
	public static final int MP_RELOGIN = 302;	
	public static final int MP_PRESENCE = 303;	
	/**
	 * MP_ADDBOOK is 307 although it is declared before 304 to 306, so the next free MP_ value is
	 * 308.
	 */
	public static final int MP_ADDBOOK = 307;
	public static final int MP_CONTACT_UPDATE = 304;	
	public static final int MP_CONTACT_INF_UPDATE = 305;	
	public static final int MP_SERVER_DOWN = 306;

	public static final int NFY_REBUILD_SESSION = 400;	
	public static final int NFY_LS_OPERATIONS = 401;
	public static final int WM_RMAPI_MSG = 501;
    public static final int WM_ZTI_MSG = 600;
    public static final int WM_ZTI_FAIL_MSG = 601;
	
}
