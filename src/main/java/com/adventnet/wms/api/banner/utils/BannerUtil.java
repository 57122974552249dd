/*
 * Keeps a banner's target users in numbered blocks whose first and last block numbers live in a
 * store record map, keeps a per-user criteria record keyed by wmsid plus criteria id, and keeps
 * the list of banner ids on content records. Adding users fills the last block and opens a new one
 * past 5000 users, while removal and bulk deletion walk every block from start to end. Values
 * taken from the pooled data structures are handed back with returnToPool in finally blocks. Maps
 * passed in by the caller, such as the store record, stay with the caller and are changed in
 * place.
 */
package com.adventnet.wms.api.banner.utils;

import com.adventnet.wms.api.banner.Banner;
import com.adventnet.wms.api.banner.BannerUser;
import com.adventnet.wms.api.banner.Criteria;
import com.adventnet.wms.api.banner.exception.BannerApiException;
import com.adventnet.wms.api.banner.shareddb.BannerDBImpl;
import com.adventnet.wms.api.banner.shareddb.BannerSchema;
import com.adventnet.wms.common.CommonUtil;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WBoolean;
import com.zoho.wms.util.v1.wds.WInteger;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zohocorp.zoho.shareddb.bundle.common.utils.SharedDBUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class BannerUtil {

    private static final Logger LOGGER = Logger.getLogger(BannerUtil.class.getName());

    //Adding Banner users to UserSegmentStore/Update in DB.
    public static void addBannerUsersInUserSegmentStoreAndUpdateDB(String userSegmentStoreId, WMap bannerUserSegmentStoreData, ArrayList<BannerUser> bannerUsers) throws BannerApiException {
        // Only the wmsids are kept here, so any user data on the BannerUser objects is not stored
        // in the blocks.
        List<String> wmsidList = getWmsidsFromBannerUsersList(bannerUsers);

        addWmsidsInUserSegmentStoreAndUpdateDB(userSegmentStoreId, bannerUserSegmentStoreData, wmsidList);
    }

    public static void addWmsidsInUserSegmentStoreAndUpdateDB(String userSegmentStoreId, WMap bannerUserSegmentStoreData, List<String> wmsidList) throws BannerApiException {
        // The code reads endBlockId again after incrementEndBlockId changes the map, so it relies
        // on both reads giving the same WInteger object held in the map.
        WInteger endBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.end_block_id);
        WList usersFromBannerUserSegmentObject = null;

        WList newWmsids = WDSConversionHandler.convertListOfStringsToWList(wmsidList);
        // Snapshot taken before any increment, so the missing-block check and the log show the
        // block number the store had on entry.
        int initialEndBlockId = endBlockId.getInt();
        // Stays -1 in the log when the current block could not be loaded.
        int originalUserSegmentObjectSize = -1;

        try {
            // An empty store has end block 0; this turns start 0 and end 0 into 1 and 1, so the
            // first users go into object "<store>_1".
            if (endBlockId.getInt() == 0) {
                incrementEndBlockId(bannerUserSegmentStoreData);
            }
            String currentUserSegmentObjectId = BannerIDUtil.getUserSegmentObjectId(userSegmentStoreId, endBlockId.getInt());
            usersFromBannerUserSegmentObject = BannerDBImpl.getUsersFromBannerUserSegmentObject(currentUserSegmentObjectId);
            originalUserSegmentObjectSize = usersFromBannerUserSegmentObject == null ? originalUserSegmentObjectSize : usersFromBannerUserSegmentObject.size();

            // When the store started at block 0, block 1 was just opened and has no object yet, so
            // null is expected; for any earlier block, null means stored data is missing.
            if (usersFromBannerUserSegmentObject == null && initialEndBlockId > 0) {
                //an existing block should not be missing
                throw new BannerApiException(BannerErrorCode.USER_SEGMENT_OBJECT_EMPTY, String.format("EndblockID = %s", initialEndBlockId));
            }

            // start a new block when the current one would exceed 5000 users
            if (usersFromBannerUserSegmentObject != null && (usersFromBannerUserSegmentObject.size() + newWmsids.size()) > 5000) {
                incrementEndBlockId(bannerUserSegmentStoreData);
            }

            // Rebuilt because the end block may have changed since the first id was made.
            currentUserSegmentObjectId = BannerIDUtil.getUserSegmentObjectId(userSegmentStoreId, endBlockId.getInt());

            // Users are written before the store record, so if this upsert fails the stored block
            // range is not advanced.
            BannerDBImpl.upsertUsersInBannerUserSegmentObject(currentUserSegmentObjectId, newWmsids);

            BannerDBImpl.putBannerUserSegmentStore(userSegmentStoreId, bannerUserSegmentStoreData);

        } catch (BannerApiException be) {
            // Only BannerApiException is logged here; it is rethrown unchanged, and other
            // exceptions pass up without this log.
            LOGGER.log(Level.SEVERE, String.format("WMS - BannerUtil --> Exception while adding users to initialEndBlockId = %s originalUserSegmentObjectSize = %s", initialEndBlockId, originalUserSegmentObjectSize), be);
            throw be;
        } finally {
            // Both lists came from the pool in this method, so they are returned here; the
            // caller's store map is not.
            returnToPoolIfNotNull(usersFromBannerUserSegmentObject);
            returnToPoolIfNotNull(newWmsids);
        }
    }


    public static List<String> getWmsidsFromBannerUsersList(ArrayList<BannerUser> bannerUsers) {
        return bannerUsers.stream().map(BannerUser::getWmsid).collect(Collectors.toList());
    }

    /**
     * Each wmsid becomes a map with the single key "wmsid".
     */
    public static List<WMap> convertWmsidsToWmapList(List<String> wmsids) {
        List<WMap> result = new ArrayList<>();
        for (String wmsid : wmsids) {
            WMap userData = new WMap();
            userData.put("wmsid", new WString(wmsid));
            result.add(userData);
        }
        return result;
    }

    /**
     * Like convertWmsidsToWmapList, but each map also carries the user's data under the user_data
     * field name.
     */
    public static List<WMap> convertBannerUserListToWmapList(ArrayList<BannerUser> bannerUsers) {
        List<WMap> result = new ArrayList<>();
        for (BannerUser bannerUser : bannerUsers) {
            WMap userData = new WMap();
            userData.put("wmsid", new WString(bannerUser.getWmsid()));
            userData.put(BannerDBImpl.getFieldName(BannerSchema.UserCriteriaMapping.user_data), new WString(bannerUser.getUserData()));
            result.add(userData);
        }
        return result;
    }

    //Delete users from BannerUserSegmentStore/Update in DB.
    public static void removeUsersFromBannerUserSegmentStore(String userSegmentStoreId, WMap bannerUserSegmentStoreData, WList wmsidList) throws BannerApiException {
        // Every block from start to end inclusive is visited, since any block may hold a given
        // user; the store record's block ids are left unchanged.
        WInteger startBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.start_block_id);
        WInteger endBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.end_block_id);

        for (int i = startBlockId.getInt(); i <= endBlockId.getInt(); i++) {
            String userSegmentObjectId = BannerIDUtil.getUserSegmentObjectId(userSegmentStoreId, i);
            BannerDBImpl.removeUsersFromBannerUserSegmentObject(userSegmentObjectId, wmsidList);
        }
    }

    //Creating User Criteria Object and Put.
    public static void createAndPutUserCriteriaObjectsForWmsids(String bannerId, String criteriaId, ArrayList<BannerUser> bannerUsers)
            throws BannerApiException {
        // Each user gets a record with seen, delivered and closed all false, stored under
        // "<wmsid>_<criteriaId>".
        for (BannerUser bannerUser : bannerUsers) {
            WMap userCriteriaData = null;
            try {
                userCriteriaData = createUserCriteriaData(bannerId, bannerUser.getUserData(), false, false, false);
                String criteriaWmsid = BannerIDUtil.getWmsCriteriaId(bannerUser.getWmsid(), criteriaId);
                BannerDBImpl.putUserCriteriaObject(criteriaWmsid, userCriteriaData);
            } finally {
                // Returned to the pool even when the put throws, before the exception leaves the
                // loop.
                returnToPoolIfNotNull(userCriteriaData);
            }
        }
    }

    public static void deleteUserCriteriaObjectsForWmsids(String criteriaId, WList wmsidList) {
        // Every element is cast to WString, so the list must hold only WString values; the list
        // itself stays with the caller.
        for (int i = 0; i < wmsidList.size(); i++) {
            WString wmsid = (WString) wmsidList.get(i);
            String criteriaWmsid = BannerIDUtil.getWmsCriteriaId(wmsid.getString(), criteriaId);
            BannerDBImpl.deleteUserCriteriaObject(criteriaWmsid);
        }
    }

    public static void returnToPoolIfNotNull(BBDataStructure bbDataStructure) {
        if (bbDataStructure != null) {
            bbDataStructure.returnToPool();
        }
    }

    public static String encodeToString(BBDataStructure bbDataStructure) {
        // Turns the structure into a byte array and then into a string with SharedDBUtil's
        // encoding.
        return SharedDBUtil.encodeByte(SharedDBUtil.toByteArray(bbDataStructure));
    }

    //Deleting old UserCriteriaObjects and UserSegmentObjects
    public static void deleteAllUserCriteriaObjectsAndUserSegmentObjects(WMap bannerUserSegmentStoreData, String criteriaId, String userSegmentStoreId) throws BannerApiException {
        WInteger startBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.start_block_id);
        WInteger endBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.end_block_id);

        // For each block, the users' criteria records are deleted before the block itself; blocks
        // with no stored object are skipped, and the store record is not changed.
        for (int i = startBlockId.getInt(); i <= endBlockId.getInt(); i++) {
            String userSegmentObjectId = BannerIDUtil.getUserSegmentObjectId(userSegmentStoreId, i);
            WList wmsids = null;
            try {
                wmsids = BannerDBImpl.getUsersFromBannerUserSegmentObject(userSegmentObjectId);
                if (wmsids != null) {
                    //delete all user criteria objects, if we found the block id	
                    BannerUtil.deleteUserCriteriaObjectsForWmsids(criteriaId, wmsids);
                    BannerDBImpl.deleteBannerUserSegmentObject(userSegmentObjectId);
                }
            } finally {
                returnToPoolIfNotNull(wmsids);
            }
        }
    }

    /**
     * Start and end 0 and 0 describe a store with no blocks, which
     * addWmsidsInUserSegmentStoreAndUpdateDB treats as empty.
     */
    public static WMap createBannerUserSegmentStoreData(int startBlockId, int endBlockId) {
        WMap bannerUserSegmentStore = new WMap();
        bannerUserSegmentStore.put(BannerDBImpl.getFieldName(BannerSchema.BannerUserSegmentStore.start_block_id), new WInteger(startBlockId));
        bannerUserSegmentStore.put(BannerDBImpl.getFieldName(BannerSchema.BannerUserSegmentStore.end_block_id), new WInteger(endBlockId));
        return bannerUserSegmentStore;
    }

    //Mark as Seen
    public static void markAsSeen(String bannerId, boolean allUsers, String wmsid, String userData, String wmsidCriteriaId) throws BannerApiException {
        WMap userCriteriaObject = null;
        try {
            // An existing record is marked seen and written back unless it is already seen, in
            // which case nothing is written.
            userCriteriaObject = BannerDBImpl.getUserCriteriaObject(wmsidCriteriaId);
            if (userCriteriaObject != null) {
                //Already markAsSeen no need to proceed
                if (isAlreadySeenInUserCriteriaObject(userCriteriaObject)) return;
                ((WBoolean) BannerDBImpl.castAndGetFromWMap(userCriteriaObject, BannerSchema.UserCriteriaMapping.seen)).setBool(true);
            } else {
                // With no record, a user may only be added for a banner aimed at all users; the
                // new record is created already seen.
                if (!allUsers) {
                    throw new BannerApiException(BannerErrorCode.INVALID_WMSID_FOR_BANNER, String.format("wmsid %s not present for bannerid %s, since the banner is not alluser type", wmsid, bannerId));
                }
                userCriteriaObject = BannerUtil.createUserCriteriaData(bannerId, userData, true, false, false);
            }
            BannerDBImpl.putUserCriteriaObject(wmsidCriteriaId, userCriteriaObject);
        } finally {
            // Returns the record whether it was loaded or newly created.
            returnToPoolIfNotNull(userCriteriaObject);
        }
    }

    public static void validateBannerAndCriteriaObjects(Banner banner, Criteria criteria) throws BannerApiException {
        // Checks run in the order content id, name, prd, and the first empty one is thrown.
        if (CommonUtil.isEmpty(banner.getContentId()))
            throw new BannerApiException(BannerErrorCode.BANNER_CONTENT_ID_EMPTY);
        if (CommonUtil.isEmpty(banner.getName())) throw new BannerApiException(BannerErrorCode.BANNER_NAME_EMPTY);
        if (CommonUtil.isEmpty(criteria.getPrd())) throw new BannerApiException(BannerErrorCode.PRD_EMPTY);
    }

    public static void addBannerIdToContentIdAndUpdateDB(String contentID, String bannerID) throws BannerApiException {
        // The loaded content is only checked for existence; the update sent holds just a
        // banner_ids list with this one banner id.
        WMap contentData = BannerDBImpl.getContentData(contentID);
        WMap updateData = null;
        try {
            if (contentData == null) {
                LOGGER.log(Level.INFO, "BannerUtil --> Content Not present for given contentId {0}", new Object[]{contentID});
                throw new BannerApiException(BannerErrorCode.BANNER_CONTENT_NOT_PRESENT);
            }
            updateData = new WMap();
            addBannerIdToGetUpdateContentData(updateData, bannerID);
            BannerDBImpl.updatePutContentData(contentID, updateData);
        } finally {
            returnToPoolIfNotNull(contentData);
            returnToPoolIfNotNull(updateData);
        }
    }

    public static void removeBannerIdFromContentIdAndUpdateDB(String contentID, String bannerID) throws BannerApiException {
        WMap contentData = null;
        WMap updateData = null;
        try {
            // Builds the same one-id banner_ids map as addBannerIdToContentIdAndUpdateDB but
            // passes it to the delete update.
            contentData = BannerDBImpl.getContentData(contentID);
            if (contentData == null) {
                LOGGER.log(Level.INFO, "BannerUtil --> Content Not present for given contentId {0}", new Object[]{contentID});
                throw new BannerApiException(BannerErrorCode.BANNER_CONTENT_NOT_PRESENT);
            }
            updateData = new WMap();
            addBannerIdToGetUpdateContentData(updateData, bannerID);
            BannerDBImpl.updateDeleteContentData(contentID, updateData);
        } finally {
            returnToPoolIfNotNull(contentData);
            returnToPoolIfNotNull(updateData);
        }
    }

    /**
     * If a wmsid appears twice, the later user's data wins; Hashtable throws NullPointerException
     * for a null wmsid or null user data.
     */
    public static Hashtable<String, String> convertBannerUsersToHashtable(ArrayList<BannerUser> bannerUsers) {
        Hashtable<String, String> result = new Hashtable<>();
        for (BannerUser bannerUser : bannerUsers) {
            result.put(bannerUser.getWmsid(), bannerUser.getUserData());
        }
        return result;
    }

    /*Supporting Methods*/
    private static boolean isAlreadySeenInUserCriteriaObject(WMap userCriteriaData) {
        return ((WBoolean) BannerDBImpl.castAndGetFromWMap(userCriteriaData, BannerSchema.UserCriteriaMapping.seen)).getBool();
    }

    /**
     * The user_data field is left out when userData is null.
     */
    private static WMap createUserCriteriaData(String bannerId, String userData, boolean seen, boolean delivered, boolean closed) {
        WMap result = new WMap();
        result.put(BannerDBImpl.getFieldName(BannerSchema.UserCriteriaMapping.banner_id), new WString(bannerId));
        result.put(BannerDBImpl.getFieldName(BannerSchema.UserCriteriaMapping.seen), new WBoolean(seen));
        result.put(BannerDBImpl.getFieldName(BannerSchema.UserCriteriaMapping.delivered), new WBoolean(delivered));
        result.put(BannerDBImpl.getFieldName(BannerSchema.UserCriteriaMapping.closed), new WBoolean(closed));
        if (userData != null)
            result.put(BannerDBImpl.getFieldName(BannerSchema.UserCriteriaMapping.user_data), new WString(userData));

        return result;
    }

    private static void addBannerIdToGetUpdateContentData(WMap contentData, String bannerId) {
        // Reuses the banner_ids list if the map has one, otherwise creates and stores it, then
        // appends the id; with a fresh map the result is a list of one.
        WList bannerIds = (WList) BannerDBImpl.castAndGetFromWMap(contentData, BannerSchema.ContentData.banner_ids);
        if (bannerIds == null) {
            bannerIds = new WList();
            contentData.put(BannerDBImpl.getFieldName(BannerSchema.ContentData.banner_ids), bannerIds);
        }
        bannerIds.put(new WString(bannerId));
    }

    /**
     * Start moves from 0 to 1 only on first use, and end always goes up by one: start 0, end 0
     * gives 1 and 1; start 1, end 3 gives 1 and 4.
     */
    private static void incrementEndBlockId(WMap bannerUserSegmentStoreData) {
        WInteger startBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.start_block_id);
        WInteger endBlockId = (WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStoreData, BannerSchema.BannerUserSegmentStore.end_block_id);

        if (startBlockId.getInt() == 0) startBlockId.setInt(1);
        endBlockId.setInt(endBlockId.getInt() + 1);
    }

    public static void mergeBannerAndCriteriaForRServer(WMap bannerWMap, WMap criteriaWMap) {
        // Every criteria entry is copied into the banner map, and every criteria value must be a
        // BBDataStructure or the cast fails.
        for (String key : criteriaWMap.keySet()) {
            // When a key clashes, the banner map's old pooled value is returned before being
            // overwritten.
            if (bannerWMap.containsKey(key) && bannerWMap.get(key) instanceof BBDataStructure) {
                LOGGER.log(Level.INFO, "BannerUtil --> Same key already existing in bannerWMap key = {0}", new Object[]{key});
                ((BBDataStructure) bannerWMap.get(key)).returnToPool();
            }
            // retain is called because the same value now sits in both maps.
            bannerWMap.put(key, ((BBDataStructure) criteriaWMap.get(key)).retain());
        }
    }
}
