package com.adventnet.wms.servercommon.runtime;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * Runtime Serverside Apis.           
 */
public class RuntimeAdmin{

	private static Logger logger=Logger.getLogger(RuntimeAdmin.class.getName());
        private static String runtimeConf=ServerUtil.serverHome+File.separator+"conf"+File.separator+"runtime.properties";

        private static  HashMap<String, WmsRuntime> runtimeMap =  new HashMap<String, WmsRuntime>();
	private static Timer profiler=new Timer("WmsRuntimeProfiler");
	private static String clusterIP;

	public static boolean initialize(String clusterip){

            try{
            	Properties rconf=ServerUtil.getProperties(runtimeConf);
		clusterIP=clusterip;
		long intdiff=0;

                Enumeration e = rconf.keys();
                while(e.hasMoreElements()){
                    String rkey =(String) e.nextElement();
                    String[] rvalue = ((String)rconf.get(rkey)).split(",");
                    WmsRuntime wrt = (WmsRuntime) Class.forName(rvalue[0]).newInstance();
                    runtimeMap.put(rkey,wrt);
                    if(rvalue.length == 2){
                    	long interval=Long.parseLong(rvalue[1])*60*1000;
			profiler.scheduleAtFixedRate(wrt,interval+intdiff,interval);
			intdiff+=10000;
		    }
                }
                logger.info("WmsRuntime initialized successfully");
		return true;
            }
            catch(Exception exp){
            	exp.printStackTrace();
            	logger.info("unable to initialize WmsRuntime");
            }
           return false;
	}

	/**
	 * Registers a runtime created by its component, so that execute and getInfo reach it by name.
	 */
	public static void registerRuntime(String rkey, WmsRuntime runtime){
		runtimeMap.put(rkey, runtime);
	}

	/**
         * Fetches the information of a specific runtime for these details
         * @param rkey - name of specific runtime
         * @param params - the Details are passed to the runtime
         * @return Hashtable value
         */
        public static Hashtable execute(String rkey,Hashtable params){
            Hashtable rhash = new Hashtable();
            try{
                rhash=runtimeMap.get(rkey).getInfo(params);
            }
            catch(Exception e){}
            return rhash;
        }

        /**
         * Gathering runtime details of a sever 
         * @param rkeys - the runtime for which details to return
         * @return Hashtable value
         */
        public static Hashtable getInfo(Hashtable rkeys){
            Hashtable retval = new Hashtable();
            
            Enumeration e = rkeys.keys();
            while(e.hasMoreElements()){
                String rkey=(String) e.nextElement();
                try{
                	Hashtable params=(Hashtable) rkeys.get(rkey);
                    Hashtable rhash = runtimeMap.get(rkey).getInfo(params);
                    retval.put(rkey, rhash);
                }
                catch(Exception exp){
                    retval.put(rkey,new Hashtable());
                }                
            }            
            return retval;
        }

	/*
	 * This is called by the Management Server to collect info according to the rkeys from all servers in the cluster
	 *
	 */
	public static Hashtable collectInfo(Hashtable serversHash,Hashtable rkeys){

		Hashtable retHash=new Hashtable();
		Enumeration e = serversHash.keys();
		while(e.hasMoreElements()){
			String wnet = (String) e.nextElement();
			try{
				HttpConnection con = new HttpConnection("http://"+wnet+"/runtime");
				con.addParameter("opr", "getinfo");
				con.addParameter("details",rkeys);
				Hashtable retval = (Hashtable)con.doGet();
				retHash.put(wnet,retval);
			}catch(Exception exp){
				logger.info("unable to collect info from "+wnet+" details "+rkeys+""+exp.getMessage());
			}
		}
		return retHash;
	}

	public static void audit(String msg){
		try{
			HttpConnection con = new HttpConnection("http://"+clusterIP+"/runtime");
			con.addParameter("opr", "audit");
			con.addParameter("msg", msg);
			con.doGet();
		}catch(Exception e){
			logger.info("unable to log the message "+msg+" details "+e.getMessage());
		}
	}

}
