package com.zoho.wms.servercommon.components.dqs;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.wcp.common.WCPConfManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DQSUtil {

    private static final Logger LOGGER = Logger.getLogger(DQSUtil.class.getName());
    /**
     * Evaluated once when the class loads, so the data home must be set before DQSUtil is first
     * used.
     */
    private static String qidFilePath = DQSConfManager.getDataHomePath() + "qid/qidList.bin";

    /**
     * Generates a unique string composed of the PRD, an optional segmentId and a truncated UUID without dashes.
     *
     * @param prd       A 3-letter uppercase PRD identifier (must match else IllegalArgumentException is thrown).
     * @param segmentId (Optional) An additional identifier that groups related UUIDs.
     * @return A unique string in the form [prd][uuid][segmentId], or [uuid][prd] if segmentId is null.
     * @throws IllegalArgumentException if prd is not exactly 3 uppercase letters.
     */
    public static String generateCompactUniqueString(String prd, String segmentId) {

        // The length check and the character class together allow exactly three ASCII uppercase
        // letters.
        if (prd == null || prd.length() != 3 || !prd.matches("[A-Z]+")) {
            throw new IllegalArgumentException("PRD must be exactly 3 uppercase letters (A-Z).");
        }

        // Generate a UUID and remove dashes (32 characters)
        String uuid = UUID.randomUUID().toString().replace("-", "");

        // Drop the last 6 characters
        String truncatedUUID = uuid.substring(0, uuid.length() - 6);

        // Concatenate the PRD and segmentId with the UUID
        if (segmentId == null) {
            // Without a segment, the PRD goes last: 32 - 6 = 26 hex characters plus 3 gives 29
            // characters.
            return truncatedUUID + prd;
        } else {
            return prd + truncatedUUID + segmentId;
        }
    }


    /**
     * Copies buff into a new chunk-size buffer. The writer index is moved to the full chunk size,
     * so 100 payload bytes still give 2097152 written bytes by default. buff is not released here,
     * and the caller owns the returned buffer.
     */
    public static WByteBuffer wrapToChunkSize(WByteBuffer buff) {
        WByteBuffer wrappedBuff = MemPoolAllocator.getDefaultPool().get(DQSConfManager.getChunkSize());
        wrappedBuff.writeBytes(buff);
        wrappedBuff.writerIndex(DQSConfManager.getChunkSize());
        return wrappedBuff;
    }

    /**
     * Addresses have the form "ip;pageId;loc" as built by createChunkAddr; "ip;p7;3" gives "p7".
     * Returns null when there is no ';' or no second part.
     */
    public static String getPageIdFromAddr(String chunkAddr) {
        // Check if chunkAddr is not null and contains ";"
        if (chunkAddr != null && chunkAddr.contains(";")) {
            String[] parts = chunkAddr.split(";");
            // Return the second part if available
            return parts.length > 1 ? parts[1] : null;
        }
        return null; // Return null if input is invalid
    }

    /**
     * -1 means the location could not be read: null input, no third part, or a part that is not a
     * number.
     */
    public static int getLocFromAddr(String chunkAddr) {
        // Check if chunkAddr is not null and contains ";"
        if (chunkAddr != null && chunkAddr.contains(";")) {
            String[] parts = chunkAddr.split(";");
            // Return the third part if available
            if (parts.length > 2) {
                try {
                    return Integer.parseInt(parts[2]);
                } catch (NumberFormatException e) {
                    return -1; // Return -1 if parsing fails
                }
            }
            return -1; // Return -1 if location index is not available
        }
        return -1; // Return -1 if input is invalid
    }

    /**
     * Parts are split on ';', so pageID must not contain ';' or parsing picks the wrong parts.
     */
    public static String createChunkAddr(String pageID, int loc) {
        String ip = WCPConfManager.getServerIp();
        return ip + ";" + pageID + ";" + loc;
    }

    /**
     * Reads the whole list, appends the id and rewrites the whole file.
     */
    public static void addQIDtoFile(String qid){
        WList qidList = getQIDList();
        if (qidList == null) {
            return;
        }
        qidList.put(qid);
        writeWListToFile(qidList);
    }
    /**
     * Reads the whole list, drops the matching id and rewrites the whole file.
     */
    public static void removeQIDfromFile(String qid){
        WList qidList = getQIDList();
        if (qidList == null) {
            return;
        }
        for(int i=0;i<qidList.size();i++){
            String currentQid = (String) qidList.get(i);
            if(currentQid.equals(qid)){
                qidList.delete(i);
            }
        }
        writeWListToFile(qidList);
    }
    /**
     * Creates the file and its parent directories when absent, then truncates and overwrites the
     * file. Failures are only logged, never thrown.
     */
    public static void writeWListToFile(WList qidList){
        try {
            File file = new File(qidFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in creating file for qid", e);
        }
        // Open the file for writing, overwriting any existing content
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(qidFilePath, false))) {
            WByteBuffer chunkBuff = qidList.getByteBuff();
            chunkBuff.write(dos);
            chunkBuff.release();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception in writing qid to file", e);
        }
    }
    /**
     * Returns an empty list when the file is missing or empty, and null when reading fails, so
     * callers must handle null.
     */
    public static WList getQIDList(){
        try {
            File file = new File(qidFilePath);
            if (!file.exists()) {
                return new WList();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in creating file for qid", e);
        }
        try (DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(qidFilePath)))) {
            if (fis.available() > 0) {
                WList chunk = null;
                // Mark the stream start so it can be reset after reading the length prefix.
                fis.mark(0);
                // Read the first int (assumed as part of the length prefix).
                int first = fis.readInt();
                int len = WDSUtil.getLength(first);
                // Reset stream so the entire length prefix remains unread for now.
                fis.reset();
                // Read the entire serialized chunk into a temporary buffer.
                WByteBuffer chunkBuff = MemPoolAllocator.getDefaultPool().get(4 + len);
                chunkBuff.read(fis);
                chunk = new WList(chunkBuff);
                chunkBuff.release();
                return chunk;
            } else {
                return new WList();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in reading qid from file", e);
            return null;
        }
    }

}
