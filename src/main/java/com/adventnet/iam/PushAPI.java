package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;

import org.json.JSONObject;

/**
 * <P>
 * This class have methods handling IAM Agent calls
 * </P>
 *
 */
public interface PushAPI extends PushAPIAgentCache {

    /**
     * <P>
     * Sends push request to the specified device of the user using IAM Agent
     * </P>
     * <P>
     * MetaData details:
     *   <ul>
     *      <li><b>push_msg</b> is the notification message shown in the push notification</li>
     *      <li><b>push_expire_in_secs</b> is the time duration within which the user has to approve/deny the request after receiving the push notification.
     *                  Once it expires, it'll be considered as failed/timed out.</li>
     *      <li><b>dynamic_custom_msg</b> is the message shown for this specific device in dynamic push notification</li>
     *      <li><b>expiry_interval_in_secs</b> is the time duration within which the user has to approve/deny the QR request after displaying the QR code to the user.</li>
     *  </ul>
     * </P>
     * @param userId user to whom the push request should be sent
     * @param deviceId deviceid of user's device to which push request should be sent
     * @param pushType is either TOTP_PUSH (or) TOTP_QR
     * @param metaData Contains info required to send push notification and another info used to process push request
     * @return JSONObject containing the response
     * @throws IAMException
     */
    public JSONObject sendPush(String userId, String deviceId, String pushType, JSONObject metaData) throws IAMException;

    /**
     * <P>
     * Verifies push request
     * </P>
     * <P>
     * Response:
     * {full_name, picture, email, status}
     * where status can be approved, denied, timeout
     * </P>
     * @param userId whose push request has to be verified
     * @param pushType type of the push request
     * @param sourceUser which source is used to send push notification
     * @param sourceDevice which source device is used to send push notification
     * @param code to be verified
     * @return response
     * @throws IAMException
     */
    public JSONObject verifyPush(String userId, int pushType, User sourceUser, AccountsProto.Account.User.UserDevice sourceDevice, String code) throws IAMException;
}
