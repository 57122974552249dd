package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.wcp.common.WCPData;
import com.zoho.wms.wcp.common.WCPFilter;
import com.zoho.wms.wcp.common.WCPFilterResponse;
import com.zoho.wms.wcp.common.WCPRequestInfo;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSessionManager {

        private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());

        private static boolean initialized = false;
        private static Hashtable<String, WCPListener> listenerMap = new Hashtable();

        private static WCPFilter wcpFilter = null;

        private static ConcurrentHashMap<String,ConcurrentHashMap<String,BlockInfo>> blockInfo = new ConcurrentHashMap();

        private static boolean isBlocked = false;

        private static WCPStats wcpStats = null;

        protected synchronized static boolean removeBlockInfo(String uri, String source, String poolName, String ip) {
                boolean removeStatus = false;
                if (blockInfo.containsKey(uri)) {
                        if (blockInfo.get(uri).containsKey(source)) {
                                if (CommonUtil.isEmpty(poolName) && CommonUtil.isEmpty(ip)) {
                                        if (!blockInfo.get(uri).get(source).isEmpty()) {
                                                logger.log(Level.INFO, "HB--> force removing blockinfo for source={0} blockinfo={1}",new Object[]{source,blockInfo.get(uri).get(source)});
                                        }
                                        blockInfo.get(uri).get(source).reset();
                                        removeStatus = true;
                                }
                                if (!CommonUtil.isEmpty(poolName) && !CommonUtil.isEmpty(ip)) {
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri, source, poolName, ip});
                                        removeStatus = blockInfo.get(uri).get(source).removePoolNameAndIp(poolName, ip);
                                } else if (!CommonUtil.isEmpty(poolName)) {
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} poolName={2}",new Object[]{uri, source, poolName});
                                        removeStatus = blockInfo.get(uri).get(source).removePoolName(poolName);
                                } else if (!CommonUtil.isEmpty(ip)) {
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} ip={2}",new Object[]{uri, source, ip});
                                        removeStatus = blockInfo.get(uri).get(source).removeIp(ip);
                                }

                                if (blockInfo.get(uri).get(source).isEmpty()) {
                                        blockInfo.get(uri).remove(source);
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. remove source={0}",new Object[]{source});
                                }

                                if (blockInfo.get(uri).isEmpty()) {
                                        blockInfo.remove(uri);
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. remove uri={0}",new Object[]{uri});
                                }

                                if (blockInfo.isEmpty()) {
                                        isBlocked = false;
                                        logger.log(Level.INFO, "HB--> removeBlockInfo. isBlocked={0}",new Object[]{isBlocked});
                                }
                        } else {
                                logger.log(Level.INFO, "HBERR--> removeBlockInfo source not present. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source, poolName, ip});
                        }
                } else {
                        logger.log(Level.INFO, "HBERR--> removeBlockInfo uri not present. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source, poolName, ip});
                }
                logger.log(Level.INFO, "HB--> removeBlockInfo. uri={0} source={1} poolName={2} ip={3}",new Object[]{uri,source, poolName, ip});

                return removeStatus;
        }

        protected synchronized static boolean addBlockInfo(String uri, String source, String poolName, String ip) {
                if (!blockInfo.containsKey(uri)) {
                        blockInfo.put(uri, new ConcurrentHashMap());
                }

                if (!blockInfo.get(uri).containsKey(source)) {
                        blockInfo.get(uri).put(source, new BlockInfo(uri,source));
                }

                if (!CommonUtil.isEmpty(poolName) && !CommonUtil.isEmpty(ip)) {
                        blockInfo.get(uri).get(source).addPoolNameAndIp(poolName, ip);
                } else if (!CommonUtil.isEmpty(ip)) {
                        blockInfo.get(uri).get(source).addIp(ip);
                } else if (!CommonUtil.isEmpty(poolName)) {
                        blockInfo.get(uri).get(source).addPoolName(poolName);
                }
                isBlocked = true;
                logger.log(Level.INFO, "HB--> addBlockInfo uri={0} source={1} poolName={2} ip={3}",new Object[]{uri, source, poolName, ip});
                return true;
        }



            public static void processDataPackets(String context, String source, int dataType, byte[] payloadData, Hashtable<String, String> headers) {
                if (!initialized) {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
                    return;
                }
                if(isBlocked && doBlock("data")){
                        return;
                }
                try {
                        WCPThreadLocal.setRequestInfo(new WCPRequestInfo());

                        String prd = headers.get("x-data-prd");
                        if(!CommonUtil.isEmpty(prd)) {
                                WCPThreadLocal.setRequestPrd(prd);
                        } else {
                                WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
                        }

                        if(wcpFilter != null && !CommonUtil.isEmpty(headers)) {

                            try{
                                if(headers.containsKey("rkey") || headers.containsKey("rkeys")) {
                                    WCPFilterResponse wcpFilterResponse = null;
                                    if(!WCPUtil.isNull(headers.get("rkeys"))) {
                                        ArrayList<String> rkeys = (ArrayList<String>) HttpDataWraper.getObject(headers.get("rkeys"));
                                        WCPThreadLocal.setRKeys(rkeys);
                                        wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, rkeys, WMSUtil.getInteger(headers.get("x-redirection-count"), 0),headers.get("rpath"));
                                    } else {
                                        if(!WCPUtil.isNull(headers.get("rkey"))) {
                                            WCPThreadLocal.setRKey(headers.get("rkey"));
                                            wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, headers.get("rkey"), WMSUtil.getInteger(headers.get("x-redirection-count"), 0),headers.get("rpath"));
                                        }
                                    }
                                    if(wcpFilterResponse!=null) {
                                        String rpath = null; int redirectionCount = 0;
                                        if(wcpFilterResponse.getDataType() != null ) {
                                            dataType = wcpFilterResponse.getDataType();
                                        }       
                                        if (wcpFilterResponse.isDroppedRequest()) {
                                            WCPStats.wcpFilterFailed("request","New Filter Data",context,source);
                                            logger.fine("SH --> Dropping Data as per the new filter");
                                            return;
                                        }       

                                        if(wcpFilterResponse.doRedirect()) {
                                            if(headers.containsKey("rpath")){
                                                 headers.put("rpath", headers.get("rpath") + "," + WCPConfManager.getServerIp());
                                            } else {
                                                 headers.put("rpath", WCPConfManager.getServerIp());
                                            }
                                            rpath = headers.get("rpath");
                                            redirectionCount = WMSUtil.getInteger(headers.get("x-redirection-count"), 0) + 1;
                                            if(wcpFilterResponse.getIps() != null) {
                                                Hashtable<String, Set<String>> connectionPoolMap = wcpFilterResponse.getIps();
                                                for(String poolName: connectionPoolMap.keySet()) {
                                                    for(String ip : connectionPoolMap.get(poolName)) {
                                                        WCPData wcpData = new WCPData().setPoolName(poolName).setIp(ip).setDataType(dataType).setData(payloadData).setRPath(rpath).setRkey(headers.get("rkeys")).setRedirectCount(redirectionCount);
                                                        WCPDispatcher.sendData(wcpData);
                                                    }
                                                }
                                                return;
                                            } else if(wcpFilterResponse.getPoolName() != null && wcpFilterResponse.getIp() != null) {
                                                WCPData wcpData = new WCPData().setPoolName(wcpFilterResponse.getPoolName()).setIp(wcpFilterResponse.getIp()).setDataType(dataType).setData(payloadData).setRPath(rpath).setRkey(headers.get("rkey")).setRedirectCount(redirectionCount);
                                                WCPDispatcher.sendData(wcpData);
                                                return;
                                            } else {
                                                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.MISSING_PARAMS_IN_DATA_FILTER.getErrorCode(), 1L);
                                                logger.log(Level.SEVERE, "WCPERR--> IP or PoolName is not given in filterResponse of doFilterForData.");
                                                return;
                                            }
                                        } else {
                                            WCPThreadLocal.rKeyFilterPassed();
                                        }
                                    }
                                }
                           }  catch (Exception e) {
                                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                                logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter.", e);
                                return;
                           }
                        }


                        if (WCPUtil.isNull(context) || listenerMap.get(context) == null) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.LISTENER_NOT_FOUND.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Listener Not Found for the Context={0}", new Object[]{context});
                            return;
                        }

                        long currTime = System.currentTimeMillis();

                        WCPUtil.printDebugLogs("[WCPSessionManager - processDataPackets][" + context + "][" + source + "]");

                        String sourceIp = source.split(":")[0];
                        if(!CommonUtil.isEmpty(headers) && headers.containsKey("x-wcp-byte-data")){
                            try {
                                listenerMap.get(context).onMessageByte(source, dataType, payloadData, headers.get("x-wcp-byte-data-meta-info"));
                            } catch (Exception e) {
                                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                                logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessageByte. context=" + context + " soucre=" + source, e);
                            }
                            wcpStats.addWCPListenerStats("on_message",sourceIp ,context,System.currentTimeMillis() - currTime);
                            return ;
                        }

                        String data = null;
                        try {
                            data = new String(payloadData, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            logger.log(Level.SEVERE, "WCPERR--> Error while parsing data. context=" + context + " soucre=" + source, e1);
                        }


                        try {
                            if(wcpFilter != null) {
                                    try {
                                            if (!wcpFilter.doFilterForData(context, source, dataType, data)) {
                                                    WCPStats.wcpFilterFailed("data","Old Filter",context,sourceIp);
                                                    return;
                                            }
                                    } catch (Exception e) {
                                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                                            logger.log(Level.SEVERE, "WCPERR--> Error while handling WCPFilter. context=" + context + " soucre=" + source, e);
                                            return;
                                    }
                            }
                            listenerMap.get(context).onMessage(source, dataType, data);

                        } catch (Exception e) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessage. context=" + context + " soucre=" + source, e);
                        }
                        wcpStats.addWCPListenerStats("on_message",sourceIp ,context,System.currentTimeMillis() - currTime);
                } finally {
                        WCPThreadLocal.clearRequestInfo();
                }

                if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
                    AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
                }
        }



    public static void processDataPackets(String context, String source, int dataType, WByteBuffer payloadData, WMap headers) {

        if (!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1L);
            return;
        }

        if(isBlocked && doBlock("data")){
                return;
        }

        try {
                WCPThreadLocal.setRequestInfo(new WCPRequestInfo());

                String prd = (String) headers.get("x-data-prd");
                if(!CommonUtil.isEmpty(prd)) {
                        WCPThreadLocal.setRequestPrd(prd);
                } else {
                        WCPThreadLocal.setRequestPrd(WCPThreadLocal.getPRD());
                }

                if (wcpFilter != null && !CommonUtil.isEmpty(headers)) {
                    try {
                        if (headers.containsKey("rkey") || headers.containsKey("rkeys")) {
                            WCPFilterResponse wcpFilterResponse = null;
                            if (!WCPUtil.isNull((String) headers.get("rkeys"))) {
                                ArrayList<String> rkeys = (ArrayList<String>) HttpDataWraper.getObject((String) headers.get("rkeys"));
                                WCPThreadLocal.setRKeys(rkeys);
                                wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, rkeys, WMSUtil.getInteger((String) headers.get("x-redirection-count"), 0),(String)headers.get("rpath"));
                            } else {
                                if (!WCPUtil.isNull((String) headers.get("rkey"))) {
                                    WCPThreadLocal.setRKey((String) headers.get("rkey"));
                                    wcpFilterResponse = wcpFilter.doRKeyFilterForData(context, (String) headers.get("rkey"), WMSUtil.getInteger((String) headers.get("x-redirection-count"), 0),(String)headers.get("rpath"));
                                }
                            }
                            if (wcpFilterResponse != null) {
                                    String rpath = null; int redirectionCount = 0;
                                    if(wcpFilterResponse.getDataType() != null ) {
                                        dataType = wcpFilterResponse.getDataType();
                                    }       
                                    if (wcpFilterResponse.isDroppedRequest()) {
                                        WCPStats.wcpFilterFailed("request","New Filter Data",context,source);
                                        logger.fine("SH --> Dropping Data as per the new filter");
                                        return;
                                    }       

                                    if(wcpFilterResponse.doRedirect()) {
                                        if(headers.containsKey("rpath")){
                                             headers.put("rpath", headers.get("rpath") + "," + WCPConfManager.getServerIp());
                                        } else {
                                             headers.put("rpath", WCPConfManager.getServerIp());
                                        }
                                        rpath = (String)headers.get("rpath");
                                        redirectionCount = WMSUtil.getInteger((String)headers.get("x-redirection-count"), 0) + 1;
                                        if(wcpFilterResponse.getIps() != null) {
                                            Hashtable<String, Set<String>> connectionPoolMap = wcpFilterResponse.getIps();
                                            for(String poolName: connectionPoolMap.keySet()) {
                                                for(String ip : connectionPoolMap.get(poolName)) {
                                                    WCPData wcpData = new WCPData().setPoolName(poolName).setIp(ip)
                                                                .setDataType(dataType).setData(WDSUtil.clone(MemPoolAllocator.getWCPPool(), payloadData)).setRPath(rpath).setRkey((String) headers.get("rkeys")).setRedirectCount(redirectionCount);
                                                    WCPDispatcher.sendDataV2(wcpData);
                                                }
                                            }
                                            return;
                                        }
                                        else if(wcpFilterResponse.getPoolName() != null && wcpFilterResponse.getIp() != null) {
                                            WCPData wcpData = new WCPData().setPoolName(wcpFilterResponse.getPoolName())
                                                        .setIp(wcpFilterResponse.getIp()).setDataType(dataType).setData(WDSUtil.clone(MemPoolAllocator.getWCPPool(), payloadData)).setRPath(rpath).setRkey((String) headers.get("rkey")).setRedirectCount(redirectionCount);
                                            WCPDispatcher.sendDataV2(wcpData);
                                            return;
                                        } else {
                                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.MISSING_PARAMS_IN_DATA_FILTER.getErrorCode(), 1L);
                                            logger.log(Level.SEVERE, "WCPERR--> IP or PoolName is not given in filterResponse of doFilterForData.");
                                            return;
                                        }
                                    } else {
                                            WCPThreadLocal.rKeyFilterPassed();
                                    }
                            }
                        }
                    } catch (Exception e) {
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                        logger.log(Level.SEVERE, "WCPERR--> Exception while handling filter.", e);
                        return;
                    }
                }

                if (WCPUtil.isNull(context) || listenerMap.get(context) == null) {
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.LISTENER_NOT_FOUND.getErrorCode(), 1L);
                        logger.log(Level.WARNING, "WCPERR--> Listener Not Found for the Context={0}", new Object[]{context});
                        return;
                }

                long currTime = System.currentTimeMillis();

                WCPUtil.printDebugLogs("[WCPSessionManager - processDataPackets][" + context + "][" + source + "]");

                String sourceIp = source.split(":")[0];

            try {
                    try {
                            if (wcpFilter != null) {
                                if (!wcpFilter.doFilterForData(context, source, dataType, payloadData)) {
                                    WCPStats.wcpFilterFailed("data","Old Filter",context,sourceIp);
                                    return;
                                }
                            }
                    } catch (Exception e) {
                            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_FILTER.getErrorCode(), 1L);
                            logger.log(Level.SEVERE, "WCPERR--> Error while handling WCPFilter. context=" + context + " soucre=" + source, e);
                            return;
                    }
                    listenerMap.get(context).onMessage(source, dataType, payloadData);
            }
            catch (Exception e) {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_DATA_LISTENER.getErrorCode(), 1L);
                    logger.log(Level.SEVERE, "WCPERR--> Error while calling servlet-onMessage. context=" + context + " soucre=" + source, e);
            }
            wcpStats.addWCPListenerStats("on_message", sourceIp, context, System.currentTimeMillis() - currTime);
        } finally {
                  // the incoming buffer is pooled; it is released whether or not it was dispatched
                  payloadData.release();
                  WCPThreadLocal.clearRequestInfo();
        }

       if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
            AbsAutoReBalancer.addApiHits("wcpapi", WCPThreadLocal.getPRD(), WCPThreadLocal.getRemoteIp());
       }
    }


}
