/*
 * Stores, deletes and pages through WFD records in a Cassandra-backed file mapping through
 * NewWFSFileMappingCF. getAll chooses a query type from the fields that are set and asks
 * getAllData for one row more than the limit, so that an extra row becomes a "next" cursor.
 * getAllVersion and getAllPrefix call getAll repeatedly, dropping expired or non-matching entries,
 * until enough entries are collected or no cursor remains. A cursor carries its query type, and
 * for prefix queries its prefix, in additional properties so a later call resumes the same query.
 * getAllData also deletes stored rows whose value does not yield a WFD with storage and entity id.
 */
package com.adventnet.wms.servercommon.wfs;

import com.datastax.driver.core.Row;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

class WFSDB {

    private static final Logger LOGGER = Logger.getLogger(WFSDB.class.getName());
    /**
     * True when the time encoded in the tuuid, converted to milliseconds, is older than the TTL in
     * milliseconds; for example, a tuuid from 2000 ms ago with a TTL of 1500 counts as expired.
     */
    private static final Predicate<WFD> ISEXPIRED = wfd -> (System.currentTimeMillis() - WFSUtil.getTimeFromUUID(UUID.fromString(wfd.getTuuid()))) > wfd.getTTL();
    /**
     * Used after parsing a stored value: a WFD without storage or entity id is rejected and its
     * row is deleted in getAllData.
     */
    private static final Predicate<WFD> WFDCHECK = wfd -> (wfd == null || wfd.getStorage() == null || wfd.getEntityID() == null);
    /**
     * Maps a prefix query type to the field holding the prefix: source path for FILEPATHPREFIX,
     * folder name for FOLDERPREFIX, and null for any other type.
     */
    private static final BiFunction<WFD, String, String> GET_PREFIX = (wfd, type) ->{
                                                                                        if(type.equals("FILEPATHPREFIX"))
                                                                                            return wfd.getSourcePath();
                                                                                        else if(type.equals("FOLDERPREFIX"))
                                                                                            return wfd.getFolderName();
                                                                                        else
                                                                                            return null;
                                                                    };
    /**
     * Returns the prefix with its last character raised by one code unit, so "docs" becomes
     * "doct"; null stays null.
     */
    private static final Function<String, String> ALTER_PREFIX = (prefix) -> {
                                                                                if(prefix!=null){
                                                                                    int lastCharAscii = prefix.charAt(prefix.length()-1);
                                                                                    return prefix.substring(0, prefix.length()-1) + (char)(lastCharAscii +1);
                                                                                }
                                                                                else
                                                                                    return null;
                                                                            };
    /**
     * Builds the WFD used for the first prefix query, with its prefix field replaced by the
     * ALTER_PREFIX value.
     */
    private static final BiFunction<WFD, String, WFD> SET_PREFIX = (wfd, type) ->{
                                                                                        // A new WFD is built from wfd's string form, so the
                                                                                        // setters below change this object rather than the
                                                                                        // caller's wfd.
                                                                                        WFD alterWfd = new WFD(wfd.toString());
                                                                                        String prefix = GET_PREFIX.apply(wfd,type);
                                                                                        String startPrefix = ALTER_PREFIX.apply(prefix);
                                                                                        if(type.equals("FILEPATHPREFIX"))
                                                                                            return alterWfd.setSourcePath(startPrefix);
                                                                                        else if(type.equals("FOLDERPREFIX"))
                                                                                            return alterWfd.setFolderName(startPrefix);
                                                                                        else 
                                                                                            return null;
                                                                    };

    /**
     * Returns the insert status; any exception from the insert reaches the caller unchanged.
     */
    public static boolean putWFS(WFD wfd) throws Exception {
        boolean status = false;
        try {
            status = NewWFSFileMappingCF.insert(wfd);
        } catch (Exception e) {
            throw e;
        }
        return status;
    }

    public static boolean deleteWFS(WFD wfd) throws Exception {
        boolean status = false;
        try {
            // A delete needs folder name, source path and tuuid; if any is missing, it logs and
            // returns false without calling the store.
            if (wfd.getFolderName() == null || wfd.getSourcePath() == null || wfd.getTuuid() == null) {
                LOGGER.log(Level.INFO, "WFS-->[DELETE][FAIL][CASSANDRA] Error at deletion of cassandra wfsfilemapping, folderName/filepath/tuuid not available in WFD ,wfd:{0}", new Object[]{wfd});
                return false;
            }
            status = NewWFSFileMappingCF.delete(wfd);
        } catch (Exception e) {
            throw e;
        }
        return status;
    }

    /**
     * Returns the storage and entity id of the first row given by NewWFSFileMappingCF.cleanup, or
     * two nulls when there are no rows.
     */
    public static String[] cleanup(String storage, String entityID) throws Exception {
        String[] cleanupKeys = new String[2];
        try {
            List<Row> getCleanupData = NewWFSFileMappingCF.cleanup(storage, entityID);
            // This exception is caught by the catch below, so a null list ends like any other
            // failure: logged, a 10 second sleep, and nulls returned.
            if (getCleanupData == null)
                throw new NullPointerException(" No more data Available for Cleanup ");
            if (getCleanupData.size() > 0) {
                cleanupKeys[0] = getCleanupData.get(0).getString("storage");
                cleanupKeys[1] = getCleanupData.get(0).getString("entityid");
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "WFS --> [GET][CLEANUP][CASSANDRA] Iteration intrepted , storage{0} :: entiryid{1} :: EX{2}", new Object[]{storage, entityID, e});
            Thread.sleep(10000);
        }
        return cleanupKeys;
    }

    /**
     * Pages over all versions with expired entries skipped.
     */
    public static Hashtable<String, Object> getWFS(WFD wfd,int limit) throws Exception {
        return getAllVersion(wfd, limit, true);
    }

    public static Hashtable<String, Object> getAll(WFD wfd, int limit) throws Exception {
        // The limit is capped at 1000: a request for 5000 becomes 1000, a request for 10 stays 10.
        int count = 1000;
        if (count <= limit)
            limit = count;
        List<WFD> wfdList = new ArrayList<>();
        Hashtable<String,Object> result = new Hashtable<>();
        WFD next = null;
        // A cursor from an earlier page already carries its type; otherwise folder plus path gives
        // ALLVERSION, folder alone ALLFILEPATH, and no folder ALL.
        String type = wfd.getAddlProp("type");
        if (type == null) {
            if (wfd.getFolderName() != null) {
                type = "ALLFILEPATH";
                if (wfd.getSourcePath() != null)
                    type = "ALLVERSION";
            } else {
                type = "ALL";
            }
        }
        // One row beyond the limit is fetched only to learn whether more data exists.
        wfdList = getAllData(wfd,limit+1, type);
        if(wfdList.size() > limit) {
            // With limit 10 and 11 entries back, the 11th is removed and returned as the cursor,
            // tagged with the type so the next call repeats the same query.
            next = wfdList.remove(wfdList.size()-1);
            next.putAddlProp("type", type);  // No I18N
        }
        result.put("data", wfdList);            // No I18N
        if(next != null)
            result.put("next", next);            // No I18N
        return result;
    }

    /**
     * Returns entries whose folder name or source path starts with a prefix. A call without a type
     * property queries directly; a call with a cursor pages through getAll.
     */
    public static Hashtable<String, Object> getAllPrefix(WFD wfd, int limit) throws Exception {
        Hashtable<String, Object> resultMap = new Hashtable<>();
        int reqCount = 1000;
        if (reqCount <= limit)
            limit = reqCount;
        List<WFD> wfdList = new ArrayList<>();
        reqCount = limit;
        WFD nextWFD = null;
        String type = wfd.getAddlProp("type");
        String prefix = null;
        boolean isFirst = false;
        if (type == null) 
        {
            isFirst = true;
            if (wfd.getFolderName() != null) 
            {
                type = "FOLDERPREFIX";
                if (wfd.getSourcePath() != null)
                    type = "FILEPATHPREFIX";
                
                prefix = GET_PREFIX.apply(wfd, type);
            }
        }
        else 
        {   
            // A resumed call takes the prefix stored on the cursor instead of reading it from a
            // field.
            prefix = wfd.getAddlProp("prefix");
        }
        try {
            if (isFirst) 
            {
                List<Row> getList = new ArrayList<>();
                // The query runs with the altered-prefix copy; each row is then kept only if its
                // foldername or filepath column starts with the original prefix.
                WFD alterWfd = SET_PREFIX.apply(wfd, type);  
                String key =null;
                if(type.equals("FILEPATHPREFIX")) 
                {
                    getList = NewWFSFileMappingCF.getFilePaths(alterWfd, limit + 1 );
                    key = "filepath";
                }
                else if(type.equals("FOLDERPREFIX")) 
                {
                    getList = NewWFSFileMappingCF.getFolders(alterWfd, limit + 1);
                    key = "foldername";
                }
                for(Row row:getList) 
                {
                    if( (row.getString("value")!=null) && (row.getString(key).startsWith(prefix)) )
                    {
                        wfdList.add(new WFD(row.getString("value")));
                    }  
                }
                // The extra-row check counts only matching rows, so when fewer than limit + 1 rows
                // match, no cursor is returned.
                if(wfdList.size() > limit) 
                {
                    nextWFD = wfdList.remove(wfdList.size() - 1);
                }
                resultMap.put("data", wfdList);            
                if (nextWFD != null)
                {
                    // Storing type and prefix on the cursor sends the next call into the paging
                    // loop below.
                    nextWFD.putAddlProp("type", type);            
                    nextWFD.putAddlProp("prefix", prefix);
                    resultMap.put("next", nextWFD);
                }
                return resultMap;
            }
            // Each pass fetches a page through getAll, whose cursor type makes getAllData use the
            // prefix-specific queries, and keeps only entries that match the prefix.
            do
            {
                int validFetch =0;
                if(nextWFD != null) 
                {
                    // Later passes continue from the cursor returned by the previous page.
                    wfd = nextWFD;       
                }

                Hashtable<String, Object> getMap = new Hashtable<>();
                getMap = getAll(wfd, limit);
                List<WFD> getList = (List<WFD>) getMap.get("data");
                nextWFD = (WFD) getMap.get("next");

                if (getList == null)
                    throw new Exception("NO data available for the given WFD: " + wfd);
                for (WFD fd : getList) 
                {
                    if ((type.equals("FILEPATHPREFIX") && fd.getSourcePath().startsWith(prefix)) || (type.equals("FOLDERPREFIX") && fd.getFolderName().startsWith(prefix))) 
                    {
                        wfdList.add(fd);
                        validFetch++;
                    }
                }
                // For example, with 10 requested and 4 matches on the first page, the next getAll
                // asks for 6.
                limit = limit - validFetch; // only the matching entries count towards the limit

                // A page with no matches ends the paging even if getAll returned a cursor.
                if(validFetch == 0)
                {
                    nextWFD = null;
                }

            }while(nextWFD != null && wfdList.size() < reqCount);

        }catch(Exception e)
        {
            throw e;
        }

        resultMap.put("data", wfdList);            
        // The cursor is returned only if it matches the prefix itself; it already carries the type
        // set by getAll, and the prefix is added here.
        if (nextWFD != null && ( (type.equals("FILEPATHPREFIX") && nextWFD.getSourcePath().startsWith(prefix)) || (type.equals("FOLDERPREFIX") && nextWFD.getFolderName().startsWith(prefix)) ) )
        {
            nextWFD.putAddlProp("prefix", prefix);
            resultMap.put("next", nextWFD);
        }
        return resultMap;
    }

    /**
     * Collects up to limit entries over as many getAll pages as needed, skipping expired entries
     * when checkTTL is set.
     */
    private static Hashtable<String, Object> getAllVersion(WFD wfd, int limit, boolean checkTTL) throws Exception 
    {
        Hashtable<String, Object> resultMap = new Hashtable<>();
        int reqCount = 1000;
        if (reqCount <= limit)
            limit = reqCount;
        List<WFD> wfdList = new ArrayList<>();
        reqCount = limit;
        WFD nextWFD = null;
        try{
            do
            {
                int validFetch =0;
                if(nextWFD != null) 
                {
                    wfd = nextWFD;       
                }

                Hashtable<String, Object> getMap = getAll(wfd, limit);
                List<WFD> getList = (List<WFD>) getMap.get("data");
                nextWFD = (WFD) getMap.get("next");

                if (getList == null)
                    throw new Exception("NO data available for the given WFD: " + wfd);
                for (WFD fd : getList) 
                {
                    if (checkTTL && ISEXPIRED.test(fd)) 
                    {
                        continue;
                    } 
                    else 
                    {
                        wfdList.add(fd);
                        validFetch++;
                    }
                }
                // For example, with 10 requested and 3 expired on a page of 10, 7 are kept and the
                // next page asks for 3.
                limit = limit - validFetch; // only the non-expired entries count towards the limit
            }while(nextWFD != null && wfdList.size() < reqCount);
        }catch(Exception e)
        {
            throw e;
        }

        resultMap.put("data", wfdList);            
        // The cursor is passed on as getAll returned it, so its type property is already set.
        if(nextWFD != null)
        {
            resultMap.put("next",nextWFD);
        }
        return resultMap;
    }

    private static List<WFD> getAllData(WFD wfd, int limit, String type) throws Exception 
    {
        ArrayList<WFD> returnList = new ArrayList<>();
        try {          
            long start = System.currentTimeMillis();
            // When fewer rows than the limit come back and a folder name is set, the shortfall is
            // filled from file-path rows and then folder rows, depending on the type.
            List<Row> getResultList = NewWFSFileMappingCF.get(wfd, limit, type);
            if(type != null && wfd.getFolderName() != null && getResultList.size() < limit) 
            { 
                if(type.equals("ALL") || type.equals("ALLFILEPATH") || type.equals("FILEPATHPREFIX") || type.equals("FOLDERPREFIX") ) 
                {
                    // Only the shortfall is requested: with limit 11 and 4 rows, getFilePaths is
                    // asked for 7.
                    getResultList.addAll(NewWFSFileMappingCF.getFilePaths(wfd, (limit - getResultList.size())));
                }
                if( (type.equals("ALL") || type.equals("FOLDERPREFIX")) && getResultList.size() < limit)
                {
                    getResultList.addAll(NewWFSFileMappingCF.getFolders(wfd, (limit - getResultList.size())));
                }
            }
            if (getResultList.size() == 0)
                return returnList;
            for (Row row : getResultList) 
            {
                // Rows with a null value are skipped without being deleted.
                if (row.getString("value") != null) 
                {
                    try {
                        WFD resultFD = new WFD(row.getString("value"));
                        if(WFDCHECK.test(resultFD))
                        {
                            throw new Exception("WFD Null,storage and entityid mandatory");    // No I18N
                        }
                        returnList.add(resultFD);
                    } catch (Exception e) {
                        // Unparsable or incomplete entry: remove it from the mapping
                        try {
                            LOGGER.log(Level.INFO, "WFS-->[GET][FAIL][CASSANDRA] Unable to get WFD values from Wfsfilemapping, Proceeding for delete . folderName/filepath/tuuid ,entityID:{0} :: storage:{1} :: folderName:{2} :: filePath:{3} :: tuuid:{4} :: value:{5}", new Object[]{row.getString("storage"), row.getString("entityid"), row.getString("foldername"), row.getString("filepath"), row.getString("ctime"), row.getString("value")});
                            // The delete key is rebuilt from the row's columns, with the ctime
                            // column used as the tuuid.
                            WFD delFD = new WFD(row.getString("storage"), row.getString("entityid"));
                            delFD.setFolderName(row.getString("foldername")).setSourcePath(row.getString("filepath")).setTuuid(row.getString("ctime"));
                            deleteWFS(delFD);
                        } catch (Exception ex) {
                            // A failed delete is only logged; the row is left out of the result in
                            // either case.
                            LOGGER.log(Level.INFO, "WFS-->[DELETE][FAIL][CASSANDRA] Exception in Deleting unqualified Datas", ex);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return returnList;
    }
}
