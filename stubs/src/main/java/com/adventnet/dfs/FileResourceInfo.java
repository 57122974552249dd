// Stand-in for the DFS client's file resource (the DFS client cannot be had): a file path and the
// resource id it was stored under.
package com.adventnet.dfs;

public class FileResourceInfo
{
	private final String filePath;
	private final String resourceId;

	public FileResourceInfo(String filePath, String resourceId)
	{
		this.filePath = filePath;
		this.resourceId = resourceId;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public String getResourceId()
	{
		return resourceId;
	}
}
