// Stand-in for the DFS client pool (the distributed file store cannot be had): clients on the
// local folder of DFSClient, one folder per scope.
package com.adventnet.dfs;

import java.io.File;

public class DFSClientPool
{
	private static File root(String scopeId)
	{
		String home = System.getProperty("dfs.home", System.getProperty("server.home", ".") + File.separator + "dfs");
		return new File(home, scopeId == null ? "default" : scopeId);
	}

	public static DFSClient getDFSClient(String scopeId, String serviceName)
	{
		return new DFSClient(root(scopeId), null);
	}

	public static DFSClient getDFSClientForWrite(String scopeId, String serviceName, String blockId)
	{
		return new DFSClient(root(scopeId), blockId);
	}

	public static DFSClient getWriteDFSClientForGrid(String scopeId, String serviceName, String grid)
	{
		return new DFSClient(root(scopeId), grid + ":1");
	}

	public static void returnDFSClient(DFSClient client)
	{
	}
}
