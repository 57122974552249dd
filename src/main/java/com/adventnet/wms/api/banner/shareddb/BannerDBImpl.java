/*
 * Static gateway to the shared store that holds the banner schema. initialize loads the schema
 * directory, keeps the store whose schema name is banner, and marks the class ready. Each public
 * get, put, update and delete helper first resolves its column family name by index through that
 * store, then calls a private wrapper. The wrappers turn store failures into BannerApiException
 * with an operation-specific code, except delete, which only logs. getFieldName and
 * castAndGetFromWMap turn schema enum fields into the keys used inside WMap records. All state
 * lives in two static fields, so initialize must succeed before any other call.
 */
package com.adventnet.wms.api.banner.shareddb;

import com.adventnet.wms.api.banner.exception.BannerApiException;
import com.adventnet.wms.api.banner.exception.BannerApiRuntimeException;
import com.adventnet.wms.api.banner.shareddb.BannerSchema.BannerColumnFamily;
import com.adventnet.wms.api.banner.shareddb.BannerSchema.SchemaSDSField;
import com.adventnet.wms.api.banner.utils.BannerErrorCode;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;
import com.zohocorp.zoho.shareddb.bundle.api.ColumnFamily;
import com.zohocorp.zoho.shareddb.bundle.api.SharedDB;
import com.zohocorp.zoho.shareddb.bundle.api.SharedDBApi;
import com.zohocorp.zoho.shareddb.bundle.api.SharedDBObject;
import com.zohocorp.zoho.shareddb.bundle.common.schema.internal.UpdateOpr;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BannerDBImpl {

    /**
     * SCHEMA_NAME is the value initialize matches against. The accessors do not read the other
     * strings here; they take family names from the loaded schema by index.
     */
    public static class Constants {
        public static final String BANNER_INFO_CFNAME = "BannerInfo";
        public static final String BANNER_CRITERIA_CFNAME = "BannerCriteria";
        public static final String USER_CRITERIA_MAPPING_CFNAME = "UserCriteriaMapping";
        public static final String BANNER_USER_SEGMENT_CFNAME = "BannerUserSegment";

        public static final String BANNER_USER_SEGMENT_STORE_CFNAME = "BannerUserSegmentStore";
        public static final String BANNER_CONTENT_DATA_CFNAME = "ContentData";

        public static final String SCHEMA_NAME = "banner";
    }

    private static final Logger LOGGER = Logger.getLogger(BannerDBImpl.class.getName());

    /**
     * Stays null until initialize finds the banner store; getFieldName and getColumnFamily report
     * a null store as BANNER_DB_SCHEMA_NOT_LOADED.
     */
    private static SharedDB bannerDB = null;
    /**
     * Becomes true only after a non-null store is obtained, and nothing here sets it back to
     * false.
     */
    private static boolean initialized = false;

    /**
     * A failure while loading the schema directory is logged and rethrown wrapped under the
     * generic EXCEPTION code.
     */
    public static void initialize(String schemaDir, String prd) throws BannerApiException {
        try {
            SharedDBApi.initializeModule(schemaDir);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "WMS - BannerDBImpl --> Exception on shareddb initialize", e);
            throw new BannerApiException(e);
        }

        // Takes the first listed store whose schema name equals SCHEMA_NAME; when none matches,
        // sharedDBObject is null.
        SharedDBObject sharedDBObject = SharedDBApi.getSharedDBList()
                .stream()
                .filter(shareddbObject -> shareddbObject.getSchemaName().equals(BannerDBImpl.Constants.SCHEMA_NAME)).findFirst().orElse(null);

        bannerDB = SharedDBApi.getSharedDB(sharedDBObject);

        // A missing store ends with BANNER_DB_NOT_INITIALIZED, and initialized is not set on this
        // path.
        if(bannerDB == null){
            throw new BannerApiException(BannerErrorCode.BANNER_DB_NOT_INITIALIZED);
        }
        initialized = true;
    }


    /**
     * Reads the whole structured record for one banner id from banner_info; read individual fields
     * from it with castAndGetFromWMap and the BannerInfo values.
     */
    public static WMap getBannerObject(String bannerID) throws BannerApiException {
        return getSDSStructure(getColumnFamilyName(BannerColumnFamily.banner_info), bannerID);
    }

    public static void putBannerObject(String bannerID, WMap sdsData) throws BannerApiException {
        putSDSStructure(getColumnFamilyName(BannerColumnFamily.banner_info), bannerID, sdsData);
    }

    /**
     * Never throws; a failed delete is only logged by the private delete helper.
     */
    public static void deleteBannerObject(String bannerID) {
        delete(getColumnFamilyName(BannerColumnFamily.banner_info), bannerID);
    }

    public static WMap getCriteriaObject(String criteriaId) throws BannerApiException {
        return getSDSStructure(getColumnFamilyName(BannerColumnFamily.banner_criteria), criteriaId);
    }

    public static void putCriteriaObject(String criteriaID, WMap criteriaObject) throws BannerApiException {
        putSDSStructure(getColumnFamilyName(BannerColumnFamily.banner_criteria), criteriaID, criteriaObject);
    }

    public static void deleteCriteriaObject(String criteriaID) {
        delete(getColumnFamilyName(BannerColumnFamily.banner_criteria), criteriaID);
    }

    public static WMap getBannerUserSegmentStore(String userSegmentStoreId) throws BannerApiException {
        return getSDSStructure(getColumnFamilyName(BannerColumnFamily.banner_user_segment_store), userSegmentStoreId);
    }

    public static void putBannerUserSegmentStore(String userSegmentStoreId, WMap userSegmentStoreData) throws BannerApiException {
        putSDSStructure(getColumnFamilyName(BannerColumnFamily.banner_user_segment_store), userSegmentStoreId, userSegmentStoreData);
    }

    public static void deleteBannerUserSegmentStore(String userSegmentStoreId) {
        delete(getColumnFamilyName(BannerColumnFamily.banner_user_segment_store), userSegmentStoreId);
    }

    /**
     * banner_user_segment holds a plain list rather than a structured record, so this uses the
     * untyped get and casts the result. A stored value of another type fails here with
     * ClassCastException.
     */
    public static WList getUsersFromBannerUserSegmentObject(String bannerUserSegmentObjectId) throws BannerApiException {
        return (WList) get(getColumnFamilyName(BannerColumnFamily.banner_user_segment), bannerUserSegmentObjectId);
    }

    /**
     * Writes the given list as the whole stored value for this key.
     */
    public static void putUsersInBannerUserSegmentObject(String bannerUserSegmentObjectId, WList userList) throws BannerApiException {
        put(getColumnFamilyName(BannerColumnFamily.banner_user_segment), bannerUserSegmentObjectId, userList);
    }

    /**
     * Applies a PUT update to the stored collection instead of writing a new value; a failure is
     * reported as DB_UPDATE_EXCEPTION.
     */
    public static void upsertUsersInBannerUserSegmentObject(String bannerUserSegmentObjectId, WList userList) throws BannerApiException {
        updateWCollection(getColumnFamilyName(BannerColumnFamily.banner_user_segment), bannerUserSegmentObjectId, UpdateOpr.PUT, userList);
    }

    public static void deleteBannerUserSegmentObject(String bannerUserSegmentObjectId) {
        delete(getColumnFamilyName(BannerColumnFamily.banner_user_segment), bannerUserSegmentObjectId);
    }

    /**
     * Applies a DELETE update carrying the given wmsids to the stored collection.
     */
    public static void removeUsersFromBannerUserSegmentObject(String bannerUserSegmentObjectId, WList wmsidList) throws BannerApiException {
        updateWCollection(getColumnFamilyName(BannerColumnFamily.banner_user_segment), bannerUserSegmentObjectId, UpdateOpr.DELETE, wmsidList);
    }

    public static WMap getUserCriteriaObject(String wmsCriteriaObjectId) throws BannerApiException {
        return getSDSStructure(getColumnFamilyName(BannerColumnFamily.user_criteria_mapping), wmsCriteriaObjectId);
    }

    public static void putUserCriteriaObject(String wmsCriteriaObjectId, WMap userCriteriaData) throws BannerApiException {
        putSDSStructure(getColumnFamilyName(BannerColumnFamily.user_criteria_mapping), wmsCriteriaObjectId, userCriteriaData);
    }

    public static void deleteUserCriteriaObject(String wmsCriteriaObjectId) {
        delete(getColumnFamilyName(BannerColumnFamily.user_criteria_mapping), wmsCriteriaObjectId);
    }

    public static WMap getContentData(String contentId) throws BannerApiException {
        return getSDSStructure(getColumnFamilyName(BannerColumnFamily.content_data), contentId);
    }

    public static void putContentData(String contentId, WMap contentData) throws BannerApiException {
        putSDSStructure(getColumnFamilyName(BannerColumnFamily.content_data), contentId, contentData);
    }

    public static void deleteContentData(String contentId) {
        delete(getColumnFamilyName(BannerColumnFamily.content_data), contentId);
    }

    /**
     * Applies a DELETE update to the content record with the given map; failures use
     * DB_SMAP_UPDATE_EXCEPTION, unlike the list updates.
     */
    public static void updateDeleteContentData(String contentId, WMap contentData) throws BannerApiException {
        updateSDSStructure(getColumnFamilyName(BannerColumnFamily.content_data), contentId, UpdateOpr.DELETE, contentData);
    }

    /**
     * Applies a PUT update to the content record with the given map, rather than replacing it as
     * putContentData does.
     */
    public static void updatePutContentData(String contentId, WMap contentData) throws BannerApiException {
        updateSDSStructure(getColumnFamilyName(BannerColumnFamily.content_data), contentId, UpdateOpr.PUT, contentData);
    }

    /**
     * Every store exception is rethrown under the operation's error code with the original kept as
     * the cause; the other wrappers follow the same pattern.
     */
    private static void put(String cfName, String key, BBDataStructure data) throws BannerApiException {
        try {
            bannerDB.put(cfName, key, data);
        } catch (Exception e) {
            throw new BannerApiException(BannerErrorCode.DB_PUT_EXCEPTION, e);
        }
    }

    /**
     * Returns the stored value untyped, and callers cast it to the type they expect.
     */
    private static Object get(String cfName, String key) throws BannerApiException {
        try {
            return bannerDB.get(cfName, key);
        } catch (Exception e) {
            throw new BannerApiException(BannerErrorCode.DB_GET_EXCEPTION, e);
        }
    }

    private static void putSDSStructure(String cfName, String key, WMap data) throws BannerApiException {
        try {
            bannerDB.putSDSStructure(cfName, key, data);
        } catch (Exception e) {
            throw new BannerApiException(BannerErrorCode.DB_PUT_EXCEPTION, e);
        }
    }

    private static WMap getSDSStructure(String cfName, String key) throws BannerApiException {
        try {
            return bannerDB.getSDSStructure(cfName, key);
        } catch (Exception e) {
            throw new BannerApiException(BannerErrorCode.DB_GET_EXCEPTION, e);
        }
    }

    private static void updateWCollection(String cfName, String key, UpdateOpr updateOpr, BBDataStructure data) throws BannerApiException {
        try {
            bannerDB.updateWCollection(cfName, key, updateOpr, data);
        } catch (Exception e) {
            throw new BannerApiException(BannerErrorCode.DB_UPDATE_EXCEPTION, e);
        }
    }

    private static void updateSDSStructure(String cfName, String key, UpdateOpr updateOpr, WMap data) throws BannerApiException {
        try {
            bannerDB.updateSDSStructure(cfName, key, updateOpr, data);
        } catch (Exception e) {
            throw new BannerApiException(BannerErrorCode.DB_SMAP_UPDATE_EXCEPTION, e);
        }
    }

    /**
     * Logs failures at SEVERE and swallows them, so callers cannot tell whether the entry was
     * removed.
     */
    private static void delete(String cfName, String key) {
        try {
            bannerDB.delete(cfName, key);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, String.format("WMS - BannerDBImpl --> Unable to delete cfName = %s key = %s", cfName, key), e);
        }
    }

    /**
     * The null-store check runs first, so a store that was never found reports
     * BANNER_DB_SCHEMA_NOT_LOADED before the flag is checked. For example, BannerInfo.is_active
     * resolves column family 1 and then field 4 inside it.
     */
    public static String getFieldName(SchemaSDSField bannerSchemaField) {
        if (bannerDB == null) {
            throw new BannerApiRuntimeException(BannerErrorCode.BANNER_DB_SCHEMA_NOT_LOADED);
        } else if (!initialized) {
            throw new BannerApiRuntimeException(BannerErrorCode.BANNER_DB_NOT_INITIALIZED);
        }
        return getColumnFamily(bannerSchemaField.getCf()).getSdsFieldName(bannerSchemaField.getFieldIndex());
    }

    /**
     * Every public accessor reaches this check through getColumnFamilyName before touching the
     * store. Calling one before initialize has succeeded therefore fails here with an unchecked
     * exception.
     */
    public static ColumnFamily getColumnFamily(BannerColumnFamily bannerColumnFamily) {
        if (bannerDB == null) {
            throw new BannerApiRuntimeException(BannerErrorCode.BANNER_DB_SCHEMA_NOT_LOADED);
        } else if (!initialized) {
            throw new BannerApiRuntimeException(BannerErrorCode.BANNER_DB_NOT_INITIALIZED);
        }
        return bannerDB.getColumnFamily(bannerColumnFamily.getCfIndex());
    }

    /**
     * Takes the name from the loaded schema by index, so it need not match the strings in
     * Constants.
     */
    private static String getColumnFamilyName(BannerColumnFamily bannerColumnFamily) {
        return getColumnFamily(bannerColumnFamily).getCfName();
    }

    /**
     * Unchecked cast whose type T is inferred from the call site, so a stored value of another
     * type fails only where the result is assigned. The field name comes from getFieldName, which
     * carries the same initialization checks.
     */
    public static <T> T castAndGetFromWMap(WMap wMap, SchemaSDSField field) {
        return (T) wMap.get(getFieldName(field));
    }
}
