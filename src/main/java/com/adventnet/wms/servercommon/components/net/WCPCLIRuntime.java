/*
 * Runs one WCP command-line runtime request: it reads string options from the given Hashtable,
 * picks a branch by the "operation" value and carries it out through static calls on WCPDispatcher
 * (pools, seeds, blocked IPs, force close, handler thread pools, websockets), WCPSessionManager
 * (API sessions, block info, prd checks), WCPAccessLogger and AbsAutoReBalancer. Each branch
 * checks its inputs in a fixed order, writes readable key/value messages into a result Hashtable
 * and most often returns it at once. Some branches return a fresh map or one from a called class
 * instead, and a few fall through to the shared return at the end. Exceptions thrown inside the
 * dispatch are logged and the partly filled result is returned rather than thrown.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.net.util.WCPAccessLogger;
import com.adventnet.wms.servercommon.grid.AbsAutoReBalancer;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class would be used for WCP CLI Runtime Command.
 */
public class WCPCLIRuntime extends WmsRuntime {
    /**
     * Used for the drainbq audit line, the tcount totals and the catch-all SEVERE log at the end
     * of getInfo.
     */
    private static final Logger LOGGER = Logger.getLogger(WCPCLIRuntime.class.getName());

    /**
     * Reads every option up front, where a key that is absent gives null, then dispatches on
     * operation. The casts run before the try, so a non-String value under any of these keys
     * throws out of the method instead of being logged. The returned Hashtable holds messages or
     * data keyed by pool, ip, api or a label, and its exact shape depends on the branch taken.
     */
    @Override
    public Hashtable getInfo(Hashtable params) {
        Hashtable cmdResult = new Hashtable();
        // Operation names are not matched the same way in every branch: refresh, refreshapi,
        // getblkips, arb, enableaccesslogs, disableaccesslogs, enableforceclose,
        // disableforceclose, drainbq and info use equals, so "ARB" lands in the final else, while
        // block, unblock, set, tcount, wsstats and the others ignore case.
        String operation = (String) params.get("operation");
        String poolName = (String) params.get("poolname");
        String clusterName = (String) params.get("clustername");
        String ip = (String) params.get("ip");
        String prd = (String) params.get("prd");
        String ips = (String) params.get("ips");
        String api = (String) params.get("api");
        String limit = (String) params.get("drainlimit");
        String handler = (String) params.get("handler");
        String coreSize = (String) params.get("corepool");
        String maxSize = (String) params.get("maxpool");
        String maxConn = (String) params.get("maxconn");
        String minConn = (String) params.get("minconn");
        String ssl = (String) params.get("ssl");
        String ccBQ = (String) params.get("ccbq");
        String hr = (String) params.get("hr");
        String nioParam = (String) params.get("nio");
        String sid = (String) params.get("sid");
        String timeOutString = (String) params.get("timeout");
        try {
            // With no operation given, only the dispatcher summary is returned, wrapped under the
            // single key "WCP".
            if (operation == null) {
                Hashtable hashtable = new Hashtable();
                hashtable.put("WCP", WCPDispatcher.getInfo());
                return hashtable;
            } else if (operation.equals("refresh")) {
                // A pool name takes precedence over a cluster name. If neither is given the branch
                // returns an empty result with no message.
                if (poolName != null) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        if (WCPDispatcher.refreshSeedsOfPool(poolName)) {
                            cmdResult.put(poolName, poolName + " refreshed Successfully.");
                        } else {
                            cmdResult.put(poolName, poolName + " refresh Failed.");
                        }
                    } else {
                        cmdResult.put("PoolName '-pn'", "Can not be empty");
                    }
                } else if (clusterName != null) {
                    // Refreshes seeds for a whole cluster, and the boolean outcome becomes a
                    // success or failure message keyed by the cluster name.
                    if (WCPDispatcher.refreshSeeds(clusterName)) {
                        cmdResult.put(clusterName, clusterName + " refreshed Successfully.");
                    } else {
                        cmdResult.put(clusterName, clusterName + " refresh Failed.");
                    }
                }
                return cmdResult;
            } else if (operation.equals("refreshapi")) {
                // The target widens or narrows with the inputs. With no api, or api "all", every
                // session of every API is notified. An api given without a prd still notifies all
                // sessions, and the api name then only labels the result. With a valid prd the
                // target key is api-prd-default, narrowed to one remote ip when ip is given. For
                // example, api=chat, prd=abc and no ip notify "chat-abc-default".
                int sessions = 0;
                if(api == null || api.isEmpty()) {
                    sessions = WCPSessionManager.notifySeedsChangeToAPI("SeedsChange");
                    cmdResult.put("All api", " SeedsChange Notified Successfully to all Sessions of all API. sessions="+sessions);
                } else if(api.equalsIgnoreCase("all")) {
                    sessions = WCPSessionManager.notifySeedsChangeToAPI("SeedsChange");
                    cmdResult.put(api, " SeedsChange Notified Successfully. sessions="+sessions);
                } else {
                    if(prd == null || prd.isEmpty()) {
                        sessions = WCPSessionManager.notifySeedsChangeToAPI("SeedsChange");
                        cmdResult.put(api, " SeedsChange Notified Successfully all Sessions.. sessions="+sessions);
                    } else if(WCPSessionManager.isValidPrd(prd.toUpperCase())) {
                        if(ip == null || ip.isEmpty()) {
                            sessions = WCPSessionManager.notifySeedsChangeToAPI("SeedsChange", api+"-"+prd+"-"+"default");
                            cmdResult.put(api+"-"+prd+"-"+"default", " SeedsChange Notified Successfully. sessions="+sessions);
                        } else {
                            // The ip is checked against the session manager's known remote ips,
                            // not by address format, before the notification is narrowed to it.
                            if(WCPSessionManager.isValidRemoteIp(ip)) {
                                sessions = WCPSessionManager.notifySeedsChangeToAPI("SeedsChange", api+"-"+prd+"-"+"default", ip);
                                cmdResult.put(api+"-"+prd+"-"+"default" + " : " + ip, " SeedsChange Notified Successfully. sessions="+sessions);
                            } else {
                                cmdResult.put(api+"-"+prd+"-"+"default" + " : " + ip, " remoteIp is not valid. remoteIp=" + ip);
                            }
                        }

                    } else {
                        cmdResult.put("prd is not Valid", "prd="+prd);
                    }
                }
                return cmdResult;
            } else if ("block".equalsIgnoreCase(operation)) {
                // Checks run in order (pool given, pool valid, ip given), and the first one that
                // fails decides the single message returned.
                if (poolName != null) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        if (ip != null) {
                            // A false return from blockIP is reported as the ip already being in
                            // the pool's block list.
                            if (WCPDispatcher.blockIP(poolName, ip)) {
                                cmdResult.put(poolName, "added in block list");
                            } else {
                                cmdResult.put(poolName, "already added in block list");
                            }

                        } else {
                            cmdResult.put("IP '-ip'", "Can not be empty");
                        }
                    } else {
                        cmdResult.put(poolName, "poolName is not valid");
                    }
                } else {
                    cmdResult.put("PoolName '-pn'", "Can not be empty");
                }
                return cmdResult;
            } else if ("unblock".equalsIgnoreCase(operation)) {
                if (poolName != null) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        if (ip != null) {
                            // Whatever unblockIP returns is stored as the value under the ip key,
                            // without being turned into a message.
                            cmdResult.put(ip, WCPDispatcher.unblockIP(poolName, ip));
                        } else {
                            cmdResult.put("IP '-ip'", "Can not be empty");
                        }
                    } else {
                        cmdResult.put(poolName, "poolName is not valid");
                    }
                } else {
                    cmdResult.put("PoolName '-pn'", "Can not be empty");
                }
                return cmdResult;
            } else if ("blockapi".equalsIgnoreCase(operation)) {
                // Both api and prd are required, while ip is optional but must be a well-formed
                // address when present. The pool name is optional too and is passed on as given,
                // possibly null, with no isValidPool check here.
                if(CommonUtil.isEmpty(api)) {
                    cmdResult.put("Wrong Input api is null", "Please provide apiName. "+"-api <APINAME>");
                    return cmdResult;
                }
                if(CommonUtil.isEmpty(prd)) {
                    cmdResult.put("Wrong Input prd is null", "Please provide prd. "+"-prd <PRD>");
                    return cmdResult;
                }
                if(WCPSessionManager.isValidPrd(prd.toUpperCase())) {
                    if(!CommonUtil.isEmpty(ip) && !WCPUtil.isValidIPAddress(ip)) {
                        cmdResult.put("Wrong Input", "Given IP is not valid. ip="+ip);
                        return cmdResult;
                    }
                    // The block entry is keyed by type "api" and the lower-cased api-prd pair, so
                    // api=Chat and prd=ABC give "chat-abc".
                    boolean status = WCPSessionManager.addBlockInfo("api", (api+"-"+prd).toLowerCase(), poolName, ip);
                    if(status) {
                        cmdResult.put("blockapi", "Block info added Successfully. You can check with 'wcp -opr blockinfo'");
                    } else {
                        cmdResult.put("blockapi", "Error in adding blockinfo.");
                    }
                    return cmdResult;
                } else {
                    cmdResult.put(prd, prd + " is not a valid prd, please enter vaid prd");
                    return cmdResult;
                }
            } else if ("blocksrv".equalsIgnoreCase(operation)) {
                // Server blocks need only a cluster name, which is stored lower-cased under type
                // "srv". No prd check applies here.
                if(CommonUtil.isEmpty(clusterName)) {
                    cmdResult.put("Wrong Input", "Please provide clusterName. "+"-cn <CLUSTER_NAME>");
                    return cmdResult;
                }
                if(!CommonUtil.isEmpty(ip) && !WCPUtil.isValidIPAddress(ip)) {
                    cmdResult.put("Wrong Input", "Given IP is not valid. ip="+ip);
                    return cmdResult;
                }
                boolean status = WCPSessionManager.addBlockInfo("srv", clusterName.toLowerCase(), poolName, ip);
                if(status) {
                    cmdResult.put("blocksrv", "Block info added Successfully. You can ensure using 'wcp -opr blockinfo'");
                    return cmdResult;
                } else {
                    cmdResult.put("blocksrv", "Error in adding blockinfo.");
                    return cmdResult;
                }
            } else if ("unblockapi".equalsIgnoreCase(operation)) {
                // Mirrors blockapi, and the key is built the same way (lower-cased api-prd) so
                // that removal finds the entry that blockapi added.
                if(CommonUtil.isEmpty(api)) {
                    cmdResult.put("Wrong Input api is null", "Please provide apiName. "+"-api <APINAME>");
                    return cmdResult;
                }
                if(CommonUtil.isEmpty(prd)) {
                    cmdResult.put("Wrong Input prd is null", "Please provide prd. "+"-prd <PRD>");
                    return cmdResult;
                }
                if(WCPSessionManager.isValidPrd(prd.toUpperCase())) {
                    if(!CommonUtil.isEmpty(ip) && !WCPUtil.isValidIPAddress(ip)) {
                        cmdResult.put("Wrong Input", "Given IP is not valid. ip="+ip);
                        return cmdResult;
                    }
                    // A false status is reported as a removal error, and the message does not
                    // distinguish a missing entry from another failure.
                    boolean status = WCPSessionManager.removeBlockInfo("api", (api+"-"+prd).toLowerCase(), poolName, ip);
                    if(status) {
                        cmdResult.put("unblockapi", "Block info removed Successfully. You can ensure using 'wcp -opr blockinfo'");
                    } else {
                        cmdResult.put("unblockapi", "Error in removing blockinfo.");
                    }
                    return cmdResult;
                } else {
                    cmdResult.put(prd, prd + " is not a valid prd, please enter vaid prd");
                    return cmdResult;
                }
            } else if ("unblocksrv".equalsIgnoreCase(operation)) {
                // Mirrors blocksrv with removal, lower-casing the cluster name so it matches the
                // key used when blocking.
                if(CommonUtil.isEmpty(clusterName)) {
                    cmdResult.put("Wrong Input", "Please provide clusterName. "+"-cn <CLUSTER_NAME>");
                    return cmdResult;
                }
                if(!CommonUtil.isEmpty(ip) && !WCPUtil.isValidIPAddress(ip)) {
                    cmdResult.put("Wrong Input", "Given IP is not valid. ip="+ip);
                    return cmdResult;
                }
                boolean status = WCPSessionManager.removeBlockInfo("srv", clusterName.toLowerCase(), poolName, ip);
                if(status) {
                    cmdResult.put("unblocksrv", "Block info removed Successfully. You can ensure with 'wcp -opr blockinfo'");
                    return cmdResult;
                } else {
                    cmdResult.put("unblocksrv", "Error in removing blockinfo.");
                    return cmdResult;
                }
            } else if ("blockinfo".equalsIgnoreCase(operation)) {
                // Returns the session manager's whole block table under one key, as the success
                // messages of the block and unblock branches suggest for checking.
                cmdResult.put("BlockInfo", WCPSessionManager.getBlockInfo());
                return cmdResult;
            } else if ("getblkips".equals(operation)) {
                // With no pool name, the dispatcher's map of blocked IPs for all pools is returned
                // directly in place of cmdResult.
                if (poolName != null) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        cmdResult.put(poolName, WCPDispatcher.getBlockedIPs(poolName));
                    } else {
                        cmdResult.put(poolName, "poolName is not valid");
                    }
                } else {
                    return WCPDispatcher.getBlockedIPs();
                }
                return cmdResult;
            } else if ("arb".equals(operation)) {
                // Has three modes: prd given (its sessions, optionally per listed ip), ips given
                // without prd (per-ip counts plus a total), or neither (overall API session counts
                // and rebalancer load).
                if (prd != null && !prd.isEmpty()) {
                    if (WCPSessionManager.isValidPrd(prd.toUpperCase())) {
                        if (ips != null) {
                            try {
                                String[] ipList = ips.split(",");
                                for (int i = 0; i < ipList.length; i++) {
                                    if (WCPSessionManager.isValidRemoteIp(ipList[i])) {
                                        // Only ips whose recorded prd equals the upper-cased
                                        // requested prd get a session count. The others are
                                        // reported with the prd they belong to.
                                        if (WCPSessionManager.getPrd(ipList[i]).equals(prd.toUpperCase())) {
                                            cmdResult.put(WCPSessionManager.getPrd(ipList[i]) + " - " + ipList[i], WCPSessionManager.getSessionsCount(ipList[i]));
                                        } else {
                                            cmdResult.put(ipList[i], "prd mismatch. This ip belongs to " + WCPSessionManager.getPrd(ipList[i]));
                                        }
                                    } else {
                                        cmdResult.put(ipList[i], " ip not valid or sessions count is 0");
                                    }
                                }
                            } catch (Exception e) {
                                cmdResult.put("Exception ", "please give valid ips with ',' separated");
                            }
                        } else {
                            // Put stores a reference to the same map, so removing "totalsessions"
                            // on the next line also drops it from the nested map in the result. If
                            // that key is absent, remove returns null and Hashtable.put throws,
                            // which the outer catch logs.
                            Hashtable<String, Hashtable<String, Integer>> sessions = WCPSessionManager.getAPISessionCount(prd.toUpperCase());
                            cmdResult.put(prd.toUpperCase() + " - Sessions Info", sessions);
                            cmdResult.put(prd.toUpperCase() + " - Total ", sessions.remove("totalsessions"));
                        }
                    } else {
                        cmdResult.put(prd, prd + " is not a valid prd, please enter vaid prd");
                    }
                    return cmdResult;
                } else if (ips != null) {
                    try {
                        String[] ipList = ips.split(",");
                        int totalCount = 0;
                        for (int i = 0; i < ipList.length; i++) {
                            if (WCPSessionManager.isValidRemoteIp(ipList[i])) {
                                totalCount += WCPSessionManager.getSessionsCount(ipList[i]);
                                cmdResult.put(WCPSessionManager.getPrd(ipList[i]) + " - " + ipList[i], WCPSessionManager.getSessionsCount(ipList[i]));
                            } else {
                                cmdResult.put(ipList[i], " ip not valid or sessions count is 0");
                            }
                        }
                        cmdResult.put("Total Count", totalCount);
                    } catch (Exception e) {
                        cmdResult.put("Exception ", "please give valid ips with ',' separated");
                    }
                } else {
                    // When _execlevel is "all", only the rebalancer load for "wcpapi" is returned.
                    // Otherwise the per-API session counts are added as well.
                    if(params.containsKey("_execlevel") && params.get("_execlevel").equals("all")) {
                        cmdResult.put("ARB Info - Total Sessions ", AbsAutoReBalancer.getLoadInfo("wcpapi"));
                    } else {
                        cmdResult.put("API Session Info", WCPSessionManager.getAPISessionCount());
                        cmdResult.put("ARB Info", AbsAutoReBalancer.getLoadInfo("wcpapi"));
                    }
                }
                return cmdResult;
            } else if ("enableaccesslogs".equals(operation)) {
                // Turns access logging on through a static toggle, and the confirmation is the
                // only entry returned.
                WCPAccessLogger.enableAccessLogs();
                cmdResult.put(" WCP ", " WCPAccessLogger Enabled Successfully.");
                return cmdResult;
            } else if ("disableaccesslogs".equals(operation)) {
                WCPAccessLogger.disableAccessLogs();
                cmdResult.put(" WCP ", " WCPAccessLogger Diabled Successfully.");
                return cmdResult;
            } else if ("enableforceclose".equals(operation)) {
                // The pool name is passed on without an isValidPool check. Without one, the
                // setting applies to every pool.
                if (poolName != null) {
                    WCPDispatcher.enableForceCloseConn(poolName);
                    cmdResult.put(" WCP ", " ForceConnClose Enabled for " + poolName);
                } else {
                    WCPDispatcher.enableForceCloseConn();
                    cmdResult.put(" WCP ", " ForceConnClose Enabled for all pools.");
                }
                return cmdResult;
            } else if ("disableforceclose".equals(operation)) {
                // Same shape as enableforceclose, so an unchecked pool name goes straight to the
                // dispatcher and no pool name means all pools.
                if (poolName != null) {
                    WCPDispatcher.disableForceCloseConn(poolName);
                    cmdResult.put(" WCP ", " ForceConnClose Disabled for " + poolName);
                } else {
                    WCPDispatcher.disableForceCloseConn();
                    cmdResult.put(" WCP ", " ForceConnClose Disabled for all pools.");
                }
                return cmdResult;
            } else if ("drainbq".equals(operation)) {
                // Records who asked for the drain, using the _zuid option, before any checks run.
                LOGGER.log(Level.INFO, "WCP - DrainBQ called. zuid={0}", params.get("_zuid"));
                // limitVal stays -1 when cc is true, because no limit is read then. When the limit
                // fails to parse, the error entry is added and no drain runs.
                int limitVal = -1;
                int drainStatus = -1;
                boolean ccFlag = false;
                try {
                    // Boolean.parseBoolean gives true only for "true" in any case. Null or any
                    // other text gives false, so the limit path below is taken.
                    ccFlag = Boolean.parseBoolean(ccBQ);
                } catch (NumberFormatException e) {
                    cmdResult.put(" WCP - DrainBQ Error", "Given cc is not a boolean. cc=" + ccBQ);
                }
                // Only emptiness of the pool name is checked here, with no isValidPool call, so an
                // unknown name reaches clearBQData.
                if (!CommonUtil.isEmpty(poolName)) {
                    if (!ccFlag) {
                        if (CommonUtil.isEmpty(limit)) {
                            cmdResult.put(" WCP - DrainBQ Error", "Please enter limit -l");
                            return cmdResult;
                        }
                        try {
                            limitVal = Integer.parseInt(limit);
                        } catch (NumberFormatException e) {
                            cmdResult.put(" WCP - DrainBQ Error", "Given limit is not an Integer. limit=" + limit);
                            return cmdResult;
                        }
                    }
                    // An ip narrows the drain to that one connection target. The integer status is
                    // turned into text by BQDrainStatus.getStats for the message.
                    if (!CommonUtil.isEmpty(ip)) {
                        drainStatus = WCPDispatcher.clearBQData(poolName, ip, limitVal, ccFlag);
                        cmdResult.put(" WCP ", " BQ drainStatus=" + WCPConstants.BQDrainStatus.getStats(drainStatus) + " for ip=" + ip + " poolName=" + poolName);
                    } else {
                        drainStatus = WCPDispatcher.clearBQData(poolName, limitVal, ccFlag);
                        cmdResult.put(" WCP ", " BQ drainStatus=" + WCPConstants.BQDrainStatus.getStats(drainStatus) + " poolName=" + poolName);
                    }
                } else {
                    cmdResult.put(" WCP ", " PoolName is null or empty.");
                }
                return cmdResult;
            } else if ("info".equals(operation)) {
                // The pool's connection info entries are merged straight into the result. Without
                // a pool name, entries for all pools are merged instead.
                if (!CommonUtil.isEmpty(poolName)) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        cmdResult.putAll(WCPDispatcher.getConnPoolInfo(poolName));
                    } else {
                        cmdResult.put(poolName, "poolName is not valid");
                    }
                } else {
                    cmdResult.putAll(WCPDispatcher.getConnPoolInfo());
                }
                return cmdResult;
            } else if ("set".equalsIgnoreCase(operation)) {
                // Only one kind of setting is applied per call, checked in the order handler,
                // maxconn, minconn, ssl. Given both handler and maxconn, only the handler sizes
                // change. The branch has no return of its own and reaches the final return.
                if (!CommonUtil.isEmpty(poolName)) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        if (!CommonUtil.isEmpty(handler)) {
                            // Each setter below is reached only with a value that was actually
                            // parsed, so these defaults of 1 are never passed on.
                            int corePoolSize = 1;
                            int maxPoolSize = 1;
                            // Handler names match without case: cb picks the callback pool, res
                            // picks the response pool and idbcb falls to the IDB callback setters
                            // in the else arms.
                            if ("cb".equalsIgnoreCase(handler) || "res".equalsIgnoreCase(handler) ||"idbcb".equalsIgnoreCase(handler)) {
                                if (!CommonUtil.isEmpty(coreSize)) {
                                    try {
                                        corePoolSize = Integer.parseInt(coreSize);
                                    } catch (NumberFormatException e) {
                                        cmdResult.put(" WCP - Error", "Given Size is not an Integer. core=" + coreSize);
                                        return cmdResult;
                                    }
                                }
                                if (!CommonUtil.isEmpty(maxSize)) {
                                    try {
                                        maxPoolSize = Integer.parseInt(maxSize);
                                    } catch (NumberFormatException e) {
                                        cmdResult.put(" WCP - Error", "Given Size is not an Integer. max=" + maxSize);
                                        return cmdResult;
                                    }
                                }
                                // When both sizes are given they are set together in one call.
                                // Otherwise only the core or only the max setter is called.
                                if (!CommonUtil.isEmpty(coreSize) && !CommonUtil.isEmpty(maxSize)) {
                                    try {
                                        if ("cb".equalsIgnoreCase(handler)) {
                                            WCPDispatcher.getConnPoolConfig(poolName).setCallBackHandlerPoolSize(corePoolSize, maxPoolSize);
                                            cmdResult.put(" WCP - CallBackHandlerPoolSize Changed", "coreSize=" + coreSize + " maxSize=" + maxSize);
                                        } else if ("res".equalsIgnoreCase(handler)) {
                                            WCPDispatcher.getConnPoolConfig(poolName).setResponseHandlerPoolSize(corePoolSize, maxPoolSize);
                                            cmdResult.put(" WCP - ResponseHandlerPoolSize Changed", "coreSize=" + coreSize + " maxSize=" + maxSize);
                                        } else {
                                            WCPDispatcher.getConnPoolConfig(poolName).setIDBCallBackHandlerPoolSize(corePoolSize, maxPoolSize);
                                            cmdResult.put(" WCP - IDBCallBackHandlerPoolSize Changed", "coreSize=" + coreSize + " maxSize=" + maxSize);
                                        }
                                    } catch (Exception e) {
                                        // A failure from the config setter is reported as text in
                                        // the result instead of reaching the outer catch.
                                        cmdResult.put(" WCP - Error", "Exception " + e);
                                    }
                                } else if (!CommonUtil.isEmpty(coreSize)) {
                                    try {
                                        if ("cb".equalsIgnoreCase(handler)) {
                                            WCPDispatcher.getConnPoolConfig(poolName).setCallBackHandlerCorePoolSize(corePoolSize);
                                            cmdResult.put(" WCP - CallBackHandler corePoolSize Changed", "corePoolSize=" + coreSize);
                                        } else if ("res".equalsIgnoreCase(handler)) {
                                            WCPDispatcher.getConnPoolConfig(poolName).setResponseHandlerCorePoolSize(corePoolSize);
                                            cmdResult.put(" WCP - ResponseHandler corePoolSize Changed", "corePoolSize=" + coreSize);
                                        } else {
                                            WCPDispatcher.getConnPoolConfig(poolName).setIDBCallBackHandlerCorePoolSize(corePoolSize);
                                            cmdResult.put(" WCP - IDBCallBackHandler corePoolSize Changed", "corePoolSize=" + coreSize);
                                        }
                                    } catch (Exception e) {
                                        cmdResult.put(" WCP - Error", "Exception " + e);
                                    }
                                } else if (!CommonUtil.isEmpty(maxSize)) {
                                    try {
                                        if ("cb".equalsIgnoreCase(handler)) {
                                            WCPDispatcher.getConnPoolConfig(poolName).setCallBackHandlerMaxPoolSize(maxPoolSize);
                                            cmdResult.put(" WCP - CallBackHandler MaxPoolSize Changed", "maxPoolSize=" + maxSize);
                                        } else if ("res".equalsIgnoreCase(handler)) {
                                            WCPDispatcher.getConnPoolConfig(poolName).setResponseHandlerMaxPoolSize(maxPoolSize);
                                            cmdResult.put(" WCP - ResponseHandler MaxPoolSize Changed", "maxPoolSize=" + maxSize);
                                        } else {
                                            WCPDispatcher.getConnPoolConfig(poolName).setIDBCallBackHandlerMaxPoolSize(maxPoolSize);
                                            cmdResult.put(" WCP - IDBCallBackHandler MaxPoolSize Changed", "maxPoolSize=" + maxSize);
                                        }
                                    } catch (Exception e) {
                                        cmdResult.put(" WCP - Error", "Exception " + e);
                                    }
                                } else {
                                    cmdResult.put(" WCP - Error", "Enter CorePoolSize or MaxPoolSize");
                                }
                            } else {
                                cmdResult.put("Handler is invalid", "Enter Valid Handler cb (or) res (or) idbcb");
                            }
                        } else if (!CommonUtil.isEmpty(maxConn)) {
                            // The per-ip connection cap is parsed strictly, and a non-integer
                            // returns an error before the config is touched.
                            int maxConnPerIp = 0;
                            try {
                                maxConnPerIp = Integer.parseInt(maxConn);
                            } catch (NumberFormatException e) {
                                cmdResult.put(" WCP - maxConnPerIP Error", "Given Size is not an Integer. maxConn=" + maxConn);
                                return cmdResult;
                            }
                            WCPDispatcher.getConnPoolConfig(poolName).updateMaxConnPerIp(maxConnPerIp);
                            cmdResult.put(" WCP - MaxConnPerIp Changed", "maxConnPerIp=" + maxConn);
                        } else if (!CommonUtil.isEmpty(minConn)) {
                            // Handled like maxconn but applied through updateMinConnPerIp.
                            int minConnPerIp = 0;
                            try {
                                minConnPerIp = Integer.parseInt(minConn);
                            } catch (NumberFormatException e) {
                                cmdResult.put(" WCP - minConnPerIP Error", "Given Size is not an Integer. minConn=" + minConn);
                                return cmdResult;
                            }
                            WCPDispatcher.getConnPoolConfig(poolName).updateMinConnPerIp(minConnPerIp);
                            cmdResult.put(" WCP - MinConnPerIp Changed", "minConnPerIp=" + minConn);
                        } else if (!CommonUtil.isEmpty(ssl)) {
                            boolean isSSL = false;
                            // Anything other than "true", in any case, disables SSL on the pool.
                            isSSL = Boolean.parseBoolean(ssl);
                            if (isSSL) {
                                WCPDispatcher.getConnPoolConfig(poolName).enableSSL();
                                cmdResult.put(" WCP - SSL ", "SSL Enabled");
                            } else {
                                WCPDispatcher.getConnPoolConfig(poolName).disableSSL();
                                cmdResult.put(" WCP - SSL ", "SSL Disabled");
                            }
                        } else {
                            cmdResult.put("Operation is invalid", "Must be either, handler, maxconn, minconn, ssl");
                        }
                    } else {
                        cmdResult.put(" WCP ", " PoolName is invalid");
                    }
                } else {
                    cmdResult.put(" WCP ", " PoolName is null or empty.");
                }
            } else if ("tcount".equalsIgnoreCase(operation)) {
                // Estimates the threads of each pool as three per open connection, plus the active
                // response, IDB notify and notify handler threads, plus one meta handler thread.
                // For example, seeds with 4 and 6 connections and handler counts 5, 2 and 3 give
                // 30+5+2+3+1 = 41.
                long connThreadCount = 0;
                long handlerThreadCount = 0;
                long totalThreadCount = 0;

                // An "_order" entry naming the total key and the header key is stored as a string
                // built by HttpDataWraper.getString.
                List<String> order = new ArrayList<String>();
                order.add("WCP - Total Thread Count");
                order.add("PoolName");
                cmdResult.put("_order",HttpDataWraper.getString(order));

                Hashtable<String, String> connPoolInfo = WCPDispatcher.getConnPoolInfo();
                for (String poolname : connPoolInfo.keySet()) {
                    WCPConnPoolConfig conf = WCPDispatcher.getConnPoolConfig(poolname);
                    // Pools listed in the info map but with no config are skipped and add nothing
                    // to the totals.
                    if(conf == null ) {
                        continue;
                    }
                    Hashtable<String, String> seedsMap = conf.getSeedsMap();
                    Hashtable<String, Long> connPoolThreadInfo = new Hashtable<>();
                    long connCount = 0;
                    for (String seedsIp : seedsMap.keySet()) {
                        // Connections are summed over every seed ip in the pool's seed map.
                        connCount += conf.getConnectionCount(seedsIp);
                    }
                    long resHandlerTCount = conf.getResponseHandlerActiveThreadsCount();
                    long idbCbHandlerTCount = conf.getIDBNotifyHandlerActiveThreadsCount();
                    long cbHandlerTCount = conf.getNotifyHandlerActiveThreadsCount();
                    connPoolThreadInfo.put("Connection Threads ", connCount * 3);
                    connPoolThreadInfo.put("Notify Handler Threads ", cbHandlerTCount);
                    connPoolThreadInfo.put("IDB Notify Handler Threads", idbCbHandlerTCount);
                    connPoolThreadInfo.put("Response Handler Threads", resHandlerTCount);
                    connPoolThreadInfo.put("WCPCBMetaHandler Thread", (long) 1);
                    // The same header pair is put on every pass, so it holds one value however
                    // many pools there are.
                    cmdResult.put("PoolName", "ThreadCount");

                    // The mere presence of "detailed", whatever its value, switches each pool's
                    // value from a single sum to the breakdown map.
                    if (params.containsKey("detailed")) {
                        cmdResult.put(poolname, connPoolThreadInfo);
                    } else {
                        cmdResult.put(poolname, (connCount * 3) + resHandlerTCount + idbCbHandlerTCount + cbHandlerTCount + 1);
                    }

                    connThreadCount += (connCount * 3);
                    handlerThreadCount += (resHandlerTCount + idbCbHandlerTCount + cbHandlerTCount + 1);
                }

                LOGGER.info("SB-->wcp conn: " + connThreadCount + " handlerThreadCount:" + handlerThreadCount);
                // The total is the connection threads plus the handler threads summed over all
                // pools that were counted.
                totalThreadCount = connThreadCount + handlerThreadCount;

                cmdResult.put("WCP - Total Thread Count", totalThreadCount);
            } else if ("idbsessions".equalsIgnoreCase(operation)) {
                // The IDB session map and its count are added, and the branch then reaches the
                // final return.
                cmdResult.put("IDB Sessions ", WCPSessionManager.getIDBSessionsMap());
                cmdResult.put("Total IDB Sessions ", WCPSessionManager.getIDBSessionCount());
            } else if ("refreshws".equalsIgnoreCase(operation)) {
                if (!CommonUtil.isEmpty(poolName)) {
                    // "all" refreshes every pool and merges the per-pool map into the result. Any
                    // other name refreshes that one pool without an isValidPool check.
                    if(poolName.equals("all")){
                        cmdResult.putAll(WCPDispatcher.refreshWebSocket());
                    }else{
                        int count = WCPDispatcher.refreshWebSocket(poolName);
                        cmdResult.put("Refreshed Connection Count:",count);
                    }
                    return cmdResult;
                }
                // A missing pool name is signalled by -1 under a message key.
                cmdResult.put("PoolName Can't be Emty:",-1);
                return cmdResult;
            } else if ("wsstats".equalsIgnoreCase(operation)) {
                // nio defaults to the text "false" before being passed on as a string. A missing
                // hr parses as false.
                if (CommonUtil.isEmpty(nioParam)) {
                    nioParam = "false";
                }
                if (!CommonUtil.isEmpty(poolName)) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        final boolean humanReadable = Boolean.parseBoolean(hr);
                        Hashtable<String,Object> wsStats = new Hashtable<>();
                        // Stats are returned in a fresh map keyed by the pool name, in place of
                        // cmdResult.
                        wsStats.put(poolName, WCPDispatcher.getWSStats(humanReadable, poolName, nioParam, sid));
                        return wsStats;
                    } else {
                        cmdResult.put(poolName, "NOT a Valid PoolName");
                    }
                    return cmdResult;
                }
                cmdResult.put("PoolName Can't be Emty:",-1);
                return cmdResult;
            } else if ("writedummy".equalsIgnoreCase(operation)) {
                // The default timeout is 3 * 1000 = 3000. A non-numeric timeout is reported as an
                // error entry.
                long timeOut = 3 * 1000;
                if(!CommonUtil.isEmpty(timeOutString)) {
                    try {
                        // Parsed as a long with no range check, so zero or a negative value is
                        // passed on as given.
                        timeOut = Long.parseLong(timeOutString) ;
                    } catch (NumberFormatException e) {
                        cmdResult.put(" WCP - Error", "Given timeout is not a number. timeout=" + timeOutString);
                        return cmdResult;
                    }
                }
                if (!CommonUtil.isEmpty(poolName)) {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        Hashtable<String,Object> result = new Hashtable<>();
                        // The current time is returned next to the write result so the caller can
                        // see when the dummy write ran.
                        result.put("Current Time", new Date(System.currentTimeMillis()));
                        result.put(poolName, WCPDispatcher.writeDummyPacket(poolName, sid, timeOut));
                        return result;
                    } else {
                        cmdResult.put(poolName, "NOT a Valid PoolName");
                    }
                    return cmdResult;
                }
                cmdResult.put("PoolName Can't be Emty:",-1);
                return cmdResult;
            } else if ("preparenio".equalsIgnoreCase(operation)) {
                // With no pool name, all pools are prepared and the result goes under "RESULT",
                // reaching the final return. A valid pool gets a fresh map keyed by its name.
                if (CommonUtil.isEmpty(poolName)) {
                   cmdResult.put("RESULT", WCPDispatcher.prepareNIOQueue());
                } else {
                    if (WCPDispatcher.isValidPool(poolName)) {
                        Hashtable<String,Object> result = new Hashtable<>();
                        result.put(poolName, WCPDispatcher.prepareNIOQueue(poolName));
                        return result;
                    } else {
                        cmdResult.put(poolName, "NOT a Valid PoolName");
                    }
                }

            } else {
                // Any operation not matched above, including a wrong-case name for the
                // case-sensitive branches, gets this message.
                cmdResult.put("param is invalid", "set must be either, block, unblock, listblockedpools, refresh, refreshapi, arb, info, set");
            }
        } catch (Exception e) {
            // Logs the operation and its main options with the stack trace. The result built so
            // far is then returned, so a caller may get partial entries with no error entry.
            LOGGER.log(Level.SEVERE, "HB_ERR--> Exception in wcp runtime. opr="+operation+" poolName="+poolName+" clusterName="+clusterName+" prd="+prd+" ips="+ips, e);
        }
        // Reached by branches that have no return of their own (set, tcount, idbsessions,
        // preparenio without a pool) and after a caught exception.
        return cmdResult;
    }
}
