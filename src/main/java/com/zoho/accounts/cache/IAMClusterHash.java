package com.zoho.accounts.cache;

/**
 * The hash that spreads the keys of a cache cluster over its nodes' ranges; the implementation is
 * named by IAMCacheClusterNode.NodeImpls and loaded at run time.
 */
public interface IAMClusterHash
{
	/** The hash of the key, within the ranges that the cluster's nodes serve. */
	long getHash(String key);
}
