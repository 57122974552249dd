package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * Writes the conf files a test needs under the server home, the way the host ships them.
 */
class TestHome
{
	static void write(String path, String... lines) throws Exception
	{
		File file = new File(ServerUtil.serverHome, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes("UTF-8"));
	}
}
