package com.adventnet.wms.servercommon.serialization;

import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

public class WMSSerializationFactory{
    final static DMTreeNode SERIALIZATION_NODE = new DMTreeNode("serialization", DMTree.getWMSComponentNode());

    /**
     * Get the WMSSerialization Instance based on the type. Returns the JDK Serialization instance as a default if not given.
     *
     * @param type, Possible Values -- JDK or FST
     * @param mode, Possible Values -- WRITE(2) or READ(1) or 0
     * @return WMSSerialization
     * @throws WMSSerializationException
     */
    public static WMSSerialization getInstance(String type, int mode) throws WMSSerializationException {
        switch (type == null ? "JDK" : type) {
            case "FST":
                return new FSTSerialization(mode);
            case "JDK":
            default:
                return new JDKSerialization(mode);
        }
    }

    /**
     * Get the WMSSerialization Instance based on the type. Returns the JDK Serialization instance as a default if not given.
     *
     * @param type, Possible Values -- JDK or FST
     * @return WMSSerialization
     * @throws WMSSerializationException
     */
    public static WMSSerialization getInstance(String type) throws WMSSerializationException {
        return getInstance(type, 0);
    }

    /**
     * Get the FST Serialization instance.
     *
     * @param mode, Possible Values -- WRITE(2) or READ(1) or 0
     * @return WMSSerialization
     * @throws WMSSerializationException
     */
    public static WMSSerialization getInstance(int mode) throws WMSSerializationException {
        return getInstance("FST", mode);
    }

    /**
     * Get the FST Serialization instance.
     *
     * @return WMSSerialization
     * @throws WMSSerializationException
     */
    public static WMSSerialization getInstance() throws WMSSerializationException {
        return getInstance(0);
    }
}
