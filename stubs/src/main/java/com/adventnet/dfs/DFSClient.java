// Stand-in for the DFS client (the distributed file store cannot be had): files are kept under a
// local folder, <dfs.home>/<scope>/<block>/<path>; -Ddfs.home names it (default
// <server.home>/dfs). A write goes to block "local:1" unless the caller names a block, and is
// stored under a new resource id (or the one given with updateResource).
package com.adventnet.dfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.hadoop.dfs.FailedDeletionInfo;
import org.json.JSONObject;

public class DFSClient
{
	static final String DEFAULT_BLOCK = "local:1";

	private final File root;
	private String blockId;
	private WriteResponse writeResponse;

	DFSClient(File root, String blockId)
	{
		this.root = root;
		this.blockId = blockId;
	}

	private File file(String blockId, String filePath, String resourceId)
	{
		String block = (blockId == null ? DEFAULT_BLOCK : blockId).replace(':', '_');
		String name = resourceId == null ? filePath : filePath + "." + resourceId;
		return new File(new File(root, block), name);
	}

	public OutputStream writeAsResource(JSONObject input) throws IOException
	{
		final String block = input.has("blockId") ? input.getString("blockId") : (blockId == null ? DEFAULT_BLOCK : blockId);
		final String resourceId = input.optBoolean("updateResource") && input.has("resourceId") ? input.getString("resourceId") : UUID.randomUUID().toString();
		File target = file(block, input.getString("filePath"), resourceId);
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		if (input.optBoolean("gzipWrite"))
		{
			out = new GZIPOutputStream(out);
		}
		writeResponse = null;
		blockId = block;
		return new FilterOutputStream(out)
		{
			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException
			{
				super.close();
				writeResponse = new WriteResponse(block, resourceId);
			}
		};
	}

	public WriteResponse getWriteResponse()
	{
		return writeResponse;
	}

	public String getBlockId()
	{
		return blockId;
	}

	public InputStream read(JSONObject input) throws IOException
	{
		return open(file(input.optString("blockId", null), input.getString("filePath"), input.optString("resourceId", null)), input.optBoolean("gzipWrite"));
	}

	public InputStream read(String filePath, String blockId, boolean checkSum, boolean compressed) throws IOException
	{
		return open(file(blockId, filePath, null), compressed);
	}

	private static InputStream open(File file, boolean compressed) throws IOException
	{
		if (!file.isFile())
		{
			throw new FileNotFoundException(file.getPath());
		}
		InputStream in = new FileInputStream(file);
		return compressed ? new GZIPInputStream(in) : in;
	}

	public boolean exists(FileResourceInfo resource, String blockId)
	{
		return file(blockId, resource.getFilePath(), resource.getResourceId()).isFile();
	}

	public boolean exists(String filePath, String blockId)
	{
		return file(blockId, filePath, null).isFile();
	}

	public FailedDeletionInfo deleteFileResources(List<FileResourceInfo> resources, String blockId, boolean permanent)
	{
		List<String> failed = new ArrayList<String>();
		for (FileResourceInfo resource : resources)
		{
			if (!file(blockId, resource.getFilePath(), resource.getResourceId()).delete())
			{
				failed.add(resource.getFilePath());
			}
		}
		return new FailedDeletionInfo(failed);
	}

	public FailedDeletionInfo deleteFiles(List<String> filePaths, String blockId, boolean permanent)
	{
		List<String> failed = new ArrayList<String>();
		for (String filePath : filePaths)
		{
			if (!file(blockId, filePath, null).delete())
			{
				failed.add(filePath);
			}
		}
		return new FailedDeletionInfo(failed);
	}
}
