/*
 * Runs one sending thread per stat type, posting buffered stats bytes over HTTP. add() appends a
 * record to a StatsDBQueue chosen by database and retention policy, then schedules that queue in
 * lbqwd. run() takes one scheduled queue per round and sends one chunk from it. The chunk goes to
 * DC's admin upload endpoint when DC.isExternal() is true, and otherwise to the InfluxDB /write
 * URL prebuilt for the key in urls. An IOException on the direct path sets isconnected to false,
 * and run() then probes the host with a plain socket before taking more data. updateConfig() and
 * updateInfluxPrefix() rebuild the urls entries, which run() reads on every send.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

class StatsDispatcher extends Thread {

	private static final Logger LOGGER = Logger.getLogger(StatsDispatcher.class.getName());

	private String stattype;
	/**
	 * One queue per key, where the key is the database name or "db_rp". add() creates each entry
	 * on first use.
	 */
	private Hashtable<String, StatsDBQueue> statsDBQueueMap = new Hashtable<>();
	/**
	 * Holds queues that have data waiting. run() re-adds a queue after each chunk while it still
	 * holds data, so keys take turns one chunk at a time.
	 */
	private LBQWithoutDuplicates<StatsDBQueue> lbqwd = new LBQWithoutDuplicates<>();
	/**
	 * Starts true, so the first send is attempted without a probe. It is set false only by an
	 * IOException on the direct path.
	 */
	private boolean isconnected = true;
	private String wnetAddress, auth, ip;
	private String authV2 = null;
	private String version;
	private int port = -1;
	/**
	 * Maps a queue key to its write URL. run() looks the URL up on every direct send, so rebuilt
	 * entries take effect on the next chunk.
	 */
	private Hashtable<String,String> urls = new Hashtable<>();
	/**
	 * Static, so it is shared by all dispatchers. It maps address, then database, then HTTP
	 * response code, to a count.
	 */
	private static Hashtable<String, Hashtable<String, Hashtable<Integer, AtomicLong>>> errorresponsecodes = new Hashtable<>();

	private AtomicLong disconnectedCounts = new AtomicLong();
	private static File directory = new File(ServerUtil.dataHome + "statsqueue/debug");
    private static String statsAccessKey  = null;
    /**
     * Buffer size streamData uses for the external upload path.
     */
    private static final int STREAM_SIZE = 32768;

	/**
	 * The key is static, so one value serves every dispatcher. It is sent as the x-statsackey
	 * header on the external upload path.
	 */
	static void setStatsAccessKey(String statsaccesskey){
        statsAccessKey = statsaccesskey;
    }

    public StatsDispatcher(String statType) {
		setName("Stats/StatsDispatcher_"+statType);
		stattype = statType;
		wnetAddress = StatsConf.getWnet(statType);
		ip = wnetAddress.split(":")[0];	
		version = StatsConf.getVersion(statType);
		try{
			port = Integer.parseInt(wnetAddress.split(":")[1]);
		}catch(Exception e){
			LOGGER.severe("PS --> StatsDispatcher port exception... with wNetAddress -> "  + wnetAddress);
		}
		if(!CommonUtil.isEmpty(StatsConf.getAuth(statType))) {
			// The leading "&" lets the auth string be appended straight after the db and rp query
			// parameters.
			auth = "&"+StatsConf.getAuth(statType);
		}
		if(!CommonUtil.isEmpty(StatsConf.getToken(statType))) {
			authV2 = StatsConf.getToken(statType);
		}
	}

	/**
	 * Synchronized so concurrent producers cannot both create a queue for the same key. For
	 * example, db "app" with rp "week" gives key "app_week", while a null or empty rp gives "app".
	 */
	protected synchronized void add(String db, String rp, byte[] data) {
		String key = db;
		if(rp != null && !rp.isEmpty()){
			key = db + "_" + rp;
		}
		try{
			StatsDBQueue queue = statsDBQueueMap.get(key);			
			if (queue == null) {
				queue = new StatsDBQueue(key,db,rp);
				// The URL is built before the queue is scheduled at the end of this method, so
				// run() finds an entry for a new key.
				updateUrl(queue);
				statsDBQueueMap.put(key, queue);
				LOGGER.info("PS --> StatsDispatchManager : New StatsDispatcher Started for key : "+key);
			}
			queue.add(data);
			// The newline ends each record, so consecutive add() calls stay on separate lines of
			// the request body.
			queue.add("\n".getBytes());
			lbqwd.add(queue);
		} catch (Exception e) {
			LOGGER.severe("PS --> StatsDispatchManager : StatsDispatcher data cannot be recorder : "+key + " due to " + e.toString());
		}
	}
	
	private void updateUrl(StatsDBQueue dbq) {
		try {
			if("v2".equals(version) && CommonUtil.isEmpty(authV2)) {
				throw new Exception("[InfluxDB][401 Unauthorized][Token Not Found][cluster : " + stattype +"]");
			}
			String url = "http://" + wnetAddress + "/write?db=" + dbq.database();
			if(!CommonUtil.isEmpty(dbq.rp())) {
				url += "&rp=" + dbq.rp();
			}
			if("v1".equals(version) && !CommonUtil.isEmpty(auth)) {
				url += auth;
			}
			urls.put(dbq.key(), url);
		}
		catch (Exception e) {
			LOGGER.severe("PS --> Exception in StatsDispatchManager.UpdateUrl... with db -> " + dbq.database() + " :: rp -> " + dbq.rp());
		}
	}
	/**
	 * Re-reads address, port, version and credentials, then rebuilds the URL of every known queue.
	 * If the port cannot be parsed, the previous port is kept. A credential is replaced only when
	 * the new value for that version is non-empty.
	 */
	protected void updateConfig() {
		wnetAddress = StatsConf.getWnet(stattype);
		ip = wnetAddress.split(":")[0];	
		try{
			port = Integer.parseInt(wnetAddress.split(":")[1]);
		}catch(Exception e){
			LOGGER.severe("PS --> StatsDispatcher port exception in updateConfig... with wNetAddress -> "  + wnetAddress);
		}
		String version =StatsConf.getVersion(stattype);
		this.version = version;
		if("v1".equals(version) && !CommonUtil.isEmpty(StatsConf.getAuth(stattype))) {
			auth = "&"+StatsConf.getAuth(stattype);
			LOGGER.info("[StatsDB updateConfig] --> [statType : "+stattype + "]][authV1 as been set]");
		}
		else if("v2".equals(version) && !CommonUtil.isEmpty(StatsConf.getToken(stattype))) {
			authV2 = StatsConf.getToken(stattype);													
			LOGGER.info("[StatsDB updateConfig] --> [statType : "+stattype+"]"+"[tokenV2 as been set]");
		}
		Enumeration<StatsDBQueue> enu = statsDBQueueMap.elements();
		while(enu.hasMoreElements()){
			StatsDBQueue dbq = enu.nextElement();
			updateUrl(dbq);
		}
	}
	
	/**
	 * Returns true only when a TCP connect to ip and port finishes within the configured connect
	 * timeout. The socket is closed in the finally block on every path.
	 */
	protected boolean checkNetworkAvailability(){
		try {  
		        Socket socket = new Socket();
		        try {
		        	try {
		        		LOGGER.info("StatsDB network check initiated for dispatcher "+wnetAddress);
		        		socket.connect(new InetSocketAddress(ip, port < 0 ? 80 : port),StatsConf.getHttpConnectTimeout());
		        	}catch (IOException ioeToBeIgnored) {
						LOGGER.info("StatsDB network check ended for dispatcher "+ wnetAddress);
					}	
		        	if(socket.isConnected()){
						LOGGER.info("StatsDB upload resumes for dispatcher "+ wnetAddress);
			        	return true;
			    	}
		        	else{
			        	return false;
			    	}
		        }catch (Exception e) {
		    		LOGGER.severe("PS --> Exception in StatsDispatchManager.checkNetworkAvailability...");
		        }finally{
		    	 	try{
		    		 	socket.close();
		    	 	}catch(Exception e){
		    		
		    	 	} 
		        }
		     }catch (Exception e) {
		    	LOGGER.severe("PS --> Exception in StatsDispatchManager.checkNetworkAvailability... with exception -> " + e.getMessage());
		     }
		return false;
	}

	@Override
	public void run() {
		try {
			// Marks this stat type's thread as running before the loop; the Error handler at the
			// end marks it false.
			StatsDispatchManager.addDispatcherThreadStatus(stattype,true, System.currentTimeMillis());
			ThreadsManager.add("StatsDB", "StatsDispatchManger", "send_data_to_influx");
			// The flag is re-read each round, so disabling stats ends the loop once the current
			// round finishes.
			while (StatsConf.isStatsEnabled()) {
				try {
					// While disconnected, no queue is taken, so data keeps building up in the
					// queues. The probe repeats every NetworkCheckerInterval until the host
					// accepts a connection.
					if (!isconnected) {
						if (!checkNetworkAvailability()) {
							try {
								Thread.sleep(StatsConf.getNetworkCheckerInterval());
							} catch (Exception e) {
								// Ignore
							}
							continue;
						} else {
							isconnected = true;
						}
					}
					StatsDBQueue sdbQueue = lbqwd.take();
					if (sdbQueue.size() > 0)
					{
						// Only one chunk is removed per take. The queue is re-added while it
						// still holds data.
						byte[] data = sdbQueue.remove();
						if(DC.isExternal())
                        {
							if(sdbQueue.size()>0){
								// Re-adds the queue before sending. On this path a failed upload
								// is only logged: the chunk is not kept and isconnected is left
								// unchanged.
								lbqwd.add(sdbQueue);
							}
							URL url = new URL("https://"+DC.getAdminUrl()+"/uploadstats.do");
				            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		                        urlConn.addRequestProperty("x-statsackey", statsAccessKey);
		                        urlConn.setReadTimeout(StatsConf.getHttpReadTimeout());
		                        urlConn.setConnectTimeout(StatsConf.getHttpConnectTimeout());
		                        urlConn.setDoOutput(true);
								urlConn.setDoInput(true);
								urlConn.setUseCaches(false);
								// Fixes Content-Length at data.length, so streamData must write
								// exactly those bytes.
								urlConn.setFixedLengthStreamingMode(data.length);
								urlConn.addRequestProperty("country", DC.getCountry());
			                    urlConn.addRequestProperty("region", DC.getRegion());
								urlConn.addRequestProperty("cluster", DC.getCluster());
								urlConn.addRequestProperty("stattype", stattype);
								urlConn.addRequestProperty("database", sdbQueue.database());
								urlConn.addRequestProperty("rp", sdbQueue.rp());
								OutputStream os = urlConn.getOutputStream();
								int responseCode = 0;
								try
								{
									InputStream is = new ByteArrayInputStream(data);
									// streamData closes the output stream, which completes the
									// request body before getResponseCode() reads the reply. Only
									// 200 counts as success here.
									streamData(is, os, STREAM_SIZE);
									responseCode = urlConn.getResponseCode();
									if(responseCode != 200){
										throw new Exception("PS --> responseCode error : "+responseCode);
									}
									LOGGER.info("PS --> Updated with responseCode"+ responseCode);
								}
								catch(Exception e){
									LOGGER.log(Level.SEVERE,"PS --> Exception while transferring statsData with response code - "+String.valueOf(responseCode), e);
								}
								finally{
									urlConn.disconnect();
								}
                        }
                        else{
							int responseCode = -1;
							HttpURLConnection httpURLConnection = null;
							try {	
								httpURLConnection = (HttpURLConnection) (new URL(urls.get(sdbQueue.key())).openConnection());
								httpURLConnection.setDoOutput(true);
								httpURLConnection.setConnectTimeout(StatsConf.getHttpConnectTimeout());
								httpURLConnection.setReadTimeout(StatsConf.getHttpReadTimeout());
								httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
								// v2 sends its token in a header, while v1 credentials are already
								// in the query string built by updateUrl.
								if("v2".equals(version) && !CommonUtil.isEmpty(authV2)) {
									httpURLConnection.setRequestProperty("Authorization", "Token " + authV2);
								}
								
								httpURLConnection.getOutputStream().write(data);
								responseCode = httpURLConnection.getResponseCode();
								// Reached only once a response code has been read, whatever that
								// code is.
								sdbQueue.setLastPolledTime(System.currentTimeMillis());
							} 
							catch (IOException e) {
								// An IOException from connect, write or reading the response hands
								// the chunk to addToNewFile. It also marks the dispatcher
								// disconnected, so the next round probes the network first.
								sdbQueue.addToNewFile(data);
								LOGGER.log(Level.INFO,"PS --> StatsDB upload stopped for dispatcher "+wnetAddress+" data length : "+data.length+" due to ", e);
								isconnected = false;
								disconnectedCounts.incrementAndGet();
							}
							catch (Exception e) { 
								LOGGER.log(Level.INFO," Unable to send statsData ", e);
							}
							// Runs after either outcome, so the queue's remaining chunks are sent
							// in later rounds.
							if(sdbQueue.size()>0){
								lbqwd.add(sdbQueue);
							}
							try{
								// 204 is the success reply of /write. Other codes are reported
								// only when a real code was read and the X-InfluxDB-Error header
								// is present. For example, a 404 with that header increments
								// errorresponsecodes, records error
								// HTTP_DB_DOES_NOT_EXISTS_ERR_404, and adds a "statsdberror"
								// point.
								if( responseCode != 204){
									String influxError =  httpURLConnection != null ? httpURLConnection.getHeaderField("X-InfluxDB-Error") : "httpUrlConnection is NULL";
									if(responseCode != -1 && influxError != null){
										LOGGER.severe("[StatsDispatcher][INFLUX_HEADER_ERROR : "+influxError+"]");
										if(StatsConf.isDataDebugEnabled()){
											saveToFile(data, responseCode,sdbQueue.database());
										}
										updateErrorStatusMap(wnetAddress, sdbQueue.database(), responseCode);
										LOGGER.info("[StatsDispatcher][Unable to send statsdata]"+"[db : "+sdbQueue.database()+"][key : "+sdbQueue.key()+"][responseCode : "+responseCode+"]");
										String errorResponse = null ;
										if(responseCode == 400){
											StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),ComponentConstants.StatsDB.HTTP_FIELD_TYPE_CAST_ERR_400.getErrorCode(), 1);
											LOGGER.severe("[StatsDispatcher][INFLUX_ERROR : 400BAD_REQUEST][Database : "+sdbQueue.database()+"][may write different value type for field]");
											errorResponse = "400 -> may field value differ" ;
										}
										else if(responseCode == 404){
											StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),ComponentConstants.StatsDB.HTTP_DB_DOES_NOT_EXISTS_ERR_404.getErrorCode(), 1);
											LOGGER.severe("[StatsDispatcher][INFLUX_ERROR : 404 DB_NOT_FOUND][db : "+sdbQueue.database()+" not exists]");
											errorResponse = "404 -> DB not exists" ;
										}
										else if(responseCode == 500){
											StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),ComponentConstants.StatsDB.HTTP_WRITE_IN_RP_DOES_NOT_EXISTS_ERR_500.getErrorCode(), 1);
											LOGGER.severe("[StatsDispatcher][INFLUX_ERROR : 500 HTTP_INTERNAL_ERROR][Influx system overloaded, or writes in retention policy, that doesn't exists][db : "+sdbQueue.database()+"]");
											errorResponse = "500 -> inf sys overload, or rp does not exist" ;
										}
										else if(responseCode == 401){
											StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(),ComponentConstants.StatsDB.HTTP_INFLUX_UNAUTHORIZED_ERR_401.getErrorCode(), 1);
											LOGGER.severe("[StatsDispatcher][INFLUX_ERROR : 401 HTTP_UNAUTHORIZED][Invalid authentication credentials]");
											errorResponse = "401 -> Invalid inf auth" ;
										}
										// An error point is added only for keys other than
										// "statsdb" and only for the four mapped codes. Otherwise
										// a log line is written.
										if(!sdbQueue.key().equals("statsdb") && !CommonUtil.isEmpty(errorResponse)){
											StatsDB.addData("statsdberror", sdbQueue.key(), errorResponse, DC.getCluster(), DC.getServertype(), "influx_http_error", 1);
									    }
										else{
											if(CommonUtil.isEmpty(errorResponse)){
												LOGGER.severe("PS --> Error in InfluxStatsDB with response code : "+responseCode);	
											}
											else{
												LOGGER.info("PS --> Error in statsDBError key itself with response code : "+responseCode);
											}
										}
										
									}
									else{
										LOGGER.info("[StatsDispatcher][Error with InfluxResponseCode : "+responseCode+"]"+"[influxError : "+influxError+"]");
										// The finally block still runs before the loop continues,
										// so the connection is released. The drain check below is
										// skipped for this round.
										continue;
									}
									
								}
											
								}
								catch(Exception e){
									// A failure while reporting a send error is itself reported
									// once as "exception_caught", again except for the "statsdb"
									// key.
									if(!sdbQueue.key().equals("statsdb")){
										StatsDB.addData("statsdberror", sdbQueue.key(), "exception_caught", DC.getCluster(), DC.getServertype(), "influx_http_error", 1);
								    }else{
										LOGGER.info("PS --> Error in statsDBError key itself inside catch with response code : "+responseCode);
									}
									LOGGER.log(Level.INFO, "PS --> Unable to send statsdata errorcode db["+sdbQueue.database()+"], key["+sdbQueue.key()+"] responseCode["+responseCode+"]", e);
								}
								finally{
									// A 204 has no body and its connection is kept alive; any other answer is released.
									if(httpURLConnection != null && responseCode != 204){
										httpURLConnection.disconnect();
									}
								}
					} 
						
					}
				} catch (InterruptedException e) {
					// The interrupt is only logged. The loop goes on to the drain check and the
					// enabled check.
					if(StatsDB.isDrainMode()){
						LOGGER.info("PS --> StatsDB is in Drain mode, triggered interrupt exception for statType : "+stattype);
					}
					else {
						LOGGER.log(Level.INFO,"PS --> Caught Interrupt Exception for statType : "+stattype,e);
					}	
				} catch (Exception e) {
					LOGGER.log(Level.INFO,"PS --> Unable to send statsdata ",e);
				}
				// In drain mode the thread tells the manager it is done and exits once nothing is
				// scheduled. A queue with data left was already re-added above, so it keeps the
				// count above zero.
				if(StatsDB.isDrainMode() && lbqwd.size() == 0) {	
					StatsDispatchManager.notifyComplete(stattype);
					break;
				}
			}
			ThreadsManager.remove();
			} 
		catch (Error error) { 
			StatsDispatchManager.addDispatcherThreadStatus(stattype,false, System.currentTimeMillis());
			LOGGER.severe("PS --> Error in StatsDispatcher.. " + "With Error " + error); 
			StatsDispatchManager.removeDispatcher(stattype); 
			throw error; 
		}
	}
	/**
	 * Runs only for reported send errors while data debug is enabled. The file name joins the
	 * response code, the database and Date's text, for example "400app" followed by the date and
	 * ".txt".
	 */
	private void saveToFile(byte[] data , int response , String database) {
		try {
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File file = new File (directory, response+database+new Date()+".txt");
			file.createNewFile();
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(file);
				try {
					if (data != null) {
						fout.write(data);
					}
				} catch (Exception e) {
					
				} 
			} catch (Exception e) {
				LOGGER.severe("PS --> Exception in StatsDispatchManager.saveToFile...");
			} finally {
				try {
					if (fout != null) {
						fout.close();
					}
				} catch (Exception e) {
					
				}
				fout = null;
			}
		} catch (Exception e) {
			LOGGER.severe("PS --> Exception in StatsDispatchManager.saveToFile...");
		}
	}
	/**
	 * The ip parameter receives wnetAddress, so the port is part of the key. Hashtable's
	 * computeIfAbsent is synchronized at each level. For example, two 400s for ("h:8086", "app")
	 * leave a count of 2.
	 */
	private void updateErrorStatusMap(String ip ,String db, int response) {
		errorresponsecodes.computeIfAbsent(ip, k -> new Hashtable<>()).computeIfAbsent(db, k -> new Hashtable<>())
				.computeIfAbsent(response, k -> new AtomicLong(0)).incrementAndGet();
	}


	/**
	 * Copies in blocks of streamSize and flushes after each block. For example, 70000 bytes with a
	 * size of 32768 are written as 32768, 32768 and 4464. Copy errors are rethrown, and both
	 * streams are closed in every case.
	 */
	private static void streamData(InputStream is, OutputStream os, int streamSize) throws Exception {
        if (is == null || os == null) {
            throw new NullPointerException();
        }
        if (streamSize < 1) {
            throw new Exception("invalid streamSize");
        }
        byte[] buffer = new byte[streamSize];
        try {
            int length;
            while ((length = is.read(buffer)) > -1) {
                os.write(buffer, 0, length);
                os.flush();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE," Error while transferring statsData. ", e);
			throw e;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,  " Error while closing input stream. ", e);
            }
            try {
                os.close();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Error while closing output stream. ", e);
            }
        }
    }

	protected String getStatType() {
		return stattype;
	}

	protected String getWnetAddress() {
		return wnetAddress;
	}
	protected boolean isConnected() {
		return isconnected;
	}

	/**
	 * Returns the shared static map itself rather than a copy, so callers see live counts.
	 */
	protected static Hashtable getErrorResponseCodes() {
		return errorresponsecodes;
	}
	/**
	 * Counts IOException failures on the direct send path since this dispatcher was created.
	 */
	protected long getDisConnectedCount() {
		return disconnectedCounts.get();
	}

	/**
	 * Rebuilds each queue's database name from the current prefix plus its unprefixed name, then
	 * rebuilds its URL.
	 */
	public void updateInfluxPrefix() {

        String infPrefix = StatsDB.getInfluxPrefix();
        for (StatsDBQueue dbQueue : statsDBQueueMap.values()) {

            dbQueue.setDatabase(infPrefix + dbQueue.getDbWithoutPrefix());
            updateUrl(dbQueue);
        }
    }
	
}
