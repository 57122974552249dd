package com.adventnet.iam;

/**
 * Users and settings of a client portal.
 */
public interface ClientPortalAPI extends ClientPortalAPIAgentCache {
}
