package com.adventnet.iam;

/**
 * Unified groups across services; IAMProxy hands out its proxy, and no call of it is made here.
 */
public interface UnifiedGroupAPI {
}
