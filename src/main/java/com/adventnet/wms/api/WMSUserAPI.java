package com.adventnet.wms.api;

import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.api.wrappers.WMSUserData;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

/**
 * Contains methods for doing User related operations.
 */
public class WMSUserAPI {

	/**
	 * <p>
	 * Method used for updating profile attributes for a particular user.
	 * </p>
	 * 
	 * @param userData
	 *            WMSUserData having the fields to be updated
	 * @throws WMSException
	 */
	public static void updateUserProfileAttributes(WMSUserData userData)
			throws WMSException {
		try {
			// Tracking calls are wrapped in catches of Throwable so they cannot change the outcome
			// of the call. exit runs in the finally below whether or not enter returned true.
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.WMSUserAPI", "updateUserProfileAttributes",
						"com.adventnet.wms.api.WMSUserAPI.updateUserProfileAttributes(com.adventnet.wms.api.wrappers.WMSUserData)");
			}
		} catch (Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			WmsEvent event = new WmsEvent();
			// A null userData throws NullPointerException here. The event key is the user's wmsid.
			String wmsid = userData.getWmsid();
			// Sends the same operation as the deprecated setUserData.
			event.setOpr("user.setuserdata");
			event.setRKey(wmsid);
			event.putData("userdata", userData);
			WmsApiDispatcher.dispatch(event);
		} finally {
			try {
				UsageTracker.exit();
			} catch (Throwable e) {
				// usage tracking must not affect the call
			}
		}
	}

	/**
	 * The method is used delete the user data present in WMS for the wmsid
     * passed
	 * 
	 * @param wmsid
	 * @throws IllegalArgumentException
	 *             if wmsid is empty
	 * @throws Exception
	 *             if any exception occurs
	 * @instance sync
	 * 
     */
    public static void deleteUserData(String wmsid)
            throws IllegalArgumentException, Exception {
        try {
            if (UsageTracker.enter()) {
                UsageTracker.log("com.adventnet.wms.api.WMSUserAPI", "deleteUserData",
                        "com.adventnet.wms.api.WMSUserAPI.deleteUserData(java.lang.String)");
            }
        } catch (Throwable e) {
            // usage tracking must not affect the call
        }
        try {
            // Checked inside the try so the usage exit still runs when the id is empty.
            if (CommonUtil.isEmpty(wmsid)) {
                throw new IllegalArgumentException("WMSID is empty");
            }
            WmsEvent event = new WmsEvent();
            event.setRKey(wmsid);
            try {
                WmsApiDispatcher.dispatchNow(event, "deleteuserdata");
            } catch (Exception ex) {
                // The failure is counted under sync_response_failures and then rethrown.
                StatsManager.addData("sync_response_failures", ConfManager
                        .getProductId(), "deleteuserdata",
                        ConfManager.getLocalIP(), ex.getMessage(), 1);
                throw (ex);
            }
        } finally {
            try {
                UsageTracker.exit();
            } catch (Throwable e) {
                // usage tracking must not affect the call
            }
        }
    }

	/**
	 * <p> Method used for updating user profile for a particular user.</p>
	 * 
	 * @param userData
	 *            WMSUserData contacting the userdata and other properties
	 * @throws WMSException
     * @deprecated use {@link #updateUserProfileAttributes(WMSUserData)} instead
	 */
	@Deprecated
	public static void setUserData(WMSUserData userData) throws WMSException {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.WMSUserAPI", "setUserData",
						"com.adventnet.wms.api.WMSUserAPI.setUserData(com.adventnet.wms.api.wrappers.WMSUserData)");
			}
		} catch (Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			WmsEvent event = new WmsEvent();
			String wmsid = userData.getWmsid();
			// Sends the same operation as updateUserProfileAttributes.
			event.setOpr("user.setuserdata");
			event.setRKey(wmsid);
			event.putData("userdata", userData);
			WmsApiDispatcher.dispatch(event);
		} finally {
			try {
				UsageTracker.exit();
			} catch (Throwable e) {
				// usage tracking must not affect the call
			}
		}
	}

	/**
	 * The method clears the contacts cache of the user
	 * @param wmsid
	 * @return boolean value to indicate if the method was successful or not
	 * @throws Exception
	 */
	public static boolean clearContactsCache(String wmsid) throws Exception	{
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.WMSUserAPI", "clearContactsCache",
						"com.adventnet.wms.api.WMSUserAPI.clearContactsCache(java.lang.String)");
			}
		} catch (Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			// An empty id throws WMSException here, unlike deleteUserData, which throws
			// IllegalArgumentException.
			if(CommonUtil.isEmpty(wmsid)) {
				throw new WMSException("wmsid cannot be empty");
			}
			WmsEvent event = new WmsEvent();
			event.setRKey(wmsid);
			// Only a response reading "true", ignoring case, counts as success. Any other text, or
			// null, gives false.
			return Boolean.parseBoolean(WmsApiDispatcher
					.dispatchWCPHandleResponseCode(event, "clearcontactscache", 10));
		} finally {
			try {
				UsageTracker.exit();
			} catch (Throwable e) {
				// usage tracking must not affect the call
			}
		}
	}
}
