/*
 * Operations every cache pool offers, addressed by MemCacheKey: single and batched reads and
 * writes of text or byte values, and reads of sets, hash maps, lists and sorted sets.
 * IAMCacheCluster implements it by routing each key to one node.
 */
package com.zoho.accounts.cache;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A cache pool of the identity agent: plain values, sets, hash maps, lists and sorted sets under
 * MemCacheKeys. IAMCacheFactory hands one out per pool.
 */
public interface IAMCache
{
	Object get(MemCacheKey key) throws IAMCacheException;

	byte[] getBytes(MemCacheKey key) throws IAMCacheException;

	Map<String, Object> getMulti(MemCacheKey[] keys) throws IAMCacheException;

	Map<String, byte[]> getMultiBytes(MemCacheKey[] keys) throws IAMCacheException;

	void put(MemCacheKey key, String value) throws IAMCacheException;

	void put(MemCacheKey key, byte[] value) throws IAMCacheException;

	void putMulti(Map<MemCacheKey, String> values) throws IAMCacheException;

	boolean isInSet(MemCacheKey key, String entry) throws IAMCacheException;

	Iterator<String> getSet(MemCacheKey key) throws IAMCacheException;

	long getCountInSet(MemCacheKey key) throws IAMCacheException;

	Object getFromHashMap(MemCacheKey key, String entryKey) throws IAMCacheException;

	Map<String, String> getMultiFromMap(MemCacheKey key, String... entryKeys) throws IAMCacheException;

	Map<String, String> getMap(MemCacheKey key) throws IAMCacheException;

	Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key) throws IAMCacheException;

	long getMapSize(MemCacheKey key) throws IAMCacheException;

	List<String> getList(MemCacheKey key) throws IAMCacheException;

	/**
	 * limit is a count, not an end index. IAMCacheCluster turns start 10 and limit 5 into the
	 * inclusive range 10 to 14.
	 */
	List<String> getList(MemCacheKey key, int start, int limit) throws IAMCacheException;

	Map<String, Long> getFromSortedSet(MemCacheKey key, List<String> members) throws IAMCacheException;

	/**
	 * Releases what the pool holds. IAMCacheCluster destroys every node it built.
	 */
	void destroy();
}
