package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.backup.BackupClient;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.stratus.Stratus;
import com.adventnet.wms.servercommon.wfs.WFD;
import com.adventnet.wms.servercommon.wfs.WFS;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.backup.BackupServer;

/**
 * What a server type's own code does with the file system inside a node of FSNodesTest, reached through /runtime as
 * "fsjobs": opr=stratus stores, reads, lists and deletes object path of bucket through FileSystem; opr=region stores an object, fails to
 * start the object store on a region whose client can't be built and checks the object; opr=wal appends
 * to, checkpoints, iterates and deletes the write-ahead log name, local or (remote=true) on the backup server,
 * (fail=true) fails one append on an unwritable part and appends "four", and (again=data) writes data to it once
 * more and iterates it; opr=backup backs up path to the backup server,
 * waits for its ack, lists, restores and deletes it; opr=file stores path in WFS and an object in Stratus through
 * the file's own operations (fs.File), reads and deletes them; opr=queue queues path with the backup client, and opr=pull (on the
 * backup server) takes node a's queue as the backup server does (over WCP servlets, and asking over the backupclient context). Each step's outcome is a key of the answer.
 */
public class FSJobs extends WmsRuntime
{
	private static Hashtable call(String pool, String servlet, String... params) throws Exception
	{
		WCPRequest req = new WCPRequest(servlet);
		for(int i = 0; i < params.length; i += 2)
		{
			req.addParam(params[i], params[i + 1]);
		}
		return (Hashtable) HttpDataWraper.getObject(WCPDispatcher.sendRequest(pool, "127.0.0.1", req, null).get(30, TimeUnit.SECONDS).getResponseData());
	}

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
			else if("region".equals(params.get("opr")))
			{
				// a region whose client can't be built (none given) leaves the object store on its region
				WFD wfd = new WFD("appfiles", "e1").setBucketName("media").setStratusFilePath("kept/region.txt");
				fs.storeInStratus(wfd, new ByteArrayInputStream("kept".getBytes(StandardCharsets.UTF_8)));
				try
				{
					Stratus.initialize(null, "sign");
				}
				catch(Exception e)
				{
					info.put("failed", e.toString());
				}
				info.put("exists", String.valueOf(fs.isStratusFileExists(wfd)));
			}
			else if("backup".equals(params.get("opr")))
			{
				LinkedBlockingQueue<String> acks = new LinkedBlockingQueue<String>();
				FileSystem.registerNotifyListener(new FSNotifyListener()
				{
					public void handleSuccess(String entityID, String path, Hashtable result)
					{
						acks.add("200 " + path);
					}

					public void handleFailure(String entityID, String path, Hashtable result)
					{
						acks.add(result.get("status") + " " + path + " " + result.get("reason"));
					}

					public void handleSuccess(int taskId, String message, Hashtable taskDetails)
					{
					}

					public void handleFailure(int taskId, String message, Hashtable taskDetails)
					{
					}
				});
				String path = new File((String) params.get("path")).getCanonicalPath();
				fs.storeInBackup("e1", path);
				info.put("ack", String.valueOf(acks.poll(60, TimeUnit.SECONDS)));
				info.put("files", String.valueOf(fs.getFileListFromBackup("e1", null, null)));
				try(InputStream in = fs.restoreFromBackup("e1", path))
				{
					info.put("restored", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
				}
				info.put("deleted", String.valueOf(fs.deleteFromBackup("e1", path)));
				info.put("filesafter", String.valueOf(fs.getFileListFromBackup("e1", null, null)));
				fs.restoreFromBackup("e1", path).read();
			}
			else if("wfs".equals(params.get("opr")))
			{
				String path = (String) params.get("path"), entity = (String) params.get("entity");
				WFD first = fs.storeInWFS("appfiles", entity, "docs", path);
				Files.writeString(Paths.get(path), "second");
				WFD second = fs.storeInWFS("appfiles", entity, "docs", path);
				try(InputStream in = fs.restoreFromWFS(second, null, null))
				{
					info.put("read", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				try
				{
					fs.restoreFromWFS(first, null, null);
				}
				catch(Exception e)
				{
					info.put("firstgone", e.toString());
				}
				info.put("versions", String.valueOf(((List) fs.getAllWFSList(new WFD("appfiles", entity).setFolderName("docs"), 10).get("data")).size()));
				info.put("exists", String.valueOf(fs.isWFSFileExists(new WFD("appfiles", entity).setFolderName("docs").setSourcePath(path))));
				info.put("byprefix", String.valueOf(((List) fs.getAllWFSFilePrefixList(new WFD("appfiles", entity).setFolderName("docs"), path.substring(0, path.length() - 6), 10).get("data")).size()));
				info.put("folderprefix", String.valueOf(((List) WFS.getFolderWithPrefix(new WFD("appfiles", entity).setFolderName("do"), 10).get("data")).size()));
				info.put("deleted", String.valueOf(fs.deleteFromWFS(second)));
				// with an EAR token the data is kept encrypted
				Files.writeString(Paths.get(path), "secret text");
				WFD encrypted = fs.storeInWFS("appfiles", entity, "ear", path, "ear-token", null);
				try(InputStream in = fs.restoreFromWFS(encrypted, "ear-token", null))
				{
					info.put("decrypted", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				fs.restoreFromWFS(second, null, null);
			}
			else if("file".equals(params.get("opr")))
			{
				String entity = (String) params.get("entity");
				com.adventnet.wms.servercommon.components.fs.File file = new com.adventnet.wms.servercommon.components.fs.File(entity, (String) params.get("path"));
				file.saveToStorage("appfiles", "docs", "report.txt");
				try(InputStream in = file.loadFromStorage("appfiles", "docs", "report.txt"))
				{
					info.put("storage", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				WFD wfd = new WFD("appfiles", entity).setBucketName("media").setStratusFilePath("docs/r.txt").setFolderName("objects").setSourcePath("r.txt");
				file.saveToStratus(wfd, new ByteArrayInputStream("in the store".getBytes(StandardCharsets.UTF_8)));
				try(InputStream in = file.loadFromStratus(wfd))
				{
					info.put("stratus", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				info.put("stratusexists", String.valueOf(file.isStratusFileExist(wfd)));
				info.put("stratusdeleted", String.valueOf(file.deleteFromStratus(wfd)));
				info.put("storagedeleted", String.valueOf(file.deleteFromStorage("appfiles", "docs", "report.txt")));
				file.loadFromStorage("appfiles", "docs", "report.txt");
			}
			else if("queue".equals(params.get("opr")))
			{
				BackupClient.takeBackup("e1", Paths.get((String) params.get("path")));
			}
			else if("pull".equals(params.get("opr")))
			{
				// what the backup server does with a client's queue: register, take the list, remove what it backed up
				String pool = "bkpclient-wmsa-main";
				if(!WCPDispatcher.isValidPool(pool))
				{
					new WCPConnPoolConfig(pool, DC.getServertype(), "wmsa", "wmsa-main").setContext("bkpclient").create();
				}
				info.put("register", call(pool, "registerbkpserver", "serverip", ServerUtil.getServerIP()).get("isregister"));
				Hashtable<String, String> list = call(pool, "getbackuplist", "count", "10");
				info.put("list", list.keySet().toString());
				info.put("asked", String.valueOf(BackupServer.askList("wmsa-main", "127.0.0.1", 0, 10).keySet()));
				for(String data : list.values())
				{
					info.put("refused", String.valueOf(call(pool, "removebackuplist", "serverip", "127.0.0.9", "data", data)));
					info.put("removed", String.valueOf(call(pool, "removebackuplist", "serverip", ServerUtil.getServerIP(), "data", data).get("removed")));
				}
				info.put("listafter", call(pool, "getbackuplist", "count", "10").keySet().toString());
			}
			else if("wal".equals(params.get("opr")))
			{
				boolean remote = "true".equals(params.get("remote"));
				WALFile wal = fs.getWalFile("e1", (String) params.get("name"), !remote, remote);
				wal.append("one");
				Thread.sleep(5);
				wal.append("two");
				Thread.sleep(5);
				wal.checkPoint();
				Thread.sleep(5);
				wal.append("three");
				if(params.containsKey("fail"))
				{
					// the part can't be written for one append, as on a disk error; the next append goes on
					Path log = Paths.get(ServerUtil.dataHome, DC.getServertype(), "WAL", params.get("name") + ".wal");
					Path part = Paths.get(log + (String) ((Hashtable) HttpDataWraper.getObject(Files.readString(Paths.get(log + ".meta")))).get("lastpart"));
					Files.move(part, part.resolveSibling("aside"));
					Files.createDirectory(part);
					try
					{
						wal.append("lost");
					}
					catch(Exception e)
					{
						info.put("failed", e.toString());
					}
					Files.delete(part);
					Files.move(part.resolveSibling("aside"), part);
					wal.append("four");
				}
				Thread.sleep(remote ? 500 : 0);
				StringBuilder replay = new StringBuilder();
				for(Hashtable record : (List<Hashtable>) wal.iterate())
				{
					replay.append(record.get("data")).append(' ');
				}
				info.put("replay", replay.toString().trim());
				if(remote)
				{
					ByteArrayOutputStream progressive = new ByteArrayOutputStream();
					wal.restoreProgressive().pipe(progressive);
					info.put("progressive", progressive.toString(StandardCharsets.UTF_8));
				}
				wal.delete();
				Thread.sleep(remote ? 500 : 0);
				if(params.containsKey("again"))
				{
					// the log written again once deleted
					wal.append((String) params.get("again"));
					StringBuilder again = new StringBuilder();
					for(Hashtable record : (List<Hashtable>) wal.iterate())
					{
						again.append(record.get("data")).append(' ');
					}
					info.put("again", again.toString().trim());
				}
				info.put("afterdelete", String.valueOf(wal.iterate()));
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
