/*
 * Holds server configuration as string values grouped by label. Values are read through typed
 * getters, and setServerConfMap replaces one label at a time. Each replace compares against the
 * label's previous map, collects the added, changed and removed keys, and swaps in the new map. It
 * then tells key listeners and label-wide listeners about each change. Reads record usage counts
 * to StatsDB and stamp the property's last fetch time, which a thread started on class load checks
 * every fifteen minutes to report keys never read.
 */
package com.adventnet.wms.servercommon.dc;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class Configurations {

    private static final Logger LOGGER = Logger.getLogger(Configurations.class.getName());

    /**
     * Maps label to key to parsed property. setServerConfMap replaces each label's inner map whole
     * and never edits it in place.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, ServerConfigProperty>> SERVER_CONF_MAP = new ConcurrentHashMap();
    /**
     * Maps label to key to listeners, where the key "_ALL_" holds listeners for every key of the
     * label.
     */
    private static final Map<String, Map<String, List<ConfigurationsListener>>> LISTENER_MAP = new ConcurrentHashMap(); //needed only to be thread-safe

    private static ConfigurationsHandler configurationsHandler = null;

    static {
        //Thread to report not used conf
        staleConfigMonitorThread();
    }

    public static boolean getBoolean(String label, String key) {
        // The getters without a default fall back to false, null, 0 or 0.0 when the label or key
        // is missing.
        return (boolean)getValue(ServerConfigProperty.DataType.BOOLEAN,label,key, false);
    }

    public static boolean getBoolean(String label, String key, boolean defaultValue) {
        return (boolean)getValue(ServerConfigProperty.DataType.BOOLEAN,label,key, defaultValue);
    }

    public static String getString(String label, String key) {
        return (String)getValue(ServerConfigProperty.DataType.STRING,label,key, null);
    }

    public static String getString(String label, String key, String defaultValue) {
        return (String)getValue(ServerConfigProperty.DataType.STRING,label,key, defaultValue);
    }

    public static int getInteger(String label, String key) {
        return (int)getValue(ServerConfigProperty.DataType.INTEGER,label,key, 0);
    }

    public static int getInteger(String label, String key, int defaultValue) {
        return (int)getValue(ServerConfigProperty.DataType.INTEGER,label,key, defaultValue);
    }

    public static long getLong(String label, String key) {
        return (long)getValue(ServerConfigProperty.DataType.LONG,label,key, 0l);
    }

    public static long getLong(String label, String key, long defaultValue) {
        return (long)getValue(ServerConfigProperty.DataType.LONG,label,key, defaultValue);
    }

    public static float getFloat(String label, String key) {
        return (float)getValue(ServerConfigProperty.DataType.FLOAT,label,key, 0f);
    }

    public static float getFloat(String label, String key, float defaultValue) {
        return (float)getValue(ServerConfigProperty.DataType.FLOAT,label,key, defaultValue);
    }

    public static double getDouble(String label, String key) {
        return (double)getValue(ServerConfigProperty.DataType.DOUBLE,label,key, 0d);
    }

    public static double getDouble(String label, String key, double defaultValue) {
        return (double)getValue(ServerConfigProperty.DataType.DOUBLE,label,key, defaultValue);
    }

    //Common method to check if value is present and returns the value based on the given data type
    private static Object getValue(ServerConfigProperty.DataType objDataType, String label, String key, Object defaultValue) {
        // A missing label or key returns defaultValue and touches no property, though the usage
        // stat is still counted. A key that is present has its last fetch time stamped, which
        // clears its stale flag.
        Object result;
        addStats(label, key);
        Map<String, ServerConfigProperty> confMap = SERVER_CONF_MAP.get(label);
        if(confMap != null && confMap.containsKey(key)) {
            ServerConfigProperty property = confMap.get(key);
            //Update LFT
            property.updateLFT();
            // The value comes from the property's single-type cache. A key that does not parse as
            // the requested number yields 0, not defaultValue.
            switch(objDataType) {
            case BOOLEAN:
                 result = property.getBoolean();
                break;
            case INTEGER:
                 result = property.getInteger();
                break;
            case LONG:
                 result = property.getLong();
                break;
            case FLOAT:
                 result = property.getFloat();
                break;
            case DOUBLE:
                result = property.getDouble();
                break;
            case STRING:
                result = property.getString();
                break;
            default:
                result = defaultValue;
                break;
            }
        } else {
            result = defaultValue;
        }
        return result;
    }

    public static Set<String> keySet(String label) {
        // Returns the key set of the label map that is current now. The next update swaps that map
        // out, so this set does not follow later updates. A missing label gets a fresh empty set
        // and a "_KEYSET" usage stat.
        if (SERVER_CONF_MAP.containsKey(label)) {
        	return SERVER_CONF_MAP.get(label).keySet();
        }

        addStats(label, "_KEYSET");

        return new HashSet();
    }

    public static boolean containsKey(String label, String key) {
        if(SERVER_CONF_MAP.containsKey(label)) {
            return SERVER_CONF_MAP.get(label).containsKey(key);
        }
        return false;
    }

    @Deprecated
    public static void registerConfigHandler(ConfigurationsHandler confHandler) {
        configurationsHandler = confHandler;
    }

    public static void registerLabelListener(String label, ConfigurationsListener listener) {
        // computeIfAbsent creates the label and "_ALL_" entries atomically. The copy-on-write list
        // lets notify iterate while another thread registers.
        Map<String, List<ConfigurationsListener>> labelMap = LISTENER_MAP.computeIfAbsent(label, k -> new ConcurrentHashMap<>());
        List<ConfigurationsListener> keyListener = labelMap.computeIfAbsent("_ALL_", k -> new CopyOnWriteArrayList<>());
        keyListener.add(listener);
    }

    public static void registerKeyListener(String label, String key, ConfigurationsListener listener) {
        Map<String, List<ConfigurationsListener>> labelMap = LISTENER_MAP.computeIfAbsent(label, k -> new ConcurrentHashMap<>());
        List<ConfigurationsListener> keyListener = labelMap.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        keyListener.add(listener);

    }

    public static void setServerConfMap(String label, Hashtable<String, String> confMap) {
        //New map to store latest updated config. Update this if any change, without removing and adding entries from the existing one
        ConcurrentHashMap<String, ServerConfigProperty> newLabelMap = new ConcurrentHashMap();

        ConcurrentHashMap<String, ServerConfigProperty> oldLabelMap = SERVER_CONF_MAP.get(label);

        HashMap<String, String> updatedMap = new HashMap();
        //Storing to notify listener later
        if(oldLabelMap == null){
            //First time init
            for (Map.Entry<String, String> labelMap : confMap.entrySet()) {
                String newKey = labelMap.getKey();
                String newValue = labelMap.getValue();
                newLabelMap.put(newKey, new ServerConfigProperty(newValue)); //No need for any loop optimization as we need to create a new object to avoid conc modifications
            }
        } else {

            // For example, old {a=1, b=2} and new {a=1, c=3}: a keeps its old property object, c
            // gets a new one, and updatedMap becomes {c=3, b=null}.
            Set<String> oldKeySet = new HashSet<>(oldLabelMap.keySet());

            for (Map.Entry<String, String> labelMap : confMap.entrySet()) {
                String newKey = labelMap.getKey();
                String newValue = labelMap.getValue();
                ServerConfigProperty oldConfigProp = oldLabelMap.get(newKey);
                if(oldConfigProp == null) {
                    //New key value added
                    updatedMap.put(newKey , newValue);
                    newLabelMap.put(newKey, new ServerConfigProperty(newValue));
                    continue;
                }
                String oldValue = oldConfigProp.getString();
                // newValue is never null here, since a Hashtable holds no null values.
                if (!newValue.equals(oldValue)) {
                    updatedMap.put(newKey , newValue);
                    newLabelMap.put(newKey, new ServerConfigProperty(newValue));
                } else {
                    //Same value - no need to create new object - just reuse the same - no need to deep copy
                    newLabelMap.put(newKey, oldLabelMap.get(newKey));
                }
                oldKeySet.remove(newKey);
            }

            //Remaining old key values
            //This will not be available in new config map !!
            for (String oldKey : oldKeySet) {
                updatedMap.put(oldKey , null); //Removed key
            }
            LOGGER.info("CONFIG_UPDATE_NOTIFIER --> "+updatedMap);
        }
        

        // A single put swaps the whole label, so readers see either the old map or the new one,
        // never a mix.
        SERVER_CONF_MAP.put(label, newLabelMap);

        // Listeners run after the swap, so a listener that reads through a getter sees the new
        // value.
        notifyListener(label, updatedMap);

        //Backward compatibility
        if(configurationsHandler != null) {
            configurationsHandler.confChanged(label);
        }

    }

    private static void notifyListener(String label, HashMap<String, String> updatedMap) {
        Map<String, List<ConfigurationsListener>> labelKeyListenerMap = LISTENER_MAP.get(label);
        if(!CommonUtil.isEmpty(labelKeyListenerMap)) {
            for (Map.Entry<String, String> entrySet : updatedMap.entrySet()) {
                String key = entrySet.getKey();
                String value = entrySet.getValue();

                notify(label, key, value, labelKeyListenerMap);
            }
        }
    }

    private static void notify(String label, String key, String value, Map<String, List<ConfigurationsListener>> labelKeyListenerMap) {
        //Notify Specific key listener
        List<ConfigurationsListener> listeners = labelKeyListenerMap.get(key);
        notify(label, key, value, listeners);

        //Notify label listeners
        listeners = labelKeyListenerMap.get("_ALL_");
        notify(label, key, value, listeners);
    }

    private static void notify(String label, String key, String value, List<ConfigurationsListener> listeners) {
        if(!CommonUtil.isEmpty(listeners)) {
            for (ConfigurationsListener listener : listeners) {
                listener.valueChanged(label, key, value);
            }
        }
    }

    //No write - no synchronization
    static ConcurrentHashMap<String, ConcurrentHashMap<String, ServerConfigProperty>> getServerConfMap() {
        return SERVER_CONF_MAP;
    }


    protected static void clearServerConfMap() {
        // Empties every label without notifying any listener.
        SERVER_CONF_MAP.clear();
    }

    private static void addStats(String label, String key) {
        //Updating in stats -> influxdb
        //[LABEL][KEY][COUNT]
        if(StatsDB.isInitialized()) {
            StatsDB.addData("sc_config_usage",DC.getCluster(),label,key,1);
        }
    }

    private static void staleConfigMonitorThread() {
        // Started once, from the static initializer, when the class is first used.
        Thread thread = new Thread(() -> {
            while (true) {
                //Sleep for 15mins
                try {
                    // Wakes 15 minutes ahead with seconds zeroed; for example, at 10:07:42 it
                    // sleeps until 10:22:00. The lenient Calendar carries minute 55 + 15 into the
                    // next hour.
                    Calendar nextMinute = Calendar.getInstance();
                    nextMinute.set(Calendar.MINUTE, nextMinute.get(Calendar.MINUTE) + 15);
                    nextMinute.set(Calendar.SECOND, 0);
                    nextMinute.set(Calendar.MILLISECOND, 0);
                    Thread.sleep(nextMinute.getTimeInMillis() - System.currentTimeMillis());
                } catch (Exception e){
                    //Do nothing
                }

                for (Map.Entry<String, ConcurrentHashMap<String, ServerConfigProperty>> labelEntryMap : SERVER_CONF_MAP.entrySet()) {
                    String label = labelEntryMap.getKey();
                    ConcurrentHashMap<String, ServerConfigProperty> serverConfigMap = labelEntryMap.getValue();
                    for (Map.Entry<String, ServerConfigProperty> serverConfigEntryMap : serverConfigMap.entrySet()) {
                        String key = serverConfigEntryMap.getKey();
                        ServerConfigProperty serverConfigProp = serverConfigEntryMap.getValue();
                        // Only properties never read since they were created are reported. A key
                        // keeps being reported every cycle until something reads it.
                        if(serverConfigProp.isConfigNotUsed()) {
                            StatsDB.addData("sc_config_stale",DC.getCluster(),label,key,1);
                        }
                    }
                }
            }
        });
        thread.setName("SC_Configurations/stale_config_itr");
        thread.start();

        RuntimeAdmin.registerRuntime("configurations", new ConfigurationsCLIRuntime());
    }

}
