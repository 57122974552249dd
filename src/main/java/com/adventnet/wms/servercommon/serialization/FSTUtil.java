package com.adventnet.wms.servercommon.serialization;

import org.nustaq.serialization.FSTConfiguration;

/**
 * FST util.
 *
 * It is a fast and easy solution for fast serialization and object persistence
 */
public class FSTUtil {
    private static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

    /**
     * Util method to check whether an object is serializable or not.
     *
     * @param obj Object
     * @return boolean value.
     */
    public static boolean isSerializable(Object obj){
        try {
            conf.asByteArray(obj);
        } catch (Exception e){
            return false;
        }
        return true;
    }
}
