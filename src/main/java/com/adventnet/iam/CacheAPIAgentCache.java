package com.adventnet.iam;

/**
 * The cache settings that this JVM may answer itself (CacheAPIAgentCacheImpl); it answers none
 * yet, so CacheAPI's calls all go to the identity server.
 */
public interface CacheAPIAgentCache {
}
