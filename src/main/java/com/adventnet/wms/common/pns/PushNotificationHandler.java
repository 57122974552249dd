package com.adventnet.wms.common.pns;

import java.util.Hashtable;

/**
 * Decides, for a message to a user, which push-related actions it is eligible for.
 */
public interface PushNotificationHandler {

	/**
	 * @param wmsid the recipient
	 * @param mask the recipient's notification permission bits
	 * @param msg the message
	 * @return the eligibility of each action, by name
	 */
	public Hashtable<String, Boolean> isEligible(String wmsid, long mask, Hashtable msg);
}
