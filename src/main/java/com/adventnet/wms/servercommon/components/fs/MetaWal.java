/*
 * Saves an FSWALObject as a Hashtable turned into text by HttpDataWraper, and loads it back.
 * putMeta stores every field as a string except "parts", which stays a list. getMeta reads the
 * same keys, so the two must change together. serverType only goes into the object that getMeta
 * builds.
 */
package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.HttpDataWraper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;

/**
 * The meta of each write-ahead log (FSWALObject), kept in the file beside the log: its path followed by ".meta".
 */
public class MetaWal
{
	public static FSWALObject getMeta(String serverType, String walFilePath) throws Exception
	{
		Path file = Paths.get(walFilePath + ".meta");
		// A missing meta file gives null. An existing file that lacks a number key instead throws
		// from parseLong or parseInt, which get null.
		if(!Files.exists(file))
		{
			return null;
		}
		Hashtable ht = (Hashtable) HttpDataWraper.getObject(Files.readString(file));
		FSWALObject walObj = new FSWALObject(serverType, (String) ht.get("entityid"), walFilePath, Integer.parseInt((String) ht.get("waltype")));
		walObj.setVersion(Integer.parseInt((String) ht.get("version")));
		// The list comes back as HttpDataWraper rebuilt it, with an unchecked cast.
		walObj.setWalPartList((List<String>) ht.get("parts"));
		walObj.setLastPart((String) ht.get("lastpart"));
		walObj.setLastPartPos(Long.parseLong((String) ht.get("lastpartpos")));
		walObj.setLastCheckPointPart((String) ht.get("checkpointpart"));
		walObj.setLastCheckPointPos(Long.parseLong((String) ht.get("checkpointpos")));
		walObj.setLastCheckPointTime(Long.parseLong((String) ht.get("checkpointtime")));
		return walObj;
	}

	public static void putMeta(String serverType, String walFilePath, FSWALObject walObj) throws Exception
	{
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		// Hashtable refuses null values, so putMeta throws if entityID, the part list, lastPart or
		// the checkpoint part is still null, e.g. before the first addPart.
		ht.put("entityid", walObj.getEntityID());
		ht.put("waltype", String.valueOf(walObj.getWalType()));
		ht.put("version", String.valueOf(walObj.getVersion()));
		ht.put("parts", walObj.getWalPartList());
		ht.put("lastpart", walObj.getLastPart());
		ht.put("lastpartpos", String.valueOf(walObj.getLastPartPos()));
		ht.put("checkpointpart", walObj.getLastCheckPointPart());
		ht.put("checkpointpos", String.valueOf(walObj.getLastCheckPointPos()));
		ht.put("checkpointtime", String.valueOf(walObj.getLastCheckPointTime()));
		// Files.writeString truncates and replaces any earlier meta.
		Files.writeString(Paths.get(walFilePath + ".meta"), HttpDataWraper.getString(ht));
	}

	public static void deleteMeta(String serverType, String walFilePath) throws Exception
	{
		// Deleting meta that is not there is no error.
		Files.deleteIfExists(Paths.get(walFilePath + ".meta"));
	}
}
