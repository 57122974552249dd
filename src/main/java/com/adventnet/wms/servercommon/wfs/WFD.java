package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.fs.FSConstants;

import java.util.Hashtable;
import java.util.UUID;

/**
 * WritableFileDescriptor is a class for metadata information of the file written in DC.
 * 
 */
public class WFD {

   /**
    * Offset between the UUID time base and the Unix epoch, counted in 100-nanosecond units as
    * version-1 UUID timestamps are.
    */
   private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;

   private static final String STORAGEID  = "storageID";
   private static final String ENTITYID  = "entityID";
   private static final String SOURCEPATH = "sourcePath";
   private static final String FOLDERNAME = "folderName";
   private static final String DFSFILEPATH = "dfsFilePath";
   private static final String BLOCKID = "blockID";
   private static final String SIZE        = "size";
   private static final String TUUID  = "tuuid";
   private static final String SCOPEID  = "scopeID";
   private static final String ISENCRYPT = "isEncrypt";
   private static final String ISCOMPRESS = "isCompress";
   private static final String VERSION = "version";
   private static final String ADDLPROP = "addlProp";
   private static final String SERVICE_NAME = "serviceName";
   private static final String ISC_SIGN = "iscsign";
   private static final String TYPE = "type";
   private static final String LMTIME = "lastmodifiedtime";
   private static final String TTL = "ttl";

   private String storageID;
   private String entityID;
   private String sourcePath;
   private String folderName;
   private String dfsFilePath;
   private String tuuid; // transaction UUID
   private String scopeID;
   private String blockID;
   private long lastModifiedTime = 0L;
   /**
    * Default time to live of 180 days in milliseconds: 180*24*60*60 = 15,552,000 s, times 1000L
    * gives 15,552,000,000 ms. The last factor is long, so the final multiplication is done in
    * long; in int it would overflow.
    */
   private long ttl = 180 * 24 * 60 * 60 * 1000L;
   private String type = "WFS";

   /**
    * Version 2 is the current format; the data constructor brings versions 1 and 3 up to it.
    */
   private int     version       = 2;
   private long size   = 0L;
   private boolean isEncrypt = false;
   private boolean isCompress = false;

   // Can be callers information
   private Hashtable<String, String> addlProp = new Hashtable<String, String>();

   /**
    * Creates the WFD object for the given primary ID, which is the combination of storage ID and entity ID.
    * @param storage
    * @param eid
    */
   public WFD(String storage, String eid) {
      this.storageID = storage;
      this.entityID = eid;
   }

   /**
    * This constructor is deprecated, insteadly setters are provided for all fields
    * and WFD is constructed with primary ID i.e storageID and entityID
    * <br>
    * it creates object with defaulting isEncrypt and isCompressed to 'false'. So if callers want to write using Encryption
    * or compression , they can use the longer constructors specifying isEncrypt, and isCompression
    * @param storageID
    * @param entityID
    * @param sourcePath
    * @param folderName
    * @param dfsPath
    */
   @Deprecated
   public WFD(String storageID, String entityID, String sourcePath, String folderName, String dfsPath) {
      this.storageID = storageID;
      this.entityID = entityID;
      this.sourcePath = sourcePath;
      this.folderName = folderName;
      this.dfsFilePath = dfsPath;
   }

   /**
    * This constructor is deprecated, insteadly setters are provided for all fields
    * and WFD is constructed with primary ID i.e storageID and entityID
    * <br>
    * it creates object with isCompressed defaulted to 'false' and version 1.
    * @param storageID
    * @param entityID
    * @param sourcePath
    * @param folderName
    * @param dfsPath
    * @param blockId
    * @param size
    * @param tuuid
    * @param scopeID
    * @param isEncrypt
    */
   @Deprecated
   public WFD(String storageID, String entityID, String sourcePath, String folderName, String dfsPath, String blockId, long size, String tuuid, String scopeID, boolean isEncrypt) {
      // Delegates with compression off and version 1, unlike the five-argument constructor, which
      // leaves version at its default of 2.
      this(storageID, entityID, sourcePath, folderName, dfsPath, blockId, size, tuuid, scopeID, isEncrypt, false, 1);
   }

   /**
    * This constructor is deprecated, insteadly setters are provided for all fields
    * and WFD is constructed with primary ID i.e storageID and entityID
    * @param storageID
    * @param entityID
    * @param sourcePath
    * @param folderName
    * @param dfsFilePath
    * @param blockId
    * @param size
    * @param tuuid
    * @param scopeID
    * @param isEncrypt
    * @param isCompressed
    * @param version
    */
   @Deprecated
   public WFD(String storageID, String entityID, String sourcePath, String folderName, String dfsFilePath, String blockId, long size, String tuuid, String scopeID, boolean isEncrypt,
              boolean isCompressed, int version) {
      this.storageID = storageID;
      this.entityID = entityID;
      this.folderName = folderName;
      this.sourcePath = sourcePath;
      this.dfsFilePath = dfsFilePath;
      this.blockID = blockId;
      this.size = size;
      this.tuuid = tuuid;
      this.scopeID = scopeID;
      this.isEncrypt = isEncrypt;
      this.isCompress = isCompressed;
      this.version = version;
   }

   /**
    * Builds a WFD from its serialized form, as produced by toString()
    * @param data
    */
   public WFD(String data) {
      // Input that is null or does not decode to a Hashtable leaves every field at its default, so
      // storageID and entityID stay null and a later getData() throws on put.
      if (data == null || HttpDataWraper.getObject(data) == null
            || !(HttpDataWraper.getObject(data) instanceof Hashtable)) {
         return;
      }
      Hashtable wfdhash = (Hashtable) HttpDataWraper.getObject(data);
      this.type = wfdhash.get(TYPE) != null ? (String) wfdhash.get(TYPE) : this.type;
      this.storageID = (String) wfdhash.get(STORAGEID);
      this.entityID = (String) wfdhash.get(ENTITYID);
      this.folderName=(String)wfdhash.get(FOLDERNAME);
      this.sourcePath = (String) wfdhash.get(SOURCEPATH);
      this.dfsFilePath = (String) wfdhash.get(DFSFILEPATH);
      // A TTL read from data is assigned directly and is not raised to the one-hour minimum that
      // setTTL enforces. Numeric values must be numeric strings, else NumberFormatException leaves
      // the constructor.
      this.ttl = wfdhash.get(TTL) != null ? Long.parseLong((String) wfdhash.get(TTL)) : this.ttl;
      this.blockID = (String) wfdhash.get(BLOCKID);
      this.size = wfdhash.get(SIZE) != null ? Long.parseLong((String) wfdhash.get(SIZE)) : this.size;
      this.tuuid = (String) wfdhash.get(TUUID);
      this.scopeID = (String) wfdhash.get(SCOPEID);
      this.isEncrypt = wfdhash.get(ISENCRYPT) != null ? Boolean.parseBoolean((String) wfdhash.get(ISENCRYPT)) : this.isEncrypt;
      this.isCompress = wfdhash.get(ISCOMPRESS) != null ? Boolean.parseBoolean((String) wfdhash.get(ISCOMPRESS)) : this.isCompress;
      // A missing version is treated as 1 and migrated below.
      this.version = wfdhash.get(VERSION) != null ? Integer.valueOf((String) wfdhash.get(VERSION)) : 1;
      // Additional properties are held as a nested serialized string, matching what getData()
      // writes.
      this.addlProp = wfdhash.get(ADDLPROP) != null ? (Hashtable) HttpDataWraper.getObject((String) wfdhash.get(ADDLPROP))
            : new Hashtable<>();
      this.lastModifiedTime = wfdhash.get(LMTIME) != null ? Long.parseLong((String) wfdhash.get(LMTIME)) : this.lastModifiedTime;
      // Version 1 data is raised to version 2. lastModifiedTime is set to now only when the data
      // has no lastmodifiedtime entry; otherwise it keeps the stored value.
      if (version == 1) {
         if (wfdhash.get(TYPE) == null) {
            this.setType(type);
         }
         if (wfdhash.get(LMTIME) == null) {
            this.setLastModifiedTime(System.currentTimeMillis());
         }
         if (wfdhash.get(TTL) == null) {
            // With no stored TTL, ttl still holds the 180-day default, which already passes the
            // one-hour floor.
            this.setTTL(ttl);
         }
         this.version = 2;
      } else if (version == 3) {
         // Version 3 data uses other lower-case keys; these override the values read above, and
         // absent keys set the fields to null.
         this.storageID = (String) wfdhash.get("storageid");
         this.entityID = (String) wfdhash.get("entityid");
         this.folderName = (String) wfdhash.get("foldername");
         this.sourcePath = (String) wfdhash.get("fileid");
         this.dfsFilePath = (String) wfdhash.get("remotepath");
         this.blockID = (String) wfdhash.get("storagelocation");
         version = 2;
      }
   }

   /**
    * Converts a version-1 UUID timestamp to Unix milliseconds: subtract the epoch offset, then
    * divide by 10,000 since 1 ms is 10,000 units of 100 ns. UUID.timestamp() throws
    * UnsupportedOperationException for UUIDs that are not version 1.
    */
   private long getTimeFromUUID(String uuid) {
      UUID tuuid = UUID.fromString(uuid);
      return (tuuid.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH) / 10000L;
   }

   @Override
   public String toString() {
      return HttpDataWraper.getString(getData());
   }

   /**
    * Returns the fields of this WFD as a map; the sign property is left out of the additional properties
    * @return
    */
   public Hashtable<String, String> getData() {
      // Hashtable rejects null values, so storageID, entityID and type must be non-null here or
      // put throws NullPointerException; the optional fields are added only when set.
      Hashtable<String, String> data = new Hashtable<>();
      data.put(STORAGEID, storageID);
      data.put(ENTITYID, entityID);
      if (sourcePath != null) {
         data.put(SOURCEPATH, sourcePath);
      }
      if (folderName != null) {
         data.put(FOLDERNAME, folderName);
      }
      if (dfsFilePath != null) {
         data.put(DFSFILEPATH, dfsFilePath);
      }
      data.put(SIZE, Long.toString(size));
      data.put(ISENCRYPT, Boolean.toString(isEncrypt));
      data.put(VERSION, String.valueOf(version));
      data.put(ISCOMPRESS, Boolean.toString(isCompress));
      if (blockID != null) {
         data.put(BLOCKID, blockID);
      }
      if (tuuid != null) {
         data.put(TUUID, tuuid);
      }
      if (scopeID != null) {
         data.put(SCOPEID, scopeID);
      }
      data.put(TYPE, type);
      data.put(LMTIME, Long.toString(this.lastModifiedTime));
      data.put(TTL, Long.toString(this.ttl));
      // Works on a copy so removing the sign leaves this object's map intact; the sign is
      // therefore never serialized and is lost on a toString() and WFD(String) round trip.
      Hashtable addl = new Hashtable<>(this.addlProp);
      addl.remove(ISC_SIGN);
      data.put(ADDLPROP, HttpDataWraper.getString(addl));
      return data;
   }

   /**
    * Returns the storage ID
    * @return
    */
   public String getStorage() {
      return storageID;
   }

   /**
    * Returns the entity ID
    * @return
    */
   public String getEntityID() {
      return entityID;
   }

   /**
    * Returns the source path
    * @return
    */
   public String getSourcePath() {
      return sourcePath;
   }

   /**
    * Returns the folderName of this entity
    * @return
    */
   public String getFolderName() {
      return folderName;
   }

   /**
    * Same value as getDfsFilePath().
    */
   public String getStratusFilePath() {
      return this.getDfsFilePath();
   }

   /**
    * Returns DFS file path of this entity
    * @return
    */
   public String getDfsFilePath() {
      return this.dfsFilePath;
   }

   /**
    * Returns the size of file in bytes
    * @return
    */
   public long getSize() {
      return this.size;
   }

   public WFD setSize(long size) {
      this.size = size;
      return this;
   }

   /**
    * Returns the transaction UUID
    * @return
    */
   public String getTuuid() {
      return this.tuuid;
   }

   public WFD setTuuid(String tuuid) {
      this.tuuid = tuuid;
      return this;
   }

   /**
    * Returns the scope ID
    * @return
    */
   public String getScopeID() {
      return this.scopeID;
   }

   /**
    * Sets the scope ID
    * @return
    */
   public WFD setScopeID(String scopeID) {
      this.scopeID = scopeID;
      return this;
   }

   /**
    * Bucket name and block ID share one field.
    */
   public String getBucketName() {
      return this.getBlockID();
   }

   public String getBlockID() {
      return this.blockID;
   }

   public WFD setBucketName(String bucketName) {
      return this.setBlockID(bucketName);
   }

   /**
    * Sets the Block ID in DFS
    * @return
    */
   public WFD setBlockID(String blockID) {
      this.blockID = blockID;
      return this;
   }

   /**
    * Returns whether the file is to be Encrypted or not
    * @return
    */
   public boolean isEncrypt() {
      return this.isEncrypt;
   }

   /**
    * Sets whether the file is to be Encrypted or not
    */
   public WFD setEncrypt(boolean isEnc) {
      this.isEncrypt = isEnc;
      return this;
   }

   /**
    * Returns whether the file is to be Compressed or not
    * @return
    */
   public boolean isCompress() {
      return this.isCompress;
   }

   /**
    * Sets whether the file is to be Compressed or not
    */
   public WFD setCompress(boolean isCmp) {
      this.isCompress = isCmp;
      return this;
   }

   public int getVersion() {
      return this.version;
   }

   /**
    * Should not be set by clients, for internal usage
    *
    * @param version
    */
   public WFD setVersion(int version) {
      this.version = version;
      return this;
   }

   public long getLastModifiedTime() {
      // Falls back to the transaction UUID only for a negative value; the default 0 counts as set,
      // so a new WFD returns 0. The fallback needs tuuid to hold a version-1 UUID string.
      return this.lastModifiedTime >= 0 ? this.lastModifiedTime : getTimeFromUUID(this.getTuuid());
   }

   /**
    * Should not be set by clients, for internal usage
    *
    * @param lastModifiedTime
    */
   public WFD setLastModifiedTime(long lastModifiedTime) {
      this.lastModifiedTime = lastModifiedTime;
      return this;
   }

   public String getType() {
      return type;
   }

   public WFD setType(String type) {
      this.type = type;
      return this;
   }

   public FSConstants.WFDTYPE getWFDType() {
      return FSConstants.getWFDType(this.type);
   }

   public WFD setWFDType(FSConstants.WFDTYPE type) {
      this.type = type.toString();
      return this;
   }

   public long getTTL() {
      return this.ttl;
   }

   /**
    * @param sourcePath
    */
   public WFD setSourcePath(String sourcePath) {
      this.sourcePath = sourcePath;
      return this;
   }

   /**
    * @param folderName
    */
   public WFD setFolderName(String folderName) {
      this.folderName = folderName;
      return this;
   }

   /**
    * Same as setDFSFilePath
    *
    * @param stratusFilePath
    */
   public WFD setStratusFilePath(String stratusFilePath) {
      return this.setDFSFilePath(stratusFilePath);
   }

   /**
    * Sets the DFS file path of this entity
    *
    * @param dfsFilePath
    */
   public WFD setDFSFilePath(String dfsFilePath) {
      this.dfsFilePath = dfsFilePath;
      return this;
   }

   /**
    * set TTL in milliseconds, values below one hour are raised to one hour
    *
    * @param ttl
    */
   public WFD setTTL(long ttl) {
      // Values below 3,600,000 ms are raised to it, e.g. setTTL(0) stores 3,600,000.
      if (ttl < 60 * 60 * 1000) {//min TTL value is 1Hr
         ttl = 60 * 60 * 1000;
      }
      this.ttl = ttl;
      return this;
   }

   /**
    * Add additional properties related to this WFD, this string is will be part of the metadata information
    * of this file
    *
    * @param param
    * @param value
    */
   public String putAddlProp(String param, String value) {
      // Returns the previous value for the key. Hashtable throws NullPointerException for a null
      // key or value.
      return this.addlProp.put(param, value);
   }

   /**
    * Get the additional property of this WFD
    *
    * @param key
    * @return
    */
   public String getAddlProp(String key) {
      return this.addlProp.get(key);
   }

   /**
    * Remove the additional property of this WFD
    *
    * @param key
    * @return
    */
   public String removeAddlProp(String key) {
      return this.addlProp.remove(key);
   }

   /**
    * Get the additional properties of this WFD
    *
    * @return
    */
   public Hashtable getAddlProp() {
      // Returns the live map, so changes made through it are serialized by getData().
      return this.addlProp;
   }

   /**
    * Add additional properties related to this WFD
    *
    * @param addlProp
    */
   public void putAddlProp(Hashtable addlProp) {
      // Merges into the existing map; keys already present are overwritten.
      this.addlProp.putAll(addlProp);
   }

   /**
    * clear properties related to this WFD
    */
   private void clearAddlProp() {
      this.addlProp.clear();
   }

   /**
    * get the DFS Service name related to this WFD
    */
   public String getDFSServiceName() {
      return this.getAddlProp(SERVICE_NAME);
   }

   /**
    * add the DFS Service name related to this WFD
    *
    * @param serviceName
    */
   public void setDFSServiceName(String serviceName) {
      this.putAddlProp(SERVICE_NAME, serviceName);
   }

   /**
    * get the sign status which used to know whether verify document sign or not
    */
   public String getSign() {
      // Kept among the additional properties but dropped by getData(), so it lives only in this
      // object.
      return this.getAddlProp(ISC_SIGN);
   }

   /**
    * sets the sign status
    *
    * @param iscSign
    */
   public void setSign(String iscSign) {
      this.putAddlProp(ISC_SIGN, iscSign);
   }

   public void removeSign() {
      this.removeAddlProp(ISC_SIGN);
   }
}
