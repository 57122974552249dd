/*
 * Records NIO TCP client stats tagged with a product and API name. The constructor checks both
 * names and registers six stat key definitions with StatsConf. Only if that load succeeds does it
 * initialize StatsDB and set the initialized flag. Each add method then sends one row to
 * StatsDB.addData, or does nothing while the flag is false. Failures in setup or recording are
 * caught and logged, so no exception reaches callers.
 */
package com.adventnet.wms.nioclient.wmsstats.tcp;

import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.adventnet.wms.nioclient.exception.NIOException;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NioTcpApiStatsHandler extends NioTcpAbstractStatsHandler{
  	private static Logger logger = Logger.getLogger(NioTcpApiStatsHandler.class.getName());
  	
  	/**
  	 * This flag is per instance. It stays false after a rejected or failed construction, which
  	 * turns every add method into a no-op.
  	 */
  	private boolean initialized = false;
  	
  	public NioTcpApiStatsHandler(String prd, String apiName){
  		
  		try {
  			// The NIOException is caught by the handler below. A null or empty name therefore
  			// still yields an object, but it records nothing and leaves prd and apiName null.
  			if(prd == null || apiName == null || prd.equals("") || apiName.equals("")) {
  				logger.log(Level.INFO,"NIO TCP COMM STATS :: Invalid prd/apiName :: prd:{0}, apiName:{1}" ,new Object[] {prd, apiName});
  				throw new NIOException("Invalid prd or apiName");
  			}
			
			this.prd = prd;
			this.apiName = apiName;
			
			Hashtable<String, String> statsDefs = new Hashtable<>();
			
			// Each definition lists tag names and then value names. The addData arrays below give
			// the key followed by values in that same order: prd, apiName, port, type, timeTaken,
			// count.
			statsDefs.put("nio_tcpeventdispatcher", "[[qos,qos_nioclient_api,,nio_tcpeventdispatcher,false],[prd,apiname,port,type],[],[timetaken,count]]");
			statsDefs.put("nio_tcpnetdataprocessor", "[[qos,qos_nioclient_api,,nio_tcpnetdataprocessor,false],[prd,apiname,port,type],[],[timetaken,count]]");
			statsDefs.put("nio_tcpwriteprocessor", "[[qos,qos_nioclient_api,,nio_tcpwriteprocessor,false],[prd,apiname,port,type],[],[timetaken,count]]");
			statsDefs.put("nio_tcpwmstpeupdate", "[[qos,qos_nioclient_api,,nio_tpeupdate,false],[prd,apiname,tpename],[],[activecount,queuedcount]]");
			statsDefs.put("nio_tcpconnectionstats", "[[qos,qos_nioclient_api,,nio_tpconnectionstats,false],[prd,apiname,type],[],[count]]");
			statsDefs.put("nio_tcp_timetaken", "[[qos,qos_nioclient_api,,nio_tcp_timetaken,false],[prd,apiname,port,type],[],[timetaken,count]]");
			
			// When the load returns false, StatsDB is not initialized, the flag stays false and
			// nothing is logged.
			if(StatsConf.loadStatsKeyDef(statsDefs)) {
				logger.log(Level.INFO, "NIO TCP Comm Client - StatsKeyDef Loaded successfully.");
				
				StatsDB.initialize();
				logger.log(Level.INFO, "NIO TCP Comm Client - StatsDB Init successfully.");
				
				initialized = true;
			} 
			
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in NIO TCP Client stats def init : ",ex);
		} 
  		
	}
	
	@Override
	public void addTCPEventDispatcherStats(Integer port,String type,Long timeTaken, Integer count) {
		
		try {
			if(initialized) {
				// Rows with a count of zero or less are dropped. A null count fails unboxing and
				// ends in the catch below.
				if(count > 0) {
					StatsDB.addData(new Object[] {"nio_tcpeventdispatcher",prd,apiName,port,type,timeTaken,count});
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addTCPEventDispatcherStats : prd:" + prd + ", apiName:" + apiName, ex);
		}
	}

	@Override
	public void addNetDataProcessorStats(Integer port,String type,Long timeTaken, Integer count) {

		try {
			if(initialized) {
				if(count > 0) {
					StatsDB.addData(new Object[] {"nio_tcpnetdataprocessor",prd,apiName,port,type,timeTaken,count});
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addNetDataProcessorStats : prd:" + prd + ", apiName:" + apiName, ex);
		}
	}

	@Override
	public void addTCPWriteProcessorStats(Integer port,String type,Long timeTaken, Integer count) {

		try {
			if(initialized) {
				if(count > 0) {
					StatsDB.addData(new Object[] {"nio_tcpwriteprocessor",prd,apiName,port,type,timeTaken,count});
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addTCPWriteProcessorStats : prd:" + prd + ", apiName:" + apiName, ex);
		}
	}
	
	@Override
	public void addConnectionStats(String type,Integer count) {
		try {
			if(initialized) {
				// Unlike the processor methods, there is no count check here, so zero or negative
				// counts are recorded.
				StatsDB.addData(new Object[] {"nio_tcpconnectionstats",prd,apiName,type,count});
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addConnectionStats : prd:" + prd + ", apiName:" + apiName, ex);
		}
	}

	@Override
	public void addNioTimeTaken(Integer port, String type, Long timeTaken) {
		try {
			if(initialized) {
				// Each call counts as one timing sample, so the count value is fixed at 1.
				StatsDB.addData(new Object[] {"nio_tcp_timetaken",prd,apiName,port,type,timeTaken,1});
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addNioTimeTaken : ", ex);
		}
	}

}
