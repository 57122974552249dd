/*
 * Holds two Hashtables from string keys to string lists, created empty at construction.
 */
package com.adventnet.wms.servercommon.components.net;

import java.util.ArrayList;
import java.util.Hashtable;

class MapDS {

    Hashtable <String,ArrayList<String>> clusterCntxIPMap = null;
    Hashtable <String,ArrayList<String>> ipSidMap = null;

    
    MapDS() {
        // Both maps are non-null after construction.
        clusterCntxIPMap = new Hashtable();
        ipSidMap= new Hashtable();
    }
}
