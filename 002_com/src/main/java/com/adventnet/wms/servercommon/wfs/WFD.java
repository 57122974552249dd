/*
 * Holds the metadata of one stored file: storage and entity IDs, paths, block ID, size, flags,
 * version, type, modified time, TTL and a table of extra string properties. getData flattens the
 * fields into a string table, and toString encodes that with HttpDataWraper. The String
 * constructor decodes it back and upgrades records without a version to version 2. Setters return
 * this so calls can be chained. DFS reads these values and fills in block ID, size, encrypt flag
 * and the serviceName property during its operations.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;
import java.util.UUID;

public class WFD {

    /**
     * The number of 100-nanosecond intervals between the UUID timestamp epoch and the Unix epoch,
     * used to turn a time-based UUID timestamp into Unix milliseconds.
     */
    private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;

    /**
     * These keys are shared by getData and the String constructor; changing one stops previously
     * stored strings from decoding that field.
     */
    private static final String STORAGEID = "storageID";
    private static final String ENTITYID = "entityID";
    private static final String SOURCEPATH = "sourcePath";
    private static final String FOLDERNAME = "folderName";
    private static final String DFSFILEPATH = "dfsFilePath";
    private static final String BLOCKID = "blockID";
    private static final String SIZE = "size";
    private static final String TUUID = "tuuid";
    private static final String SCOPEID = "scopeID";
    private static final String ISENCRYPT = "isEncrypt";
    private static final String ISCOMPRESS = "isCompress";
    private static final String VERSION = "version";
    private static final String ADDLPROP = "addlProp";
    private static final String TYPE = "type";
    private static final String LMTIME = "lastmodifiedtime";
    private static final String TTL = "ttl";

    /*storageName*/
    private String storageID;
    private String entityID;
    private String sourcePath;
    private String folderName;
    private String dfsFilePath;
    private String tuuid;
    private String scopeID;
    private String blockID;

    /**
     * Zero or any non-negative value is returned as is; only a negative value makes
     * getLastModifiedTime derive the time from tuuid.
     */
    private long lastModifiedTime = 0L;
    /**
     * Default TTL of 15,552,000,000 (twice 7,776,000,000); decoded data replaces it only when the
     * TTL key is present.
     */
    private long ttl = 7776000000L * 2;
    private String type = "WFS";
    /**
     * New objects start at version 2, while decoded data without a version key is read as version
     * 1 and then upgraded.
     */
    private int version = 2; // Version2
    private long size = 0;
    private boolean isEncrypt = false;
    private boolean isCompress = false;
    /**
     * Hashtable rejects null keys and values, so a null passed to putAddlProp throws
     * NullPointerException.
     */
    private Hashtable<String, String> addlProp = new Hashtable<String, String>();

    /**
     * Only the two IDs are set; every other field keeps its default.
     */
    public WFD(String storageID, String entityID) {
        this.storageID = storageID;
        this.entityID = entityID;
    }

    @Deprecated
    public WFD(String storageID, String entityID, String sourcePath, String folderName, String dfsFilePath) {
        this.storageID = storageID;
        this.entityID = entityID;
        this.sourcePath = sourcePath;
        this.folderName = folderName;
        this.dfsFilePath = dfsFilePath;
    }

    @Deprecated
    public WFD(String storageID, String entityID, String sourcePath, String folderName, String dfsFilePath, String blockID, long size, String tuuid, String scopeID, boolean isEncrypt)
    {
        // Delegates with compression off and version 1.
        this(storageID, entityID, sourcePath, folderName, dfsFilePath, blockID, size, tuuid, scopeID, isEncrypt, false, 1);
    }

    @Deprecated
    public WFD(String storageID, String entityID, String sourcePath, String folderName, String dfsFilePath, String blockID, long size, String tuuid, String scopeID, boolean isEncrypt, boolean isCompressed, int version)
    {
        this.storageID = storageID;
        this.entityID = entityID;
        this.folderName = folderName;
        this.sourcePath = sourcePath;
        this.dfsFilePath = dfsFilePath;
        this.blockID = blockID;
        this.size = size;
        this.tuuid = tuuid;
        this.scopeID = scopeID;
        this.isEncrypt = isEncrypt;
        this.isCompress = isCompressed;
        this.version = version;
    }

    /**
     * Input that does not decode to a Hashtable leaves every field at its default, with null IDs
     * and version 2. Malformed size, version, modified time or TTL text throws NumberFormatException.
     */
    public WFD(String dataString) {
        // Decodes the string up to three times and uses the result only when it is a Hashtable.
        if(dataString != null && HttpDataWraper.getObject(dataString) != null && HttpDataWraper.getObject(dataString) instanceof Hashtable)
        {
            Hashtable<String, String> data = (Hashtable<String, String>) HttpDataWraper.getObject(dataString);

            // Unserialize common fields
            this.type = (data.get(TYPE) != null ? data.get(TYPE) : this.type);
            this.storageID = data.get(STORAGEID);
            this.entityID = data.get(ENTITYID);
            this.folderName = data.get(FOLDERNAME);
            this.sourcePath = data.get(SOURCEPATH);
            this.dfsFilePath = data.get(DFSFILEPATH);
            this.blockID = data.get(BLOCKID);
            this.size = (data.get(SIZE) != null ? Long.parseLong(data.get(SIZE)) : this.size);
            this.tuuid = data.get(TUUID);
            this.scopeID = data.get(SCOPEID);
            this.ttl = (data.get(TTL) != null ? Long.parseLong(data.get(TTL)) : this.ttl);

            // Boolean.parseBoolean yields true only for "true" in any case; any other text gives
            // false.
            this.isEncrypt = (data.get(ISENCRYPT) != null ? Boolean.parseBoolean(data.get(ISENCRYPT)) : this.isEncrypt);
            this.isCompress = (data.get(ISCOMPRESS) != null ? Boolean.parseBoolean(data.get(ISCOMPRESS)) : this.isCompress);
            // A missing version becomes 1, not the field default of 2, which triggers the upgrade
            // below.
            this.version = (data.get(VERSION) != null ? Integer.valueOf(data.get(VERSION)) : 1);
            // Extra properties travel as a nested encoded string; when absent, a fresh empty table
            // replaces the default one.
            this.addlProp = (data.get(ADDLPROP) != null ? (Hashtable<String, String>) HttpDataWraper.getObject(data.get(ADDLPROP)) : new Hashtable<String, String>());
            this.lastModifiedTime = (data.get(LMTIME) != null ? Long.parseLong(data.get(LMTIME)) : this.lastModifiedTime);

            // Upgrade: a missing modified time becomes the current time, while type and TTL keep
            // their defaults. Example: input holding only the two IDs ends as version 2, type
            // "WFS", modified time now.
            if( this.version == 1 )
            {
                if(data.get(TYPE) == null)
                {
                    setType(this.type);
                }

                if(data.get(LMTIME) == null)
                {
                    setLastModifiedTime(System.currentTimeMillis());
                }

                if(data.get(TTL) == null)
                {
                    setTTL(this.ttl);
                }
                this.version = 2;             //Version updation while reading previous version of file
            }

        }
    }

    // Get time in millis from a time-based UUID

    private long getTimeFromUUID(String uuid)
    {
        UUID tuuid = UUID.fromString(uuid);
        // timestamp() counts 100 ns units and throws UnsupportedOperationException for a UUID that
        // is not time-based. Example: offset + 15,000,000,000 gives 1,500,000 ms.
        return (tuuid.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH)/10000;

    }

    // Get Data of WFD
    public String toString()
    {
        // Produces the encoded form that the String constructor reads back.
        return HttpDataWraper.getString( getData() );
    }

    public Hashtable<String, String> getData()
    {
        Hashtable<String, String> data = new Hashtable<String, String>();

        // storageID, entityID and type are stored without a null check, so they must be non-null
        // here or Hashtable.put throws NullPointerException; the other nullable strings are simply
        // omitted.
        data.put(STORAGEID, storageID);
        data.put(ENTITYID, entityID);

        if(sourcePath != null) {
            data.put(SOURCEPATH, sourcePath);
        }

        if(folderName != null) {
            data.put(FOLDERNAME, folderName);
        }

        if(dfsFilePath != null) {
            data.put(DFSFILEPATH, dfsFilePath);
        }

        // Numbers and flags are stored as decimal text and "true"/"false", which the String
        // constructor parses back.
        data.put(SIZE, Long.toString(size));
        data.put(ISENCRYPT, Boolean.toString(isEncrypt));
        data.put(VERSION, String.valueOf(version));
        data.put(ISCOMPRESS, Boolean.toString(isCompress));

        if(blockID != null) {
            data.put(BLOCKID, blockID);
        }
        if(tuuid != null) {
           data.put(TUUID, tuuid);
        }
        if(scopeID != null) {
           data.put(SCOPEID, scopeID);
        }

        data.put(TYPE, type);
        data.put(LMTIME, Long.toString(lastModifiedTime));
        data.put(TTL,Long.toString(ttl));

        // The property table is encoded into a single string and nested under one key.
        data.put(ADDLPROP, HttpDataWraper.getString(addlProp));

        return data;
    }

    public String getStorage() {
        return this.storageID;
    }

    public String getEntityID() {
        return this.entityID;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public String getDfsFilePath() {
        return this.dfsFilePath;
    }

    public long getSize() {
        return this.size;
    }
    public WFD setSize(long size) {
        this.size = size;
        return this;
    }

    public String getTuuid() {
        return this.tuuid;
    }

    public WFD setTuuid(String tuuid) {
        this.tuuid = tuuid;
        return this;
    }
    public String getScopeID() {
        return this.scopeID;
    }
    public WFD setScopeID(String scopeID) {
        this.scopeID = scopeID;
        return this;
    }
    public String getBlockID() {
        return this.blockID;
    }
    public WFD setBlockID(String blockID) {
        this.blockID = blockID;
        return this;
    }
    public boolean isEncrypt() {
        return this.isEncrypt;
    }
    public WFD setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
        return this;
    }
    public boolean isCompress() {
        return this.isCompress;
    }
    public WFD setCompress(boolean isCompress) {
        this.isCompress=isCompress;
        return this;
    }
    public int getVersion() {
        return this.version;
    }
    public WFD setVersion(int version) {
        this.version=version;
        return this;
    }

    //*********Getter/Setters - FileInfo*********//
    public long getLastModifiedTime()
    {
        // Example: -1 with a time-based tuuid returns that UUID's Unix milliseconds, while 0
        // returns 0.
        return (lastModifiedTime >=0) ? lastModifiedTime : getTimeFromUUID(getTuuid());
    }

    public WFD setLastModifiedTime(long lmTime)
    {
        this.lastModifiedTime = lmTime;
        return this;
    }

    public String getType()
    {
        return this.type;
    }
    public WFD setType(String type)
    {
        this.type = type;
        return this;
    }
    public long getTTL()
    {
        return this.ttl;
    }
    public WFD setSourcePath(String sourcePath)
    {
        this.sourcePath = sourcePath;
        return this;
    }
    public WFD setFolderName(String folderName)
    {
        this.folderName = folderName;
        return this;
    }
    public WFD setDFSFilePath(String dfsFilePath)
    {
        this.dfsFilePath = dfsFilePath;
        return this;
    }

    public WFD setTTL( long ttl )
    {
        this.ttl = ttl;
        return this;
    }

    public String putAddlProp(String key, String value) {
        // Returns the previous value for the key, or null if there was none.
        return this.addlProp.put(key, value);
    }

    public String getAddlProp(String key) {
        return (String)this.addlProp.get(key);
    }

    public String removeAddlProp(String key) {
        return (String)this.addlProp.remove(key);
    }

    public Hashtable getAddlProp() {
        // Returns the live table, not a copy, so changes made by the caller alter this WFD.
        return this.addlProp;
    }

    public void putAddlProp( Hashtable addlProp )
    {
        // Merges into the existing table, overwriting keys that are already present.
        this.addlProp.putAll(addlProp);
    }

    private void clearAddlProp() {
        this.addlProp.clear();
    }
}
