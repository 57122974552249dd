package com.adventnet.wms.servercommon.components.backup;

import com.adventnet.wms.common.exception.WMSException;

import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The backup client's queue of files to back up, kept in this JVM: TimeFileMapper orders the files by the time they
 * were queued, KeyFileBinding ties each file name to the key it was queued under, FileRecordBinding keeps each
 * file's columns (lastmodifiedtime, and what the backup server reports).
 */
final class BackupDB
{
	static final class TimeFileMapper
	{
		private static final TreeMap<Long, Path> FILES = new TreeMap<Long, Path>();

		static synchronized void put(long time, Path path)
		{
			while(FILES.containsKey(time))
			{
				time++;
			}
			FILES.put(time, path);
		}

		/**
		 * The first count files queued after time: each path with the time it was queued.
		 */
		static synchronized Hashtable<String, String> getFilesToBeBackedup(long time, int count)
		{
			Hashtable<String, String> files = new Hashtable<String, String>();
			for(Map.Entry<Long, Path> file : FILES.tailMap(time, false).entrySet())
			{
				if(files.size() >= count)
				{
					break;
				}
				files.put(file.getValue().toString(), String.valueOf(file.getKey()));
			}
			return files;
		}

		static synchronized boolean remove(String path)
		{
			return FILES.values().removeIf(file -> file.toString().equals(path));
		}
	}

	static final class KeyFileBinding
	{
		private static final Map<String, String> KEYS = new Hashtable<String, String>();

		static void put(String key, String fileName)
		{
			KEYS.put(fileName, key);
		}

		static String get(String fileName)
		{
			return KEYS.get(fileName);
		}

		static String remove(String fileName)
		{
			return KEYS.remove(fileName);
		}
	}

	static final class FileRecordBinding
	{
		private static final Map<String, Hashtable<String, String>> RECORDS = new Hashtable<String, Hashtable<String, String>>();

		static void put(String fileName, String columnName, String columnValue) throws WMSException
		{
			if(fileName == null || columnName == null || columnValue == null)
			{
				throw new WMSException("Incomplete file record " + fileName + " " + columnName);
			}
			RECORDS.computeIfAbsent(fileName, k -> new Hashtable<String, String>()).put(columnName, columnValue);
		}

		static Hashtable<String, String> get(String fileName)
		{
			return RECORDS.getOrDefault(fileName, new Hashtable<String, String>());
		}

		static Hashtable<String, String> remove(String fileName)
		{
			return RECORDS.remove(fileName);
		}
	}
}
