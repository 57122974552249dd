/*
 * Carries the answer to an FTRequest: the request's stream, file and channel details plus a
 * response code, response text and an otp. It is created either from a request, before the code
 * and text are changed, or from a Hashtable with the keys toString writes. FTNIOConnection treats
 * code 200 as success.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.Hashtable;

public class FTResponse
{
	private String	streamId					= null;
	private RemoteFile remoteFile				= null;
	private FileInfo fileinfo					= null;
	private int	mode;
	private String procccessChannel;
	private boolean snapshotCreated;
	/**
	 * Stays -1 when no otp has been set or parsed.
	 */
	private int otp								= -1;
	/**
	 * With these defaults, a response built from a request reports 200 and "OK" until they are
	 * changed.
	 */
	private int	responseCode					= 200;
	private String responseStr					= "OK";
	
	public FTResponse( FTRequest ftRequest)
	{
		// The request's RemoteFile and FileInfo objects are shared, not copied. So setFileSize,
		// setLastModifiedTime and setChSum also change the request's file info. The snapshot flag
		// is not copied and stays false.
		this.remoteFile = ftRequest.getRemoteFile();
		this.fileinfo = ftRequest.getFileinfo();
		this.streamId = ftRequest.getStreamId();
		this.mode = ftRequest.getMode();
		this.procccessChannel = ftRequest.getProcccessChannel();
	}
	
	@SuppressWarnings("unchecked")
	public FTResponse( Hashtable<String,String> ht )
	{
		// Here a missing or unparseable rescode becomes -1, not the 200 default. mode and otp fall
		// back to -1 the same way, and resstr may come back null.
		this.responseCode					= WCPUtil.parseInt( ht.get("rescode"), -1);
		this.responseStr					= ht.get("resstr");
		this.otp							= WCPUtil.parseInt(ht.get("otp"), -1);
		this.streamId						= ht.get("streamid");
		this.mode							= WCPUtil.parseInt(ht.get("mode"), -1);
		this.procccessChannel 			= ht.get("processchannel");
		this.remoteFile					= !CommonUtil.isEmpty(ht.get("remotefile")) ? new RemoteFile((Hashtable<String,String>) HttpDataWraper.getObject(ht.get("remotefile"))) : null;
		this.fileinfo					= !CommonUtil.isEmpty(ht.get("fileinfo")) ? new FileInfo((Hashtable<String,String>) HttpDataWraper.getObject(ht.get("fileinfo"))) : null;
		this.snapshotCreated 			= Boolean.parseBoolean(ht.get("snapshot")) ;
	}
	
	public int getOtp()
	{
		return otp;
	}

	public void setOtp(int otp)
	{
		this.otp = otp;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getResponseStr()
	{
		return responseStr;
	}

	public void setResponseStr(String responseStr)
	{
		this.responseStr = responseStr;
	}

	public String getStreamId()
	{
		return streamId;
	}

	public void setStreamId( String streamId )
	{
		this.streamId = streamId;
	}	
	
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

	public void setProcccessChannel(String procccessChannel)
	{
		this.procccessChannel = procccessChannel;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public long getSize()
	{
		return fileinfo.getSize();
	}

	/**
	 * Writes through to fileinfo, which must be set.
	 */
	public void setFileSize(long size)
	{
		fileinfo.setSize(size);
	}

	public long getLastModifiedTime()
	{
		return this.fileinfo.getLastModifiedTime();
	}

	public void setLastModifiedTime(long lastModifiedTime)
	{
		fileinfo.setLastModifiedTime(lastModifiedTime);
	}

	public void setChSum(String chSum)
	{
		fileinfo.setChSum(chSum);
	}

	public RemoteFile getRemoteFile()
	{
		return remoteFile;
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
	 * Return the content string of FTResponse class - (responseCode, responseStr, otp, streamId, mode, processChannel, remoteFile, fileInfo, snapshot)
	 * @return string
	 */
	@Override
	public String toString()
	{
        // Hashtable needs every value non-null, including responseStr, which the Hashtable
        // constructor can leave null.
        Hashtable<String,String> ht = new Hashtable<String,String>();
        ht.put("rescode", Integer.toString(responseCode));
        ht.put("resstr", responseStr);
        ht.put("otp", Integer.toString(otp));
        ht.put("streamid", getStreamId());
        ht.put("mode", Integer.toString(mode));
        ht.put("processchannel", getProcccessChannel());
        ht.put("remotefile", remoteFile.toString());
        ht.put("fileinfo", fileinfo.toString());
        ht.put("snapshot", String.valueOf(isSnapshotCreated()));
        return HttpDataWraper.getString(ht);
	}
}
