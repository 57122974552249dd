/*
 * Runs one put or get load-test transfer on its own thread. It ensures the matching
 * TestFile<size>MB.txt exists and registers a FTSLoadTestStatus under the request id in the map
 * shared with FTSLoadTest. It then hands the file to FTS and stores the returned FTStatus; on
 * failure it stores a substitute status with code 3001 carrying the exception message. The map is
 * captured at construction, so a producer must be built after FTSLoadTest.init succeeds.
 */
package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.servercommon.components.fts.FTRequest;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.FTSConstants;
import com.adventnet.wms.servercommon.components.fts.FTStatus;
import com.adventnet.wms.servercommon.components.fts.RemoteFile;
import com.adventnet.wms.servercommon.dc.DC;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FTSLoadTestProducer extends Thread{

	 private static final Logger LOGGER = Logger.getLogger(FTSLoadTestProducer.class.getName());
	 private String reqID;
	 private Hashtable params = null;
	 private Hashtable<String,FTSLoadTestStatus> loadTestStatus = FTSLoadTest.getMap();
	 
	 public FTSLoadTestProducer(Hashtable params,String reqID){
		 this.params = params;
		 this.reqID = reqID;
	 }
	 
	 
	 
		@Override
		public void run() {
			// The status entry is registered before the transfer, so a status query in the
			// meantime sees the request as in progress.
			try{
				String rkey = null;
				String cluster = params.get("cluster")==null?DC.getCluster():(String)params.get("cluster");
				String opr = (String) params.get("operation");
				String DCName = params.get("dc_name")==null?DC.getDrDCId():(String)params.get("dc_name");									//by default sent to the DR dc
				// A non-numeric file_size throws here, before any entry is registered, so the
				// request id never appears in status results.
				int fSizeInMb = Integer.parseInt(params.get("file_size")==null?"2":(String)params.get("file_size"));		//Default file size 2mb
				boolean copyFile = Boolean.parseBoolean((String)params.get("copy_file"));	//no copy unless copy_file is true
				
				//create a file for the user if it doesnot exists
				createFileIfNotExists(fSizeInMb);
				// Built with the requested DC name before it is cleared below, so status output
				// still names the local DC for local transfers.
				FTSLoadTestStatus ltStats = new FTSLoadTestStatus(DCName,cluster);
				loadTestStatus.put(reqID, ltStats);//added to global cache
				
				// A target equal to this DC becomes null and is passed to RemoteFile that way; a
				// null DCName stays null.
				DCName = DCName!=null && DCName.equals(DC.getDCId())?null:DCName;
				if(DCName!=null){	//remote key only for another dc
					rkey = "12345";
				}
				RemoteFile remoteFile = new RemoteFile(DCName, cluster,null,null,rkey,true);
				if("put".equalsIgnoreCase(opr)){	
					LOGGER.info("SH FTS --> PUT reqId="+reqID);
					try{
						// reqID goes to FTS with the file, and FTSLoadTest's status lookups find
						// FTS entries by matching their process channel to this id.
						ltStats.setStatus(FTS.transferFile(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + fSizeInMb + "MB.txt",remoteFile,reqID ,copyFile));
					}catch(Exception e){//dummy status marking the failure
						FTRequest ftReq = new FTRequest(remoteFile,null);
						// The substitute request's process channel is set to reqID, which is the
						// value the status lookups search for.
						ftReq.setProcccessChannel(reqID);
						FTStatus ftStatus = new FTStatus(ftReq,null, "error");
						ftStatus.setStatus(e.getMessage());
						ftStatus.setStatusCode(3001);
						ltStats.setStatus(ftStatus);
					}
				}else if("get".equalsIgnoreCase(opr)){
					LOGGER.info("SH FTS --> GET reqId="+reqID);
					try{
						ltStats.setStatus(FTS.fetchFile(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + fSizeInMb+ "MB.txt",remoteFile,reqID,copyFile));
					}catch(Exception e){//dummy status marking the failure
						FTRequest ftReq = new FTRequest(remoteFile,null);
						ftReq.setProcccessChannel(reqID);
						FTStatus ftStatus = new FTStatus(ftReq,null, "Error");
						ftStatus.setStatus(e.getMessage());
						ftStatus.setStatusCode(3001);
						ltStats.setStatus(ftStatus);
					}
				}else{
					// For an unknown or missing opr the entry is removed before failing.
					loadTestStatus.remove(reqID);
					throw new Exception("Wrong opr. opr="+opr);
				}
				// Reached after put or get completes or fails, but not after the wrong-opr throw.
				ltStats.requestEnded();
				LOGGER.info("SH FTS --> FTS status msg : "+ltStats.getStatusMsg());
			}catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"SH FTS --> Exception in fts load test producer.",e);
			}
		}



		/**
		 * Static and synchronized, so concurrent producers asking for the same size don't write
		 * one file at once. It writes sizeInMb*1024 lines, each made of Line:i, 1010 a's and a
		 * newline, about 1 KB per line. Size 2 gives 2048 lines, and the first line is 1017 bytes.
		 * An existing file is reused whatever its content.
		 */
		private static synchronized void createFileIfNotExists(int sizeInMb){
			File file = new File(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + sizeInMb + "MB.txt");
			if(!file.exists()){
				int fileSize = sizeInMb*1024; 
				int lineLength = 1010;
				StringBuffer line = new StringBuffer();
				for(int i = 0;i<lineLength;i++){
					line.append("a");
				}
				line.append("\n");
				try
				{
					try (FileWriter fw = new FileWriter(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + sizeInMb  + "MB.txt")) {
						for(int i=0;i<fileSize;i++){
							fw.append("Line:"+i);
							fw.append(line);
						}
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.SEVERE,"SH FTS --> Exception While creating file",e);
					// The partial file is removed, so a later call rebuilds it instead of reusing
					// it.
					file.delete();
					return;
				}
				LOGGER.log(Level.INFO,"SH --> file creation for ftsloadtest. file={0}",file);
			}else{LOGGER.log(Level.INFO,"SH --> file already created for ftsloadtest. file={0}",file);}
		}
}
