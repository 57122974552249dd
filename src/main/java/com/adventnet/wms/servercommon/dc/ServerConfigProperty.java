/*
 * Wraps one configuration string and parses it on demand, caching the result for the last type
 * requested. It also records when Configurations last read it.
 */
package com.adventnet.wms.servercommon.dc;

class ServerConfigProperty {

    private final String strValue;
    enum DataType { STRING, BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE }

    /**
     * Zero means never read through Configurations.getValue, which is what isConfigNotUsed checks.
     */
    private long lastFetchTime = 0;
    private Object cachedValue;
    /**
     * Only one parsed type is cached, so alternating getInteger and getLong on "12" reparses on
     * every call. The initial STRING means no parse is cached, and getString bypasses the cache.
     */
    private DataType cachedType = DataType.STRING;

    ServerConfigProperty(String strValue) {
        this.strValue = strValue;
    }

    String getString() {
        return strValue;
    }

    boolean getBoolean() {
        if(cachedType != DataType.BOOLEAN) {
            // parseBoolean gives true only for "true" in any letter case. Anything else, including
            // null, gives false.
            cachedValue = Boolean.parseBoolean(strValue);
            cachedType = DataType.BOOLEAN;
        }
        return (Boolean) cachedValue;
    }

    int getInteger() {
        if(cachedType != DataType.INTEGER) {
            cachedType = DataType.INTEGER;
            try {
                cachedValue = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                // A value that fails to parse is cached as zero; for example, "abc" read as an
                // integer returns 0 on every call.
                cachedValue = 0;
            }
        }
        return (Integer) cachedValue;
    }

    long getLong() {
        if(cachedType != DataType.LONG) {
            cachedType = DataType.LONG;
            try {
                cachedValue = Long.parseLong(strValue);
            } catch (NumberFormatException e) {
                cachedValue = 0l;
            }
        }
        return (Long) cachedValue;
    }

    float getFloat() {
        if(cachedType != DataType.FLOAT) {
            cachedType = DataType.FLOAT;
            try {
                cachedValue = Float.parseFloat(strValue);
            } catch (NumberFormatException e) {
                cachedValue = 0f;
            }
        }
        return (Float) cachedValue;
    }

    double getDouble() {
        if(cachedType != DataType.DOUBLE) {
            cachedType = DataType.DOUBLE;
            try {
                cachedValue = Double.parseDouble(strValue);
            } catch (NumberFormatException e) {
                cachedValue = 0d;
            }
        }
        return (Double) cachedValue;
    }

    boolean isConfigNotUsed() {
        return lastFetchTime == 0;
    }

    void updateLFT() {
        lastFetchTime = System.currentTimeMillis();
    }
}
