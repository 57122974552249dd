/*
 * Reads user presence and unread counts from WmsRedisCache for a list of WMS ids and returns them
 * in Hashtables keyed by id. Every public method rejects an empty id list with
 * IllegalArgumentException. Each method then queries per id, except getContactStatus, which uses
 * one pipelined call. Each counts the ids that gave complete data and sends success, failed and
 * req_failed counts with the elapsed time to StatsManager. Ids with missing or partial data are
 * left out of the result instead of raising an error. An exception during the lookup is logged and
 * gives an empty table, except in getContactStatus, which returns null.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.redis.WmsRedisCache;
import com.adventnet.wms.common.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsPresenceCache {

    private static final Logger LOGGER = Logger.getLogger(WmsPresenceCache.class.getName());

    /**
     * A product key meaning "any product", used when the caller names none.
     */
    private static final String ALL_PRD = "all";
    /**
     * Field names inside each user's cached hash; getContactStatus copies them out under the same
     * keys.
     */
    private static final String SCODE = "scode";
    private static final String ST = "st";
    private static final String LASTSEEN_TIME  = "lstime";
    private static final String SMSG = "smsg";
    private static final String PRIVACYLEVEL = "privacylevel";
    private static final String BADGE = "badge";
    private static final String MCC = "mcc";
    private static final String TCC = "tcc";
    /**
     * Asks for presence across all products.
     */
    public static Hashtable<String, String> getPresence(ArrayList<String> wmsids) {
        return getPresence(wmsids, ALL_PRD);
    }
    /**
    * Check the presence of the users.
    *
    * @param wmsids List of wmscodes of the users.
    * @param prd The product name; null means all products.
    */
    public static Hashtable<String, String> getPresence(ArrayList<String> wmsids , String prd) throws IllegalArgumentException {
        if(CommonUtil.isEmpty(wmsids)) {
            throw new IllegalArgumentException("WMS -> Unable to get Presence as the wmsids are empty");
        }
        if (prd == null) {
            prd = ALL_PRD;
        }
        long startTime = System.currentTimeMillis();
        try {
            Hashtable<String, String> userstatus = new Hashtable<String,String>();
            int successCount =0;
            for(String wmsid : wmsids) {
                // Fetches the fields named by prd and SCODE for this id; a null list means the id
                // has no cache entry.
                List<String> values = WmsRedisCache.getMap(wmsid, prd, SCODE);
                if(values != null) {
                    boolean isdetailsavailable =  true;
                    for(String value : values) {
                        // One null value means a field is missing, so the id is skipped rather
                        // than reported with "null".
                        if(value == null) {
                            isdetailsavailable = false;
                            break;
                        }
                    }
                    if(isdetailsavailable) {
                        // Joins the first two returned values with a colon: values "2" and "1"
                        // give "2:1".
                        String status= values.get(0) +":" + values.get(1) ;
                        userstatus.put(wmsid, status);
                        successCount++;
                    }
                }
            }
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getPresence", "success", ConfManager.getLocalIP(), successCount, (System.currentTimeMillis()-startTime));
            // Failed is the number of ids minus the successes: 10 ids with 7 answered record 7
            // success and 3 failed.
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getPresence", "failed", ConfManager.getLocalIP(), (wmsids.size()-successCount), (System.currentTimeMillis()-startTime));
            return userstatus;
        } catch(Exception exp){
            LOGGER.log(Level.WARNING,"WMS -> Unable to get the presence data from Redis from WMS API. wmsids :" + wmsids, exp);
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getPresence", "req_failed", ConfManager.getLocalIP(), (wmsids.size()), (System.currentTimeMillis()-startTime));
            return new Hashtable<String, String>();
        }
    }

    /**
     * Maps each cached id to "true" when any listed product has a count above zero, and to "false"
     * otherwise. Ids with no cache entry are absent from the result, not "false".
     */
    public static Hashtable<String, String> isOnline(ArrayList<String> wmsidList , ArrayList<String> prdList) throws IllegalArgumentException {
        if(CommonUtil.isEmpty(wmsidList)) {
            throw new IllegalArgumentException("WMS -> Unable to get IsOnline as the wmsids are empty");
        }
        if(CommonUtil.isEmpty(prdList)) { //if prdlist is null then assign all to prdlist as online in any product
            prdList = new ArrayList<String>();
            prdList.add(ALL_PRD);
        }
        long startTime = System.currentTimeMillis();
        try {
            Hashtable userstatus = new Hashtable<String,String>();
            int successCount =0;
            for(String wmsid : wmsidList) {
                Map<String, String> data = WmsRedisCache.getMap(wmsid);
                if(!CommonUtil.isEmpty(data)){ // if  data is empty then the user is offline
                    userstatus.put(wmsid, "false"); //if prd list is not empty , then initial status is false. The status has to be verified for the products in prdList
                    for(String prd : prdList) {
                        // Product fields hold numbers. A non-numeric value makes parseInt throw,
                        // which sends the whole call to the catch and returns an empty table.
                        if(data.containsKey(prd) && Integer.parseInt(data.get(prd)) > 0) {
                            userstatus.put(wmsid, "true");
                            // Only online ids are counted, so a cached but offline id adds to the
                            // failed stat.
                            successCount++;
                            break;
                        }
                    }
                }
            }
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "isOnline", "success", ConfManager.getLocalIP(), successCount, (System.currentTimeMillis()-startTime));
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "isOnline", "failed", ConfManager.getLocalIP(), (wmsidList.size()-successCount), (System.currentTimeMillis()-startTime));
            return userstatus;
        } catch(Exception exp) {
            LOGGER.log(Level.WARNING,"WMS -> Exception while getting isonline. from wms Api"+ wmsidList, exp);
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "isOnline", "req_failed", ConfManager.getLocalIP(), (wmsidList.size()), (System.currentTimeMillis()-startTime));
            return new Hashtable<String, String> ();
        }
    }

    /**
     * Returns the badge, mcc and tcc fields plus the id itself, only for ids whose hash has all
     * three.
     */
    public static Hashtable<String, Hashtable<String, String>> getOrgUserUnreadCount(ArrayList<String> wmsids) {
        if(CommonUtil.isEmpty(wmsids)) {
            throw new IllegalArgumentException("WMS -> Unable to get unread data as the wmsids are empty");
        }
        long startTime = System.currentTimeMillis();
        try {
            Hashtable<String, Hashtable<String, String>> userUnread = new Hashtable<String,Hashtable<String, String>>();
            int successCount =0;
            for(String wmsid : wmsids) {
                Map<String, String> data = WmsRedisCache.getMap(wmsid);
                if(!CommonUtil.isEmpty(data) && data.containsKey(BADGE) && data.containsKey(MCC) && data.containsKey(TCC)){
                    Hashtable<String, String> userUnreadInfo = new Hashtable<String, String>();
                    userUnreadInfo.put(BADGE, String.valueOf(data.get(BADGE)));
                    userUnreadInfo.put(MCC, String.valueOf(data.get(MCC)));
                    userUnreadInfo.put(TCC, String.valueOf(data.get(TCC)));
                    userUnreadInfo.put("wmsid",wmsid);

                    userUnread.put(wmsid, userUnreadInfo);
                    successCount++;
                }
            }
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getOrgUserUnreadCount", "success", ConfManager.getLocalIP(), successCount, (System.currentTimeMillis()-startTime));
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getOrgUserUnreadCount", "failed", ConfManager.getLocalIP(), (wmsids.size()-successCount), (System.currentTimeMillis()-startTime));
            return userUnread;
        } catch(Exception exp){
            LOGGER.log(Level.WARNING,"WMS -> Unable to get the unread data from Redis from WMS API. wmsids : "+ wmsids, exp);
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getOrgUserUnreadCount", "req_failed", ConfManager.getLocalIP(), (wmsids.size()), (System.currentTimeMillis()-startTime));
            return new Hashtable<String, Hashtable<String, String>> ();
        }
    }

    //get status details by wmsid
    public static Hashtable<String,Hashtable<String,String>> getContactStatus(ArrayList<String> wmsids) throws IllegalArgumentException{
        // An empty list is rejected before any cache access.
        if(CommonUtil.isEmpty(wmsids)) {
            throw new IllegalArgumentException("WMS -> Unable to get Presence as the wmsids are empty");
        }
        long startTime = System.currentTimeMillis();
        int successCount =0;
        Hashtable<String, Hashtable<String, String>> userStatus = new Hashtable<String, Hashtable<String, String>>();
        Map<String, Map<String, String>> responseData = null;
        try {
            // One pipelined request fetches the hashes of all ids, instead of one round trip per
            // id as in the other methods.
            responseData = WmsRedisCache.getDataUsingPipeline(wmsids);
            for(String user : wmsids) {
                Map<String, String> data = responseData.get(user);
                // An id is included only with scode, st and lstime present; privacylevel and smsg
                // are copied when they exist.
                if(!CommonUtil.isEmpty(data) && data.containsKey(SCODE) && data.containsKey(ST) && data.containsKey(LASTSEEN_TIME)){ 
                    Hashtable<String, String> userStatusInfo = new Hashtable<String, String>();
                    userStatusInfo.put(SCODE, data.get(SCODE));
                    userStatusInfo.put(ST, data.get(ST));
                    userStatusInfo.put(LASTSEEN_TIME, data.get(LASTSEEN_TIME));
                    if(data.containsKey(PRIVACYLEVEL)) {
                        userStatusInfo.put(PRIVACYLEVEL, data.get(PRIVACYLEVEL));
                    }
                    if(data.containsKey(SMSG)) {
                        userStatusInfo.put(SMSG, data.get(SMSG));
                    }
                    userStatusInfo.put("wmsid",user);
                    userStatus.put(user, userStatusInfo);
                    successCount++;
                }
            }
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getContactStatus", "success", ConfManager.getLocalIP(), successCount, (System.currentTimeMillis()-startTime));
            // Unlike the other methods, the failed stat is recorded only when at least one id
            // missed.
            if(successCount != wmsids.size())  {
                StatsManager.addData("redis_calls", ConfManager.getProductId(), "getContactStatus", "failed", ConfManager.getLocalIP(), (wmsids.size()-successCount), (System.currentTimeMillis()-startTime));
            }
            return userStatus;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"WMS -> Unable to get the presence data from Redis from WMS API. wmsids :" + wmsids, e);
            StatsManager.addData("redis_calls", ConfManager.getProductId(), "getContactStatus", "req_failed", ConfManager.getLocalIP(), (wmsids.size()), (System.currentTimeMillis()-startTime));
        }
        // Reached only after an exception, so callers get null here rather than an empty table.
        return null;
    }
}
