/*
 * Decides whether a request, described by a key and an attribute map, is let through, using filter
 * rules loaded for this host. initialise keeps only rules whose applicableservers pattern matches
 * the local IP, groups them by rulekey and, if any remain, enables mitigation and starts MELogger.
 * process returns false at the first rule whose every field matches, counting hits per rule id.
 * MELogger flushes those counts to StatsDB each minute and sends a notice through QOSClient when
 * any hit was recorded.
 */
package com.adventnet.wms.servercommon.mitigation;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.qos.QOSClient;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MitigationEngine {

    private static final Logger LOGGER = Logger.getLogger(MitigationEngine.class.getName());
    private static String cluster;
    private static String localHostIP;
    private static MELogger meLogger = new MELogger();

    /**
     * While false, process lets every request through, and MELogger's loop ends at its next check.
     */
    private static boolean isMigationEnabled = false;
    /**
     * Hit counts per rule id since the last flush; a concurrent map, since process adds from
     * caller threads while MELogger removes from its own.
     */
    private static Map<String, Long> mitigationCounter = new ConcurrentHashMap<>();
    /**
     * rulekey to a list of single-entry maps, each from one ruleid to its field-to-regex criteria;
     * filled only by initialise.
     */
    private static Map<String, List<Map<String, Map<String, String>>>> rulesFilterCriteria = new HashMap<>();

    public static boolean initialise(List<Map<String, String>> filterCriteria) {
        try {
            cluster = DC.getCluster();
            localHostIP = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting local host address. ", e);

        }
        try {
            for (Map<String, String> rulesFilter : filterCriteria) {

                if (localHostIP != null && localHostIP.matches(rulesFilter.get(("applicableservers")))) {
                    Map<String, Map<String, String>> rulesCriteria = new HashMap<>();
                    rulesCriteria.put(rulesFilter.get("ruleid"), (Map) HttpDataWraper.getObject(rulesFilter.get("rule")));

                    // Rules with the same rulekey are appended to one list in input order, which
                    // is the order process tests them.
                    if (rulesFilterCriteria.containsKey(rulesFilter.get("rulekey"))) {
                        rulesFilterCriteria.get(rulesFilter.get("rulekey")).add(rulesCriteria);
                    } else {
                        List<Map<String, Map<String, String>>> rulesCriteriaList = new ArrayList<>();
                        rulesCriteriaList.add(rulesCriteria);

                        rulesFilterCriteria.put(rulesFilter.get("rulekey"), rulesCriteriaList);
                    }
                }
            }//for

            if (!rulesFilterCriteria.isEmpty()) {
                isMigationEnabled = true;
                // The isAlive check keeps a later initialise from starting the running thread a
                // second time.
                if (!meLogger.isAlive()) {
                    meLogger.start();
                } 
            } else {
                isMigationEnabled = false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Error while initialising filter criteria.", e);
        }
        return true;
    }//initilaisation

    public static boolean process(String ruleKey, Map<String, String> ruleValue) {
        if (!isMigationEnabled) {
            return true;
        }
        try {
            if (rulesFilterCriteria.containsKey(ruleKey)) {

                for (Map<String, Map<String, String>> rulesFilterCriteriaMap : rulesFilterCriteria.get(ruleKey)) {
                    for (Map.Entry<String, Map<String, String>> ruleEntry : rulesFilterCriteriaMap.entrySet()) {
                        // The first matching rule decides; for example criteria {path: /admin.*}
                        // and request {path: /admin/x, m: GET} match, so that rule's count rises
                        // by one and false is returned.
                        if (isSubSet(ruleValue, ruleEntry.getValue())) {
                            try {
                                String ruleid = ruleEntry.getKey();
                                mitigationCounter.merge(ruleid, 1L, Long::sum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Error while processing. ", e);
        }
        return true;
    }

    private static boolean isSubSet(Map<String, String> rule, Map<String, String> filterCriteria) {
        try {
            for (Map.Entry<String, String> filterEntry : filterCriteria.entrySet()) {
                String filterKey = filterEntry.getKey();
                if (rule.containsKey(filterKey)) {
                    String filterValue = filterEntry.getValue();
                    if (!rule.get(filterKey).matches(filterValue)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Error while checking whether filter is subset of rule. ", e);
        }
        return true;
    }
    
    static class MELogger extends Thread{
        private static Map<String, String> notifyTabChange = new HashMap<>();
        
        public MELogger() 
        {
            super("MELogger");
            notifyTabChange.put("notify", "security/appfirewall");
            notifyTabChange = Collections.unmodifiableMap(notifyTabChange);
        }
        
         @Override
        public void run()
        {
            try{
                while(isMigationEnabled){
                    // The sleep comes first, so the first flush is one minute after start and the
                    // enabled flag is rechecked only after each sleep.
                    Thread.sleep(60000);
                 
                    try {
                        boolean matched = false;
                        for (String ruleid : mitigationCounter.keySet()) {
                            // Removing the entry restarts its count from zero for the next minute.
                            Long count = mitigationCounter.remove(ruleid);
                            // Skips an id whose entry was already removed between the key listing
                            // and this remove.
                            if (count == null) {
                                continue;
                            }
                            matched = true;
                            StatsDB.addDataInstant(System.currentTimeMillis(), "mitigate", cluster, ruleid, count);
                        }
                        
                        // At most one notice goes out per minute, and only when some rule was hit
                        // in that minute.
                        if(matched){
                            QOSClient.send(HttpDataWraper.getString(notifyTabChange));
                        }
                        
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "NS--> Error while storing data in influx db. ", e);
                    }

                }//while
            }catch (Exception e) {
                LOGGER.log(Level.SEVERE, "NS--> Error inside MELogger thread. ", e);
            }

        }
    }

}
