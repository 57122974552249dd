package com.adventnet.wms.api;

import com.adventnet.wms.api.banner.Banner;
import com.adventnet.wms.api.banner.BannerUser;
import com.adventnet.wms.api.banner.Content;
import com.adventnet.wms.api.banner.Criteria;
import com.adventnet.wms.api.banner.exception.BannerApiException;
import com.adventnet.wms.api.banner.shareddb.BannerDBImpl;
import com.adventnet.wms.api.banner.shareddb.BannerSchema;
import com.adventnet.wms.api.banner.utils.BannerErrorCode;
import com.adventnet.wms.api.banner.utils.BannerIDUtil;
import com.adventnet.wms.api.banner.utils.BannerUtil;
import com.adventnet.wms.api.banner.utils.WDSConversionHandler;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.wds.WBoolean;
import com.zoho.wms.util.v1.wds.WInteger;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wdpserver.api.RTCPException;
import com.zohocorp.zoho.shareddb.bundle.api.SharedDBApi;
import com.zohocorp.zoho.shareddb.bundle.common.utils.SharedDBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry point for banner and content storage and for WMS notifications. Each operation
 * records its elapsed time under sync_calls on success and its error code under apifailure on
 * failure.
 */
public class BannerApi {

    /**
     * Request keys and operation names sent to the handlebanner servlet. Only the list size limit
     * is public.
     */
    public static class Constants {

        private static final String OPERATION_ACTIVATEBANNER = "activatebanner";
        private static final String OPERATION_DEACTIVATEBANNER = "deactivatebanner";
        private static final String OPERATION_REMOVECONTENT = "removecontent";
        private static final String META_DATA = "metaData";
        private static final String BANNER_ID = "bannerId";
        private static final String CONTENT_ID = "contentId";
        private static final String BANNER_TABLE = "bannerTable";
        private static final String OPERATION = "operation";
        private static final String HANDLE_BANNER_SERVLET_URL = "handlebanner";
        private static final String USER_DATA = "userData";
        private static final String ALL_USERS = "allUsers";

        /**
         * The maximum size of the wmsid list that can be given as the param
         * for the APIs
         */
        public static final int MAX_WMSID_LIST_SIZE = 5000;
    }

    private static final Logger LOGGER = Logger.getLogger(BannerApi.class.getName());
    private static boolean isInitialized = false;

    /**
     * Will initialize the SharedDB and the BannerDB. So the client need not initialize SharedDB seperately.<br>
     * Later calls are skipped once the initialization has succeeded.
     * @throws BannerApiException
     */
    public static void initialize() throws BannerApiException {

        if (isInitialized) {
            LOGGER.log(Level.INFO, "BannerAPI --> Already initialized, thus skipping initialization");
            return;
        }

        LOGGER.log(Level.INFO, "BannerAPI --> Initializing MemPoolManager unpooled");
        // The memory pool is set up before any WMap or WString is created. All later pooled
        // objects depend on it.
        MemPoolAllocator.initializeUnPooled();

        // For example, a server home of /opt/wms gives /opt/wms/conf/WMS/shareddb on a Unix file
        // system.
        String schemaDir = ConfManager.getServerHome() + File.separator + "conf" +
                            File.separator + "WMS" + File.separator + "shareddb";
        String prd = ConfManager.getWmsProductId();

        try {
            SharedDBApi.initialize(prd);
            LOGGER.log(Level.INFO, "BannerAPI --> SharedDB Connection is successful");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "BannerAPI --> Failed to initialize SharedDBApi", e);
            throw new BannerApiException(BannerErrorCode.SHAREDDB_CONNECTION_FAILED, e);
        }

        LOGGER.log(Level.INFO, "BannerAPI --> Initializing BannerDB, schemaDir = {0} prd = {1}",
                             new Object[]{schemaDir, prd});
        // isInitialized is set only after both SharedDB and BannerDB initialization succeed. After
        // a failure, the next call repeats the SharedDB initialization too.
        BannerDBImpl.initialize(schemaDir, prd);
        isInitialized = true;
        LOGGER.log(Level.INFO, "BannerAPI --> Initialize successful");
    }

    /**
     * Returns whether the BannerApi has been initialized or not
     * @return true - if the BannerApi has been initialized <br>
     * false - if not
     */
    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Adds a Banner Entity and criteria to the persistent storage
     * @param bannerObject - The BannerObject to be added
     * @param criteriaObject - The CriteriaObject to be added against the above BannerObject
     * @return The bannerId for this banner object and criteria
     * @throws BannerApiException
     */
    public static String addBanner(Banner bannerObject, Criteria criteriaObject) throws BannerApiException {
        throwIfBannerApiNotInitialized();
        BannerUtil.validateBannerAndCriteriaObjects(bannerObject, criteriaObject);
        long startTime = System.currentTimeMillis();
        WMap bannerObjectData = new WMap(), bannerUserSegmentStore = null, criteriaObjectData = null;
        String fromPrd = ConfManager.getWmsProductId(), toPrd = criteriaObject.getPrd();
        // The criteria id and user segment store id are derived from this banner id. Every other
        // method recomputes them from bannerId alone and never reads the stored criteria_id or
        // user_segment_id fields, so the derivation must stay stable.
        String bannerID = BannerIDUtil.generateBannerID(fromPrd, toPrd, BannerIDUtil.getCheckSum(criteriaObject),
                                                        criteriaObject.isAllUsers());
        String criteriaID = BannerIDUtil.getCriteriaID(bannerID);
        String userSegStoreUUID = BannerIDUtil.getUserSegmentStoreId(bannerID);
        // The content id is taken as given. No check here confirms that the content exists before
        // the banner is linked to it.
        String contentID = bannerObject.getContentId();

        try {
            //Adding the banner entry
            bannerObjectData.put(BannerDBImpl.getFieldName(BannerSchema.BannerInfo.name), new WString(bannerObject.getName()));
            bannerObjectData.put(BannerDBImpl.getFieldName(BannerSchema.BannerInfo.content_id), new WString(bannerObject.getContentId()));
            // A new banner is always stored inactive. activateBanner is what sets the flag.
            bannerObjectData.put(BannerDBImpl.getFieldName(BannerSchema.BannerInfo.is_active), new WBoolean(false));
            bannerObjectData.put(BannerDBImpl.getFieldName(BannerSchema.BannerInfo.criteria_id), new WString(criteriaID));
            bannerObjectData.put(BannerDBImpl.getFieldName(BannerSchema.BannerInfo.user_segment_id), new WString(userSegStoreUUID));

            //Adding the user segment store
            bannerUserSegmentStore = BannerUtil.createBannerUserSegmentStoreData(0, 0);

            //Adding the criteria object
            criteriaObjectData = WDSConversionHandler.getSDSTableFromCriteriaObject(criteriaObject);

            //Adding banner to content entry and updating for future use
            BannerUtil.addBannerIdToContentIdAndUpdateDB(contentID, bannerID);

            // The banner entry is written last, after the criteria and the segment store, so a
            // banner found by id already has its dependents. Each of these writes is undone in the
            // catch below.
            BannerDBImpl.putCriteriaObject(criteriaID, criteriaObjectData);
            BannerDBImpl.putBannerUserSegmentStore(userSegStoreUUID, bannerUserSegmentStore);
            BannerDBImpl.putBannerObject(bannerID, bannerObjectData);

            LOGGER.log(Level.INFO, "BannerApi --> Add Banner Success bannerId = {0}", new Object[]{bannerID});
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "addbanner",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
            return bannerID;
        }
        catch(BannerApiException e) {
            BannerUtil.removeBannerIdFromContentIdAndUpdateDB(contentID, bannerID);
            BannerDBImpl.deleteBannerObject(bannerID);
            BannerDBImpl.deleteCriteriaObject(criteriaID);
            BannerDBImpl.deleteBannerUserSegmentStore(userSegStoreUUID);
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "addbanner",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            // These pooled objects are returned on both success and failure. Nothing built from
            // them may be kept after this method returns.
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(bannerUserSegmentStore);
            BannerUtil.returnToPoolIfNotNull(criteriaObjectData);
        }
    }

    /**
     * Removes the Banner Entity, and the criteria associated with it and the users list
     * @param bannerId The bannerId of the entity to be removed
     * @throws BannerApiException
     */
    public static void removeBanner(String bannerId) throws BannerApiException {
        LOGGER.log(Level.INFO,"BannerApi --> Remove Banner bannerId = {0}", new Object[]{bannerId});
        long startTime = System.currentTimeMillis();
        WMap bannerObjectData = validateAndGetBannerData(bannerId, false);
        WMap bannerUserSegmentStoreData = null;

        // A missing banner is treated as already removed. Repeated calls return without error or
        // stats.
        if (bannerObjectData == null) {
            return;
        }
        try {
            //Delete user segment store and the corresponding object
            String criteriaId = BannerIDUtil.getCriteriaID(bannerId);
            String userSegmentStoreId = BannerIDUtil.getUserSegmentStoreId(bannerId);

            String contentId = ((WString) BannerDBImpl.castAndGetFromWMap(
                               bannerObjectData, BannerSchema.BannerInfo.content_id)).getString();

            bannerUserSegmentStoreData = BannerDBImpl.getBannerUserSegmentStore(userSegmentStoreId);

            //The user segment store is not found
            if (bannerUserSegmentStoreData == null) {
                LOGGER.log(Level.INFO, "BannerApi --> BannerUserSegmentStore is empty bannerId = {0}",
                                                                            new Object[]{bannerId});
            }

            // Per-user criteria and segment objects are deleted before the store that lists them.
            // The criteria, then the banner entry, follow, and the content link is removed last.
            if (bannerUserSegmentStoreData != null) {
                BannerUtil.deleteAllUserCriteriaObjectsAndUserSegmentObjects(bannerUserSegmentStoreData,
                                                                    criteriaId, userSegmentStoreId);
                BannerDBImpl.deleteBannerUserSegmentStore(userSegmentStoreId);
            }

            BannerDBImpl.deleteCriteriaObject(criteriaId);
            BannerDBImpl.deleteBannerObject(bannerId);

            BannerUtil.removeBannerIdFromContentIdAndUpdateDB(contentId, bannerId);
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "removebanner",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "removebanner",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(bannerUserSegmentStoreData);
        }
    }

    /**
     * Add the list of users to the users list
     * @param bannerId The bannerId for which the users are to be added
     * @param bannerUsers The ArrayList of BannerUser list which has the list of wmsids and userData to be added
     * @throws BannerApiException
     * @throws IllegalArgumentException If the size of the bannerUsers is > 5000 or if it is null
     */
    public static void addUsers(String bannerId, ArrayList<BannerUser> bannerUsers)
            throws BannerApiException {
        LOGGER.log(Level.INFO, "BannerApi --> Add Users for bannerId = {0}, bannerUsers Size = {1}",
                                                    new Object[]{bannerId, bannerUsers == null ? "null" :
                                                        bannerUsers.size()});
        // An empty list passes this check. A list of exactly 5000 passes, while 5001 is rejected.
        if (bannerUsers == null || bannerUsers.size() > Constants.MAX_WMSID_LIST_SIZE) {
            throw new IllegalArgumentException("bannerUsers should not be null or > 5000");
        }
        long startTime = System.currentTimeMillis();
        WMap bannerObjectData = null, bannerUserSegmentStoreData = null, criteriaObjectData = null;
        List<WMap> criteriaObjectDataList = null;
        bannerObjectData = validateAndGetBannerData(bannerId, true);
        try {
            //Add Users to user segment store and add it to sds
            String userSegmentStoreId = BannerIDUtil.getUserSegmentStoreId(bannerId);
            bannerUserSegmentStoreData = BannerDBImpl.getBannerUserSegmentStore(userSegmentStoreId);
            if (bannerUserSegmentStoreData == null) {
                throw new BannerApiException(BannerErrorCode.USER_SEGMENT_STORE_NOT_FOUND);
            }
            // The segment store is updated before SharedDB. If the SharedDB call fails, the users
            // stay recorded in the segment store.
            BannerUtil.addBannerUsersInUserSegmentStoreAndUpdateDB(userSegmentStoreId, bannerUserSegmentStoreData, bannerUsers);

            //Add Users to SharedDB
            String criteriaId = BannerIDUtil.getCriteriaID(bannerId);
            //Get the criteria object from SDS
            criteriaObjectData = BannerDBImpl.getCriteriaObject(criteriaId);
            criteriaObjectDataList = BannerUtil.convertBannerUserListToWmapList(bannerUsers);
            // The shared-database class has the same simple name as this class, so it is called by
            // its full name here and in removeUsers and markAsSeen.
            com.zohocorp.zoho.shareddb.bundle.api.BannerApi.addUsers(bannerId, criteriaObjectDataList, criteriaObjectData);
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "addusers",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "addusers",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        catch (RTCPException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "addusers",
                                 "SharedDB", ConfManager.getLocalIP(), BannerErrorCode.EXCEPTION.getCode(), 1);
            throw new BannerApiException(e);
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerUserSegmentStoreData);
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(criteriaObjectData);
            if(criteriaObjectDataList != null) {
                // The list of pooled maps goes through SharedDBUtil, while the single maps go
                // through BannerUtil.
                SharedDBUtil.returnToPoolIfNotNull(criteriaObjectDataList);
            }
        }
    }

    /**
     * Remove the list of users from the users list <br>
     * @param bannerId The bannerId for which the users are to be removed
     * @param wmsidList ArrayList of wmsids to be removed
     * @throws BannerApiException
     * @throws IllegalArgumentException If the size of the wmsidList is > 5000 or if it is null
     */
    public static void removeUsers(String bannerId, ArrayList<String> wmsidList)
            throws BannerApiException, IllegalArgumentException {
        LOGGER.log(Level.INFO, "BannerApi --> Remove Users for bannerId = {0}, wmsidList Size = {1}",
                new Object[]{bannerId, wmsidList == null ? "null" :
                    wmsidList.size()});
        // Same limit as addUsers. The check runs before the initialization check, so bad input
        // fails with IllegalArgumentException even before initialize.
        if (wmsidList == null || wmsidList.size() > Constants.MAX_WMSID_LIST_SIZE) {
            throw new IllegalArgumentException("wmsidList should not be null or > "
                    + Constants.MAX_WMSID_LIST_SIZE);
        }
        long startTime = System.currentTimeMillis();
        WMap bannerObjectData = null, bannerUserSegmentStore = null;
        WList wmsidWList = null;
        bannerObjectData = validateAndGetBannerData(bannerId, true);
        try {
            wmsidWList = WDSConversionHandler.convertListOfStringsToWList(wmsidList);

            //Remove Users from SharedDB and from the user segment store
            com.zohocorp.zoho.shareddb.bundle.api.BannerApi.removeUsers(bannerId, wmsidList);
            String userSegmentStoreId = BannerIDUtil.getUserSegmentStoreId(bannerId);
            bannerUserSegmentStore = BannerDBImpl.getBannerUserSegmentStore(userSegmentStoreId);
            BannerUtil.removeUsersFromBannerUserSegmentStore(userSegmentStoreId, bannerUserSegmentStore, wmsidWList);

            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "removeusers",
                    "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "removeusers",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        catch (RTCPException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "removeusers",
                                 "SharedDB", ConfManager.getLocalIP(), BannerErrorCode.EXCEPTION.getCode(), 1);
            throw new BannerApiException(e);
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(wmsidWList);
            BannerUtil.returnToPoolIfNotNull(bannerUserSegmentStore);
        }
    }

    /**
     * Activates the banner without a users list, so the request covers the users of the banner's Criteria.
     * Same as calling activateBanner with a null users list.
     * @param bannerId The bannerId to be activated
     * @throws BannerApiException
     */
    public static void activateAllUsersBanner(String bannerId) throws BannerApiException, WMSException {
        activateBanner(bannerId, null);
    }

    /**
     * Sets the activate bit for the BannerEntity and dispatches an activate request to WMS for the
     * specified users list or All users in the Criteria.
     * @param bannerId The bannerId to be activated
     * @param bannerUsers The list of users to be asked <br>
     * If this is null then, no users list is sent along with the request
     * @throws BannerApiException
     */
    public static void activateBanner(String bannerId, ArrayList<BannerUser> bannerUsers)
                                                        throws BannerApiException {
        LOGGER.log(Level.INFO, "BannerApi --> Activate Banner bannerId = {0}, bannerUsers Size = {1}",
                new Object[]{bannerId, bannerUsers == null ? "null" : bannerUsers.size()});
        WMap bannerObjectData = null, criteriaObject = null;
        long startTime = System.currentTimeMillis();
        try {
            // Validation runs inside the try, so a missing or uninitialized banner is counted in
            // apifailure here. The other mutating methods validate outside their try and record no
            // stats for it.
            bannerObjectData = validateAndGetBannerData(bannerId, true);

            ((WBoolean) BannerDBImpl.castAndGetFromWMap(bannerObjectData, BannerSchema.BannerInfo.is_active)).setBool(true);

            //Updating the banner table
            BannerDBImpl.putBannerObject(bannerId, bannerObjectData);

            //Getting the criteria object to send to WMS
            String criteriaId = BannerIDUtil.getCriteriaID(bannerId);
            criteriaObject = BannerDBImpl.getCriteriaObject(criteriaId);

            // This merge changes bannerObjectData after it was saved above. The merged criteria
            // fields reach only the encoded BANNER_TABLE sent to WMS, never the stored banner
            // entry, so keep the save before the merge.
            BannerUtil.mergeBannerAndCriteriaForRServer(bannerObjectData, criteriaObject);

            //Forwarding event request to the WMS Server
            Hashtable details = new Hashtable();
            details.put(Constants.BANNER_ID, bannerId);
            details.put(Constants.BANNER_TABLE, BannerUtil.encodeToString(bannerObjectData));
            details.put(Constants.OPERATION, Constants.OPERATION_ACTIVATEBANNER);
            // The wmsid-to-userData table goes in USER_DATA. The same users' wmsids are also
            // passed as the rkey below.
            if (bannerUsers != null) {
                Hashtable<String, String> wmsidToUserData = BannerUtil.convertBannerUsersToHashtable(bannerUsers);
                details.put(Constants.USER_DATA, HttpDataWraper.getString(wmsidToUserData));
            }
            dispatchBannerOperation(bannerId, Constants.OPERATION_ACTIVATEBANNER, details,
                CommonUtil.getString((bannerUsers == null ? null : new ArrayList(
                BannerUtil.getWmsidsFromBannerUsersList(bannerUsers)))));
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "activatebanner",
                    "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);

        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "activatebanner",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(criteriaObject);
        }
    }

    /**
     * Unset the banner's is_active bit and notifies the WMS server. If the criteria is set for all users
     * a single deactivate request is dispatched, else a deactivate request is dispatched for the users of
     * each user segment block
     * @param bannerId The bannerId to be deactivated
     * @param metaData The metadata to be sent along with the deactivate request
     * @throws BannerApiException
     */
    public static void deactivateBanner(String bannerId, String metaData) throws BannerApiException {
        LOGGER.log(Level.INFO,"BannerApi --> Deactivate Banner bannerId = {0}", new Object[]{bannerId});
        long startTime = System.currentTimeMillis();
        //First disable the is_active bit
        WMap bannerObjectData = validateAndGetBannerData(bannerId, true);
        WMap criteriaObject = null, bannerUserSegmentStore = null;

        try {
            //Set the is_active bit to false
            ((WBoolean) BannerDBImpl.castAndGetFromWMap(bannerObjectData, BannerSchema.BannerInfo.is_active)).setBool(false);
            // is_active is saved as false before the criteria lookup. A CRITERIA_NOT_FOUND below
            // leaves the banner deactivated with no request sent.
            BannerDBImpl.putBannerObject(bannerId, bannerObjectData);

            //If the criteria is allUsers, then we need not dispatch individual deactivate requests
            String criteriaId = BannerIDUtil.getCriteriaID(bannerId);
            criteriaObject = BannerDBImpl.getCriteriaObject(criteriaId);

            if (criteriaObject == null) {
                throw new BannerApiException(BannerErrorCode.CRITERIA_NOT_FOUND);
            }

            // The allusers field of the criteria must hold a WBoolean, or this cast fails.
            boolean allusers = ((WBoolean) BannerDBImpl.castAndGetFromWMap(criteriaObject,
                                BannerSchema.BannerCriteria.allusers)).getBool();
            if (allusers) {
                dispatchDeactivateBannerOperation(bannerId, metaData, null, true);
                // This return skips the sync_calls stats line below. The finally block still
                // returns the pooled maps.
                return;
            }
            else {
                //Here the banner entity does not have allusers set to true. So we need to get the wmsids from the user segments
                String userSegmentStoreId = BannerIDUtil.getUserSegmentStoreId(bannerId);
                bannerUserSegmentStore = BannerDBImpl.getBannerUserSegmentStore(userSegmentStoreId);
                int startBlockId = ((WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStore,
                                        BannerSchema.BannerUserSegmentStore.start_block_id)).getInt();
                int endBlockId = ((WInteger) BannerDBImpl.castAndGetFromWMap(bannerUserSegmentStore,
                                        BannerSchema.BannerUserSegmentStore.end_block_id)).getInt();
                // The block range is inclusive at both ends. For example, start 2 and end 4
                // dispatch three requests, one for each of blocks 2, 3 and 4.
                for (int i = startBlockId; i <= endBlockId; i++) {
                    String userSegmentObjectId = BannerIDUtil.getUserSegmentObjectId(userSegmentStoreId, i);
                    WList wUsers = null;
                    try {
                        wUsers = BannerDBImpl.getUsersFromBannerUserSegmentObject(userSegmentObjectId);

                        if (wUsers == null) {
                            // A missing block aborts the loop. Deactivate requests for the earlier
                            // blocks have already been sent, and later blocks get none. is_active
                            // was already saved as false.
                            throw new BannerApiException(BannerErrorCode.USER_SEGMENT_OBJECT_EMPTY);
                        }
                        ArrayList<String> wmsidList = WDSConversionHandler.convertWListOfWStringsToList(wUsers);

                        //Dispatching a deactivate request for the users of this block
                        dispatchDeactivateBannerOperation(bannerId, metaData, wmsidList, false);
                    }
                    finally {
                        BannerUtil.returnToPoolIfNotNull(wUsers);
                    }
                }
            }

            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "deactivatebanner",
                    "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "deactivatebanner",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(criteriaObject);
            BannerUtil.returnToPoolIfNotNull(bannerUserSegmentStore);
        }
    }

    private static void dispatchDeactivateBannerOperation(String bannerId, String metaData, ArrayList<String> wmsidList,
                                                        boolean allUsers) throws BannerApiException {
        Hashtable details = new Hashtable();
        // The flag is sent as the string "true" or "false". META_DATA is left out entirely when
        // metaData is null.
        details.put(Constants.ALL_USERS, Boolean.toString(allUsers));
        if (metaData != null) {
            details.put(Constants.META_DATA, metaData);
        }
        dispatchBannerOperation(bannerId, Constants.OPERATION_DEACTIVATEBANNER, details, CommonUtil.getString(wmsidList));
    }

    /**
     * BANNER_ID and OPERATION are always overwritten in the caller's details table. The rkey entry
     * is added only when it is non-null.
     */
    private static void dispatchBannerOperation(String bannerId, String operation, Hashtable details, String rkey) throws BannerApiException {
        try {
            details.put(Constants.BANNER_ID, bannerId);
            details.put(Constants.OPERATION, operation);

            Hashtable body = new Hashtable();

            //If the rkey is given, specify it also in the details
            if (rkey != null) {
                details.put("rkey", rkey);
            }

            body.put("details", details);

            WmsApiDispatcher.dispatchNow(body, Constants.HANDLE_BANNER_SERVLET_URL);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while dispatching banner operation", e);
            throw new BannerApiException(BannerErrorCode.WMSAPI_COMMUNICATION_FAILURE, e);
        }
    }

    /**
     * Returns the specified banner object from the persistent storage
     * @param bannerId The bannerId of the Entity required
     * @return Returns the BannerObject corresponding to the id
     * @throws BannerApiException
     */
    public static Banner getBannerObject(String bannerId) throws BannerApiException {
        WMap bannerObjectData = null;
        long startTime = System.currentTimeMillis();
        try {
            bannerObjectData = validateAndGetBannerData(bannerId, false);
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "getbannerobject",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
            // The stats are recorded before the conversion, so a conversion failure after a
            // successful read is still counted as a sync call.
            return WDSConversionHandler.getBannerObjectFromSDSTable(bannerObjectData);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "getbannerobject",
                    "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
        }
    }

    /**
     * Adds the content to the persistent storage and generates the content ID for it
     * @param content The Content to be added
     * @return <b>String contentId </b> The generated ContentId
     * @throws BannerApiException
     */
    public static String addContent(Content content) throws BannerApiException {
        String prd = ConfManager.getWmsProductId();
        // The id is generated before the write. If storing fails, the id is not returned and
        // nothing refers to it.
        String contentId = BannerIDUtil.generateContentID(prd);
        long startTime = System.currentTimeMillis();
        WMap contentValue = null;

        try {
            contentValue = WDSConversionHandler.getSDSTableFromContentObject(content, null);
            BannerDBImpl.putContentData(contentId, contentValue);
            LOGGER.log(Level.INFO, "BannerApi --> AddContent contentId = {0}", new Object[]{contentId});
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "addcontent",
                    "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "addcontent",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(contentValue);
        }
        return contentId;
    }

    /**
     * Gets the content from the persistent storage
     * @param contentId The content id
     * @return Returns the content object
     * @throws BannerApiException
     */
    public static Content getContent(String contentId) throws BannerApiException {
        WMap contentValue = null;
        long startTime = System.currentTimeMillis();
        try {
            contentValue = BannerDBImpl.getContentData(contentId);
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "getcontent",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
            // Same ordering as getBannerObject: the read is counted before the conversion runs.
            return WDSConversionHandler.getContentObjectFromSDSTable(contentValue);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "getcontent",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(contentValue);
        }
    }

    /**
     * Returns the banner ids associated with the specified content id
     * @param contentId The content id for which the bannerids have to retrieved
     * @return Returns the List of banner ids for the specified content
     * @throws BannerApiException
     */
    public static List<String> getBannerIdsAssociatedWithContentId(String contentId) throws BannerApiException {
        WMap contentData = null;
        try {
            long startTime = System.currentTimeMillis();
            contentData = BannerDBImpl.getContentData(contentId);
            // The banner_ids entry must be a WList of WStrings for the conversion below.
            WList bannerIdsWList = (WList) BannerDBImpl.castAndGetFromWMap(contentData, BannerSchema.ContentData.banner_ids);

            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "getbanneridsofcontent",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
            return WDSConversionHandler.convertWListOfWStringsToList(bannerIdsWList);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "getbanneridsofcontent",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(contentData);
        }
    }

    /**
     * Removes the content from the persistent storage only if the associated banner Ids are empty
     * @param contentId The contentId to be removed
     * @throws BannerApiException
     */
    public static void removeContent(String contentId) throws BannerApiException {
        removeContent(contentId, false);
    }

    /**
     * Removes the content from the persistent storage.<br> <b>Note: </b> This is a potentially dangerous
     * operation. It breaks the links between bannerId and the content, since the content is removed
     * even if other bannerIds have this content
     * @param contentId the contentId to be removed
     * @throws BannerApiException
     */
    public static void forceRemoveContent(String contentId) throws BannerApiException {
        removeContent(contentId, true);
    }

    private static void removeContent(String contentId, boolean forceRemove) throws BannerApiException {
        LOGGER.log(Level.INFO, "BannerApi --> RemoveContent contentId = {0} forceRemove = {1}", new Object[]{contentId, forceRemove});
        WMap contentValue = null;
        long startTime = System.currentTimeMillis();
        try {
            contentValue = BannerDBImpl.getContentData(contentId);
            // A missing content is not an error, so repeated removals return quietly without
            // notifying WMS.
            if (contentValue == null) {
                LOGGER.log(Level.INFO, "BannerApi --> RemoveContent contentId already null contentId = {0}",
                                                                        new Object[]{contentId});
                return;
            }
            WList bannerIds = (WList) BannerDBImpl.castAndGetFromWMap(contentValue, BannerSchema.ContentData.banner_ids);
            // The check runs on the stored banner_ids list. forceRemove skips it and deletes even
            // while banners still reference the content.
            if (bannerIds.size() != 0 && !forceRemove) {
                LOGGER.log(Level.SEVERE, "BannerApi --> Content is being used by other BannerIds, contentId = {0}",
                                                                        new Object[]{contentId});
                throw new BannerApiException(BannerErrorCode.CONTENT_USED_BY_BANNERIDS);
            }

            //The content can be removed now
            BannerDBImpl.deleteContentData(contentId);
            LOGGER.log(Level.INFO, "BannerApi --> Content Removed, contentId = {0}", new Object[]{contentId});

            //Forwarding event request to the WMS Server
            Hashtable details = new Hashtable();
            details.put(Constants.CONTENT_ID, contentId);

            //The content specific logic of forwarding is reused, but it is not related to bannerId or the criteria in bannerEntry

            dispatchBannerOperation(contentId, Constants.OPERATION_REMOVECONTENT, details, contentId);
            LOGGER.log(Level.INFO, "BannerApi --> Notified WMS for content removal contentId = {0}",
                                                    new Object[]{contentId});
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "removecontent",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "removecontent",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(contentValue);
        }
    }

    /**
     * Returns the maximum size of the wmsid list that can be given for the {@link #addUsers addUsers}, {@link #removeUsers removeUsers} , {@link #markAsSeen markAsSeen} APIs
     * @return The max size
     */
    public int getMaxWmsidListSize() {
        return Constants.MAX_WMSID_LIST_SIZE;
    }

    /**
     * Intimates to WMS that the banner has been seen by the specified users<br> <b>Note: </b>
     * The wmsid list specified should be less than or equal to 5000 in size.
     * @param bannerId The bannerId of the banner which has been seen
     * @param wmsids The list of wmsids for which the banner has been seen
     * @throws BannerApiException
     * @throws IllegalArgumentException If the size of the wmsids is > 5000 or if it is null
     */
    public static void markAsSeen(String bannerId, List<String> wmsids)
                                throws BannerApiException, IllegalArgumentException {
        // The size check runs before validation, so an oversized list is rejected without touching
        // storage.
        if (wmsids == null || wmsids.size() > Constants.MAX_WMSID_LIST_SIZE) {
            throw new IllegalArgumentException("wmsidList should not be null or > "
                    + Constants.MAX_WMSID_LIST_SIZE);
        }
        long startTime = System.currentTimeMillis();
        WMap bannerObjectData = validateAndGetBannerData(bannerId, true), criteriaObject = null;
        WMap bannerUserSegmentStoreData = null;
        List<WMap> criteriaObjectDataList = null;
        try {
            //Get the criteria object
            String criteriaId = BannerIDUtil.getCriteriaID(bannerId);
            criteriaObject = BannerDBImpl.getCriteriaObject(criteriaId);

            if (criteriaObject == null) {
                throw new BannerApiException(BannerErrorCode.CRITERIA_NOT_FOUND);
            }

            boolean allUsers = ((WBoolean) BannerDBImpl.castAndGetFromWMap(criteriaObject,
                                BannerSchema.BannerCriteria.allusers)).getBool();
            // An all-users banner keeps no explicit user list. The seen wmsids are first recorded
            // in the segment store and in SharedDB as users, then marked as seen.
            if (allUsers) {
                //Add users in the user segment store for future reference
                String userSegmentStoreId = BannerIDUtil.getUserSegmentStoreId(bannerId);
                bannerUserSegmentStoreData = BannerDBImpl.getBannerUserSegmentStore(userSegmentStoreId);
                BannerUtil.addWmsidsInUserSegmentStoreAndUpdateDB(userSegmentStoreId,
                                            bannerUserSegmentStoreData, wmsids);

                //Add the wmsids in SharedDB
                criteriaObjectDataList = BannerUtil.convertWmsidsToWmapList(wmsids);
                com.zohocorp.zoho.shareddb.bundle.api.BannerApi.addUsers(bannerId, criteriaObjectDataList,
                                                                            criteriaObject);
            }

            com.zohocorp.zoho.shareddb.bundle.api.BannerApi.markAsSeen(bannerId, wmsids, allUsers);
            StatsManager.addData("sync_calls", ConfManager.getWmsProductId(), "markasseen",
                                 "SharedDB", ConfManager.getLocalIP(), (System.currentTimeMillis() - startTime), 1);
        }
        catch (RTCPException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "markasseen",
                                 "SharedDB", ConfManager.getLocalIP(), BannerErrorCode.EXCEPTION.getCode(), 1);
            throw new BannerApiException(e);
        }
        catch(BannerApiException e) {
            StatsManager.addData("apifailure", ConfManager.getWmsProductId(), "markasseen",
                                 "SharedDB", ConfManager.getLocalIP(), e.getErrorCode().getCode(), 1);
            throw e;
        }
        finally {
            BannerUtil.returnToPoolIfNotNull(bannerObjectData);
            BannerUtil.returnToPoolIfNotNull(criteriaObject);
            BannerUtil.returnToPoolIfNotNull(bannerUserSegmentStoreData);
            if (criteriaObjectDataList != null) {
                SharedDBUtil.returnToPoolIfNotNull(criteriaObjectDataList);
            }
        }
    }

    /**
     * With requireBannerObject false, a missing banner returns null instead of throwing. Callers
     * must handle null.
     */
    private static WMap validateAndGetBannerData(String bannerId, boolean requireBannerObject) throws BannerApiException {
        throwIfBannerApiNotInitialized();
        WMap bannerData = BannerDBImpl.getBannerObject(bannerId);
        if (bannerData == null && requireBannerObject) {
            throw new BannerApiException(BannerErrorCode.BANNER_ENTRY_NOT_FOUND);
        }
        return bannerData;
    }

    /**
     * Methods that go through validateAndGetBannerData or this check fail with API_NOT_INITIALIZED
     * until initialize has succeeded.
     */
    private static void throwIfBannerApiNotInitialized() throws BannerApiException {
        if (!isInitialized) {
            throw new BannerApiException(BannerErrorCode.API_NOT_INITIALIZED);
        }
    }

}
