package com.adventnet.iam;

/**
 * AuditAPI extends this interface, so getOrgStats is also part of AuditAPI.
 */
public interface AuditAPIAgentCache {
    
    /**
     * Fetches the organization stats.
     * @param zaid the zaid of the organization.
     * @return returns the organization stats
     * @throws IAMException
     */
    OrgStats getOrgStats(String zaid) throws IAMException;

}
