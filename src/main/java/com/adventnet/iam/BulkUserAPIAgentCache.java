package com.adventnet.iam;

import java.util.HashSet;
import java.util.Map;

/**
 * The bulk user lookups that an agent cache may answer in place of the identity server.
 */
public interface BulkUserAPIAgentCache {

    /** The users with the given zuids, keyed by zuid; unknown zuids are left out. */
    public Map<String, User> getUsers(HashSet<String> zuids) throws IAMException;
}
