package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.UUID;

/**
 * What a server type's own code does with FTS inside a node of FTSNodesTest, reached through /runtime as "ftsjobs":
 * opr=put transfers path to dest on the node at ip (cluster), or of DC dc by rkey, opr=get fetches dest from there into path, opr=nodata
 * sends a transfer's on_response and on_complete with no stream in between; each answers the status code and text.
 * opr=nio fetches dest from there into path over FTNIOConnection (after the on_response and the temp file that a
 * fetch makes first) and also answers the stream id; opr=status answers the text of this node's status of streamid,
 * opr=read allows reads here or not (allow), opr=putlistener keeps this node's put listener or sets it aside (allow).
 */
public class FTSJobs extends WmsRuntime
{
	private static FTPutListener putListener;

	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		try
		{
			String path = (String) params.get("path");
			RemoteFile remoteFile = new RemoteFile((String) params.get("dc"), (String) params.get("cluster"), (String) params.get("dest"), (String) params.get("ip"), (String) params.get("rkey"), true);
			if("put".equals(params.get("opr")))
			{
				answer(info, FTS.transferFile(path, remoteFile, "ftsjobs"));
			}
			else if("get".equals(params.get("opr")))
			{
				answer(info, FTS.fetchFile(path, remoteFile, "ftsjobs"));
			}
			else if("nodata".equals(params.get("opr")))
			{
				remoteFile.setDcName(DC.getDCId());
				File file = new File(path);
				FTRequest ftRequest = new FTRequest(remoteFile, new FileInfo(path, file.length(), file.lastModified(), FTSUtil.getMD5Sum(path)));
				ftRequest.setMode(2);
				ftRequest.setStreamId(UUID.randomUUID().toString());
				ftRequest.setProcccessChannel("ftsjobs");
				FTSThreadLocal.setFTSInfo(new FTSInfo(2, ftRequest.getStreamId(), path, remoteFile, "ftsjobs"));
				for(String reqType : new String[]{"on_response", "on_complete"})
				{
					Hashtable<String, String> headers = new Hashtable<String, String>();
					headers.put("req_type", reqType);
					FTResponse res = FTS.sendWCPRequest("fts-" + remoteFile.getCluster(), remoteFile, ftRequest.toString(), headers);
					info.put("code", String.valueOf(res.getResponseCode()));
					info.put("status", String.valueOf(res.getResponseStr()));
				}
			}
			else if("nio".equals(params.get("opr")))
			{
				remoteFile.setDcName(DC.getDCId());
				String poolName = "fts-" + remoteFile.getCluster();
				Method createPool = FTS.class.getDeclaredMethod("createWCPConnectionPool", String.class, String.class);
				createPool.setAccessible(true);
				createPool.invoke(null, poolName, remoteFile.getCluster());
				FTRequest ftRequest = new FTRequest(remoteFile, new FileInfo(path, 0, 0, null));
				ftRequest.setMode(1);
				ftRequest.setStreamId(UUID.randomUUID().toString());
				ftRequest.setProcccessChannel("ftsjobs");
				FTSThreadLocal.setFTSInfo(new FTSInfo(1, ftRequest.getStreamId(), path, remoteFile, "ftsjobs"));
				Hashtable<String, String> headers = new Hashtable<String, String>();
				headers.put("req_type", "on_response");
				FTS.sendWCPRequest(poolName, remoteFile, ftRequest.toString(), headers);
				FTStatus status = new FTStatus(ftRequest, null, ftRequest.getStreamId());
				FTSUtil.createTempFile(status, ftRequest);
				info.put("streamid", ftRequest.getStreamId());
				new FTNIOConnection(status, remoteFile, ftRequest.getFileinfo(), ftRequest.getStreamId()).connect();
				answer(info, status);
			}
			else if("status".equals(params.get("opr")))
			{
				info.put("status", FTS.getFTStatus((String) params.get("streamid")).getStatus());
			}
			else if("putlistener".equals(params.get("opr")))
			{
				putListener = putListener == null ? FTS.getFtPutListener() : putListener;
				FTS.setFtPutListener(Boolean.parseBoolean((String) params.get("allow")) ? putListener : null);
			}
			else if("read".equals(params.get("opr")))
			{
				FTS.setReadPermission(Boolean.parseBoolean((String) params.get("allow")));
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}

	private static void answer(Hashtable info, FTStatus status)
	{
		info.put("code", String.valueOf(status.getStatusCode()));
		info.put("status", String.valueOf(status.getStatus()));
	}
}
