package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.stratus.Stratus;
import com.adventnet.wms.servercommon.wfs.WFD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;

/**
 * What a server type's own code does with the file system inside a node of FSNodesTest, reached through /runtime as
 * "fsjobs": opr=stratus stores, reads, lists and deletes object path of bucket through FileSystem; opr=wal appends
 * to, checkpoints, iterates and deletes the local write-ahead log name. Each step's outcome is a key of the answer.
 */
public class FSJobs extends WmsRuntime
{
	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		FileSystem fs = FileSystem.getFS();
		try
		{
			if("stratus".equals(params.get("opr")))
			{
				WFD wfd = new WFD("appfiles", "e1").setBucketName((String) params.get("bucket")).setStratusFilePath((String) params.get("path")).setFolderName("docs");
				fs.storeInStratus(wfd, new ByteArrayInputStream(((String) params.get("data")).getBytes(StandardCharsets.UTF_8)));
				info.put("status", wfd.getAddlProp("stratusStatusCode"));
				info.put("exists", String.valueOf(fs.isStratusFileExists(wfd)));
				try(InputStream in = fs.restoreFromStratus(wfd))
				{
					info.put("read", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				info.put("listed", String.valueOf(Stratus.getFileList(wfd).size()));
				info.put("deleted", String.valueOf(fs.deleteFromStratus(wfd)));
				info.put("existsafter", String.valueOf(fs.isStratusFileExists(wfd)));
				fs.restoreFromStratus(wfd);
			}
			else if("wal".equals(params.get("opr")))
			{
				WALFile wal = fs.getWalFile("e1", (String) params.get("name"), true, false);
				wal.append("one");
				Thread.sleep(5);
				wal.append("two");
				Thread.sleep(5);
				wal.checkPoint();
				Thread.sleep(5);
				wal.append("three");
				StringBuilder replay = new StringBuilder();
				for(Hashtable record : (List<Hashtable>) wal.iterate())
				{
					replay.append(record.get("data")).append(' ');
				}
				info.put("replay", replay.toString().trim());
				wal.delete();
				wal.iterate();
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
