/*
 * Wraps StratusClient in static methods that read, write, list, check and delete objects described
 * by a WFD, keeping one shared client per region in a concurrent map. Unsigned calls use the
 * client stored for the current region, so an initialize call must succeed before them. A WFD that
 * carries a sign instead gets a fresh client for that call, closed when the call ends or, for
 * streams, when the returned stream is closed. Every object operation validates its inputs, times
 * itself and reports success or failure to StratusStat before returning or rethrowing. Lifecycle
 * methods are synchronized on the class; object operations are not, and rely on the map being
 * concurrent.
 */
package com.adventnet.wms.servercommon.stratus;

import com.adventnet.wms.servercommon.components.fs.File;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.wfs.WFD;
import com.zoho.stratus.sdk.Region;
import com.zoho.stratus.sdk.rest.model.ObjectSummary;
import com.zoho.stratus.sdk.rest.model.PutObjectResponse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;

public class Stratus {
    private static final java.util.logging.Logger LOGGER = Logger.getLogger(Stratus.class.getName());
    /**
     * Shared clients built by initialize, keyed by SDK region. ConcurrentHashMap rejects null
     * keys, so a region that resolves to null can neither be stored nor looked up: put and get
     * throw NullPointerException.
     */
    private static ConcurrentHashMap<Region, StratusClient> regionStratusClientMap = new ConcurrentHashMap<>();
    /**
     * Resolved from the DC id while the class loads, before the static block below runs. Every
     * successful initialize call overwrites it, and getClient reads it on each call.
     */
    private static Region region = StratusConstants.Region.getStratusRegion(DC.getDCId());
    /**
     * Integer division truncates, so a TTL of 90500 becomes 90 and anything under 1000 becomes 0.
     */
    private static Function<WFD, Long> ttlInSeconds = wfd -> wfd.getTTL() / 1000L;

    static {
        // Static parts run in textual order, so this runs after region and ttlInSeconds are set
        // but before the predicates below exist. It creates no client, so the map stays empty
        // until some initialize call succeeds.
        StratusConf.initialize();
        StratusStat.initialize();
    }

    /**
     * True means the WFD cannot be used. The null check comes first, so the getters never run on a
     * null wfd.
     */
    private static Predicate<WFD> predicateStratus = wfd -> wfd == null || wfd.getBucketName() == null || wfd.getStratusFilePath() == null;
    /**
     * Same test for the listing operations, which need a folder name instead of a file path.
     */
    private static Predicate<WFD> predicateStratusFolder = wfd -> wfd == null || wfd.getBucketName() == null || wfd.getFolderName() == null;


    /**
     * Builds the shared client from the credentials held by StratusConf, for the region resolved
     * from the DC id at call time.
     */
    public static synchronized boolean initialize() {
        return initialize(StratusConstants.Region.getStratusRegion(DC.getDCId()), StratusConf.getClientId(), StratusConf.getClientSecret(), StratusConf.getRefreshToken());
    }

    /**
     * Resolves the region again on each call rather than reusing the region field, so the client
     * always targets the DC's own region.
     */
    public static synchronized boolean initialize(String iscSign) {
        return initialize(StratusConstants.Region.getStratusRegion(DC.getDCId()), iscSign);
    }

    public static synchronized boolean initialize(String clientID, String clientSecret, String refreshToken) {
        return initialize(StratusConstants.Region.getStratusRegion(DC.getDCId()), clientID, clientSecret, refreshToken);
    }

    /**
     * The region switches only once the new client is in the map; if construction throws, unsigned
     * calls keep using the current region's client. No throws clause is declared, so the rethrown
     * exception can only be unchecked.
     */
    public static synchronized boolean initialize(Region intializeRegion, String iscSign) {
        boolean status = false;
        long startTime = System.currentTimeMillis();
        try {
            StratusClient stratusClient = new StratusClient(intializeRegion, iscSign);
            regionStratusClientMap.put(intializeRegion, stratusClient);
            region = intializeRegion;
            status = true;
            LOGGER.info("SM--> STRATUS initialized succesfully for region :" + intializeRegion);
            StratusStat.oprStat(StratusConstants.StratusStats.ISC_INIT, StratusConstants.Status.SUCCESS, startTime);
            return status;
        } catch (Exception ex) {
            LOGGER.info("SM--> STRATUS initialized failure for region :" + intializeRegion);
            StratusStat.oprStat(StratusConstants.StratusStats.ISC_INIT, StratusConstants.Status.FAILURE, startTime);
            throw ex;
        }
    }


    /**
     * Same flow as the sign overload, but the timing is recorded under TOKEN_INIT instead of
     * ISC_INIT.
     */
    public static synchronized boolean initialize(Region intializeRegion, String clientID, String clientSecret, String refreshToken) {
        boolean status = false;
        long startTime = System.currentTimeMillis();
        try {
            StratusClient stratusClient = new StratusClient(intializeRegion, clientID, clientSecret, refreshToken);
            regionStratusClientMap.put(intializeRegion, stratusClient);
            region = intializeRegion;
            status = true;
            LOGGER.info("SM--> STRATUS initialized succesfully for region :" + intializeRegion);
            StratusStat.oprStat(StratusConstants.StratusStats.TOKEN_INIT, StratusConstants.Status.SUCCESS, startTime);
            return status;
        } catch (Exception ex) {
            LOGGER.info("SM--> STRATUS initialized failure for region :" + intializeRegion);
            StratusStat.oprStat(StratusConstants.StratusStats.TOKEN_INIT, StratusConstants.Status.FAILURE, startTime);
            throw ex;
        }
    }

    /**
     * Closes and drops every shared client. ConcurrentHashMap views allow removal through the
     * iterator. The region field is left as is, so unsigned calls find no client until initialize
     * runs again.
     */
    public static synchronized void close() {
        Iterator<StratusClient> itr = regionStratusClientMap.values().iterator();
        while (itr.hasNext()) {
            StratusClient stratusClient = itr.next();
            stratusClient.close();
            itr.remove(); // Remove the entry from the ConcurrentHashMap
        }
        LOGGER.info("SM--> Stratus Close");
    }

    /**
     * Used only for per-call signed clients. These are never stored, so the map is not touched.
     */
    private static synchronized void close(StratusClient client) {
        client.close();
    }

    /**
     * close drops the clients of every region, but initialize rebuilds only the DC's own region.
     * If initialize throws, the map is left empty.
     */
    public static synchronized void reinitialize() {
        LOGGER.info("SM-->[STRATUS] Reinit");
        close();
        initialize();
    }


    /**
     * Same as reinitialize, except the rebuilt shared client uses the given sign.
     */
    public static synchronized void reinitialize(String iscSign) {
        LOGGER.info("SM-->[STRATUS] Reinit");
        close();
        initialize(iscSign);
    }

    /**
     * A null sign uses the shared client for the current region. A non-null sign builds a new
     * client on every call and never puts it in the map; the caller closes it once done.
     */
    private static StratusClient getClient(String iscSign) {
        if (iscSign == null) {
            // Null if no initialize call has succeeded for the current region; the caller's next
            // call on it then throws inside its try.
            return regionStratusClientMap.get(region);
        }
        long startTime = System.currentTimeMillis();
        // A signed request gets its own client for the current region.
        try {
            StratusClient stratusClient = new StratusClient(region, iscSign);
            return stratusClient;
        } catch (Exception ex) {
            LOGGER.info("SM--> STRATUS initialized failure for region :" + region);
            // Only failures are counted here; a successful per-call build records no stat of its
            // own.
            StratusStat.oprStat(StratusConstants.StratusStats.ISC_CLIENT_INIT, StratusConstants.Status.FAILURE, startTime);
            throw ex;
        }
    }

    /**
     * Downloads the object at the WFD's bucket and path into the file named fileName.
     */
    public static void loadObject(WFD wfd, String fileName) throws Exception {
        if (predicateStratus.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus file path :" + (wfd == null ? null : wfd.getStratusFilePath()));
        }
        long startTime = System.currentTimeMillis();

        StratusClient client = null;
        try {
            File file = new File(fileName);
            // The client is fetched inside the try, so a failed signed-client build counts as a
            // GET failure. The finally block's null check covers that case.
            client = getClient(wfd.getSign());
            client.getObject(wfd.getBucketName(), wfd.getStratusFilePath(), file);
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.GET, startTime);

        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.GET, startTime);
            throw e;
        } finally {
            // Shared clients stay open; only a client built for this call is closed.
            if (wfd.getSign() != null && client != null)
                close(client);
        }
    }

    /**
     * Has no finally block, because on success a signed client must stay open for as long as the
     * returned stream is read.
     */
    public static InputStream getObjectStream(WFD wfd) throws Exception {
        if (predicateStratus.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus file path :" + (wfd == null ? null : wfd.getStratusFilePath()));
        }

        long startTime = System.currentTimeMillis();
        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            InputStream stream = client.getObjectStream(wfd.getBucketName(), wfd.getStratusFilePath());
            // Thrown inside the try, so a missing object is counted as a GETSTREAM failure and any
            // signed client is closed by the catch.
            if (stream == null) {
                throw new Exception("Data not in stratus,wfd:" + wfd);
            }
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.GETSTREAM, startTime);
            // Unsigned callers own the raw stream, and the shared client stays open.
            if (wfd.getSign() == null)
                return stream;
            // A signed call's own client is closed when the caller closes the stream.
            StratusClient signedClient = client;
            return new FilterInputStream(stream) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        // Inside finally, so the client is closed even when closing the underlying
                        // stream throws.
                        Stratus.close(signedClient);
                    }
                }
            };
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.GETSTREAM, startTime);
            // No stream escapes on failure, so the signed client must be closed here.
            if (wfd.getSign() != null && client != null)
                close(client);
            throw e;
        }
    }


    public static PutObjectResponse putObject(WFD wfd, File file) throws Exception {

        if (predicateStratus.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus file path :" + (wfd == null ? null : wfd.getStratusFilePath()));
        }
        long startTime = System.currentTimeMillis();
        PutObjectResponse response = null;

        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            // TTL is passed as whole seconds, for example a WFD TTL of 3600000 becomes 3600.
            response = client.putObject(wfd.getBucketName(), wfd.getStratusFilePath(), ttlInSeconds.apply(wfd), file);
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.PUT, startTime);
            return response;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.PUT, startTime);
            throw e;
        } finally {
            if (wfd.getSign() != null && client != null)
                close(client);
        }
    }

    public static PutObjectResponse putObjectStream(WFD wfd, InputStream is) throws Exception {
        if (predicateStratus.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus file path :" + (wfd == null ? null : wfd.getStratusFilePath()));
        }
        long startTime = System.currentTimeMillis();
        PutObjectResponse response = null;
        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            // Same TTL conversion as putObject; the stream is handed to the client as given.
            response = client.putObjectStream(wfd.getBucketName(), wfd.getStratusFilePath(), ttlInSeconds.apply(wfd), is);
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.PUTSTREAM, startTime);
            return response;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.PUTSTREAM, startTime);
            throw e;
        } finally {
            if (wfd.getSign() != null && client != null)
                close(client);
        }
    }


    public static boolean deleteObject(WFD wfd) throws Exception {
        if (predicateStratus.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus file path :" + (wfd == null ? null : wfd.getStratusFilePath()));
        }
        long startTime = System.currentTimeMillis();
        boolean status = false;
        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            // A false result from the client still records a DEL success, because only exceptions
            // count as failures.
            if (client.deleteObject(wfd.getBucketName(), wfd.getStratusFilePath()))
                status = true;
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.DEL, startTime);
            return status;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.DEL, startTime);
            throw e;
        } finally {
            if (wfd.getSign() != null && client != null)
                close(client);
        }
    }


    /**
     * wfd must be non-null, since only bucket name and prefix are checked. The prefix argument,
     * not the WFD's file path, selects which objects are deleted.
     */
    public static boolean deleteObjects(WFD wfd, String stratusPrefix) throws Exception {
        if (wfd.getBucketName() == null || stratusPrefix == null) {
            throw new Exception("Insufficent data, bucketName " + wfd.getBucketName() + "or prefix " + stratusPrefix);
        }
        long startTime = System.currentTimeMillis();
        boolean status = false;
        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            if (client.deleteObjects(wfd.getBucketName(), stratusPrefix))
                status = true;
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.DELETE_OBJECTS, startTime);
            return status;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.DELETE_OBJECTS, startTime);
            throw e;
        } finally {
            if (wfd.getSign() != null && client != null)
                close(client);
        }

    }

    public static boolean isFileExists(WFD wfd) throws Exception {
        if (predicateStratus.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus file path :" + (wfd == null ? null : wfd.getStratusFilePath()));
        }
        long startTime = System.currentTimeMillis();
        boolean status = false;
        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            // A missing file gives false but is still recorded as a FILE_EXIST success.
            if (client.isFileExist(wfd.getBucketName(), wfd.getStratusFilePath()))
                status = true;
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.FILE_EXIST, startTime);
            return status;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.FILE_EXIST, startTime);
            throw e;
        } finally {
            if (wfd.getSign() != null && client != null)
                close(client);
        }
    }

    /**
     * Gets its client and GETLIST stat through getFileList, so one call records both GETLIST and
     * FOLDER_EXIST. An empty list gives false.
     */
    public static boolean isFolderExist(WFD wfd) throws Exception {
        if (predicateStratusFolder.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus folderName path :" + (wfd == null ? null : wfd.getFolderName()));
        }
        long startTime = System.currentTimeMillis();
        boolean status = false;
        try {
            List<ObjectSummary> list = getFileList(wfd);
            if (list.size() > 0)
                status = true;
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.FOLDER_EXIST, startTime);
            return status;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.FOLDER_EXIST, startTime);
            throw e;
        }
    }
    /**
     * Lists the objects for the WFD's folder name in its bucket. A signed client is closed before
     * the list is returned.
     */
    public static List<ObjectSummary> getFileList(WFD wfd) throws Exception {
        if (predicateStratusFolder.test(wfd)) {
            throw new Exception("STRATUS--> Insufficent data, bucketName: " + (wfd == null ? null : wfd.getBucketName()) + "or stratus getFolderName :" + (wfd == null ? null : wfd.getFolderName()));
        }
        long startTime = System.currentTimeMillis();
        StratusClient client = null;
        try {
            client = getClient(wfd.getSign());
            List<ObjectSummary> list = client.getFilesList(wfd.getBucketName(), wfd.getFolderName());
            StratusStat.successStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.GETLIST, startTime);
            return list;
        } catch (Exception e) {
            StratusStat.failureStat(wfd.getStorage(), wfd.getBucketName(), StratusConstants.StratusStats.GETLIST, startTime);
            throw e;
        } finally {
            if (wfd.getSign() != null && client != null)
                close(client);
        }
    }
}
