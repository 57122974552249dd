// Stub: stands in for the web streaming server's VOD side (the servers of API wssvodapi), which no folder holds. It
// runs on the program's own server node (WmsServer on the stub home of the client APIs, target/wms-stub-home): its WCP
// servlet (conf/wcp.xml, "wssvodwcpservlet") answers WSSVODManager's domain lookup (type "getdomain", prd) with the
// product's VOD domains of conf/wssvod.properties of the node's home (domain.<prd>.<key>=<value>); its WCP listener of
// the "wss-vod-communication" context takes the API's media-file deletions (operation "deletevodmediafile", callid,
// and recid for one recording's files) and deletes the media files kept under vod/<prd>/<callid>[/<recid>] of the
// node's home, then tells the product how it went as a service callback (category WSSVOD, listener
// "wssvodscnlistener", opr "deletevodmediafilecallback": status success, or failure when there were no such files).
package stubs.wss;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VODServer implements WCPServlet, WCPListener
{
	private static final Logger LOGGER = Logger.getLogger(VODServer.class.getName());

	private static boolean listening = false;

	public VODServer() throws Exception
	{
		synchronized (VODServer.class)
		{
			if (!listening)
			{
				listening = WCPDispatcher.registerListener("wss-vod-communication", this);
			}
		}
	}

	/** The domain lookup: the asking product's VOD domains. */
	@Override
	public void wcpService(WCPRequest req, WCPResponse res) throws Exception
	{
		Hashtable data = (Hashtable) HttpDataWraper.getObject(req.getData());
		if ("getdomain".equals(data.get("type")))
		{
			String prefix = "domain." + data.get("prd") + ".";
			Properties props = ServerUtil.getProperties(ServerUtil.serverHome + "/conf/wssvod.properties");
			Hashtable domains = new Hashtable();
			for (String key : props.stringPropertyNames())
			{
				if (key.startsWith(prefix))
				{
					domains.put(key.substring(prefix.length()), props.getProperty(key));
				}
			}
			res.setResponseData(HttpDataWraper.getString(domains));
		}
		else
		{
			res.setResponseCode(400);
			res.setResponseStr("unknown type " + data.get("type"));
		}
		res.sendResponse();
	}

	/** A media-file deletion from the API (source apiName-prd-setup of its pool); the product is told how it went. */
	@Override
	public void onMessage(String source, int dataType, String data)
	{
		Hashtable<String, String> meta = (Hashtable<String, String>) HttpDataWraper.getObject(data);
		if (!"deletevodmediafile".equals(meta.get("operation")))
		{
			LOGGER.log(Level.INFO, "VOD stand-in: unknown operation from {0}: {1}", new Object[] { source, meta });
			return;
		}
		String prd = source.split("-", 3)[1];
		Hashtable details = new Hashtable(meta);
		details.put("status", meta.get("callid") != null && delete(Path.of(ServerUtil.serverHome, "vod", prd, meta.get("callid"), meta.getOrDefault("recid", ""))) ? "success" : "failure");
		WmsEvent event = new WmsEvent();
		event.setOpr("deletevodmediafilecallback");
		event.putData("data", HttpDataWraper.getString(details));
		WMSServiceCBEvent callback = new WMSServiceCBEvent(prd, WMSServiceCBConstants.Category.WSSVOD.getCategory(), "wssvodscnlistener");
		callback.setAPIName(WMSServiceCBConstants.Category.WSSVOD.getAPIName());
		callback.setOpr("deletevodmediafilecallback");
		callback.putData("event", HttpDataWraper.getString(event));
		ServiceCBNotificationManager.sendCBEvent(callback);
	}

	/** Deletes the files (a folder with all it holds); false when there are none. */
	private static boolean delete(Path files)
	{
		if (!Files.exists(files))
		{
			return false;
		}
		try (Stream<Path> walk = Files.walk(files))
		{
			for (Path file : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
			{
				Files.delete(file);
			}
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "VOD stand-in: media files not deleted: " + files, e);
			return false;
		}
	}

	@Override
	public void onError(String poolName, int dataType, String data, String reason)
	{
	}

	@Override
	public Hashtable handleForward(String source, Hashtable frwdinfo)
	{
		return null;
	}
}
