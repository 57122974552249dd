package com.adventnet.iam;

import com.zoho.accounts.AppResourceProto;

/**
 * The cache clusters and message patterns that the identity server assigns to a service.
 */
public interface CacheAPI extends CacheAPIAgentCache {

    public AppResourceProto.CacheCluster getCacheCluster(String poolName, String serviceName, String currentServiceName, String deploymentName) throws IAMException;

    /** The pool that each MemCacheConstants constant (by name) uses for this service. */
    public VOMap<String> _getActualPoolNames() throws IAMException;

    public String getRedisMessagingPatterns(String serviceName) throws IAMException;
}
