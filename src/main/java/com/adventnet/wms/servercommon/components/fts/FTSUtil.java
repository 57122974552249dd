/*
 * Static helpers for the file-transfer service that create, move, copy, delete and checksum files
 * on local disk, and prune old files from its work folders. Most methods time their operation and
 * report it through FTStats, tagging each entry with the stream mode and stream id read from
 * FTSThreadLocal, so they report against whatever stream the calling thread has set; copyFile
 * instead takes the id and mode as arguments. Failures are handled in two ways: moves, copies and
 * temp-file creation record an error in StatsDB and FTStats and rethrow, while the checksum and
 * delete helpers log the error and return null or false. A keyed lock map is also exposed for
 * callers that need to serialise work per pool name.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.LockManager;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Holds no instance state; everything is static and shared by all threads using the class.
 */
public class FTSUtil {

    private static final Logger LOGGER = Logger.getLogger(FTSUtil.class.getName());

    /**
     * Single lock registry shared by every caller, keyed by pool name through getObjLock and
     * releaseObjLock.
     */
    private static LockManager objLock = new LockManager();

    /**
     * Age limit, in whole hours, after which files in the three work folders are deleted.
     */
    private static final int MAXIMUM_HOURS_ALLOWED = 5;

    /**
     * Moves a file with REPLACE_EXISTING, so an existing destination is overwritten. It throws on
     * any failure after recording the error in StatsDB and FTStats.
     */
    public static void moveFile(String sourceFilePath, String destFilePath) throws Exception {
        LOGGER.log(Level.INFO, "FTS--> Moving file.. tempFilePath={0} destFilePath={1}", new Object[]{sourceFilePath, destFilePath});
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            LOGGER.log(Level.INFO, "FTS--> Destination file is already exsist, overriding the exsisting file");
        }
        //create parent directories
        destFile.getParentFile().mkdirs();

        Path temp = null;
        long stime = System.currentTimeMillis();
        try {
            temp = Files.move(Paths.get(sourceFilePath), Paths.get(destFilePath), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while moving file", e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_MOVING_FILE.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "EXCEPTION_IN_MOVING_FILE", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
        // Files.move returns the target path, so its length here is the size of the moved file
        // that goes into the stats entry.
        if (temp != null) {
            LOGGER.log(Level.INFO, "FTS--> File Moved successfully tempFilePath={0} destFilePath={1} timeTaken={2}", new Object[]{sourceFilePath, destFilePath, (System.currentTimeMillis() - stime)});
            FTStats.addFTSFileOperation(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "MOVE_FILE", FTSThreadLocal.getStreamId(), temp.toFile().length(), (System.currentTimeMillis() - stime));
        } else {
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FAILED_TO_MOVE_THE_FILE.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "FAILED_TO_MOVE_THE_FILE", "Client", FTSThreadLocal.getStreamId());
            throw new Exception("Failed to move the file. tempFilePath=" + sourceFilePath + " destFilePath=" + destFilePath);
        }
    }

    /**
     * Compares against free space on the /home/ partition only, whatever folder the file will
     * later go to; the space must be strictly greater than fileSize, so an exact fit returns
     * false.
     */
    public static boolean isDiskSpaceAvailable(long fileSize) throws FTException {
        File home = new File("/home/");
        return (home.getFreeSpace() > fileSize);
    }

    /**
     * Writes a file of exactly ftRequest.getFileSize() bytes, all of value 48, at TEMP_FILE_PATH
     * plus the stream id plus ".txt". It records that path on the status before writing, so the
     * status holds it even if the write fails.
     */
    public static void createTempFile(FTStatus status, FTRequest ftRequest) throws Exception {
        try {
            String tempFilePath = FTSConstants.TEMP_FILE_PATH + ftRequest.getStreamId() + ".txt";
            status.setTempFilePath(tempFilePath);
            long stime = System.currentTimeMillis();
            RandomAccessFile file = new RandomAccessFile(tempFilePath, "rw");
            try {
            file.seek(0L);
            long fileSize = ftRequest.getFileSize();
            // The buffer is capped at 32768 bytes and the loop writes it repeatedly. For a size of
            // 100000 it writes 32768 three times and then 1696. A size of 0 gives an empty buffer
            // and the loop does not run.
            byte[] bytes = new byte[(int) Math.min(fileSize, 32768L)];
            Arrays.fill(bytes, (byte) 48);
            long remaining = fileSize;
            while (remaining > 0) {
                int length = (int) Math.min(remaining, bytes.length);
                file.write(bytes, 0, length);
                remaining -= length;
            }
            LOGGER.log(Level.INFO, "FTS--> Temp file wriiten successfully. filePath={0} TimeTaken={1}", new Object[]{tempFilePath, (System.currentTimeMillis() - stime)});
            FTStats.addFTSFileOperation(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "CREATE_FILE", FTSThreadLocal.getStreamId(), file.length(), (System.currentTimeMillis() - stime));
            } finally {
                file.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while createTempFile. streamId=" + ftRequest.getStreamId(), e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.EXCEPTION_IN_CREATE_TEMP_FILE.getErrorCode(), 1L);
            // The error is tagged with the STREAM_MODE name for mode 2 rather than the thread's
            // stream mode.
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(2), "EXCEPTION_IN_CREATE_TEMP_FILE", "Client", FTSThreadLocal.getStreamId());
            throw e;
        }
    }

    /**
     * Stores endPosition as a whole percent of fileSize; for example 250 of 1000 gives 25. The
     * product is computed as a long before the cast. A fileSize of 0 throws ArithmeticException,
     * which is swallowed, so the progress stays unchanged.
     */
    public static void updateFileStreamPercentage(FTStatus ftStatus, long endPosition, long fileSize) {
        try {
            ftStatus.setProgressPercentage((int) (endPosition * 100 / fileSize));
        } catch (Exception e) {
        }
    }

    /**
     * Full-file MD5 read in 32 KB chunks.
     */
    public static String getMD5Sum(String file) {
        return getMD5Sum(file, 32768);
    }

    /**
     * Hashes the whole file chunk by chunk and returns a lowercase hex string of 32 characters. It
     * returns null on any exception, such as a missing file.
     */
    public static String getMD5Sum(String file, int chunkSize) {
        long stime = System.currentTimeMillis();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            RandomAccessFile raf = new RandomAccessFile(file, "r");
            FileRWStatus fileRWStatus = new FileRWStatus(file, raf, 0, 0);

            try {
                long fileSize = raf.length();

                boolean readFile = true;

                byte[] chunkData;

                // The final chunk is cut at fileSize. For 70000 bytes and chunk 32768 the reads
                // are 0–32768, 32768–65536 and 65536–70000. An empty file makes one zero-length
                // read, so the result is the digest of empty input.
                while (readFile) {
                    if ((fileRWStatus.getCurrPosition() + chunkSize) >= fileSize) {
                        fileRWStatus.setEndPosition(fileSize);
                        readFile = false;
                    } else {
                        fileRWStatus.setEndPosition(fileRWStatus.getCurrPosition() + chunkSize);
                    }

                    chunkData = readFromFile(fileRWStatus.getRaf(), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition());

                    fileRWStatus.setCurrPosition(fileRWStatus.getEndPosition());

                    md.update(chunkData, 0, chunkData.length);
                }
                byte[] bytes = md.digest();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(String.format("%02x", bytes[i]));
                }

                FTStats.addFTSMD5Sum(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "chsum", FTSThreadLocal.getStreamId(), fileSize, (System.currentTimeMillis() - stime));

                return sb.toString();
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Excepiton while getMD5Sum. file=" + file + " streamId=" + FTSThreadLocal.getStreamId() + " remoteFile=" + FTSThreadLocal.getRemoteFile(), e);
            return null;
        }
    }

    /**
     * Hashes only the first 64 KB and the last 64 KB of the file, so content between them does not
     * affect the result.
     */
    public static String getOldMD5Sum(String file) {
        long stime = System.currentTimeMillis();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            RandomAccessFile raf = new RandomAccessFile(file, "r");
            FileRWStatus fileRWStatus = new FileRWStatus(file, raf, 0, 0);

            try {
                long fileSize = raf.length();
                // Files of 512 KB or less return this message text instead of a hex digest, and so
                // does a file of exactly 524288 bytes. Callers cannot tell it from a checksum by
                // nullness alone.
                if (fileSize <= 512 * 1024) {
                    return "Exception: File size is not within acceptable limit (512KB)";
                }

                fileRWStatus.setEndPosition(64 * 1024);
                byte[] chunkData = readFromFile(fileRWStatus.getRaf(), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition());
                md.update(chunkData, 0, chunkData.length);

                fileRWStatus.setEndPosition(fileSize);
                // Starts the second read 64 KB before the end, so it reads the file's last 65536
                // bytes.
                fileRWStatus.setCurrPosition(fileRWStatus.getEndPosition() - 64 * 1024);
                chunkData = readFromFile(fileRWStatus.getRaf(), fileRWStatus.getCurrPosition(), fileRWStatus.getEndPosition());

                md.update(chunkData, 0, chunkData.length);

                byte[] bytes = md.digest();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(String.format("%02x", bytes[i]));
                }

                FTStats.addFTSMD5Sum(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "chsum", FTSThreadLocal.getStreamId(), fileSize, (System.currentTimeMillis() - stime));

                return sb.toString();
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Excepiton while getOldMD5Sum. file=" + file + " streamId=" + FTSThreadLocal.getStreamId() + " remoteFile=" + FTSThreadLocal.getRemoteFile(), e);
            return null;
        }
    }

    /**
     * Reads the byte range [startPosition, endPosition) in full; readFully throws EOFException if
     * the file is shorter. The int cast is within range because callers pass ranges of at most one
     * chunk or 64 KB.
     */
    private static byte[] readFromFile(RandomAccessFile raf, long startPosition, long endPosition) throws IOException {

        raf.seek(startPosition);
        byte[] bytes = new byte[(int) (endPosition - startPosition)];
        raf.readFully(bytes);
        return bytes;
    }

    /**
     * Returns false when either value is null or empty, and otherwise uses exact, case-sensitive
     * string equality. This matches the lowercase hex from the MD5 methods.
     */
    public static boolean verifyCheckSum(String chSum1, String chSum2) {
        if (CommonUtil.isEmpty(chSum1) || CommonUtil.isEmpty(chSum2)) {
            LOGGER.log(Level.WARNING, "FTSERR--> verifyCheckSum md5sum is null.  chSum1={0} chSum={1}", new Object[]{chSum1, chSum2});
            return false;
        }
        if (chSum1.equals(chSum2)) {
            LOGGER.log(Level.INFO, "FTS INFO--> verifyCheckSum  chSum1={0} chSum={1}", new Object[]{chSum1, chSum2});
            return true;
        }
        LOGGER.log(Level.WARNING, "FTSERR--> verifyCheckSum failed. mismatch in md5sum. chSum1={0} chSum={1}", new Object[]{chSum1, chSum2});
        return false;
    }

    public static boolean deleteFile(String tempFilePath) {
        File file = new File(tempFilePath);
        // The length is read before deletion so the stats entry can report the size of the removed
        // file.
        long fileSize = file.length();
        boolean isFileDeleted = false;
        try {
            // A missing file is not an error here; the method simply returns false without
            // recording stats.
            if (file.exists()) {
                long stime = System.currentTimeMillis();
                isFileDeleted = file.delete();
                LOGGER.log(Level.INFO, "FTS INFO--> file deleted successfully. tempFilePath={0}  Time Taken: {1} milliseconds", new Object[]{tempFilePath, (System.currentTimeMillis() - stime)});
                FTStats.addFTSFileOperation(FTSConstants.STREAM_MODE.getName(FTSThreadLocal.getStreamMode()), "DELETE_FILE", FTSThreadLocal.getStreamId(), fileSize, (System.currentTimeMillis() - stime));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Excepiton while deleteFile. tempFilePath=" + tempFilePath + " remoteFile=" + FTSThreadLocal.getRemoteFile(), e);
            isFileDeleted = false;
        }
        return isFileDeleted;
    }

    /**
     * Copies with REPLACE_EXISTING and returns the destination path as a string. Only IOException
     * is recorded in StatsDB and FTStats before being rethrown; other exceptions pass up without
     * stats.
     */
    public static String copyFile(String sourcePath, String destinationPath, String streamId, int streamMode) throws Exception {

        try {
            Path sourceFilePath = Paths.get(sourcePath);
            Path targetFilePath = Paths.get(destinationPath);

            Path copyFilePath = null;
            long stime = System.currentTimeMillis();
            copyFilePath = Files.copy(sourceFilePath, targetFilePath, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.log(Level.INFO, "File copied successfully. FilePath: {0}, Time Taken: {1} milliseconds", new Object[]{destinationPath, (System.currentTimeMillis() - stime)});

            FTStats.addFTSFileOperation(FTSConstants.STREAM_MODE.getName(streamMode), "COPY_FILE", streamId, copyFilePath.toFile().length(), (System.currentTimeMillis() - stime));

            return copyFilePath.toString();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "An exception occurred while attempting to copy the file =" + sourcePath, e);
            StatsDB.recordError(ComponentConstants.FTS.getModuleCode(), ComponentConstants.FTS.FTS_FILE_COPY_EXCEPTION.getErrorCode(), 1L);
            FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "FTS_FILE_COPY_EXCEPTION", "Client", streamId);
            throw e;
        }
    }

    /**
     * Prunes the temp, copy and load-test folders, each with the same age limit.
     */
    protected static void deleteOlderFiles() {
        deleteOlderFiles(FTSConstants.TEMP_FILE_PATH, MAXIMUM_HOURS_ALLOWED);
        deleteOlderFiles(FTSConstants.COPY_FILE_PATH, MAXIMUM_HOURS_ALLOWED);
        deleteOlderFiles(FTSConstants.LOADTEST_FILE_PATH, MAXIMUM_HOURS_ALLOWED);
    }

    /**
     * First counts entries so that a missing or empty folder only logs a warning and returns. It
     * then deletes each entry whose last-modified time is at least maximumHoursAllowed whole hours
     * before now.
     */
    private static void deleteOlderFiles(String folderPath, int maximumHoursAllowed) {
        Path folder = Paths.get(folderPath);
        if (!Files.exists(folder)) {
            LOGGER.log(Level.WARNING, "The specified folder does not exist:  {0}", folderPath);
            return;
        }
        try (Stream<Path> folderEntries = Files.list(folder)) {
            long fileCount = folderEntries.count();
            if (fileCount == 0) {
                LOGGER.log(Level.WARNING, "FTS--> File not found count: {0}", fileCount);
                return;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "FTS--> Error occurred FilesListCount: {0} ", e);
            return;
        }

        LocalDateTime currentDateTime = LocalDateTime.now();
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(folder)) {
            for (Path file : directoryStream) {
                Instant lastModifiedTime = Files.getLastModifiedTime(file).toInstant();
                LocalDateTime fileDateTime = lastModifiedTime.atZone(ZoneId.systemDefault()).toLocalDateTime();

                Duration duration = Duration.between(fileDateTime, currentDateTime);
                // Duration.toHours truncates, so with a limit of 5 a file aged 4h59m is kept and
                // one aged 5h00m is deleted.
                if (duration.toHours() >= maximumHoursAllowed) {
                    Files.delete(file);
                    LOGGER.log(Level.INFO, "FTS--> DeletedOldFile: {0} ", file);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "FTS--> An exception occurred in deleteOlderFiles method", e);
        }
    }

    /**
     * Returns the result of objLock.lock for this pool name; each call should be matched by
     * releaseObjLock with the same name.
     */
    public static Object getObjLock(String poolName) {
        return objLock.lock(poolName);
    }

    /**
     * Releases the entry taken by getObjLock for the same pool name.
     */
    public static void releaseObjLock(String poolName) {
        objLock.release(poolName);
    }

}
