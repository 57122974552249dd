/*
 * Thin static wrappers that save, load and delete WFD file descriptors through WFS, turning an
 * optional tuuid string into a UUID for WFS.
 */
package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.servercommon.wfs.WFD;
import com.adventnet.wms.servercommon.wfs.WFS;

import java.util.UUID;

public class FSDB {

	public static class WFSFileMapping {
		public static WFD put(WFD fd) throws Exception {			
			// Saves a new WFD rebuilt from fd's string form rather than fd itself, and returns the
			// WFD that WFS.save gives back.
			WFD wfd = new WFD(fd.toString());
			fd =  WFS.save(wfd,1);					
			return fd;
		}

		public static WFD get(String storage, String entityID, String folderName, String fileID, String tuuid)
				throws Exception{
			WFD fd = null;
			// A null tuuid is passed as a null UUID; a malformed one makes UUID.fromString throw
			// to the caller.
			fd = WFS.getWFD(storage, entityID, folderName, fileID, tuuid!=null ? UUID.fromString(tuuid) : null);
			return fd;
		}

		public static boolean delete(String storage, String entityID, String folderName, String fileID, String tuuid) {
                	try {
                        	// Any failure, including a malformed tuuid, is swallowed and reported
                        	// as false.
                        	return WFS.delete(storage,entityID, folderName, fileID,tuuid!=null ? UUID.fromString(tuuid) : null);
                	} catch(Exception e) {
                        	return false;
                	}
		}

	}

}
