/*
 * Serves agent requests by dispatching on the operation parameter. put and get, either singly or
 * across a fixed DC list, each start a FTSLoadTestProducer thread under a fresh random request id.
 * status reports on those requests, and verify reads bytes near the end of a generated test file.
 * Every call first runs init, which sets up FTS with FTSPutListenerImpl and FTSGetListenerImpl
 * once the dispatcher and session manager are ready, and creates the shared request map and test
 * file directory. Producer threads fill that map, keyed by request id, and status entries are tied
 * to FTS's own status map by matching each request's process channel against the request id.
 */
package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.fts.FTGetListener;
import com.adventnet.wms.servercommon.components.fts.FTPutListener;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.FTSConstants;
import com.adventnet.wms.servercommon.components.fts.FTStatus;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Agent module for load testing FTS.
 * Supported operations: status, put, get, verify, putall and getall.
 * Parameters read: operation, reqid, file_size (in MB), dc_name, cluster and copy_file.
 */

public class FTSLoadTest extends WmsRuntime {

	  private static final Logger LOGGER = Logger.getLogger(FTSLoadTest.class.getName());
	  /**
	   * Destination DC names for putall and getall, one transfer per entry in list order, so each
	   * of those calls starts twelve threads.
	   */
	  private List<String> dcList = new ArrayList<String>(Arrays.asList("in1", "in2", "au1", "au2", "eu1", "eu2", "us3", "us4", "jp1", "jp2", "cn2", "cn3"));
	  /**
	   * Request id to load-test status, created once by init and shared with producer threads
	   * through getMap. Hashtable synchronizes each put from a producer and each read here.
	   */
	  private static Hashtable<String, FTSLoadTestStatus> loadTestStatus = null;
	  /**
	   * Operations that start a single producer; status and verify are matched by earlier branches
	   * of getInfo, so only put and get reach that path.
	   */
	  private static HashSet<String> oprVal = null;
	  /**
	   * Set only after a successful init, so a failed attempt is retried on the next getInfo call.
	   */
	  private static boolean isInit =  false;
	  /**
	   * Each construction replaces the static set, so the set belongs to whichever instance was
	   * built last.
	   */
	  public FTSLoadTest() {
		  oprVal = new HashSet();
		  oprVal.add("status");
		  oprVal.add("put");
		  oprVal.add("get");
		  oprVal.add("verify");
	  }

	 

	 
	  /**
	   * Returns true once setup has succeeded. Until the dispatcher and session manager report
	   * initialised, it logs a warning and returns false without touching FTS. If FTS was already
	   * initialised, its listeners are left as they are and only the map and directory are set up.
	   */
	  private static boolean init(){
		  if(!isInit) {
			  if((WCPDispatcher.isInitialised() && WCPSessionManager.isInitialised()) ) {
				  try {
					  if(!FTS.isInitialised()){
						  FTPutListener putListener = new FTSPutListenerImpl();
						  FTGetListener getListener = new FTSGetListenerImpl();
						  FTS.initialize(true, true, getListener, putListener);
						  
						  LOGGER.log(Level.SEVERE,"SH --> fts loadtest FTS.isInitialised");
					  }
					  // Producers read this map when they are constructed, so it must exist before
					  // getInfo starts any of them.
					  loadTestStatus = new Hashtable();
					  File dir = new File(FTSConstants.LOADTEST_FILE_PATH);
					  // Also creates missing parent directories; createFileIfNotExists later
					  // writes the test files here.
					  dir.mkdirs();
					  LOGGER.log(Level.SEVERE,"SH --> fts loadtest dir created, dir={0}",dir.getAbsolutePath());
					  isInit = true;
				  }catch(Exception e) {
					  LOGGER.log(Level.SEVERE,"SH --> Exception in initializing listener",e);
				  }
			  }
			  else {
				  LOGGER.warning("SH --> WCPDispatcher and WCPSessionManager not initialized");
			  }
		  }
		  return isInit;
	  }

	  @Override
	  public Hashtable getInfo(Hashtable params) {
	    Hashtable<String, Object> resultMap = new Hashtable<String, Object>();
	    try {
	    	String opr = (String)params.get("operation");
	    	
	    	//initialize FTS 
	    	if(!init()){
	    		resultMap.put("Not able to initialize", "check if WCPDispatcher and WCPSessionManager are initialized");
	    		return resultMap;
	    	}
		    //check status of the requests
	    	if("status".equalsIgnoreCase(opr)) {
		    	//no request id
		    	if(!params.containsKey("reqid") || CommonUtil.isEmpty((String)params.get("reqid"))){
		    		// fetching the status of all requests
		    		 for (String reqId : loadTestStatus.keySet()){
		    			 // A producer may still be inside transferFile or fetchFile, so the entry
		    			 // can have no status yet. In that case FTS's status map is searched for a
		    			 // request whose process channel equals this id, and the match is cached
		    			 // on the entry.
		    			 FTSLoadTestStatus st = loadTestStatus.get(reqId);
			    		 if(st.getStatus()==null){
			    			 Map<String,FTStatus> statusMap =  FTS.getStatusMap();
			    			 for(FTStatus status : statusMap.values()){
			    				 
			    				 if(reqId.equals(status.getFTRequest().getProcccessChannel())){
			    					 st.setStatus(status);
			    					 break;
			    				 }
			    			 }
			    		 }
			    		 // Still unmatched means FTS has no record yet, so only a pending marker
			    		 // is returned.
			    		 if(st.getStatus()==null){
			    			 Hashtable<String, String> pending = new Hashtable<String, String>();
			    			 pending.put("Request is ", "_in progress");
			    			 resultMap.put(reqId, pending);
			    			 continue;
			    		 }
			    		 Hashtable<String, String> reqDetails = new Hashtable<String, String>();
			    		 reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(st.getStatus().getFTRequest().getMode()));
			    		 // Integer division truncates, so a 2,621,440 byte file shows as 2MB.
			    		 reqDetails.put("File Size", st.getStatus().getFTRequest().getFileSize()/(1024*1024)+"MB");
			    		 reqDetails.put("File Path", st.getStatus().getFilePath());
			    		 reqDetails.put("Destination DC",st.getDc());
			    		 // -1 is treated as not finished. Otherwise the value is divided by 1000
			    		 // and shown in seconds, so 4500 gives 4sec.
			    		 if(st.getTimeTaken() == -1)
			    			 reqDetails.put("Request is ", "_in progress");
			    		 else
			    			 reqDetails.put("Total time taken", st.getTimeTaken()/1000 + "sec");
			    		 resultMap.put(reqId, reqDetails);
		    		 }
		    		 // The map is empty only when no request has been recorded.
		    		 if(resultMap.size() == 0)
		    			 resultMap.put("No request created yet","_Try making a request with opr data");
		    		//request id
		    	} else {
		    		  String reqId = (String)params.get("reqid");
		    		  //all is present
		    		  if(reqId.equalsIgnoreCase("all")){
		               	  Hashtable<String, String> reqDetails = new Hashtable<String, String>();
			    		  Map<String,FTStatus> statusMap =  FTS.getStatusMap();
		               	  for(FTStatus status : statusMap.values()){
			    			  // A fresh table per status, so each stream id maps to its own
			    			  // details.
			    			  reqDetails = new Hashtable<String, String>();
		               		  
		               		  reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(status.getFTRequest().getMode()));
				    		  reqDetails.put("File Size", status.getFTRequest().getFileSize()/(1024*1024)+"MB");
				    		  reqDetails.put("Progress % ", status.getProgressPercentage()+"% completed");
				    		  reqDetails.put("Stream ID",status.getStreamId() );
				    		  reqDetails.put("Start Time", WMSUtil.HumanReadable.getTime(status.getStartTime()));
				    		  reqDetails.put("Destination DC",status.getFTRequest().getRemoteFile().getDcName());
				    		  reqDetails.put("Destination Cluster", status.getFTRequest().getRemoteFile().getCluster());
				    		  reqDetails.put("File Path", status.getFTRequest().getRemoteFile().getFilePath());
				    		  reqDetails.put("FTStatus Code", String.valueOf(status.getStatusCode()));
				    		  if(status.getTimeTaken()==-1)
				    			  reqDetails.put("Request is ", "in progress");
				    		  else
				    			  reqDetails.put("Total time taken", status.getTimeTaken()/1000 + "sec");
				    		  resultMap.put(status.getStreamId(), reqDetails);
		               	  }
		               	  if(resultMap.size() == 0)
		    			 resultMap.put("No request created yet","_Try making a request with opr data");
		               	  
		               	  //all is not present
		               }else{
		            	   FTSLoadTestStatus st = loadTestStatus.get(reqId);
		            	   /**
		            	    * if the request is not in FTSLoadTestStatus, look it up in the FTS status map,
		            	    * which is keyed by streamId, by matching the process channel of its FTRequest
		            	    */
		            	   if(st==null){
		            		   Map<String,FTStatus> statusMap =  FTS.getStatusMap();
		            		   for(FTStatus status : statusMap.values()){
		            			   
		            			   if(reqId.equals(status.getFTRequest().getProcccessChannel())){
		            				   // A temporary entry built with the local DC and cluster. It
		            				   // is not stored in loadTestStatus, so the same search
		            				   // repeats on every query for this id.
		            				   st = new FTSLoadTestStatus(DC.getDCId(),DC.getCluster());
		            				   st.setStatus(status);
		            				   break;
		            			   }
		            		   }
		            		   //request id not known at all
		            		   if(st==null){
		            			   resultMap.put("Invalid ","_Req ID");
		            			   return resultMap;
		            		   }
			                   // For such requests only FTS-side fields are shown, with no timing
			                   // or destination.
			                   Hashtable<String, String> reqDetails = new Hashtable<String, String>();
			                   reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(st.getStatus().getFTRequest().getMode()));
			                   reqDetails.put("File Size", st.getStatus().getFTRequest().getFileSize()/(1024*1024)+"MB");
			                   reqDetails.put("Progress % ", st.getStatus().getProgressPercentage()+"% completed");
			                   reqDetails.put("File Path", st.getStatus().getFilePath());
			                   reqDetails.put("Stream ID", st.getStatus().getStreamId());
			                   resultMap.put(reqId, reqDetails);
		            		   return resultMap;
		            	   }
	            		   // Same lazy binding as the list-all branch, for a known request whose
	            		   // producer has not yet stored a status.
	            		   if(st.getStatus() == null){//map the status from getStatusMap()
		            		   Map<String,FTStatus> statusMap =  FTS.getStatusMap();
		            		   for(FTStatus status : statusMap.values()){
		            			   
		            			   if(reqId.equals(status.getFTRequest().getProcccessChannel())){
		            				   st.setStatus(status);
		            				   break;
		            			   }
		            		   }
		            	   }
		            	   
		            	   if(st.getStatus() == null){
		            		   Hashtable<String, String> pending = new Hashtable<String, String>();
		            		   pending.put("Request is ", "in progress");
		            		   resultMap.put(reqId, pending);
		            		   return resultMap;
		            	   }
		            	   Hashtable<String, String> reqDetails = new Hashtable<String, String>();
		            	   // Time taken and status code are shown only once the request reports a
		            	   // finished time.
		            	   if(st.getTimeTaken() == -1)
		            		   reqDetails.put("Request is ", "in progress");
		            	   else{
		            		   reqDetails.put("Total time taken", st.getTimeTaken()/1000 + "sec");
		            		   reqDetails.put("Status Code", String.valueOf(st.getStatus().getStatusCode()));
		            	   }
		            	   if(st.getStatus().getStatusCode()!=3001){	//3001 marks a failed transfer
		            		   reqDetails.put("Stream Mode", FTSConstants.STREAM_MODE.getName(st.getStatus().getFTRequest().getMode()));
			               	   reqDetails.put("File Size", st.getStatus().getFTRequest().getFileSize()/(1024*1024)+"MB");
			               	   reqDetails.put("Progress % ", st.getStatus().getProgressPercentage()+"% completed");
			               	   reqDetails.put("Stream ID", st.getStatus().getStreamId());
			               	   reqDetails.put("Start Time", WMSUtil.HumanReadable.getTime(st.getStartTime()));
			               	   reqDetails.put("Destination DC", st.getDc());
			               	   reqDetails.put("Destination Cluster", st.getCluster());
			               	   reqDetails.put("File Path", st.getStatus().getFilePath());
		            	   }else{
		            		   // For failures recorded by the producer, getStatus holds the
		            		   // exception message stored there.
		            		   reqDetails.put("Exception in FTS", st.getStatus().getStatus());
		            	   }
		            	   resultMap.put(reqId, reqDetails);
		               }
		    	  }
		    	  //check for the verifying the file
	    	}else if("verify".equalsIgnoreCase(opr)){
	    		// verify needs file_size to locate TestFile<size>MB.txt. A non-numeric value
	    		// throws from parseInt and reaches the outer handler, which returns an empty map.
	    		if(!params.containsKey("file_size")){
	    			resultMap.put("Error", "Invalid filesize");
	    			return resultMap;
	    		}
	    		int filesize = Integer.parseInt((String)params.get("file_size"));
	    		if(filesize<=0){
	    			resultMap.put("Error", "Please enter valid filesize");
	    			return resultMap;
	    		}
	    		File file = new File(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + filesize + "MB.txt");
	    		  RandomAccessFile raf = null;
	    		  try {
	    		    raf = new RandomAccessFile(file, "r");
	    		    byte[] b = new byte[15];
	    		    long buffer = 1024;
	    		    long fileSize = file.length();
	    		    // Reads 15 bytes starting 1024 bytes before the end. For a 2 MB file made by
	    		    // createFileIfNotExists, the last line is Line:2047 plus 1010 a's and a
	    		    // newline, 1020 bytes in all. The read therefore starts 4 bytes into the
	    		    // previous line and returns aaa, a newline, Line:2047 and aa. A file under
	    		    // 1024 bytes gives a negative seek, which throws and is reported as missing.
	    		    raf.seek(fileSize - buffer);
	    		    raf.read(b);
	    		    String str = new String(b);
	    		    resultMap.put("LastLine", str);
	    		  } catch (Exception e) {
	    			  resultMap.put("Error", "File does not exists");
	    		  } finally {
	    		    if(raf != null)
	    		    	raf.close();
	    		  }
	    	}else if("putall".equalsIgnoreCase(opr)){	//put all files to all dc's once.
		    	int count = 1;
		    	// Sizes rise by one MB per DC, so with this dcList in1 gets 2MB and cn3 gets 13MB.
		    	int fileSizeInMB = 2;
		    	for(String dc : dcList){
		    		count++;
		    		// params is modified in place. Each producer gets a copy, so a later
		    		// iteration's values don't change a thread already started.
		    		params.put("dc_name", dc);
		    		params.put("operation", "put");
		    		params.put("file_size", ""+(fileSizeInMB++));
		    		 LOGGER.log(Level.INFO,"HB PutAll start --> params={0}",params);
		    		 String reqId = UUID.randomUUID().toString();
		    		Thread futs = new Thread(new FTSLoadTestProducer(new Hashtable(params),reqId));
		    		futs.start();
		    		LOGGER.log(Level.INFO,"HB PutAll end --> params={0}",params);
		    		// The key embeds DC and size, so the twelve entries stay distinct.
		    		resultMap.put("PUT to ALL DCs. dcName="+params.get("dc_name")+" fileSize="+params.get("file_size")+" Request id : ", reqId);
		    	}
		    	LOGGER.info("HB PutAll params="+params+" count="+count+" dcListSize="+dcList.size());
	    	}else if("getall".equalsIgnoreCase(opr)){//get all files from all dc.
	    		int count = 1;
		    	int fileSizeInMB = 2;
		    	// Mirrors putall using get, fetching TestFile2MB.txt through TestFile13MB.txt.
		    	for(String dc : dcList){
		    		count++;
		    		params.put("dc_name", dc);
		    		params.put("operation", "get");
		    		params.put("file_size", ""+(fileSizeInMB++));
		    		String reqId = UUID.randomUUID().toString();
		    		 LOGGER.log(Level.INFO,"HB GetAll--> params={0}",params);
		    		 Thread futs = new Thread(new FTSLoadTestProducer(new Hashtable(params),reqId));
		    		 futs.start();
		    		LOGGER.log(Level.INFO,"HB GetAll end --> params={0}",params);
		    		resultMap.put("GET from all DCs. dcName="+params.get("dc_name")+" fileSize="+params.get("file_size")+" Request id : ", reqId);
		    	}
	    	}else if(oprVal.contains(opr)) {
	    		String reqID = UUID.randomUUID().toString();
	    		// Unlike the all-DC branches, the producer receives the caller's params table
	    		// itself, not a copy.
	    		Thread futs = new Thread(new FTSLoadTestProducer(params,reqID));
	    		futs.start();
	    		resultMap.put("Request has been started. Check with request id : ", reqID);
	    	}else{
	    		resultMap.put("Invalid opr", "Check with 'man ftsloadtest'");
	    	}
	    

	    }
	    catch (Exception e) {
	      // Any exception, such as a parse failure, is logged, and the result map is still
	      // returned with whatever it holds so far.
	      LOGGER.log(Level.SEVERE,"SH --> ERROR",e);
	    }
	    return resultMap;
	  }
	  
	  /**
	   * Null until init succeeds; producers read it when they are constructed.
	   */
	  public static Hashtable<String, FTSLoadTestStatus> getMap(){
		  return loadTestStatus;
	  }
}
