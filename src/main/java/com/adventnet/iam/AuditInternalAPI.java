package com.adventnet.iam;

/**
 * This interface provides the methods to retrieve password verification and
 * login history.
 *
 */
public interface AuditInternalAPI extends AuditAPI {

    /**
     * Stores the password verification attempt for the user.
     */
    void passwordVerifyAudit(String zaid, String userName, String ipAddress, String userAgent, String deviceName, long time, String creatorIp, boolean status);

}
