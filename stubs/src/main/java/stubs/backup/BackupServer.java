package stubs.backup;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.backup.BackupConstants;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;
import com.adventnet.wms.common.pex.io.ProgressiveJSONOutputStream;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Stand-in for the backup server (cluster bkpserver-main), a server type whose code is in no folder: its servlets,
 * loaded by a node of that cluster (WCP "fsbackup" and "getfiles" in conf/wcp.xml, "restorefile" and "deletefile" in
 * conf/awsservlets.properties of a web server on port 6060). Files are kept under <server.home>/backup/<server
 * type>/<entity id>/<path>. A backup request is answered at once; the server then asks the client node to send each
 * file ("sendbackupfile", which sends it over FTS) and tells it the outcome ("backupack"). The write-ahead logs that
 * clients send (context "wal") are kept as one record a line in <path>.wal beside the files; "restorewal" answers
 * the records after the last checkpoint, as a list or (isprogressive) a progressive JSON stream. askList asks a
 * backup client for its queue (context "backupclient"); its answer is kept by client IP.
 */
public class BackupServer
{
	private static final Logger LOGGER = Logger.getLogger(BackupServer.class.getName());

	static Path file(String servertype, String entityID, String path)
	{
		Path entity = Paths.get(ServerUtil.serverHome, "backup", servertype, entityID).normalize();
		Path file = Paths.get(entity.toString(), path).normalize();
		if(!file.startsWith(entity))
		{
			throw new IllegalArgumentException("path outside the entity: " + path);
		}
		return file;
	}

	public static class FsBackup implements WCPServlet
	{
		static
		{
			try
			{
				WCPDispatcher.registerListener("wal", new WalListener());
				WCPDispatcher.registerListener("backupclient", new ClientListener());
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "wal listener not registered", e);
			}
		}

		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			String servertype = req.getParam("servertype"), entityID = req.getParam("entityid"), cluster = req.getParam("cluster"), clientIP = req.getRemoteIp();
			Object paths = HttpDataWraper.getObject(req.getParam("remotefilepath"));
			Hashtable<String, String> files = paths instanceof Hashtable ? (Hashtable<String, String>) paths : new Hashtable<String, String>();
			if(!(paths instanceof Hashtable))
			{
				files.put(req.getParam("remotefilepath"), "");
			}
			res.sendResponse();
			new Thread(() -> {
				String pool = "bkpclient-" + cluster;
				try
				{
					if(!WCPDispatcher.isValidPool(pool))
					{
						new WCPConnPoolConfig(pool, DC.getServertype(), WCPUtil.getServerType(cluster), cluster).setContext("bkpclient").create();
					}
					for(String path : files.keySet())
					{
						Path stored = file(servertype, entityID, path);
						WCPRequest send = new WCPRequest("sendbackupfile");
						send.addParam("bkpip", ServerUtil.getServerIP());
						send.addParam("cluster", DC.getCluster());
						send.addParam("localfilepath", path);
						send.addParam("remotefilepath", stored.toString());
						send.addParam("override", "true");
						Hashtable sent = (Hashtable) HttpDataWraper.getObject(WCPDispatcher.sendRequest(pool, clientIP, send, null).get(60, TimeUnit.SECONDS).getResponseData());
						Hashtable<String, String> result = new Hashtable<String, String>();
						result.put("status", "200".equals(sent.get("code")) && "200".equals(sent.get("ftstatuscode")) ? "200" : "500");
						result.put("entityid", entityID);
						result.put("remotepath", path);
						result.put("reason", String.valueOf(sent.get("status")));
						WCPRequest ack = new WCPRequest("backupack");
						ack.addParam("bkpip", ServerUtil.getServerIP());
						ack.addParam("cluster", DC.getCluster());
						ack.addParam("bkpresult", HttpDataWraper.getString(result));
						WCPDispatcher.sendRequest(pool, clientIP, ack, null).get(30, TimeUnit.SECONDS);
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "backup of " + files.keySet() + " from " + clientIP + " failed", e);
				}
			}).start();
		}
	}

	public static class WalListener implements WCPListener
	{
		public void onMessage(String source, int dataType, String data)
		{
			try
			{
				Hashtable wal = (Hashtable) HttpDataWraper.getObject(data);
				Hashtable msg = (Hashtable) HttpDataWraper.getObject((String) wal.get("walmsg"));
				Path file = file((String) wal.get("servertype"), (String) wal.get("entityid"), wal.get("remotefilepath") + ".wal");
				synchronized(BackupServer.class)
				{
					if("3".equals(msg.get("opr")))
					{
						Files.deleteIfExists(file);
						return;
					}
					Files.createDirectories(file.getParent());
					Files.writeString(file, HttpDataWraper.getString(msg) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "wal record from " + source + " not kept", e);
			}
		}

		public void onError(String poolName, int dataType, String data, String reason)
		{
		}

		public Hashtable handleForward(String source, Hashtable frwdinfo)
		{
			return null;
		}
	}

	/** The backup clients' last answers (the files they queued: path to time), by client IP. */
	static final Hashtable<String, Hashtable> LISTS = new Hashtable<String, Hashtable>();

	public static class ClientListener implements WCPListener
	{
		public void onMessage(String source, int dataType, String data)
		{
			if(dataType == BackupConstants.SENDBACKUPLIST)
			{
				synchronized(LISTS)
				{
					LISTS.put(source.split(":")[0], (Hashtable) HttpDataWraper.getObject(data));
					LISTS.notifyAll();
				}
			}
		}

		public void onError(String poolName, int dataType, String data, String reason)
		{
		}

		public Hashtable handleForward(String source, Hashtable frwdinfo)
		{
			return null;
		}
	}

	/**
	 * Asks the backup client at ip (of cluster) for up to count files it queued after time: registers with it, sends
	 * SENDBACKUPLIST and waits up to 10 s for its answer (null when none came).
	 */
	public static Hashtable askList(String cluster, String ip, long time, int count) throws Exception
	{
		String pool = "backupclient-" + cluster;
		if(!WCPDispatcher.isValidPool(pool))
		{
			new WCPConnPoolConfig(pool, DC.getServertype(), WCPUtil.getServerType(cluster), cluster).setContext("backupclient").create();
		}
		WCPRequest register = new WCPRequest("registerbkpserver");
		register.addParam("serverip", ServerUtil.getServerIP());
		WCPDispatcher.sendRequest(pool, ip, register, null).get(30, TimeUnit.SECONDS);
		synchronized(LISTS)
		{
			LISTS.remove(ip);
			WCPDispatcher.sendData(pool, ip, BackupConstants.SENDBACKUPLIST, new JSONObject().put("time", String.valueOf(time)).put("count", String.valueOf(count)).toString());
			for(long end = System.currentTimeMillis() + 10000; !LISTS.containsKey(ip) && System.currentTimeMillis() < end; )
			{
				LISTS.wait(100);
			}
			return LISTS.get(ip);
		}
	}

	/** The records of a log after its last checkpoint. */
	static List<Hashtable> walRecords(Path file) throws Exception
	{
		List<Hashtable> records = new ArrayList<Hashtable>();
		if(Files.exists(file))
		{
			for(String line : Files.readAllLines(file))
			{
				Hashtable record = (Hashtable) HttpDataWraper.getObject(line);
				if("2".equals(record.get("opr")))
				{
					records.clear();
				}
				else
				{
					records.add(record);
				}
			}
		}
		return records;
	}

	public static class GetFiles implements WCPServlet
	{
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			Path entity = file(req.getParam("servertype"), req.getParam("entityid"), "");
			Hashtable<String, String> files = new Hashtable<String, String>();
			if(Files.isDirectory(entity))
			{
				try(Stream<Path> paths = Files.walk(entity))
				{
					for(Path path : (Iterable<Path>) paths::iterator)
					{
						String name = "/" + entity.relativize(path);
						if(Files.isRegularFile(path) && (req.getParam("remotefilepath") == null || name.equals(req.getParam("remotefilepath"))))
						{
							files.put(name, String.valueOf(Files.size(path)));
						}
					}
				}
			}
			res.setResponseData(HttpDataWraper.getString(files));
			res.sendResponse();
		}
	}

	/** restorefile answers the stored file, deletefile removes it ("true" when there was one), restorewal a log. */
	public static class Files6060 extends HttpServlet
	{
		public void service(HttpRequest request, HttpResponse response) throws Exception
		{
			Path file = file(request.getParameter("servertype"), request.getParameter("entityid"), request.getParameter("remotefilepath"));
			if(request.getRequestURL().equals("restorewal"))
			{
				List<Hashtable> records = walRecords(Paths.get(file + ".wal"));
				if(!"true".equals(request.getParameter("isprogressive")))
				{
					response.write(HttpDataWraper.getString(records));
					return;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ProgressiveJSONOutputStream stream = new ProgressiveJSONOutputStream(out);
				for(Hashtable record : records)
				{
					stream.writeChunk("wal", record);
				}
				stream.close();
				response.write(out.toByteArray());
			}
			else if(request.getRequestURL().equals("deletefile"))
			{
				response.write(String.valueOf(Files.deleteIfExists(file)));
			}
			else if(Files.isRegularFile(file))
			{
				response.write(Files.readAllBytes(file));
			}
			else
			{
				response.setStatus(404);
			}
		}
	}
}
