// Stand-in for the shared-DB bundle (another product's client library, which cannot be had): loads
// the schemas of a module folder, one file <schema>.schema each (cf.<index>=<name>:<field>,<field>,...
// in the column families' order), and hands out a database per schema, kept in this JVM's memory.
package com.zohocorp.zoho.shareddb.bundle.api;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class SharedDBApi
{
	private static final Logger LOGGER = Logger.getLogger(SharedDBApi.class.getName());
	private static final Map<String, SharedDB> DBS = new ConcurrentHashMap<String, SharedDB>();
	private static String prd;

	public static void initialize(String product)
	{
		prd = product;
	}

	public static void initializeModule(String schemaDir) throws Exception
	{
		if (prd == null)
		{
			throw new IllegalStateException("SharedDB not initialized");
		}
		File[] files = new File(schemaDir).listFiles((dir, name) -> name.endsWith(".schema"));
		if (files == null)
		{
			throw new Exception("No schema folder " + schemaDir);
		}
		for (File file : files)
		{
			Properties schema = new Properties();
			try (FileInputStream in = new FileInputStream(file))
			{
				schema.load(in);
			}
			List<ColumnFamily> cfs = new ArrayList<ColumnFamily>();
			for (int i = 0; schema.getProperty("cf." + i) != null; i++)
			{
				String[] cf = schema.getProperty("cf." + i).split(":", 2);
				cfs.add(new ColumnFamily(cf[0].trim(), cf.length > 1 ? Arrays.asList(cf[1].trim().split("\\s*,\\s*")) : List.of()));
			}
			String name = file.getName().substring(0, file.getName().length() - ".schema".length());
			DBS.putIfAbsent(name, new SharedDB(cfs));
			LOGGER.info("SharedDB--> schema " + name + " loaded for " + prd + ": " + cfs.size() + " column families");
		}
	}

	public static List<SharedDBObject> getSharedDBList()
	{
		List<SharedDBObject> list = new ArrayList<SharedDBObject>();
		DBS.keySet().forEach(name -> list.add(new SharedDBObject(name)));
		return list;
	}

	public static SharedDB getSharedDB(SharedDBObject object)
	{
		return object == null ? null : DBS.get(object.getSchemaName());
	}
}
