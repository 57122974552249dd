package com.adventnet.iam;

/**
 * Search of users; IAMProxy hands out its proxy, and no call of it is made here.
 */
public interface SearchAPI {
}
