package com.adventnet.wms.servercommon.logging;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;

/**
* WmsLogger is a utility class for gridlog messages. 
* It also handles the audit logging.<br>
*
*/
public class WmsLogger{

	private static String clusterip=null; 

	/**
	* To initialize the gridlog agent with the cluster server address.
	* @param ip The cluster server address to which the log messages are posted.
	*/
	public static boolean initialize(String ip){
		clusterip=ip;
		return true;
	}

	/**
	* To record any events that are need to get logged.
	* @param msg message that to be written in the feed log.
	*/
	public static void log(String msg){
		notifylog(msg,"log");						
	}

	/**
	* To record any change has happened that are need to get recorded.
	* @param msg message that to be written in the feed log.
	*/
	public static void updatelog(String msg){
		notifylog(msg,"update");						
	}

	/**
	* To record any operations events that are need to get recorded.
	* @param msg message that to be written in the audit log.
	*/
	public static void audit(String msg){
		Audit.info(msg);						
	}

	/**
	* To record audit messages of type INFO, WARNING or SEVERE.
	*/
	public static class Audit{
		public static void info(String msg){
			notifylog(WmsLogLevel.INFO+"|"+msg,"audit");						
		}

		public static void warning(String msg){
			notifylog(WmsLogLevel.WARNING+"|"+msg,"audit");						
		}

		public static void severe(String msg){
			notifylog(WmsLogLevel.SEVERE+"|"+msg,"audit");						
		}
	}

	private static void notifylog(String msg,String type){
		try{
			WmsEvent logevt = new WmsEvent();
			logevt.setOpr("gridlog.log");
			logevt.putData("msg",msg);
			logevt.putData("type",type);
			logevt.putData("ip",""+ServerUtil.getServerIP());
			HttpConnection con = new HttpConnection("http://"+clusterip+"/gridlog");
			con.addParameter("event",logevt);
			con.doPost();
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
	}			
}
