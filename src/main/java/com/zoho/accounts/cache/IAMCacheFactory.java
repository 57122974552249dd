/*
 * Keeps one IAMCache per pool name in a shared static map. Each entry is built lazily from the
 * cluster configuration fetched through IAMProxy, and null is stored when the pool is disabled or
 * its setup fails. An instance acts as an InvocationHandler: it forwards each call to its primary
 * cache and, when configuration allows, mirrors writes and fetched reads into a second cache,
 * optionally comparing the two read results first. Missing pools raise a per-pool reused exception
 * whose logging is rate-limited. Tracking helpers keep per-thread call counts and caller traces in
 * thread-local storage.
 */
package com.zoho.accounts.cache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.Tracker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

@SuppressWarnings("unchecked")
public class IAMCacheFactory implements InvocationHandler {

    private static final Logger LOGGER = Logger.getLogger(IAMCacheFactory.class.getName());

    /**
     * Null values are stored on purpose for disabled or failed pools. containsKey then stays true,
     * so getCache does not fetch the configuration again until clearCache removes the entry.
     */
    protected static Map<String, IAMCache> proxyObjects = Collections.synchronizedMap(new HashMap<String, IAMCache>());

    /**
     * Primary target of every invoke call; its result is what the caller receives.
     */
    IAMCache cache = null;
    /**
     * Receives mirrored operations; when null, invoke skips syncing entirely.
     */
    IAMCache  syncCache = null;

    /**
     * Minutes between repeated "not inited" log lines for one pool; 15 * 60 * 1000 gives 900000
     * ms.
     */
    public static final int TIME_INTERVAL = 15;

    private IAMCacheFactory(IAMCache cache, IAMCache syncCache) {
        this.cache = cache;
        this.syncCache = syncCache;
    }

    public static enum CacheType {
        MEMCACHED, REDIS, CLUSTER
    }

    public static enum MemCacheOperation {
        GET, GET_MULTI, GET_BYTES, PUT, PUT_BYTES, REMOVE;

        /**
         * Enum.valueOf needs the exact constant name: "GET" works, "get" throws
         * IllegalArgumentException.
         */
        public static MemCacheOperation getOperation(String value) {
            return Enum.valueOf(MemCacheOperation.class, value);
        }
    }

    /**
     * The entry is removed before destroy runs, so the next getCache for this pool refetches its
     * configuration. A null entry is removed without a destroy call, and the method returns true
     * in every case.
     */
    public synchronized static boolean clearCache(String poolName) {
        LOGGER.log(Level.INFO,"Clearing the pool {0}",poolName);
        LOGGER.log(Level.INFO,"Object before clearing {0}",proxyObjects);
        IAMCache cache = proxyObjects.remove(poolName);
        if(cache != null) {
            cache.destroy();
        }
        LOGGER.log(Level.INFO,"New object after clearing {0}",proxyObjects);
        return true;
    }

    /**
     * Entries are copied and the map emptied while holding the map's own lock, then destroyed
     * outside it, so destroy calls do not block other map users. Null entries left by disabled
     * pools are skipped.
     */
    public synchronized static boolean clearCache() {
        HashMap<String, IAMCache> tempproxyObjects = new HashMap<String, IAMCache>();
        LOGGER.log(Level.INFO,"Clearing all the pools ");
        LOGGER.log(Level.INFO,"Object before clearing {0}",proxyObjects);
        synchronized (proxyObjects) {
            tempproxyObjects.putAll(proxyObjects);
            proxyObjects.clear();
        }
        for(IAMCache cache:tempproxyObjects.values()) {
            if(cache != null) {
                cache.destroy();
            }
        }
        tempproxyObjects.clear();
        LOGGER.log(Level.INFO,"New object after clearing {0}",proxyObjects);
        return true;
    }

    public static IAMCache getCache(String poolName) throws IAMException {
        return getCache(poolName, false);
    }

    /**
     * Uses double-checked creation: an unlocked containsKey fast path, then a lock and recheck so
     * concurrent first calls for one pool fetch configuration once. If the stored value is null,
     * cacheNotInited throws, or with isSilent true the method returns null.
     */
    public static IAMCache getCache(String poolName, boolean isSilent) throws IAMException {
        boolean contains = proxyObjects.containsKey(poolName);
        if(!contains) {
            IAMCache cp = null;
            // Interning gives every equal pool name string the same lock object, so threads asking
            // for the same pool serialize while different pools proceed in parallel.
            synchronized (poolName.intern()) {
                if(proxyObjects.get(poolName) == null) {
                    try {
                    	String dataCenter = IAMProxy.getDeploymentName();
						if (dataCenter == null) {
                            LOGGER.log(Level.WARNING, "Got null for Deployment name. hence loading IAM default deployment");
                        } else {
                            LOGGER.log(Level.INFO, "Deployment got : {0}", dataCenter);
                        }
                        AppResourceProto.CacheCluster cacheConfig = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster(poolName, null,
                                IAMProxy.getServiceName(), dataCenter);
                        if(cacheConfig == null) {
                            LOGGER.log(Level.WARNING,"Cache pool is disabled {0}",cacheConfig);
                            // cp is still null here, so the disabled pool is recorded as null.
                            proxyObjects.put(poolName, cp);
                        } else {
                            LOGGER.log(Level.INFO,"Cache Cluster got : {0}, Nodes Count : {1}", new Object[]{cacheConfig.getClusterName(), cacheConfig.getClusterNodeCount()});
                        	cp = initCache(poolName, CacheType.CLUSTER.name(), cacheConfig);
                            proxyObjects.put(poolName, cp);
                        }
                    } catch(Exception e) {
                        LOGGER.log(Level.WARNING,"Exception while initing the poolName "+poolName, e);
                        // Recording null stops later calls from retrying the failed setup until
                        // clearCache removes the entry.
                        proxyObjects.put(poolName, null);
                    }
                }
            }
        }
        IAMCache iamCache = proxyObjects.get(poolName);
        if(iamCache == null) {
            cacheNotInited(poolName, isSilent);
        }
        return iamCache;
    }

    public static ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<String, Long>();
    public static ConcurrentHashMap<String, IAMException> exceptionMap = new ConcurrentHashMap<String, IAMException>();

    /**
     * One IAMException per pool is created and reused, so its stack trace comes from the first
     * failure. The message is logged at most once per TIME_INTERVAL per pool: logged at time t, it
     * is logged again only after t + 900000 ms. A stored -1 counts as never logged.
     */
    public static void cacheNotInited(String poolName, boolean isSilent) throws IAMException {

        IAMException e = exceptionMap.get(poolName);
        if(e == null) {
            e = new IAMException(IAMException.IAMErrorCode.CACHE_NOT_INITED, "Cache not inited for the poolName " + poolName);
            exceptionMap.put(poolName, e);
        }


        Long lastLoggedTime = lastLoggedTimeMap.get(poolName);

        if(lastLoggedTime == null || lastLoggedTime == -1 || System.currentTimeMillis() > lastLoggedTime + (IAMCacheFactory.TIME_INTERVAL * 60 * 1000)) {
            LOGGER.log(Level.INFO, e.getMessage());
            lastLoggedTimeMap.put(poolName, System.currentTimeMillis());
        }
        if(!isSilent) {
            throw e;
        }

    }

    /**
     * Only CLUSTER yields a cache; any other valid type returns null. A name that matches no
     * constant after upper-casing throws IllegalArgumentException.
     */
    private static IAMCache initCache(String poolName, String cacheType, AppResourceProto.CacheCluster cacheConf) throws IAMCacheException {
        IAMCache cp = null;
        CacheType ct = CacheType.valueOf(cacheType.toUpperCase());
        if (ct == CacheType.CLUSTER) {
            cp = new IAMCacheCluster(poolName, cacheConf);
        }
        return cp;
    }

    /**
     * Sets "pools" and "<pool>.servers", then reads cacheProps as a JSON array of [name, value]
     * pairs. For example, [["a","1"],["b",2]] gives a=1 and b=2, with values stored through
     * toString.
     */
    public static Properties toProperties(String poolName, String serverIp, String cacheProps) {
        Properties props = new Properties();
        props.setProperty("pools", poolName);
        props.setProperty(poolName + ".servers", serverIp);
        try {
            JSONArray cachePropArray = new JSONArray(cacheProps);
            for(int i = 0; i<cachePropArray.length(); i++) {
                JSONArray propertyArr = cachePropArray.getJSONArray(i);
                props.setProperty(propertyArr.getString(0), propertyArr.get(1).toString());
            }
        } catch (Exception e) {
         // Backward compatibility
            LOGGER.log(Level.WARNING,"Error in to properties method for(trying old props) "+poolName,e);
            // Fallback format "k=v,k2=v2". Entries set before the JSON failure are kept, and a
            // piece that does not split into exactly two parts, such as "x" or "x=1=2", is
            // skipped.
            try {
                for(String cacheProp : cacheProps.split(",")) {
                    String[] prop = cacheProp.split("=");
                    if(prop.length == 2) {
                        props.setProperty(prop[0], prop[1]);
                    }
                }
            } catch (Exception r) {
                LOGGER.log(Level.WARNING,"Error in to properties method for "+poolName, r);
            }
        }
        return props;
    }

    /**
     * The same method is invoked reflectively on the destination. Anything it throws arrives
     * wrapped in InvocationTargetException.
     */
    public static void syncWrite(Method method, IAMCache destination, Object[] args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // STEP FOR SYNCING (WHICH SYNC the WRITE operation)
            method.invoke(destination, args);
    }

    /**
     * Writes a read result into the destination only when cache.sync.enabled.get is exactly "true"
     * (default "false") and the result is non-null. Only getBytes, get and getMulti are handled;
     * other method names do nothing.
     */
    private static void syncGetOperation(Method method, IAMCache destination, Object[] args, Object result) throws IAMCacheException {

        if(!isSyncEnabledForGet() || result == null) {
            return;
        }

        String methodName = method.getName();
        if("getBytes".equals(methodName)) {
            MemCacheKey key = (MemCacheKey) args[0];
            destination.put(key, (byte[])result);
        } else if("get".equals(methodName)) {
            MemCacheKey key = (MemCacheKey) args[0];
            if(result instanceof byte []) {
                destination.put(key, (byte[])result);
            } else {
                destination.put(key, (String)result);
            }
        } else if("getMulti".equals(methodName)) {
            // Each key is looked up in the result by its lowercased getKey. Misses are skipped and
            // values are stored as strings. For example, keys a and b with result {a=x} send
            // putMulti({a=x}).
            MemCacheKey[] keys = (MemCacheKey[]) args[0];
            HashMap<MemCacheKey, String> argsMap = new HashMap<MemCacheKey, String>(keys.length);
            Map<String, Object> map = (Map<String, Object>) result;
            for (MemCacheKey memCacheKey : keys) {
                Object object = map.get(memCacheKey.getKey());
                if (object == null) {
                    continue;
                }
                argsMap.put(memCacheKey, object.toString());
            }
            destination.putMulti(argsMap);
        }
    }

    private static boolean isSyncEnabledForGet() {
        return "true".equals(AccountsConfiguration.getConfiguration("cache.sync.enabled.get", "false"));
    }

    /**
     * The primary call runs first. Reflection wraps thrown exceptions, so getCause unwraps them to
     * rethrow the real one. Syncing needs at least one argument, a non-null first argument,
     * cache.sync.enabled equal to "true" (default "true") and a non-null syncCache. A sync failure
     * is rethrown, so the caller gets an exception even though the primary call succeeded.
     */
    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {

        Object result = null;

        try {
            Tracker.traceTime("BEFORE FETCHING DATA FROM PRIMARY CACHE");
            track(method);
            result = method.invoke(cache, args);
            Tracker.traceTime("AFTER FETCHING DATA FROM PRIMARY CACHE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Pool : {0}, SyncPool : {1}, Key : {2}, Method : {3}, Error : {4}", new Object[]{cache, syncCache, args == null || args.length == 0 ? null : args[0], method.getName(), e.getCause() == null ? e.getMessage() : e.getCause().getMessage()});
            throw e.getCause() == null ? e : e.getCause();
        }

        if (args != null && args.length > 0) {
            try {

                if (isSyncEnabled() && syncCache != null && args[0] != null) {

                    // COMPARISION FOR GET OPERATION BETWEEN MEMCACHED AND REDIS
                    if(isCompareMode()) {
                        compareRedisResult(method, args, result, syncCache);
                    }

                    // Reads copy their result into syncCache; any other method is replayed on
                    // syncCache with the same arguments.
                    if (method.getName().startsWith("get")) {
                        syncGetOperation(method, syncCache, args, result);
                    } else {
                        syncWrite(method, syncCache, args);
                    }
                } 
            } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Error while syncing. Pool : {0}, SyncPool : {1}, Key : {2}, Method : {3}, Error : {4} {5}", new Object[]{cache == null ? null : cache, syncCache == null ? null : syncCache, args[0], method.getName(), e.getCause() == null ? e.getMessage() : e.getCause().getMessage(), e.getCause() == null ? e : e.getCause()});
                        LOGGER.log(Level.WARNING, null, e.getCause() == null ? e : e.getCause());
                        throw e.getCause() == null ? e : e.getCause();
            }
        }
        return result;
    }

    private boolean isCompareMode() {
        return "true".equals(AccountsConfiguration.getConfiguration("memcache.redis.db.compare", "false"));
    }

    /**
     * Only get with a non-byte result and getMulti are compared, using trimmed toString values, so
     * "abc " matches "abc". A null on either side is not a mismatch. The mismatch exception is
     * caught below and logged, so comparison never fails the call; it does add one extra read from
     * syncCache.
     */
    private static void compareRedisResult(Method method, Object[] args, Object memcacheResult, IAMCache syncCache) {
        try {
            String methodName = method.getName();
            if(memcacheResult != null) {
                if ("get".equals(methodName)) {
                    MemCacheKey key = (MemCacheKey) args[0];
                    if(!(memcacheResult instanceof byte [])) {
                        Object redisResult = syncCache.get(key);
                        if(redisResult != null && ! memcacheResult.toString().trim().equals(redisResult.toString().trim())) {
                            LOGGER.log(Level.SEVERE, "Cache comparision failure memcache {0} redis {1}", new Object[]{memcacheResult,redisResult});
                            throw new IAMCacheException("Cache comparision failure");
                        }
                    }
                } else if ("getMulti".equals(methodName)) {
                    MemCacheKey[] keys = (MemCacheKey[]) args[0];
                    Map<String, Object> memcacheMap = (Map<String, Object>) memcacheResult;
                    Map<String, Object> redisMap = syncCache.getMulti(keys);
                    if(redisMap != null) { 
                        for (Map.Entry<String, Object> entry : redisMap.entrySet()) {
                            Object memcacheResultObject = memcacheMap.get(entry.getKey());
                            Object redisResultObject = redisMap.get(entry.getKey());
                            if(memcacheResultObject != null && redisResultObject != null && ! memcacheResultObject.toString().trim().equals(redisResultObject.toString().trim())) {
                                LOGGER.log(Level.SEVERE, "Cache comparision failure memcache {0} redis {1}", new Object[]{memcacheResultObject,redisResultObject});
                                throw new IAMCacheException("Cache comparision failure");
                            }
                        }
                    } 
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null,e);
        }
    }
    /**
     * Active only when CACHE_TRACKING is on; both records go to the current thread.
     */
    private void track(Method method) {
        if (AccountsConfiguration.CACHE_TRACKING.toBooleanValue()) {
            trackMemCacheCalls(method.getName());
            trackCaller(IAMCacheFactory.class.getName(), true);
        }
    }

    private static boolean isSyncEnabled() {
        return "true".equals(AccountsConfiguration.getConfiguration("cache.sync.enabled", "true"));
    }

    /**
     * Per-thread map from method name to call count, stored under "cache-callers-total". Three get
     * calls yield {get=3}. The map is never reset here.
     */
    public static void trackMemCacheCalls(String method) {
        HashMap<String, Integer> total = (HashMap<String, Integer>) ThreadLocalObjects.getThreadLocal("cache-callers-total");
        if(total == null) {
            total = new HashMap<String, Integer>();
            ThreadLocalObjects.addToThreadLocal("cache-callers-total", total);
        }

        if(total.get(method) == null) {
            total.put(method, 1);
        } else {
            Integer integer = total.get(method);
            total.put(method, integer+1);
        }
    }

    /**
     * Skips frames until the first one whose class equals className; if none matches, ix reaches
     * the end and only "--" is appended. Later frames whose class name contains one of the API
     * names are appended as "Class.method:line". The per-thread builder is returned, and it grows
     * with each call on that thread.
     */
    public static StringBuilder trackCaller(String className, boolean removePackage)
    {
        StackTraceElement[] stack = (new Throwable()).getStackTrace(); 
        int ix  ;
        for (ix=0;ix<stack.length; ix++) {
            StackTraceElement frame = stack[ix];
            String cname = frame.getClassName();
            if(cname.equals(className)){
                break;
            }
        }
        StringBuilder sb = (StringBuilder) ThreadLocalObjects.getThreadLocal("cache-callers-info");
        if(sb == null) {
            sb = new StringBuilder();
            ThreadLocalObjects.addToThreadLocal("cache-callers-info", sb);
        }
        
        for (;ix<stack.length; ix++) {
            StackTraceElement frame = stack[ix];
            String cname = frame.getClassName();
            if(!(cname.contains("UserAPI") || cname.contains("OrgAPI") 
                    || cname.contains("GroupAPI") || cname.contains("ServiceOrgAPI")
                    || cname.contains("AuthAPI") ))
            {
                continue;
            }
            if(removePackage)
            {
                // Keeps only the simple name: "a.b.UserAPIImpl" becomes "UserAPIImpl".
                int idx = cname.lastIndexOf('.'); 
                cname = (idx!=-1)?cname.substring(idx+1):cname;
            }
            sb.append(cname).append(".").append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append("\n");
        }
        return sb.append("--\n");
    }
}
