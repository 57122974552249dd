/*
 * Describes one file transfer: the remote file, local file info, stream id, mode, process channel
 * and a snapshot flag. It can be built empty and filled by chained setters, built from two
 * objects, or rebuilt from a Hashtable. That Hashtable uses the same keys toString writes, so a
 * request can be serialized and read back.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.Hashtable;

public class FTRequest
{
	private RemoteFile	remoteFile				= null;
    private FileInfo	fileinfo				= null;
    private String		streamId				= null;
    private int			mode;
	private String		procccessChannel		= null;
	private boolean		snapshotCreated			= false;
	
	/**
	 * An empty request, filled with setLocalFilePath, setRemoteFile and setProcccessChannel.
	 */
	public FTRequest()
	{
	}

	/**
	 * Replaces any existing file info with one holding only the path, with the other fields set to
	 * -1, -1 and null. Returns this for chaining.
	 */
	public FTRequest setLocalFilePath(String localFilePath)
	{
		this.fileinfo = new FileInfo(localFilePath, -1, -1, null);
		return this;
	}

	public FTRequest setRemoteFile(RemoteFile remoteFile)
	{
		this.remoteFile = remoteFile;
		return this;
	}

	public FTRequest( RemoteFile remoteFile, FileInfo fileinfo)
	{
		this.remoteFile = remoteFile;
		this.fileinfo = fileinfo;
	}
	
	/**
	 * Reads the keys toString writes. A missing or unparseable mode becomes -1, whereas the
	 * no-argument constructor leaves it at 0. An empty or absent remotefile or fileinfo leaves
	 * that field null. snapshot is true only for the text "true" in any case.
	 */
	@SuppressWarnings("unchecked")
	public FTRequest( Hashtable<String,String> ht )
	{
		this.streamId					= ht.get("streamid");
		this.mode						= WCPUtil.parseInt(ht.get("mode"), -1);
		this.procccessChannel 			= ht.get("processchannel");
		this.remoteFile					= !CommonUtil.isEmpty(ht.get("remotefile")) ? new RemoteFile((Hashtable<String,String>) HttpDataWraper.getObject(ht.get("remotefile"))) : null;
		this.fileinfo					= !CommonUtil.isEmpty(ht.get("fileinfo")) ? new FileInfo((Hashtable<String,String>) HttpDataWraper.getObject(ht.get("fileinfo"))) : null;
		this.snapshotCreated 			= Boolean.parseBoolean(ht.get("snapshot")) ;
	}
	
	public String getStreamId()
	{
		return streamId;
	}

	public void setStreamId( String streamId )
	{
		this.streamId = streamId;
	}	
	
	/**
	 * This getter and the ones below that read fileinfo or remoteFile need that object set.
	 */
	public long getFileSize()
	{
		return fileinfo.getSize();
	}

	public String getLocalFilePath()
	{
		return fileinfo.getFilePath();
	}
	
	public String getRemoteFilePath()
	{
		return remoteFile.getFilePath();
	}
	
	public String getChSum() 
	{
		return fileinfo.getChSum();
	}

	public long getLmTime() 
	{
		return fileinfo.getLastModifiedTime();
	}

	public String getProcccessChannel()
	{
		return procccessChannel;
	}

	public FTRequest setProcccessChannel(String procccessChannel)
	{
		this.procccessChannel = procccessChannel;
		return this;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public RemoteFile getRemoteFile()
	{
		return remoteFile;
	}
	
	public FileInfo getFileinfo()
	{
		return fileinfo;
	}

	public void setSnapShot(boolean createSnapshot)
	{
		this.snapshotCreated = createSnapshot;
	}
	
	public boolean isSnapshotCreated()
	{
		return snapshotCreated;
	}

	/**
	 * Return the content string of FTRequest class - (streamId, mode, processChannel, remoteFile, fileInfo, snapshot)
	 * @return string
	 */
	@Override
	public String toString()
	{
        // Hashtable rejects null values, so streamId, processChannel, remoteFile and fileinfo must
        // all be set before this is called.
        Hashtable<String,String> ht = new Hashtable<String,String>();
        ht.put("streamid", getStreamId());
        ht.put("mode", Integer.toString(mode));
        ht.put("processchannel", getProcccessChannel());
        ht.put("remotefile", remoteFile.toString());
        ht.put("fileinfo", fileinfo.toString());
        ht.put("snapshot", String.valueOf(isSnapshotCreated()));
        return HttpDataWraper.getString(ht);
	}
}
