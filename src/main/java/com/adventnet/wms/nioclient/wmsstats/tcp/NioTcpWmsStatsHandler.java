/*
 * Records the same NIO TCP stat keys as the API handler, but tags them with the server type and
 * cluster from DC instead of stored names. Setup runs in the constructor and is skipped when DC
 * reports no server type. The initialized flag is static, so once any instance loads its
 * definitions and initializes StatsDB, every instance records. prd and apiName are never set in
 * this class.
 */
package com.adventnet.wms.nioclient.wmsstats.tcp;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NioTcpWmsStatsHandler extends NioTcpAbstractStatsHandler{
	
	private static Logger logger = Logger.getLogger(NioTcpWmsStatsHandler.class.getName());
	
  	/**
  	 * This flag is shared by all instances and never reset to false. A later constructor that
  	 * returns early or fails leaves an earlier true value in place.
  	 */
  	private static boolean initialized = false;
  	
  	public NioTcpWmsStatsHandler(){
		try {
			// Returning here leaves the definitions unloaded. The add methods stay silent unless
			// another instance has already set the flag.
			if(DC.getServertype() == null) {
				logger.log(Level.INFO,"NIO TCP :: SERVER TYPE IS NULL!");
				return;
			}
			
			Hashtable<String, String> statsDefs = new Hashtable<>();
			
			// Tag lists here start with servertype and cluster, matching the first two values each
			// add method reads from DC.
			statsDefs.put("nio_tcpeventdispatcher", "[[qos,qos_nioclient,,nio_tcpeventdispatcher,false],[servertype,cluster,port,type],[],[timetaken,count]]");
			statsDefs.put("nio_tcpnetdataprocessor", "[[qos,qos_nioclient,,nio_tcpnetdataprocessor,false],[servertype,cluster,port,type],[],[timetaken,count]]");
			statsDefs.put("nio_tcpwriteprocessor", "[[qos,qos_nioclient,,nio_tcpwriteprocessor,false],[servertype,cluster,port,type],[],[timetaken,count]]");
			statsDefs.put("nio_tcpwmstpeupdate", "[[qos,qos_nioclient,,nio_tpeupdate,false],[servertype,cluster,tpename],[],[activecount,queuedcount]]");
			statsDefs.put("nio_tcpconnectionstats", "[[qos,qos_nioclient,,nio_tpconnectionstats,false],[servertype,cluster,type],[],[count]]");
			statsDefs.put("nio_tcp_timetaken", "[[qos,qos_nioclient,,nio_tcp_timetaken,false],[servertype,cluster,port,type],[],[timetaken,count]]");
			
			if(StatsConf.loadStatsKeyDef(statsDefs)) {
				logger.log(Level.INFO, "NIO TCP Client - StatsKeyDef Loaded successfully.");
				
				StatsDB.initialize();
				logger.log(Level.INFO, "NIO TCP Client - StatsDB Init successfully.");
				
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
				if(count > 0) {
					// Server type and cluster are read from DC on each call, not at construction.
					// Only counts above zero are sent; a null count is caught and logged.
					StatsDB.addData(new Object[] {"nio_tcpeventdispatcher",DC.getServertype(),DC.getCluster(),port,type,timeTaken,count});
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in TCPEventDispatcher stats : ", ex);
		}
	}

	@Override
	public void addNetDataProcessorStats(Integer port,String type,Long timeTaken, Integer count) {

		try {
			if(initialized) {
				if(count > 0) {
					StatsDB.addData(new Object[] {"nio_tcpnetdataprocessor",DC.getServertype(),DC.getCluster(),port,type,timeTaken,count});
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in NetDataProcessorStats stats : ", ex);
		}
	}

	@Override
	public void addTCPWriteProcessorStats(Integer port,String type,Long timeTaken, Integer count) {

		try {
			if(initialized) {
				if(count > 0) {
					StatsDB.addData(new Object[] {"nio_tcpwriteprocessor",DC.getServertype(),DC.getCluster(),port,type,timeTaken,count});
				}
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in TCPWriteProcessor stats : ", ex);
		}
	}
	
	@Override
	public void addConnectionStats(String type,Integer count) {
		try {
			if(initialized) {
				// There is no count check here, so zero counts are recorded too.
				StatsDB.addData(new Object[] {"nio_tcpconnectionstats",DC.getServertype(),DC.getCluster(),type,count});
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addConnectionStats : ", ex);
		}
	}

	@Override
	public void addNioTimeTaken(Integer port, String type, Long timeTaken) {
		try {
			if(initialized) {
				// The count is fixed at 1, so each call is recorded as a single timing sample.
				StatsDB.addData(new Object[] {"nio_tcp_timetaken",DC.getServertype(),DC.getCluster(),port,type,timeTaken,1});
			}
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in addNioTimeTaken : ", ex);
		}
	}	

}
