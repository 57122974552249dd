package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the conf files a test needs under the server home, the way the host ships them, and puts
 * the shipped ones back afterwards.
 */
class TestHome
{
	private static final Map<File, byte[]> SHIPPED = new LinkedHashMap<File, byte[]>();

	static void write(String path, String... lines) throws Exception
	{
		File file = new File(ServerUtil.serverHome, path);
		if(!SHIPPED.containsKey(file))
		{
			SHIPPED.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes("UTF-8"));
	}

	static void restore() throws Exception
	{
		for(Map.Entry<File, byte[]> entry : SHIPPED.entrySet())
		{
			if(entry.getValue() == null)
			{
				entry.getKey().delete();
			}
			else
			{
				Files.write(entry.getKey().toPath(), entry.getValue());
			}
		}
		SHIPPED.clear();
	}
}
