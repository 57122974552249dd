/*
 * Pairs a numeric presence code with a display message, as seven shared constants or as instances
 * built from a bare code.
 */
package com.adventnet.wms.common.constants;

public class UserStatus {

	public static final UserStatus OFFLINE= new UserStatus(0, "Offline");
	public static final UserStatus ONLINE= new UserStatus(1, "Available");
	public static final UserStatus INVISIBLE= new UserStatus(2, "Invisible");
	public static final UserStatus BUSY= new UserStatus(3, "Busy");
	public static final UserStatus IDLE= new UserStatus(4, "Idle");
	public static final UserStatus DND= new UserStatus(5, "Do not disturb");
	public static final UserStatus ENGAGED= new UserStatus(6, "Engaged");

	/**
	 * The default of 1 is always overwritten, since both constructors assign scode.
	 */
	private int scode = 1;
	private String smsg = null;

	private UserStatus(int scode, String smsg) {
		this.scode = scode;
		this.smsg = smsg;
	}

	/**
	 * Builds a fresh object whose message is looked up from the code; for example, new
	 * UserStatus(3) gets "Busy" but is not the BUSY constant.
	 */
	public UserStatus(int scode) {
		this.scode = scode;
		this.smsg = UserStatus.getStatusMessage(scode);
	}

	public int getScode() {
		return this.scode;
	}

	public String getStatusMsg() {
		return this.smsg;
	}

	/**
	 * Gives the numeric code as text, for example "5" for DND, not the message.
	 */
	public String toString() {
		return scode+"";
	}

	private static String getStatusMessage(int scode) {
		switch(scode) {
		case 0:
			return "Offline";
		case 1:
			return "Available";
		case 2:
			return "Invisible";
		case 3:
			return "Busy";
		case 4:
			return "Idle";
		case 5:
			return "Do not disturb";
		case 6:
			return "Engaged";
		}
		// Codes outside 0 to 6 keep their number but get the message "Unknown".
		return "Unknown";
	}
}
