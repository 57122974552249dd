/*
 * Moves a RocksDB store to a replacement server in two phases driven by the AR framework:
 * prepare() takes a full backup, ships it, and restores it remotely, then perform() catches the
 * remote copy up. In file-stream mode the catch-up is an incremental backup whose changed files
 * are sent in parallel, followed by a remote init; in WAL-stream mode a WAL stream is started
 * during prepare and ended in perform, then checked with a verification record. Each step returns
 * a boolean, and a false result or a raised abort flag stops the phase and reports a failure code
 * through ARManager. Most run state is static and so shared across instances: the abort flag, the
 * tar file name, the prepare timestamp, and the progress and status maps. prepare must run before
 * perform, because perform relies on its backup, timestamp and tar name.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.adventnet.wms.servercommon.grid.ar.ARModule;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RocksDBARModule implements ARModule {

    private static final Logger LOGGER = Logger.getLogger(RocksDBARModule.class.getName());

    /**
     * Selects the prepare/perform path through arMode; any other value skips both restore branches
     * in prepare and takes the WAL branch in perform.
     */
    public static final int WAL_STREAM_MODE = 1;
    public static final int FILE_STREAM_MODE = 2;

    private long maximumPrepareTime = 60*1000L;
    /**
     * Static, so setMaximumPerformTime changes it for every instance;
     * transferIncrementalBackupFiles uses it as the invokeAll timeout in seconds, so the default
     * 30 allows thirty seconds for all incremental files together.
     */
    private static long maximumPerformTime = 30;

    /**
     * Size of the fixed thread pool that sends incremental backup files in parallel.
     */
    private static int maxThreadForIncrementalBackup = 5;

    /**
     * tarFileSize and tarFileSendTimeTaken feed the "[size@duration]" summary in the prepare
     * success status; numRecordsSent feeds the final WAL-mode progress title.
     */
    private static long tarFileSize = 0;
    private static long numRecordsSent = 0;
    private static long tarFileSendTimeTaken = 0;
    /**
     * Volatile because abort() may set it on a different thread from the one running prepare or
     * perform, which read it before each step.
     */
    private static volatile boolean abortFlag = false;

    /**
     * Bare file name returned by createTar, not a full path; it is joined with the tar directory
     * for the transfer and passed as is to the remote untar and restore calls.
     */
    private static String tarFile;
    private int arMode = FILE_STREAM_MODE;
    // 1 = parallel, 2 = sequential
    private int executionType = 1;

    /**
     * Moment the full backup finished in prepare; perform sends only backup files modified after
     * it. A value of -1 admits every file.
     */
    private static long prepareBackupTimeStamp = -1L;
    /**
     * Plain HashMap returned directly by getProgress, so callers see later updates and the clear
     * at the end of perform.
     */
    private static HashMap<String, String> progressMap = new HashMap<>();
    private static Hashtable<String, Object> statusMap = new Hashtable<>();
    /**
     * Stays -1 until transferIncrementalBackupFiles counts the changed files; shown in the final
     * perform progress title.
     */
    private static int incrementalBackupFileCount = -1;

    @Override
    public boolean init(int serverMode) {
        // Resets per-run values only; abortFlag is reset by prepare, and the progress and status
        // maps keep earlier entries.
        LOGGER.log(Level.INFO, "SNA-- RocksDBARModule init");
        tarFile = "";
        prepareBackupTimeStamp = -1L;
        incrementalBackupFileCount = -1;
        return true;
    }

    @Override
    public void prepare() {
        // Cleared at the start so an abort from an earlier run does not fail this one at the first
        // check.
        abortFlag = false;
        try {
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare : RocksDB for Active Replacement");
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare : Disabling file deletions");
            updateProgress("Disabling file deletions", "0");
            // The flag is tested before each step, and short-circuit evaluation means an aborted
            // run never starts the next step; a step already running is not checked again.
            if(abortFlag || !RocksDBManager.disableFileDeletions()) {
                LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Prepare : Failed because rocksdb failed to disable file deletion");
                // 101 is the code every prepare failure reports; 100 marks prepare success.
                ARManager.updateStatus(RocksDBARModule.this, 101, "failed to disable file deletion");
                return;
            }
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare: Creating Backup");
            updateProgress("Creating Backup", "5");
            if(abortFlag || !createBackup()){
                LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Prepare : Failed because error in creating rocksdb backup");
                ARManager.updateStatus(RocksDBARModule.this, 101, "unable to create the rocksdb backup");
                return;
            }
            // Taken after the backup completes, not before it, so perform's incremental pass picks
            // up files the backup engine writes from this moment on.
            prepareBackupTimeStamp = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "SNA-- RocksDB Prepare: Backup Created");
            LOGGER.log(Level.INFO, "SNA-- RocksDB Prepare: Initiating File Transfer Process");
            updateProgress("Streaming Tar File", "20");
            if(abortFlag || !transferBackupFiles()) {
                LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Prepare : Failed because backup files was not transferred");
                ARManager.updateStatus(RocksDBARModule.this, 101, "backup files were not transferred");
                return;
            }
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare: File Transfer Process Completed");
            // The file-stream path ends prepare with a remote untar of the shipped tar; the WAL
            // path below restores remotely and then opens a stream that stays live until perform.
            if(arMode == FILE_STREAM_MODE) {
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR --  Prepare : Initiating remote untar");
                updateProgress("Executing remote restore", "80");
                if(abortFlag || !executeRemoteUntar()) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Prepare : Failed because remote restore was not successful");
                    ARManager.updateStatus(RocksDBARModule.this, 101, "remote restore was not successful");
                    return;
                }
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare: Restore Process Completed");
            }
            if(arMode == WAL_STREAM_MODE) {
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR --  Prepare: Initiating restore process");
                updateProgress("Executing remote restore", "60");
                if(abortFlag || !executeRemoteRestore()) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Prepare : Failed because remote restore was not successful");
                    ARManager.updateStatus(RocksDBARModule.this, 101, "remote restore was not successful");
                    return;
                }
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare: Restore Process Completed");
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare: Starting WAL Stream");
                updateProgress("Starting WAL Stream", "80");
                if(abortFlag || !startStreaming()) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Prepare : Failed to start streaming ");
                    ARManager.updateStatus(RocksDBARModule.this, 101, "failed to start streaming ");
                    return;
                }
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR --  Prepare: WAL Stream in running");
            }
            updateProgress("Success", "100");
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Prepare: Finished for Active Replacement");
            // With the default formatting this reports the tar size and send time, for example
            // "[<size>@<duration>] -- Completed".
            ARManager.updateStatus(RocksDBARModule.this, 100, String.format("%s -- Completed", getFileTransferData()));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SNA-- RocksDB Prepare Failed - Exception occurred", e);
            try {
                // Reporting the failure can itself throw; that is logged at FINE so it cannot
                // escape prepare.
                ARManager.updateStatus(RocksDBARModule.this, 101, "Exception occurred in prepare");
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "SNA-- Exception occurred in failure update status inside prepare", ex);
            }
        }
    }

    @Override
    public void perform() {
        try {
            LOGGER.log(Level.INFO, "SNA--RocksDBAR -- Perform : Starting in mode : {0}", arMode);
            if(arMode == FILE_STREAM_MODE) {
                // Writes a new backup into the directory prepare filled, then sends only the files
                // that changed since prepareBackupTimeStamp.
                if(abortFlag || takeIncrementalBackup() == false) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Perform : Failed because of incremental backup was not created");
                    ARManager.updateStatus(RocksDBARModule.this, 201, "failed because incremental backup was not created");
                    return;
                }
                updateProgress("Took Incremental Backup", "20");
                if(abortFlag || !transferIncrementalBackupFiles()) {
                    LOGGER.log(Level.SEVERE, "SNA-- RockDBAR -- Perform : Incremental backup files has been failed to transferred");
                    ARManager.updateStatus(RocksDBARModule.this, 201, "failed because incremental files were not transferred");
                    return;
                }
                LOGGER.log(Level.INFO, "SNA--RocksDBAR - Incremental files has been transferred successfully");
                updateProgress("Initiating RocksDB in AR ip", "80");
                if(abortFlag || !executeRemoteRocksDBInit()) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDBAR -- Perform : failed because remote rocksdb init and restore was not successful");
                    ARManager.updateStatus(RocksDBARModule.this, 201, "remote rocksdb init and restore was not successful");
                    return;
                }
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Perform : Restore Process Completed");
                updateProgress(incrementalBackupFileCount + " Incremental backup files Successfully Transfer", "100");
                ARManager.updateStatus(RocksDBARModule.this, 200, "");
            }
            else {
                // Written before the stream is ended so that the record travels through the WAL
                // stream; verifyRecord then checks that the same value reached the remote side.
                String vericationValue = RocksDBManager.putVerificationRecord();                

                updateProgress("Ending WAL Stream", "0");
                if(abortFlag || !endStreaming()) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDB - RocksDBARModule perform failed because streaming did not end successfully");
                    ARManager.updateStatus(RocksDBARModule.this, 201, "streaming did not end successfully");
                    return;
                }
                updateProgress("Verifying Record", "0");
                if(abortFlag || !RocksDBCommunicator.verifyRecord(vericationValue)) {
                    LOGGER.log(Level.WARNING, "SNA-- RocksDB - RocksDBARModule perform failed - verification record mismatch");
                    ARManager.updateStatus(RocksDBARModule.this, 201, "verification record mismatch");
                    return;
                }
                updateProgress(numRecordsSent + " records sent", "100");
                LOGGER.log(Level.INFO, "SNA-- RocksDB Performed Active Replacement");
                ARManager.updateStatus(RocksDBARModule.this, 200, "");                
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SNA-- RocksDBAR - Perform : Failed - Exception in perform", e);
            try {
                ARManager.updateStatus(RocksDBARModule.this, 201, "Exception in perform");
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "SNA-- RocksDBAR -- Perform : Failure occurred in failure updating the status", ex);            }
        }
        // Reached only after success or after an exception; the early returns on step failure
        // leave the last title and progress in the map.
        progressMap.clear();
    }

    public void setMaximumPrepareTime(long maximumPrepareTime) {
        this.maximumPrepareTime = maximumPrepareTime;
    }
    /**
     * Must be set before prepare, because prepare and perform both branch on this value and must
     * agree.
     */
    public void setARMode(int arMode) {
        this.arMode = arMode;
    }

    @Override
    public long getMaximumPrepareTime() {
        return maximumPrepareTime;
    }

    public static void setMaximumPerformTime(long maximumPerformTime) {
        RocksDBARModule.maximumPerformTime = maximumPerformTime;
    }

    @Override
    public long getMaximumPerformTime() {
        return maximumPerformTime;
    }

    @Override
    public void onComplete(int serverMode) {
        // Closes the communicator used for every remote call once the framework signals
        // completion.
        RocksDBCommunicator.close();
    }

    @Override
    public void abort() {
        LOGGER.log(Level.WARNING, "SNA-- RocksDB - RocksDBARModule Abort Request received");
        abortFlag = true;
        RocksDBManager.enableFileDeletions();
        RocksDBCommunicator.abortStreaming();
        RocksDBBackupManager.close();
    }

    @Override
    public Map<String, String> getProgress() {
        return progressMap;
    }

    @Override
    public int getExecutionType() {
        return executionType;
    }

    public void setExecutionSequential() {
        executionType = 2;
    }

    public void setExecutionParallel() {
        executionType = 1;
    }

    @Override
    public int getModuleId() {
        // Fixed identifier and name under which ARManager tracks this module.
        return 104;
    }

    @Override
    public String getModuleName() {
        return "RocksDB";
    }

    @Override
    public Hashtable<String,Object> getStatus(int serverMode) {
        // Returns the live static map that createBackup, takeIncrementalBackup and
        // transferBackupFiles fill with timing entries.
        return statusMap;
    }

    @Override
    public Hashtable<String, Object> getDetailedStatus(int serverMode) {
        return null;
    }

    /**
     * Empties the backup directory first so the full backup starts clean; takeIncrementalBackup
     * later reuses the same directory without clearing it, so only its new files have later
     * timestamps.
     */
    private static boolean createBackup() {
        LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Clearing backup dir");
        RocksDBBackupManager.clearDir(new File(RocksDBBackupManager.rocksDBBackupDirPath));
        if(!RocksDBBackupManager.initialize()) {
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Backup Manager Initialize Failed");
            return false;
        }
        long backupStartTime = System.currentTimeMillis();
        if(!RocksDBBackupManager.createBackup()) {
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Create Backup Failed");
            return false;
        }
        LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Time taken for creating the backup : {0}", (System.currentTimeMillis() - backupStartTime));
        // The elapsed time is measured again here, so the stored value can be slightly larger than
        // the logged one.
        updateStatus("backup time", (System.currentTimeMillis() - backupStartTime));
        return true;
    }

    /**
     * Calls createBackup again without clearing the directory or reinitialising, so it relies on
     * the backup manager state left by prepare.
     */
    private static boolean takeIncrementalBackup() {
        LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- creating the incremental backup");
        long backupStartTime = System.currentTimeMillis();
        if(!RocksDBBackupManager.createBackup()) {
            LOGGER.log(Level.INFO, "SNA -- RocksDBAR - Incremental backup has been failed");
            return false;
        }
        LOGGER.log(Level.INFO, "SNA -- RocksDBAR - Incremental backup created successfully. Time Taken :{0}", (System.currentTimeMillis() - backupStartTime));
        updateStatus("Incremental Backup time", (System.currentTimeMillis() - backupStartTime));
        return true;
    }

    private static boolean transferBackupFiles() {
        try {
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Creating tar to send the backup files");
            long tarCreationStartTime = System.currentTimeMillis();
            // createTar packs the backup directory into a tar whose name is kept for the remote
            // untar and restore steps.
            tarFile = RocksDBBackupManager.createTar();
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Tar creation completed {0} : Time taken : {1}", new Object[]{tarFile, (System.currentTimeMillis() - tarCreationStartTime)});
            updateProgress("Tar file created", "30");
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Started Sending tar files : {0} ", tarFile);
            long transferStartTime = System.currentTimeMillis();
            String tarFilePath = RocksDBBackupManager.rocksDBTarDirPath + File.separator + tarFile;
            // The same absolute path is given as source and destination, so the receiving side
            // writes the tar at the same location.
            boolean result = RocksDBCommunicator.transferFile(tarFilePath,tarFilePath );
            tarFileSendTimeTaken = System.currentTimeMillis() - transferStartTime;
            updateStatus("tar file transfer time", tarFileSendTimeTaken);
            // Progress moves to 50 whether or not the send succeeded; the returned result decides
            // whether prepare continues.
            updateProgress(result ? "Tar file sent successfully" : "Tar file transfer failed", "50");
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Tar file streaming successfully ended : {0} , TimeTaken :{1}", new Object[]{tarFile, tarFileSendTimeTaken});
            return result;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SNA-- RocksDB - ARModule - File Transfer failed", e);
        }
        return false;
    }

    private static boolean transferIncrementalBackupFiles() {
        try {
            long startTime = System.currentTimeMillis();
            // Collects every file under the backup directory whose modification time is later than
            // the end of the full backup.
            ArrayList<File> fileList = getFileSince(prepareBackupTimeStamp);
            incrementalBackupFileCount = fileList.size();
            updateProgress("Got the modified files", "40");
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR-- No of files need to backuped from incremental backup filelist:{0}-TimeTaken:{1}-maxThreads :{2}:", new Object[]{fileList.size(),(System.currentTimeMillis()-startTime),maxThreadForIncrementalBackup});
            ExecutorService workers =  Executors.newFixedThreadPool(maxThreadForIncrementalBackup);
            ArrayList<FileTransferExecutor> joblist = new ArrayList<>();
            // largest files first
            fileList.sort((o1, o2) -> {
                // Sorts by descending size so the pool starts the largest transfers first; sizes
                // 10, 500 and 40 bytes come out as 500, 40, 10.
                if(o1.length() > o2.length()) {
                    return -1;
                }
                if(o1.length() < o2.length()) {
                    return 1;
                }
                return 0;
            });
            for(File f : fileList) {
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Adding incremental file {0}", f.getAbsolutePath());
                joblist.add(new RocksDBARModule.FileTransferExecutor(f));
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Added incremental file  {0}", f.getAbsolutePath());
            }
            LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- Size of the jobslist {0}", joblist.size());
            updateProgress("Started Streaming Files", "60");
            // Blocks until every task finishes or the timeout in seconds passes; tasks still
            // running at the timeout are cancelled.
            List<Future<Object>> futureList = workers.invokeAll(joblist, maximumPerformTime, TimeUnit.SECONDS);
            workers.shutdown();
            if(futureList == null) {
                LOGGER.log(Level.INFO, "SNA- RocksDBAR -- Future List is Empty");
                return false;
            }
            LOGGER.log(Level.INFO, "SNA- RocksDBAR -- Size of the Jobs list {0} and Future List :{1}", new Object[]{joblist.size(), futureList.size()});
            // Any shortfall in results counts as failure rather than a partial success.
            if(futureList.size() < joblist.size()) {
                return false;
            }
            // get() on a future cancelled by the timeout throws CancellationException, which the
            // catch below turns into false; a task that returned false also stops the check.
            for(Future f : futureList) {
                LOGGER.log(Level.INFO, "SNA-- RocksDBAR -- status of the incremental backup status {0}", f.get());
                if(!(Boolean) f.get()) {
                    LOGGER.log(Level.INFO, "SNA- RocksDBAR -- Incremental Backup failed due to Rocksdb incremental backup is not transferred");
                    return false;
                }
            }
            return true;
        }
        catch(Exception exp) {
            LOGGER.log(Level.SEVERE,"SNA-- RocksDBAR -- Incremental file transfer failed",exp);
            return false;
        }
    }

    /**
     * Asks the remote side to unpack the tar sent during prepare; any exception becomes false so
     * prepare reports a plain failure.
     */
    private boolean executeRemoteUntar() {
        try {
            LOGGER.log(Level.INFO, "SNA-- remote untar call tar file: {0}", tarFile);
            return RocksDBCommunicator.executeRemoteUntar(tarFile);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SNA-- Remote untar fail", e);
        }
        return false;
    }

    /**
     * Sends the remote init used after incremental files arrive; exceptions are logged and turned
     * into false.
     */
    private boolean executeRemoteRocksDBInit() {
        try {
            LOGGER.log(Level.INFO, "SNA-- sending remote rocksdb init call ");
            return RocksDBCommunicator.executeRemoteRocksDBInit();
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "SNA-- Remote untar fail", e);
            return false;
        }
    }

    private static ArrayList<File> getFileSince(long time) {
        return getFiles(new File(RocksDBBackupManager.rocksDBBackupDirPath),time);
    }

    /**
     * Recurses into subdirectories, but the filter applies to directories too, so a directory
     * whose own modification time is not after since is skipped along with everything inside it.
     */
    private static ArrayList<File> getFiles(File file,final long since){
        ArrayList<File> list = new ArrayList<>();
        File[] files = file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File newfile) {
                // Strict comparison: a file stamped exactly at since is excluded.
                return (newfile.lastModified()>since);
            }
        });
        for (int i = 0; i < files.length; i++) {
            if(files[i].isDirectory()){
                list.addAll(getFiles(files[i],since));
            }else if(files[i].isFile()){
                list.add(files[i]);
            }
        }
        return list;
    }

    /**
     * Remote restore for WAL mode, named by the same tar file; exceptions become false.
     */
    private static boolean executeRemoteRestore() {
        try {
            return RocksDBCommunicator.executeRemoteRestore(tarFile);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SNA-- RocksDB - Execute Remote Restore failed", e);
        }
        return false;
    }

    /**
     * No catch here, so an exception from startStreaming reaches prepare's outer handler and
     * reports the generic prepare failure.
     */
    private static boolean startStreaming() {
        return RocksDBCommunicator.startStreaming();
    }

    /**
     * Exceptions while ending the stream become false, so perform reports "streaming did not end
     * successfully" instead of the generic message.
     */
    private static boolean endStreaming() {
        try {
            return RocksDBCommunicator.endStreaming();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SNA-- RocksDB - End streaming failed", e);
        }
        return false;
    }

    /**
     * Holds whatever size was last passed in; if nothing was passed the summary shows zero.
     */
    static void setFileTransferData(long tarFileSize) {
        RocksDBARModule.tarFileSize = tarFileSize;
    }

    /**
     * Combines the stored tar size and send time into the bracketed "size@duration" text used in
     * prepare's success status.
     */
    private static String getFileTransferData() {
        return String.format("[%s@%s]", WMSUtil.HumanReadable.getMemSize(tarFileSize), WMSUtil.HumanReadable.getDuration(tarFileSendTimeTaken, true));
    }

    public static void setMaxThreadsForIncrementalBackup(int maxThreads) {
        maxThreadForIncrementalBackup= maxThreads;
    }

    public static int getMaxThreadsForIncrementalBackup() {
        return maxThreadForIncrementalBackup;
    }

    static void setNumRecordsSent(long numRecordsSent) {
        RocksDBARModule.numRecordsSent = numRecordsSent;
    }

    /**
     * A null argument leaves that entry unchanged, so a caller can update only the title or only
     * the percentage.
     */
    static void updateProgress(String title, String progress) {
        if(title != null) {
            progressMap.put("Title", title);
        }
        if(progress != null) {
            progressMap.put("Progress", progress);
        }
    }

    /**
     * Hashtable put rejects null keys and values, so callers must pass both.
     */
    static void updateStatus(String key, Object value) {
        statusMap.put(key,value);
    }

    /**
     * One task per incremental file; it returns Boolean.TRUE or Boolean.FALSE and never throws, so
     * failures reach transferIncrementalBackupFiles as false results.
     */
    static class FileTransferExecutor implements Callable<Object> {
        private File file = null;
        public FileTransferExecutor(File file) {
            this.file = file;
        }

            @Override
            public Object call() {
                try{
                    LOGGER.log(Level.INFO, "SNA-- sending incremental file {0}", file.getAbsolutePath());
                    long transferStartingTime = System.currentTimeMillis();
                    // As with the full tar, the local absolute path is also the remote
                    // destination; a false return stops the task before the success logs.
                    if(!RocksDBCommunicator.transferFile(file.getAbsolutePath(),file.getAbsolutePath(), true)) {
                        LOGGER.log(Level.WARNING, "SNA-- failed to transfer incremental file {0}", file.getAbsolutePath());
                        return false;
                    }
                    // file.length() is read after the send, so it reports the size at that moment.
                    LOGGER.log(Level.INFO, "SNA--RocksDBAR -- Incremental backup file has been transferred filePath:{0} fileSize:{1} transferTime:{2}", new Object[]{file.getAbsolutePath(), file.length(), (System.currentTimeMillis()-transferStartingTime)});
                    LOGGER.log(Level.INFO, "SNA-- sent incremental file {0}", file.getAbsolutePath());
                }catch(Exception exp) {
                    LOGGER.log(Level.SEVERE,"SNA-- unable to transfer the file",exp);
                    return false;
                }
                return true;
            }

    }
}
