/*
 * Wraps pooled IAMCache stores in static helpers that read single values, batches, sets, lists,
 * sorted sets and hash maps, and turn cached strings into VO, Arg or protobuf Message objects.
 * Sentinels (NULL, NULL_VO, NULL_ARG, NULLBYTE, NULL_MESSAGE, NULLKEYINMAP) mark a value known to
 * be absent. The basic readers keep that marker only when the key is null-cacheable and otherwise
 * turn it into a plain miss. Plain readers swallow cache errors and return null or an empty map,
 * while the ForAgentCache readers turn a miss into AGENT_CACHE_MISS_404 and a known absence into
 * null. The load methods page a comma-separated id string, batch-read the cache, fetch only the
 * misses through IAMProxy APIs and merge the two.
 */
package com.zoho.accounts.cache;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.Arg;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.protobuf.Message;
import com.zoho.resource.RepresentationProto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemCacheUtil {

    public static final Logger LOGGER = Logger.getLogger(MemCacheUtil.class.getName());

    /**
     * Stored string form of a known-absent value. It is compared with equals, so any cached string
     * spelled exactly this way reads as absent.
     */
    public static final String NULL = "null"; // No I18N

    /**
     * Marker for a null value known to the cache.
     */
    public static final VO NULL_VO = new VO();

    /**
     * Compared by identity in isNullValue(Arg). convertToArg returns this instance for the NULL
     * string, and getArg returns it for a blank key.
     */
    public static final Arg NULL_ARG = new Arg();

    /**
     * Single-byte marker for a known-absent byte value. isNullValue(byte[]) matches any array of
     * length one whose only byte equals this one, not just this instance.
     */
    public static final byte[] NULLBYTE = "0".getBytes(); // No I18N

    /**
     * Protobuf sentinel that getMessage returns for a known-absent entry. isNullValue(Message)
     * compares by identity, so an equal message built elsewhere is not treated as absent.
     */
    public static final Message NULL_MESSAGE = RepresentationProto.PBRepresentation.newBuilder()
                                                        .setResourceType("NULL_MESSAGE").build();

    /**
     * Field name that marks a whole hash as known-absent; getMap and getMapForAgentCache look for
     * it among the entries.
     */
    public static final String NULLKEYINMAP = "_null";		// No I18N

    public static final String ABSENT = "absent";	// No I18N

    /**
     * Hash form of a known-absent map: a single NULLKEYINMAP entry with an empty value, created
     * through an anonymous HashMap subclass.
     */
    public static final HashMap<String, String> NULLMAP = new HashMap<String, String>()
    {
		{
			put(NULLKEYINMAP, "");
		}
	};
	/**
	 * Read once at class load from the server.home system property.
	 */
	public static String serverPath = System.getProperty("server.home");
	/**
	 * Built by appending the iam.cache.properties property, or /conf when that is unset, to
	 * serverPath; also fixed at class load.
	 */
	public static String confPath = serverPath + System.getProperty("iam.cache.properties", "/conf");

    /**
     * Decides whether a sentinel read for this key is returned as such. When false, the readers
     * replace it with null so it looks like an ordinary miss.
     */
    public static boolean canPutNull(MemCacheKey key) {
        return key.isNullCacheable();
    }

    /**
     * Resolves the cache for a pool by its pool name. Every reader below goes through here, so any
     * IAMException from the factory, such as CACHE_NOT_INITED, lands in their catch blocks.
     */
    public static IAMCache getCache(MemCacheConstants poolName) throws IAMException {
        return  IAMCacheFactory.getCache(poolName.getPoolName());
    }

    public static OrgAPI getOrgAPI() {
        return IAMProxy._getIAMInstance().getOrgAPI();
    }

    public static boolean isNullValue(byte[] file) {
        return file != null && file.length == 1 && file[0] == NULLBYTE[0];
    }

    /**
     * Batch read that returns a map from key string to cached object. For each key that is not
     * null-cacheable, a NULL string is removed so the key looks missing; for example, keys A (not
     * null-cacheable) and B (null-cacheable), both cached as NULL, yield a map holding only B
     * mapped to NULL. Returns null only for null keys or a null pool; on any failure it returns a
     * new empty map, which callers cannot tell apart from every key missing.
     */
    public static Map get(MemCacheConstants poolType, MemCacheKey[] keys) {

        try {
            if (keys == null || poolType == null) {

                return null;
            }

            Map<String, Object> map = getCache(poolType).getMulti(keys);

            if (!map.isEmpty()) {

                for (MemCacheKey key : keys) {

                    if (!key.isNullCacheable() && NULL.equals(map.get(key.getKey()))) {
                        map.remove(key.getKey());
                    }
                }
            }
            return map;
        } catch (IAMException e) {
            // An uninitialised cache is logged only at FINE and other cache errors at WARNING;
            // either way the method falls through to the empty map.
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {

                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e); // Exception which should be handled
        }
        return new HashMap();
    }

    /**
     * Byte counterpart of the batch get. For keys that are not null-cacheable, entries equal to
     * NULLBYTE (compared by content with Arrays.equals) are removed, and failures again yield an
     * empty map.
     */
    public static Map getBytes(MemCacheConstants poolType, MemCacheKey[] keys) {

        try {
            if (keys == null || poolType == null) {

                return null;
            }

            Map<String, byte[]> map = getCache(poolType).getMultiBytes(keys);

            if (!map.isEmpty()) {

                for (MemCacheKey key : keys) {

                    if (!key.isNullCacheable() && Arrays.equals(NULLBYTE, map.get(key.getKey()))) {
                        map.remove(key.getKey());
                    }
                }
            }
            return map;
        } catch (IAMException e) {
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {

                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e); // Exception which should be handled
        }
        return new HashMap();
    }

    /**
     * Quiet logging for the CACHE_NOT_INITED case shared by the readers; the isLoggable guard
     * skips the log call unless FINE is enabled.
     */
    public static void cacheNotInited(IAMException e) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, null, e);
            }
    }

    /**
     * Casts whatever getValue returns, so the pool must hold a String under key; any other type
     * makes the cast throw ClassCastException, which is not caught here. A blank key yields the
     * NULL string and a failure yields null.
     */
    public static String get(MemCacheConstants poolType, MemCacheKey key) {
      return (String) getValue(poolType, key);
    }

    /**
     * Single read. A null key, blank key or null pool returns the NULL sentinel string rather than
     * null, while a cache error returns null. A stored sentinel of any supported type, detected by
     * isInternalNullValue, becomes null for keys that are not null-cacheable.
     */
    public static Object getValue(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return NULL;
            }
            Object value =  getCache(poolType).get(key);
        if (!canPutNull(key) && isInternalNullValue(value)) {
                value = null;
            }
            return value;
        }catch (IAMException e) {
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {

                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e); // Exception which should be handled
        }
        return null;
    }

    /**
     * Byte form of getValue: an invalid request returns NULLBYTE, a cache error returns null, and
     * a stored one-byte marker becomes null unless the key is null-cacheable.
     */
    public static byte[] getBytes(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {

                return NULLBYTE;    // return NULL_BYTES

            }
            byte[] value =  getCache(poolType).getBytes(key);
            if (!canPutNull(key) && isNullValue(value)) {
                value = null;
            }
            return value;
        } catch (IAMException e) {
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {

                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e); // Exception which should be handled
        }
        return null;
    }

    /**
     * Reads the string through get and parses it with convertToVO. The blank check uses
     * key.toString() rather than getKey(). A blank key gives NULL_VO. A stored NULL string gives
     * NULL_VO only for null-cacheable keys, since get and the check below both map it to null
     * otherwise.
     */
    public static VO getVO(MemCacheConstants poolType, MemCacheKey key) {
        if (key == null || key.toString().trim().length() == 0 || poolType == null) {
            return NULL_VO;
        }
        try {
            String value = MemCacheUtil.get(poolType, key);

            LOGGER.log(Level.FINE, "The value in   the getVO is {0} for the key {1} of pool type {2}", new Object[]{value, key, poolType});

            VO valueVo = convertToVO(value);

            if (!canPutNull(key) && NULL_VO == valueVo) {
                valueVo = null;
            }

            return valueVo;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e);
            return null;
        }
    }

    /**
     * Batch read that returns parsed VOs keyed by key string. A key with no cache entry still gets
     * an entry mapped to null: map.get returns null, convertToVO(null) is null, and the condition
     * below lets it through. A NULL string is dropped for keys that are not null-cacheable and
     * becomes NULL_VO otherwise; an empty cache result gives an empty map.
     */
    public static Map<String, VO> getMultiVO(MemCacheConstants poolType, MemCacheKey[] keys) {
        try {
            if (keys == null || poolType == null) {

                return null;
            }

            Map<String, Object> map = getCache(poolType).getMulti(keys);
            Map<String, VO> resultVOs = new HashMap(map.size());

            if (!map.isEmpty()) {

                for (MemCacheKey key : keys) {

                    if (key.isNullCacheable() || !NULL.equals(map.get(key.getKey()))) {
                        resultVOs.put(key.getKey(), convertToVO((String) map.get(key.getKey())));
                    }
                }
            }
            return resultVOs;
        } catch (IAMException e) {
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {

                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "Exception occured while retriving data as VO map from cache", e); // Exception which should be handled
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while retriving data as VO map from cache", e); // Exception which should be handled
        }
        return new HashMap();
    }

    /**
     * Parses a cached string into a VO: the NULL string maps to NULL_VO and null maps to null.
     * Otherwise the text is loaded into an Arg and its value is used, taking the first element
     * when the value is a Collection. An empty collection, a failed parse or a value that is not a
     * VO is logged and yields null.
     */
    public static VO convertToVO(String value) {
        try {
            if (isNullValue(value)) {
                return NULL_VO;
            }
            if (value == null) {
                return null;
            }
            Arg a = new Arg();
            a.initialize(value);
            Object o = a.getValue();
            return (o instanceof Collection) ? (VO) ((Collection) o).toArray()[0] : (VO) o;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e);
            return null;
        }
    }

    /**
     * Arg counterpart of getVO. A blank key gives NULL_ARG, and a stored NULL string becomes
     * NULL_ARG for null-cacheable keys and null otherwise.
     */
    public static Arg getArg(MemCacheConstants pool, MemCacheKey key) {
        if (key == null || key.toString().trim().length() == 0 || pool == null) {
            return NULL_ARG;
        }

        String value = MemCacheUtil.get(pool, key);

        LOGGER.log(Level.FINE, "The value in the getArg is {0} for the key {1} of pool type {2}", new Object[]{value, key, pool});

        Arg arg = convertToArg(value);

        if (!canPutNull(key) && NULL_ARG == arg) {
            arg = null;
        }

        return arg;
    }

    /**
     * Loads the cached text into a fresh Arg. The NULL string maps to the shared NULL_ARG instance
     * so callers can test it by identity; a parse failure is logged and yields null, which the
     * load methods treat as a miss.
     */
    public static Arg convertToArg(String value) {
        try {
            if (isNullValue(value)) {
                return NULL_ARG;
            }
            if (value == null) {
	            return null;
            }

            Arg a = new Arg();
            a.initialize(value);
            return a;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e);
            return null;
        }
    }

    /**
     * Precondition: the caller must screen out NULL_ARG first, since it raises a RuntimeException
     * here. Any other Arg has its value cast to Message; a failed cast is logged and returns null,
     * as does a null Arg.
     */
    public static Message convertToMessage(Arg arg) throws IAMException {
        if (isNullValue(arg)) {
            throw new RuntimeException("NULL_ARG should be handled before converting to message");
        }


        if (arg != null) {
            try {
                return (Message) arg.getValue();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@Exception in arg converting to message ", e);
                return null;
            }
        }
        return null;
    }

    /**
     * List form of convertToMessage with the same NULL_ARG precondition. The cast to List<T> is
     * unchecked, so element types are not verified here; a mismatch only shows when elements are
     * read.
     */
    public static <T extends Message> List<T> convertToMessageList(Arg arg) throws IAMException {
        if (isNullValue(arg)) {
            throw new RuntimeException("NULL_ARG should be handled before converting to message");
        }
        if (arg != null) {
            try {
                return (List<T>) arg.getValue();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@Exception in arg converting to message ", e);
                return null;
            }
        }
        return null;
    }

    public static boolean isNullValue(VO value) {
        return value == NULL_VO;
    }

    public static boolean isNullValue(Arg value) {
        return value == NULL_ARG;
    }

    public static boolean isNullValue(String value) {
        return NULL.equals(value);
    }

    /**
     * Recognises the sentinel that matches the runtime type of a cached value: the NULL string, a
     * one-byte NULLBYTE array, or the NULL_ARG, NULL_VO or NULL_MESSAGE instances. Any other
     * value, including null, is not a sentinel.
     */
    public static boolean isInternalNullValue(Object value) {
        return ((value instanceof String) && isNullValue((String) value))
            || ((value instanceof byte[]) && isNullValue((byte[]) value))
            || ((value instanceof Arg) && isNullValue((Arg) value))
            || ((value instanceof VO) && isNullValue((VO) value))
            || ((value instanceof Message) && isNullValue((Message) value));
    }

    /**
     * Splits the ids on commas and skips blank entries. Each remaining entry is parsed as given
     * with Long.valueOf, so surrounding spaces raise NumberFormatException. Groups come straight
     * from the GroupAPI without the cache, and null is returned when no id remains.
     */
    public static List<Group> loadGroups(String listOfGids) throws IAMException {
        List<Group> groups = null;
        String[] gids = listOfGids.split(",");
        List<Long> gidsLong = new ArrayList();
        for (String gid : gids) {
            if (!gid.trim().isEmpty()) {
                gidsLong.add(Long.valueOf(gid));
            }
        }

        if (!gidsLong.isEmpty()) {
            groups = getGroupAPI().getGroups(gidsLong.toArray(new Long[gidsLong.size()]));
        }

        return groups;
    }

    /**
     * Returns one page of the comma-separated ids as longs. start is one-based, with 0 treated
     * like 1, and limit is the page size; limit also sizes the list, so it must not be negative.
     * For example, "11,22,33,44" with start 2 and limit 2 reads indexes 1 and 2 and returns [22,
     * 33]. Blank entries inside the page are skipped, so a page can come back shorter than limit.
     */
    public static List<Long> getZIDs(String listOfZids, int start, int limit) {
        String[] zids = listOfZids.split(",");
        List<Long> zidsLong = new ArrayList<Long>(limit);
        start = (start == 0) ? start : start - 1;

        int to = start + limit;
        int tlen = zids.length;

        for (int idx = start; idx < to && idx < tlen; idx++) {
            String gid = zids[idx];
            if (!gid.trim().isEmpty()) {
                // Entries are trimmed before IAMUtil.getLong converts them.
                zidsLong.add(IAMUtil.getLong(gid.trim()));
            }
        }
        return zidsLong;
    }

    /**
     * Same paging as getZIDs, but entries are kept as untrimmed strings, so composite values like
     * the zuid-g-zgid form used in loadGroupMembers pass through unparsed.
     */
    public static List<String> getZIDsAsString(String listOfZids, int start, int limit) {
        String[] zids = listOfZids.split(",");
        List<String> zidsStr = new ArrayList(limit);
        start = (start == 0) ? start : start - 1;

        int to = start + limit;
        int tlen = zids.length;

        for (int idx = start; idx < to && idx < tlen; idx++) {
            String gid = zids[idx];
            if (!gid.trim().isEmpty()) {
                zidsStr.add(gid);
            }
        }
        return zidsStr;
    }

    /**
     * Paged variant: one page of ids from getZIDs is fetched straight from the GroupAPI, and an
     * empty page returns null rather than an empty list.
     */
    public static List<Group> loadGroups(String listOfGids, int start, int limit) throws IAMException {
        List<Group> groups = null;
        List<Long> ziDs = getZIDs(listOfGids, start, limit);

        if (!ziDs.isEmpty()) {
            groups = getGroupAPI().getGroups(ziDs.toArray(new Long[ziDs.size()]));
        }

        return groups;
    }

    /**
     * Fetches one page of users through the UserAPI for zaid without the cache; null for an empty
     * page.
     */
    public static List<User> loadUsers(String zaid, String listOfZuids, int start, int limit) throws IAMException {
        List<User> users = null;
        List<Long> ziDs = getZIDs(listOfZuids, start, limit);

        if (!ziDs.isEmpty()) {
            users = IAMProxy._getIAMInstance().getUserAPI(zaid).getUsers(ziDs.toArray(new Long[ziDs.size()]));
        }

        return users;
    }

    /**
     * Reads each user lite of the page from the USERLITE pool, collects ids whose entry is absent,
     * and fetches only those through the OrgAPI, appending them after the cached ones.
     * Known-absent entries are skipped. When the cache returns nothing, or the merged list is
     * empty (for instance because every id was known-absent), the whole page is fetched from the
     * OrgAPI instead.
     */
    public static Collection<UserLite> loadUserLites(String zaid, long zoid, String listOfZuids, int start, int limit) throws IAMException {
        List<Long> ziDs = getZIDs(listOfZuids, start, limit);

        if (!ziDs.isEmpty()) {
            MemCacheKey[] mkeys = new MemCacheKey[ziDs.size()];
            int i = 0;
            for (long zuid : ziDs) {
                mkeys[i] = MemCacheConstants.getUserLiteKey(String.valueOf(zuid));
                ++i;
            }
            Map<String, Object> map = get(MemCacheConstants.USERLITE, mkeys);
            if ((map != null) && (map.size() > 0)) {
                List<UserLite> list = new java.util.ArrayList(ziDs.size());
                ArrayList<Long> missedZuidsInLong = new java.util.ArrayList();
                for (long zuid : ziDs) {
                    // The key is rebuilt here to look up the entry; it must be built exactly as in
                    // the key array above, or every id would count as missed.
                    String nu = (String) map.get(MemCacheConstants.getUserLiteKey(String.valueOf(zuid)).getKey());
                    if (nu == null) {
                        missedZuidsInLong.add(Long.valueOf(zuid));
                    } else if (!isNullValue(nu)) {
                        VO vo = convertToVO(nu);
                        list.add((UserLite) vo);
                    }
                }
                if (!missedZuidsInLong.isEmpty()) {
                    Collection<UserLite> users = IAMProxy._getIAMInstance().getOrgAPI(zaid)._getOrgUserLites(zoid, missedZuidsInLong.toArray(new Long[missedZuidsInLong.size()]));
                    if ((users != null) && (users.size() > 0)) {
                        list.addAll(users);
                    }
                }
                if (!list.isEmpty()) {
                    return list;
                }
            }
            return IAMProxy._getIAMInstance().getOrgAPI(zaid)._getOrgUserLites(zoid, ziDs.toArray(new Long[ziDs.size()]));
        }
        return null;
    }

    /**
     * Reads group membership for one page of ids from the GROUP pool. An id may be plain or of the
     * form zuid-g-zgid, which overrides the group for that entry: "123-g-456" looks up member 123
     * of group 456 instead of zgid. Misses are fetched through _getGroupMembersWithSubGroups with
     * their original strings and the outer zgid. If the cache gives nothing or the merge is empty,
     * the whole page is fetched that way and an empty result becomes null.
     */
    public static List<GroupMember> loadGroupMembers(String zaid, long zgid,String zuidStr, int start, int limit) throws IAMException {

        List<String> ziDs = getZIDsAsString(zuidStr, start, limit);

        if (!ziDs.isEmpty()) {
            MemCacheKey[] mkeys = new MemCacheKey[ziDs.size()];
            int i = 0;

            for (String zuid : ziDs) {

                long zgid1 = zgid;
                String zuid1 = zuid;
                // The same parsing is repeated in the lookup loop below; both must agree so the
                // keys built there match these.
                if(zuid.contains("-g-")) {
                    String[] ug_id = zuid.split("-g-");
                    if(!ug_id[0].isEmpty() && !ug_id[1].isEmpty()) {
                        zgid1 = Long.parseLong(ug_id[1]);
                        zuid1 = ug_id[0];
                    }
                }


                mkeys[i++] = MemCacheConstants.getGroupMemberKey(zgid1,Long.valueOf(zuid1));
            }

            Map<String, Object> map = get(MemCacheConstants.GROUP, mkeys);

            List<GroupMember> list = new ArrayList<>(ziDs.size() );

            List<String> missedZuids = new ArrayList<String>();


            if ((map != null) && (map.size() > 0)) {

                for (String zid : ziDs) {
                    long zgid1 = zgid;

                    String zuid1 = zid;
                    if(zid.contains("-g-")) {
                        String[] ug_id = zid.split("-g-");
                        if(!ug_id[0].isEmpty() && !ug_id[1].isEmpty()) {
                            zgid1 = Long.parseLong(ug_id[1]);
                            zuid1 = ug_id[0];
                        }
                    }

                    String nu = (String) map.get(MemCacheConstants.getGroupMemberKey(zgid1,Long.valueOf(zuid1)).getKey());

                    if (nu == null) {
                        missedZuids.add(zid);
                    } else if (!isNullValue(nu)) {
                        VO vo = convertToVO(nu);
                        list.add((GroupMember) vo);
                    }
                }

                if(!missedZuids.isEmpty() && missedZuids != null) {
                    List<GroupMember> missedMembers = IAMProxy._getIAMInstance().getGroupAPI()._getGroupMembersWithSubGroups(zaid, zgid, missedZuids.toArray(new String[missedZuids.size()]));
                    if (missedMembers != null){
                        list.addAll(missedMembers);
                    }
                }

                if (!list.isEmpty()) {
                    return list;
                }
            }

			list = IAMProxy._getIAMInstance().getGroupAPI()._getGroupMembersWithSubGroups(zaid, zgid, ziDs.toArray(new String[ziDs.size()]));
			return (!list.isEmpty())? list : null;
        }
        return null;
    }

    public static GroupAPI getGroupAPI() {
        return IAMProxy._getIAMInstance().getGroupAPI();
    }

    /**
     * Loads groups by id from the GROUP pool and keeps only those whose type equals groupType.
     * Each cache miss is fetched one at a time with getGroup, and each cached string is parsed;
     * known-absent or unparsable entries are skipped. Keys are built for every split entry, empty
     * ids are skipped in the loop, and the result is an empty list rather than null when nothing
     * matches.
     */
    public static List<Group> loadGroups(String listOfGids, int groupType) throws IAMException {

        String[] gids = listOfGids.split(",");

        MemCacheKey[] keys = new MemCacheKey[gids.length];

        int i = 0;
        for (String gid : gids) {
            keys[i] = MemCacheConstants.getGroupZGIDKey(gid);
            ++i;
        }

        Map gs = MemCacheUtil.get(MemCacheConstants.GROUP, keys);

        List<Group> groups = new ArrayList(gids.length);

        for (String gid : gids) {

            if ("".equals(gid)) {
                continue;
            }

            if (gs != null) {

                String xmlString = (String) gs.get(MemCacheConstants.getGroupZGIDKey(gid).getKey());

                if (xmlString == null) {
                    Group g = getGroupAPI().getGroup(Long.parseLong(gid));
                    if ((g != null) && g.getType() == groupType) {
                        groups.add(g);
                    }
                } else {

                    VO vo = convertToVO(xmlString);

                    if ((vo != null) && !isNullValue(vo)) {
                        Group g = (Group) vo;
                        if ((g != null) && g.getType() == groupType) {
                            groups.add(g);
                        }
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Reads service-org members from the SERVICEORG pool, where each is cached as an
     * AppServiceMember and converted with toServiceOrgMember. If the batch read returns nothing,
     * the whole list is fetched from the ServiceOrgAPI when fromAgentCache is true, and
     * AGENT_CACHE_MISS_404 is thrown otherwise. On a partial hit only absent ids go to the API,
     * known-absent ones are dropped, and an empty result becomes null.
     */
    public static List<ServiceOrgMember> loadServiceOrgMembers(String zaid, int orgType, String zsoid, List<Long> zuids, boolean fromAgentCache) throws IAMException {
        MemCacheKey[] mkeys = new MemCacheKey[zuids.size()];
        int i = 0;
        for (long zuid : zuids) {
            mkeys[i] = MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid);
            i++;
        }

        Map<String, Object> map = get(MemCacheConstants.SERVICEORG, mkeys);

        if (map == null || map.isEmpty()) {

            if(fromAgentCache) {
                return IAMProxy._getIAMInstance().getServiceOrgAPI(zaid).getMembers(orgType, zsoid, zuids.toArray(new Long[zuids.size()]));

            } else {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
        }

        List<ServiceOrgMember> members = new ArrayList<>(zuids.size());

        ArrayList<Long> missedZuids = new ArrayList<>();

        for (long zuid : zuids) {

            String value = (String) map.get(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid).getKey());

            if (value == null) {

                missedZuids.add(zuid);
            } else if (!isNullValue(value)) {

                members.add(((AppServiceMember) convertToVO(value)).toServiceOrgMember());
            }

        }

        if (!missedZuids.isEmpty()) {
            List<ServiceOrgMember> missingMembers = IAMProxy._getIAMInstance().getServiceOrgAPI(zaid).getMembers(orgType, zsoid, missedZuids.toArray(new Long[missedZuids.size()]));
            if ((missingMembers != null) && (!missingMembers.isEmpty())) {
                members.addAll(missingMembers);
            }
        }

        return (members.isEmpty()) ? null : members;
    }

    /**
     * Pages the id string with getZIDs and returns null for an empty page before delegating to the
     * list overload.
     */
    public static List<ServiceOrgMember> loadServiceOrgMembers(String zaid, int orgType, String zsoid, String zuidsStr, int start, int limit, boolean fromAgentCache) throws IAMException {

        List<Long> zuids = getZIDs(zuidsStr, start, limit);

        if (zuids.isEmpty()) {
            return null;
        }

        return loadServiceOrgMembers(zaid, orgType, zsoid, zuids, fromAgentCache);
    }

    /**
     * Reads the authorised IP list of each domain of zoid from the AUTHDOMAIN pool, where a hit is
     * an Arg wrapping a list of AuthorizedIp messages. Presence is tested with containsKey, so a
     * NULL entry left in place by get counts as a hit and adds nothing. Domains without a key are
     * fetched together from the AuthDomainAPI. An empty batch result falls back to the API for all
     * domains if fromAgentCache is set, and throws AGENT_CACHE_MISS_404 otherwise.
     */
    public static List<AccountsProto.Account.AuthDomain.AuthorizedIp> loadAuthDomainIPs(String zoid, String[] domains, String serviceName, boolean fromAgentCache) throws IAMException {

        if((domains == null) || (domains.length < 1)) {
            return null;
        }

        List<MemCacheKey> memKeys = new ArrayList<>(domains.length);
        for (String domain : domains) {

            memKeys.add(MemCacheConstants.getAuthDomainIPListKey(zoid, domain));
        }

        Map<String, Object> map = get(MemCacheConstants.AUTHDOMAIN, memKeys.toArray(new MemCacheKey[memKeys.size()]));

        if (!map.isEmpty()) {

            List<String> missingDomains = new ArrayList<>();
            List<AccountsProto.Account.AuthDomain.AuthorizedIp> ipList = new ArrayList<>();
            for (String domain : domains) {
                String memKey = MemCacheConstants.getAuthDomainIPListKey(zoid, domain).getKey();
                if (map.containsKey(memKey)) {

                    Arg arg = convertToArg((String) map.get(memKey));
                    // The NULL_ARG check must come first, because convertToMessageList throws for
                    // that instance.
                    if(arg != null && !isNullValue(arg)) {

                        List<AccountsProto.Account.AuthDomain.AuthorizedIp> ips = convertToMessageList(arg);
                        if (ips != null) {

                            ipList.addAll(ips);
                        }
                    }
                } else {
                    missingDomains.add(domain);
                }
            }

            if (!missingDomains.isEmpty()) {
                List<AccountsProto.Account.AuthDomain.AuthorizedIp> missingIPs = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthorizedIPs(zoid, missingDomains.toArray(new String[missingDomains.size()]), serviceName);
                if (missingIPs != null) {

                    ipList.addAll(missingIPs);
                }
            }
            // An empty merged list becomes null.
            return  ipList.isEmpty() ? null : ipList;
        } else {
            if(fromAgentCache) {
                return IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthorizedIPs(zoid, domains, serviceName);
            }

            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
    }

    /**
     * Loads service orgs from the SERVICEORG pool, where each is cached as an AppService and
     * converted with toServiceOrg. Absent ids are fetched in one call to _getServiceOrgs and
     * appended, while known-absent ones are dropped. Since get returns an empty map rather than
     * null on failure, every id then goes to the API, and the result may be empty.
     */
    public static List<ServiceOrg> loadServiceOrgs(String zaid, int orgType, String[] zsoids) throws IAMException {

        if(zsoids == null) {

            return null;
        }

        List<MemCacheKey> keys = new ArrayList<>();
        for(String zsoid: zsoids) {
            keys.add(MemCacheConstants.getServiceOrgKey(orgType, IAMUtil.getLong(zsoid)));
        }

        Map<String, Object> map = get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));

        if (map == null) {

            return null;
        }

        List<ServiceOrg> serviceOrgList = new ArrayList<>(zsoids.length);
        List<Long> missingKeys = new ArrayList<>();
        String xmlString = null;
        for (String zsoid : zsoids) {

            xmlString = (String) map.get(MemCacheConstants.getServiceOrgKey(orgType, IAMUtil.getLong(zsoid)).getKey());

            if (xmlString == null) {
                missingKeys.add(IAMUtil.getLong(zsoid));
            } else if (!isNullValue(xmlString)) {

                serviceOrgList.add(((AppService) convertToVO(xmlString)).toServiceOrg());
            }
        }

        if (!missingKeys.isEmpty()) {
            List<ServiceOrg> list = IAMProxy._getIAMInstance().getServiceOrgAPI(zaid)._getServiceOrgs(orgType, missingKeys.toArray(new Long[missingKeys.size()]));
            if(list != null) {
                serviceOrgList.addAll(list);
            }
        }

        return serviceOrgList;
    }

    /**
     * Agent-cache form of getVO: null (absent or failed) throws AGENT_CACHE_MISS_404, and NULL_VO
     * returns null. getVO already nulls the sentinel for keys that are not null-cacheable, so for
     * those keys a stored NULL surfaces as the 404. A blank key yields NULL_VO and so returns
     * null.
     */
    public static VO getVOForAgentCache(MemCacheConstants pool, MemCacheKey key) throws IAMException {
        VO vo = getVO(pool, key);
        if (vo == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }

        if (isNullValue(vo)) {
            return null;	// return in-case of null known
        }

        return vo;
    }

    /**
     * String form with the same rules: a miss throws AGENT_CACHE_MISS_404, and the NULL string,
     * which get also returns for a blank key, becomes null.
     */
    public static String getStringForAgentCache(MemCacheConstants pool, MemCacheKey key) throws IAMException {
        String value = MemCacheUtil.get(pool, key);

        if (value == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }

        if (isNullValue(value)) {
            return null;
        }

        return value;
    }

    /**
     * Byte form: a miss throws AGENT_CACHE_MISS_404, and a one-byte NULLBYTE value becomes null.
     */
    public static byte[] getBytesForAgentCache(MemCacheConstants pool, MemCacheKey key) throws IAMException {
        byte [] bytes = MemCacheUtil.getBytes(pool, key);

        if (bytes == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }

        if (isNullValue(bytes)) {
            return null;
        }

        return bytes;
    }

    /**
     * Arg form: a miss throws AGENT_CACHE_MISS_404, and NULL_ARG becomes null.
     */
    public static Arg getArgForAgentCache(MemCacheConstants pool, MemCacheKey key) throws IAMException {
        Arg arg = getArg(pool, key);
        if(arg == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        if(isNullValue(arg)) {
			return null;
		}

        return arg;
    }

    /**
     * Builds on getArgForAgentCache, so a miss has already thrown and a known-absent entry returns
     * null. An Arg whose value is not a Message is logged and also reported as
     * AGENT_CACHE_MISS_404.
     */
    public static Message getMessageForAgentCache(MemCacheConstants pool, MemCacheKey key) throws IAMException {
        Arg arg = getArgForAgentCache(pool, key);

        if (arg != null) {
            try {
                return (Message) arg.getValue();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, null, e);
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
        }
        return null;
    }

    /**
     * Non-throwing form: NULL_ARG maps to NULL_MESSAGE so callers can still tell a known-absent
     * entry from a miss, which returns null just like a failed cast.
     */
    public static Message getMessage(MemCacheConstants pool, MemCacheKey key) {
        Arg arg = getArg(pool, key);
        if(arg != null) {
            if (isNullValue(arg)) {
                return NULL_MESSAGE;
            }
            try {
                return (Message) arg.getValue();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception at getting message ", e);
                return null;
            }
        }
        return null;
    }

    public static boolean isNullValue(Message message) {
        return message == NULL_MESSAGE;
    }

    /**
     * Set membership test. A null argument or any failure returns false, so false does not prove
     * the entry is missing.
     */
    public static boolean isInSet(MemCacheConstants poolType, MemCacheKey key, String entry) {
        try {
            if (key == null || poolType == null) {
                return false;
            }
            return getCache(poolType).isInSet(key, entry);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at isInSet check ",e);
            return false;
        }
    }

    public static Iterator<String> getValuesFromSet(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || poolType == null) {
                return null;
            }
            Iterator<String> value =  getCache(poolType).getSet(key);
            return value;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at isInSet check ",e);
            return null;
        }
    }

    /**
     * Drains the set iterator into a list. A null or empty iterator throws AGENT_CACHE_MISS_404,
     * and a set holding only the NULL string is a known absence and returns null, whatever the
     * key's null-cacheable flag.
     */
    public static List<String> getSetForAgentCache(MemCacheConstants pool, MemCacheKey key) throws IAMException {

        Iterator<String> value = getValuesFromSet(pool, key);
        if(value != null && value.hasNext()) {
            ArrayList<String> valueList = new ArrayList();
            while (value.hasNext()) {
                valueList.add(value.next());
            }
            if(valueList.size() == 1 && isNullValue(valueList.get(0))) {
                return null;
            }
            return valueList;
        }
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    /**
     * Reads the field named by entryKey from the hash stored at key and parses it as a VO; the
     * rest follows getVO, including NULL_VO for a blank key. entryKey must not be null, or the
     * resulting exception is logged and null returned.
     */
    public static VO getVOFromMap(MemCacheConstants poolType, MemCacheKey key, MemCacheKey entryKey) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return NULL_VO;
            }

            String value =  (String) getCache(poolType).getFromHashMap(key, entryKey.getKey());

            VO valueVo = convertToVO(value);
            if (!canPutNull(key) && NULL_VO == valueVo) {
                valueVo = null;
            }
            return valueVo;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at isInSet check ",e);
            return null;
        }
    }

    /**
     * Reads one string field from a hash. The NULL string becomes null for keys that are not
     * null-cacheable, and a blank key or a failure gives null.
     */
    public static String getStringFromMap(MemCacheConstants poolType, MemCacheKey key, String entryKey) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return null;
            }

            String value =  (String) getCache(poolType).getFromHashMap(key, entryKey);
            if(!canPutNull(key) && isNullValue(value)) {
                value = null;
            }
            return value;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at getStringFromMap check ",e);
            return null;
        }
    }

    /**
     * Reads several hash fields at once and passes the cache's result through unchanged; null on a
     * blank key or any failure.
     */
    public static Map<String, String> getMultiFromMap(MemCacheConstants poolType, MemCacheKey key, String... entryKey) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return null;
            }

            return getCache(poolType).getMultiFromMap(key, entryKey);

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at getMultiFromMap check ",e);
            return null;
        }
    }

    /**
     * A blank key returns null without throwing. An IAMCacheException is logged and, like a null
     * result, reported as AGENT_CACHE_MISS_404. The returned map gets no sentinel filtering.
     */
    public static Map<String, String> getMultiFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, String... entryKey) throws IAMException {

        if(key == null || key.getKey().trim().length() == 0 || poolType == null) {
            return null;
        }

        Map<String, String> value = null;
        try {
            value = getCache(poolType).getMultiFromMap(key, entryKey);
        } catch (IAMCacheException e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at getMulitFromMap check ",e);
        }

        if(value == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        return value;
    }

    /**
     * A missing field throws AGENT_CACHE_MISS_404. That check runs before the sentinel step, so a
     * stored NULL string is returned as null for keys that are not null-cacheable and as the NULL
     * string itself otherwise.
     */
    public static String getStringFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, String entryKey) throws IAMException {
        if(key == null || key.getKey().trim().length() == 0 || poolType == null) {
            return null;
        }

        String value = null;
        try{
            value =  (String) getCache(poolType).getFromHashMap(key, entryKey);
        } catch(IAMCacheException e){
            String logkeys = "@@@@CacheException at getStringFromMapForAgentCache check " +
                    "poolType:" + poolType + " Key:" + key + " EntryKey:" + entryKey;
            LOGGER.log(Level.WARNING, logkeys, e);
        }

        if(value == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        if(!canPutNull(key) && isNullValue(value)) {
            value = null;
        }
        return value;
    }

    /**
     * Whole-hash read. A hash carrying the NULLKEYINMAP field, as NULLMAP does, becomes null for
     * keys that are not null-cacheable and is returned with that field otherwise.
     */
    public static Map<String, String> getMap(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return null;
            }

            Map<String, String> value =  getCache(poolType).getMap(key);
            if(!canPutNull(key) && value != null && value.containsKey(NULLKEYINMAP)) {
                value = null;
            }
            return value;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception at getMap check ",e);
            return null;
        }
    }

    /**
     * Agent-cache form of getVOFromMap: null throws AGENT_CACHE_MISS_404 and NULL_VO returns null.
     */
    public static VO getVOFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, MemCacheKey entryKey) throws IAMException {

        VO vo = getVOFromMap(poolType, key, entryKey);
        if (vo == null) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }

        if (isNullValue(vo)) {
            return null;	// return in-case of null known
        }

        return vo;
    }

    public static Iterator<Map.Entry<String, String>> getValuesFromMap(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || poolType == null) {
                return null;
            }

            Iterator<Map.Entry<String, String>> iterator = getCache(poolType).getHashMap(key);
            return iterator;
         } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception while fetch map iterator",e);
            return null;
        }
    }

    /**
     * Copies the hash entries into a new map. A null or empty iterator throws
     * AGENT_CACHE_MISS_404, and meeting the NULLKEYINMAP field at any point returns null, whatever
     * the key's null-cacheable flag.
     */
    public static Map<String, String> getMapForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {

        Iterator<Map.Entry<String, String>> value = getValuesFromMap(poolType, key);
        if(value != null && value.hasNext()) {
            HashMap<String, String> valueMap = new HashMap<>();
            while (value.hasNext()) {
                Map.Entry<String, String> entry = value.next();
                if(NULLKEYINMAP.equals(entry.getKey())) {
                    return null;
                }
                valueMap.put(entry.getKey(), entry.getValue());
            }
            return valueMap;
        }
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    public static List<String> getList(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || poolType == null) {
                return null;
            }

            List<String> list = getCache(poolType).getList(key);
            return list;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception while fetch list",e);
            return null;
        }
    }

    /**
     * start and limit go to the cache unchanged, without the one-based adjustment used by getZIDs;
     * null on null arguments or failure.
     */
    public static List<String> getList(MemCacheConstants poolType, MemCacheKey key, int start, int limit) {
        try {
            if (key == null || poolType == null) {
                return null;
            }

            List<String> list = getCache(poolType).getList(key, start, limit);
            return list;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception while fetch list",e);
            return null;
        }
    }

    /**
     * Returns the cache's map from each requested member to its Long value in the sorted set; null
     * on null arguments or failure.
     */
    public static Map<String, Long> getFromSortedSet(MemCacheConstants poolType, MemCacheKey key, List<String> members){
        try {
            if (key == null || poolType == null) {
                return null;
            }

            Map<String, Long> value = getCache(poolType).getFromSortedSet(key, members);
            return value;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception while fetch sorted set",e);
            return null;
        }
    }

    /**
     * Loads app-account members for one page of ids from the APPACCOUNT pool, where each is cached
     * as an Arg wrapping an AccountMember protobuf message. Known-absent entries are skipped, and
     * absent or unparsable ones go to _getAccountMembers in one call and are appended. When the
     * cache gives nothing or the merged list is empty, the whole page is fetched from the
     * AppAccountAPI instead.
     */
    public static List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> loadAccountMember(String zaid, int type, long zaaid, String appName, String listOfZids, int start, int limit) throws IAMException {
        List<Long> ziDs = getZIDs(listOfZids, start, limit);
        if (!ziDs.isEmpty()) {
            MemCacheKey[] mkeys = new MemCacheKey[ziDs.size()];
            int i = 0;
            for (long zid : ziDs) {
                mkeys[i] = MemCacheConstants.getAccountMemberKey(zaaid, zid, appName);
                ++i;
            }

            Map<String, Object> map = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, mkeys);
            if ((map != null) && (map.size() > 0)) {

                List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> list = new java.util.ArrayList(ziDs.size());
                ArrayList<Long> missedZidsInLong = new java.util.ArrayList();
                for (long zid : ziDs) {

                	Arg arg = convertToArg((String) map.get(MemCacheConstants.getAccountMemberKey(zaaid, zid, appName).getKey()));
                	AccountsProto.Account.AppAccount.AppAccountService.AccountMember aa = null;

                	// The NULL_ARG test must precede convertToMessage, which throws for that
                	// instance.
                	if(isNullValue(arg)) {
                		continue; 	// its negative cached, not in cache
                	}

                	if (arg == null) {
                		if(missedZidsInLong == null) {	// create if missed something
                			missedZidsInLong = new ArrayList<>();
                		}
                		missedZidsInLong.add(Long.valueOf(zid));
                    }
                	else {
                        // A cached value of another Message type makes this cast throw
                        // ClassCastException, which is not caught.
                        aa = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) (Object) convertToMessage(arg);
                        list.add(aa);
                    }
                }
                if (!missedZidsInLong.isEmpty()) {
                    List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = IAMProxy._getIAMInstance().getAppAccountAPI(zaid)._getAccountMembers(
                            type, zaaid, appName, missedZidsInLong.toArray(new Long[missedZidsInLong.size()]));

                    if ((accMembers != null) && (accMembers.size() > 0)) {
                        list.addAll(accMembers);
                    }
                }

                if (!list.isEmpty()) {
                    return list;
                }
            }

            return IAMProxy._getIAMInstance().getAppAccountAPI(zaid)._getAccountMembers(type, zaaid, appName, ziDs.toArray(new Long[ziDs.size()]));
        }
        return null;
    }

    /**
     * Unlike getValuesFromSet, the arguments are not checked; a null pool fails inside getCache
     * and, like any failure, yields null.
     */
    public static Iterator<String> getIteratorForMobile(MemCacheConstants poolType, MemCacheKey key) {
        try {
            return getCache(poolType).getSet(key);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception a getting iterator for set ", e);
            return null;
        }
    }

    /**
     * Same one-based paging as getZIDs applied to email addresses, kept untrimmed; for example,
     * "p,q,r" with start 0 and limit 2 returns p and q.
     */
    public static List<String> getEmailIds(String listOfEmailIds, int start, int limit) {
        String[] emails = listOfEmailIds.split(",");
        List<String> emailIds = new java.util.ArrayList<String>(limit);
        start = (start == 0) ? start : start - 1;

        int to = start + limit;
        int tlen = emails.length;

        for (int idx = start; (idx < to) && (idx < tlen); ++idx) {
            String eid = emails[idx];
            if (!eid.trim().isEmpty()) {
                emailIds.add(eid);
            }
        }
        return emailIds;
    }

    /**
     * Loads pending invitations of zoid for one page of email addresses from the ORG pool,
     * fetching absent ones through _getOrgInvitations and appending them. As in loadUserLites, an
     * empty cache result or an empty merged list triggers a fetch of the whole page.
     */
    public static Collection<OrgInvitation> loadOrgInvitations(String zaid, long zoid, String emailList, int start, int limit) throws IAMException {
        List<String> emailIds = getEmailIds(emailList, start, limit);
        if(!emailIds.isEmpty()) {
            MemCacheKey[] mkeys = new MemCacheKey[emailIds.size()];
            int i = 0;
            for (String email: emailIds) {
                mkeys[i++] = MemCacheConstants.getUserInvitationKey(zoid, email);
            }

            Map<String, Object> map = MemCacheUtil.get(MemCacheConstants.ORG, mkeys);
            if ((map != null) && (map.size() > 0)) {
                List<OrgInvitation> list = new java.util.ArrayList(emailIds.size());
                ArrayList<String> missedEmails = new java.util.ArrayList();
                for (String email: emailIds) {
                    String nu = (String) map.get(MemCacheConstants.getUserInvitationKey(zoid, email).getKey());
                    if (nu == null) {
                        missedEmails.add(email);
                    } else if (!isNullValue(nu)) {
                        VO vo = convertToVO(nu);
                        list.add((OrgInvitation) vo);
                    }
                }
                if (!missedEmails.isEmpty()) {
                    Collection<OrgInvitation> orgInvites = IAMProxy._getIAMInstance().getOrgAPI(zaid)._getOrgInvitations(zoid, missedEmails.toArray(new String[missedEmails.size()]));
                    if ((orgInvites != null) && (orgInvites.size() > 0)) {
                        list.addAll(orgInvites);
                    }
                }
                if (!list.isEmpty()) {
                    return list;
                }
            }
            return IAMProxy._getIAMInstance().getOrgAPI(zaid)._getOrgInvitations(zoid, emailIds.toArray(new String[emailIds.size()]));
        }
        return null;
    }

    /**
     * Returns the set size, or -1 for a blank key, a missing pool or a failure, so callers can
     * tell a failure from a count of 0.
     */
    public static long getCountInSet(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return -1;
            }
            return getCache(poolType).getCountInSet(key);
        } catch (IAMException e) {
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e); // Exception which should be handled
        }
        return -1;
    }

    /**
     * Hash size, with the same -1 convention as getCountInSet.
     */
    public static long getMapSize(MemCacheConstants poolType, MemCacheKey key) {
        try {
            if (key == null || key.getKey().trim().length() == 0 || poolType == null) {
                return -1;
            }
            return getCache(poolType).getMapSize(key);
        } catch (IAMException e) {
            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
                cacheNotInited(e);
            } else {
                LOGGER.log(Level.WARNING, "", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e); // Exception which should be handled
        }
        return -1;
    }

    /**
     * Follows loadServiceOrgs step for step, reading the same SERVICEORG keys but converting each
     * cached AppService with toAppAccount and fetching misses through _getAppAccounts.
     */
    public static List<AppAccount> loadAppAccounts(String zaid, int orgType, String[] zaaids) throws IAMException {
        if(zaaids == null) {
            return null;
        }

        List<MemCacheKey> keys = new ArrayList<>();
        for(String zaaid: zaaids) {
            keys.add(MemCacheConstants.getServiceOrgKey(orgType, IAMUtil.getLong(zaaid)));
        }

        Map<String, Object> map = get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));

        if (map == null) {

            return null;
        }

        List<AppAccount> appAccountList = new ArrayList<>(zaaids.length);
        List<Long> missingKeys = new ArrayList<>();
        String xmlString = null;
        for (String zaaid : zaaids) {

            xmlString = (String) map.get(MemCacheConstants.getServiceOrgKey(orgType, IAMUtil.getLong(zaaid)).getKey());

            if (xmlString == null) {
                missingKeys.add(IAMUtil.getLong(zaaid));
            } else if (!isNullValue(xmlString)) {

                appAccountList.add(((AppService) convertToVO(xmlString)).toAppAccount());
            }
        }

        if (!missingKeys.isEmpty()) {
            List<AppAccount> list = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid)._getAppAccounts(orgType, missingKeys.toArray(new Long[missingKeys.size()]));
            if(list != null) {
                appAccountList.addAll(list);
            }
        }

        return appAccountList;
    }

    /**
     * Passes its type argument on as orgType and fixes the member type at 1.
     */
    public static List<AccountMember> loadAccountMembers(String zaid, int type, long zaaid, String listOfZids, int start, int limit, boolean fromAgentCache) throws IAMException {
        return loadAccountMembers(zaid, type, zaaid, listOfZids, 1, start, limit, fromAgentCache);
    }

    /**
     * Pages the ids with getZIDs and delegates, keeping orgType (organisation kind) and type
     * (member type) as separate arguments.
     */
    public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, String listOfZids, int type, int start, int limit, boolean fromAgentCache) throws IAMException {
        List<Long> zuids = getZIDs(listOfZids, start, limit);
        if(zuids == null) {
            return null;
        }

        return loadAccountMembers(zaid, orgType, zaaid, zuids, type, fromAgentCache);
    }

    /**
     * Member type defaults to 1.
     */
    public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, List<Long> zuids, boolean fromAgentCache) throws IAMException {
        return loadAccountMembers(zaid, orgType, zaaid, zuids, 1, fromAgentCache);
    }

    /**
     * Reads members from the SERVICEORG pool under service-org member keys and converts each
     * cached AppServiceMember with toAccountMember. Type 1 uses the _getMembers overload without a
     * type argument; any other type is passed on. An empty batch result goes to the API when
     * fromAgentCache is true and throws AGENT_CACHE_MISS_404 otherwise. On a partial hit only
     * absent ids are fetched, known-absent ones are logged at INFO and dropped, and an empty
     * result becomes null.
     */
    public static List<AccountMember> loadAccountMembers(String zaid, int orgType, long zaaid, List<Long> zuids, int type, boolean fromAgentCache) throws IAMException {

        if(zuids != null) {

            MemCacheKey[] mkeys = new MemCacheKey[zuids.size()];
            int i = 0;
            for (long zuid : zuids) {

                mkeys[i] = MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, zuid);
                i++;
            }

            Map<String, Object> map = get(MemCacheConstants.SERVICEORG, mkeys);

            if (map == null || map.isEmpty()) {

                if(fromAgentCache) {
                    if(type == 1){
                        return IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid)._getMembers(orgType, zaaid, zuids.toArray(new Long[zuids.size()]));
                    }
                    return IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid)._getMembers(orgType, zaaid, type, zuids.toArray(new Long[zuids.size()]));
                }else {
                    throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
                }
            }

            List<AccountMember> members = new ArrayList<>(zuids.size());

            ArrayList<Long> missedZuids = new ArrayList<>();

            for (long zuid : zuids) {

                String value = (String) map.get(MemCacheConstants.getServiceOrgMemberKey(orgType, zaaid, zuid).getKey());// mem obj

                if (value == null) {

                    missedZuids.add(zuid);
                } else if (!isNullValue(value)) {

                    members.add(((AppServiceMember) convertToVO(value)).toAccountMember());
                } else {
                    LOGGER.log(Level.INFO, "{0} member cache null, ORG_TYPE : {1} ZAAID : {2} ", new Object[]{zuid, orgType, zaaid}); // No I18N
                }
            }

            if (!missedZuids.isEmpty()) {
                List<AccountMember> missingMembers = null;
                if(type == 1) {
                    missingMembers = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid)._getMembers(orgType, zaaid, missedZuids.toArray(new Long[missedZuids.size()])); // API Call
                }else {
                    missingMembers = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid)._getMembers(orgType, zaaid, type ,missedZuids.toArray(new Long[missedZuids.size()])); // API Call
                }
                if ((missingMembers != null) && (!missingMembers.isEmpty())) {
                    members.addAll(missingMembers);
                }
            }

            return (members.isEmpty()) ? null : members;
        }
        return null;
    }

    /**
     * Same steps as loadAppAccounts: SERVICEORG keys, each AppService converted with toAppAccount,
     * and misses fetched through _getAppAccounts.
     */
    public static List<AppAccount> loadVOAppAccounts(String zaid, int orgType, String[] zaaids) throws IAMException {
        if(zaaids == null) {
            return null;
        }

        List<MemCacheKey> keys = new ArrayList<>();
        for(String zaaid: zaaids) {
            keys.add(MemCacheConstants.getServiceOrgKey(orgType, IAMUtil.getLong(zaaid))); // cache key
        }

        Map<String, Object> map = get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()])); // Obj

        if (map == null) {

            return null;
        }

        List<AppAccount> appAccountList = new ArrayList<>(zaaids.length);
        List<Long> missingKeys = new ArrayList<>();
        String xmlString = null;
        for (String zaaid : zaaids) {

            xmlString = (String) map.get(MemCacheConstants.getServiceOrgKey(orgType, IAMUtil.getLong(zaaid)).getKey());

            if (xmlString == null) {
                missingKeys.add(IAMUtil.getLong(zaaid));
            } else if (!isNullValue(xmlString)) {

                appAccountList.add(((AppService) convertToVO(xmlString)).toAppAccount());
            }
        }

        if (!missingKeys.isEmpty()) {
            List<AppAccount> list = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid)._getAppAccounts(orgType, missingKeys.toArray(new Long[missingKeys.size()])); // call
            if(list != null) {
                appAccountList.addAll(list);
            }
        }

        return appAccountList;
    }


    /**
     * Builds a loggable string from the keys with the tail of each key part masked. Masking
     * applies when the enable.cache.key.morphing property is true (its default) or the key asks
     * for it. Each part, split on the key's separator, keeps its first half and has the rest
     * replaced with asterisks: "abcdef" becomes "abc***" and "abcde" becomes "ab***". The parts
     * are rejoined with the separator and the key's suffix is appended. Invalid keys are skipped,
     * and each included entry is followed by ", ".
     */
    public static String getMorphedMemCacheKey(MemCacheKey... memCacheKeys) {
    	String morphedCacheKeys = "";

		if (memCacheKeys == null || memCacheKeys.length == 0) {
			return morphedCacheKeys;
		}

		boolean morph = "true".equals(IAMProxy.getProperty("enable.cache.key.morphing", "true")); // configuration
		try {
			for (MemCacheKey cacheKey : memCacheKeys) {
				String memcacheKey = cacheKey.getKey();

	    		if(!IAMUtil.isValid(memcacheKey)) {
					continue;
				}

					if(morph || cacheKey.isKeyMorphingNeeded()) {
		    			String separator = cacheKey.getSeperator();
				        String[] keyArray = new String[] {memcacheKey};
		    			if(separator != null) {
		    				// split treats the separator as a regular expression, so characters
		    				// such as a dot or a pipe act as patterns rather than literals.
		    				keyArray =  memcacheKey.split(separator);
		    			}
		    			String mergeKey = "";
		    			for (String key : keyArray) {

		    				if(separator != null && mergeKey.length() > 0 ) {
		    					mergeKey += separator;
		    				}
		    				// Integer division puts the extra character of an odd length in the
		    				// masked half; replaceAll with the pattern "." swaps each character
		    				// other than a line terminator for an asterisk.
		    				mergeKey += key.substring(0, key.length() / 2) // half of length
				        		  + key.substring(key.length() / 2, key.length())
				        		  		.replaceAll(".", "*");

				        }
		    			morphedCacheKeys += mergeKey + cacheKey.getSuffixStr();
		    		}else {
		    			morphedCacheKeys += memcacheKey;
			    	}

				if(morphedCacheKeys.length() > 0) {
					morphedCacheKeys += ", ";
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Exception occured while key morphing {0} ",e);

			// On any failure the partial result is discarded, and the raw keys are listed
			// unmasked, each followed by a comma.
			morphedCacheKeys = "";
			for(MemCacheKey key : memCacheKeys){
				morphedCacheKeys += key.getKey() + ",";
			}
		}

		return morphedCacheKeys;
	}

    /**
     * Loads invitation templates from the FILE pool by template id. Keys are held in a map by id
     * string, so duplicate ids share one key but are still visited once per occurrence. An empty
     * or failed batch read returns null with no API fallback. Otherwise absent templates are
     * fetched one at a time through getInvTemplate, and known-absent ones are dropped.
     */
    public static List<InvitationTemplate> loadInvitationTemplates(int orgType, String zaaidOrZsoid, String[] templateIDs) throws
        IAMException {
        if(templateIDs == null || templateIDs.length <= 0){
            return null;
        }
        Map<String, MemCacheKey> keys = new HashMap<>(templateIDs.length);
        for(String templateId: templateIDs){
            keys.put(templateId, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zaaidOrZsoid,
                IAMUtil.getLong(templateId)));
        }

        Map<String, Object> map = get(MemCacheConstants.FILE, keys.values().toArray(new MemCacheKey[keys.size()]));

        if (map == null || map.isEmpty()) {
            return null;
        }

        List<InvitationTemplate> invitationTPlList = new ArrayList(templateIDs.length);
        List<Long> missingKeys = new ArrayList();
        String xmlString = null;
        for (String templateId: templateIDs) {

            xmlString = (String) map.get(keys.get(templateId).getKey());

            if (xmlString == null) {
                missingKeys.add(IAMUtil.getLong(templateId));
            } else if (!isNullValue(xmlString)) {

                invitationTPlList.add((InvitationTemplate) convertToVO(xmlString));
            }
        }

        if (!missingKeys.isEmpty()) {
            for(Long templateID: missingKeys) {
                InvitationTemplate tpl = getInvTemplate(orgType, zaaidOrZsoid, templateID);
                if(tpl != null) {
                    invitationTPlList.add(tpl);
                }
            }
        }
        return invitationTPlList;
    }

    /**
     * Uses the AppAccountVOAPI when orgType is an app-account type and the ServiceOrgAPI
     * otherwise.
     */
    private static InvitationTemplate getInvTemplate(int orgType, String zaaidOrZsoid, long templateID) throws IAMException{
        if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
            return IAMProxy._getIAMInstance().getAppAccountVOAPI().getInvitationTemplate(orgType, zaaidOrZsoid, templateID);
        }
        return IAMProxy._getIAMInstance().getServiceOrgAPI().getInvitationTemplate(orgType, zaaidOrZsoid, templateID);
    }

    /**
     * True only when the cache.failure.handling property equals true, ignoring case; the property
     * defaults to false.
     */
    public static boolean isCacheFailureHandlingEnabled(){
    	return "true".equalsIgnoreCase(IAMProxy.getProperty("cache.failure.handling", "false"));
	}
}
