// Stand-in for the DFS client's write response (the DFS client cannot be had): the block and
// resource a finished write went to.
package com.adventnet.dfs;

public class WriteResponse
{
	private final String blockId;
	private final String resourceId;

	WriteResponse(String blockId, String resourceId)
	{
		this.blockId = blockId;
		this.resourceId = resourceId;
	}

	public String getBlockId()
	{
		return blockId;
	}

	public String getResourceId()
	{
		return resourceId;
	}
}
