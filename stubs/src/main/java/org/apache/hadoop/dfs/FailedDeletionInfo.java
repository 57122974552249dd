// Stand-in for the DFS client's bulk-delete result (the DFS client cannot be had): the files that
// could not be deleted, and the result (true when none failed).
package org.apache.hadoop.dfs;

import java.util.List;

public class FailedDeletionInfo
{
	private final List<String> filenames;

	public FailedDeletionInfo(List<String> filenames)
	{
		this.filenames = filenames;
	}

	public List<String> getFilenames()
	{
		return filenames;
	}

	public boolean getResult()
	{
		return filenames.isEmpty();
	}
}
