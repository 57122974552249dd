/*
 * Holds a cache key, lowercased at construction, plus an optional suffix constant. Each behaviour
 * query delegates to the suffix when present and otherwise falls back to fixed defaults. A key
 * without a suffix is cacheable, caches nulls, logs nothing, never expires or morphs, uses no
 * delete command and has no separator.
 */
package com.zoho.accounts.cache;

public class MemCacheKey {

    private final String key;

    private static final boolean DEFAULT_CACHABLE = Boolean.TRUE;
    private static final boolean DEFAULT_NULL_CACHEABLE = Boolean.TRUE;
    private static final boolean DEFAULT_IS_CACHEKEY_LOG_ENABLED = Boolean.FALSE;
    private static final boolean DEFAULT_IS_DELETE_CACHEKEY_LOG_ENABLED = Boolean.FALSE;
    private static final boolean DEFAULT_IS_NULL_CACHEKEY_LOG_ENABLED = Boolean.FALSE;
    private static final boolean DEFAULT_IS_DATA_CACHEKEY_LOG_ENABLED = Boolean.FALSE;
    private static final boolean DEFAULT_IS_EXPIRE_CACHEKEY = Boolean.FALSE;
    private static final boolean DEFAULT_IS_KEY_MORPHING_NEEDED = Boolean.FALSE;
    private static final String DEFAULT_SEPARATOR = null;

    private final MemCacheConstants.MemCacheSuffixConstants suffix;

    public MemCacheKey(String key) {
        // Lowercasing makes "User_1" and "user_1" the same key. A null key throws
        // NullPointerException here.
        this.key = key.toLowerCase();
        this.suffix = null;
    }

    public MemCacheKey(String key, MemCacheConstants.MemCacheSuffixConstants suffix) {
        this.key = key.toLowerCase();
        this.suffix = suffix;
    }

    public String getKey() {
        return this.key;
    }

    public String getKeyWithPoolPrefix(String poolName) {
        // Pool "p" and key "abc" give "p_abc"; the pool name is not lowercased.
        return poolName+"_"+key;
    }

    public boolean isNullCacheable() {
        return getSuffix() != null ? getSuffix().isNullCacheable() : DEFAULT_NULL_CACHEABLE;
    }

    public boolean isCacheable() {
        return getSuffix() != null ? getSuffix().isCacheable() : DEFAULT_CACHABLE;
    }

    public boolean isCacheKeyLogEnabled() {
        return getSuffix() != null ? getSuffix().isCacheKeyLogEnabled() : DEFAULT_IS_CACHEKEY_LOG_ENABLED;
    }

    public boolean isDeleteCacheKeyLogEnabled() {
        return getSuffix() != null ? getSuffix().isDeleteCacheKeyLogEnabled() : DEFAULT_IS_DELETE_CACHEKEY_LOG_ENABLED;
    }

    public boolean isNullCacheKeyLogEnabled() {
        return getSuffix() != null ? getSuffix().isNullCacheKeyLogEnabled() : DEFAULT_IS_NULL_CACHEKEY_LOG_ENABLED;
    }

    public boolean isDataCacheKeyLogEnabled() {
        return getSuffix() != null ? getSuffix().isDataCacheKeyLogEnabled() : DEFAULT_IS_DATA_CACHEKEY_LOG_ENABLED;
    }

    public boolean isExpireCacheKey() {
        return getSuffix() != null ? getSuffix().isExpiryCacheKey() : DEFAULT_IS_EXPIRE_CACHEKEY;
    }

    public boolean isKeyMorphingNeeded() {
        return getSuffix() != null ? getSuffix().isKeyMorphingNeeded() : DEFAULT_IS_KEY_MORPHING_NEEDED;
    }

    public String getSeperator() {
        return getSuffix() != null ? getSuffix().getSeperator() : DEFAULT_SEPARATOR;
    }
    /**
     * Without a suffix this is Boolean.FALSE rather than null.
     */
    public Boolean useDeleteCommand() {
        return getSuffix() != null ? getSuffix().useDeleteCommand() : Boolean.FALSE;
    }

    @Override
    public String toString() {
        // The suffix is left out, so keys with equal text but different suffixes print the same.
        return key;
    }

    public String getSuffixStr() {
        // Empty string when there is no suffix, so callers can append it unconditionally.
        return getSuffix() != null ? getSuffix().getSuffix() : "";
    }

    public MemCacheConstants.MemCacheSuffixConstants getSuffix() {
        return suffix;
    }
}
