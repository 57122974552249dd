package com.adventnet.iam;

/**
 * Lookups of many users in one call.
 */
public interface BulkUserAPI extends BulkUserAPIAgentCache {
}
