// Stand-in for the SQM server (service quality monitoring), which the session recorder sends its records to over
// WCP (cluster sqmserver-main; pools gsr_sqm and gsr_sqm_v2): a node of this program on its own home (conf/dc.conf
// with cluster sqmserver-main and the admin server, conf/wcp.properties with the recorders' WCP port), taking the
// records on the contexts <servertype>_sqm_gsr and <servertype>_sqm_gsr_v2 of each server type named and printing
// each as "RECORD <context> <type> <data>".
// Start: java -Dserver.home=<home> -Dserver.ip=<ip> -cp 'target/home/lib/*' stubs.sqm.SQMServer <servertype> ...
package stubs.sqm;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.WCPStreamEndpoint;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.callback.WCPListener;

import java.net.InetAddress;
import java.util.Hashtable;

public class SQMServer implements WCPListener
{
	private final String context;

	SQMServer(String context)
	{
		this.context = context;
	}

	public static void main(String[] args) throws Exception
	{
		DC.loadConf();
		WCPDispatcher.initialize(false);
		WCPSessionManager.initialize();
		for(String servertype : args)
		{
			for(String context : new String[]{servertype + "_sqm_gsr", servertype + "_sqm_gsr_v2"})
			{
				WCPDispatcher.registerListener(context, new SQMServer(context));
			}
		}
		WCPStreamEndpoint.start(InetAddress.getByName(ServerUtil.getServerIP()), WCPConfManager.getWCPPort());
		System.out.println("READY");
		Thread.currentThread().join();
	}

	@Override
	public void onMessage(String source, int type, String data)
	{
		System.out.println("RECORD " + context + " " + type + " " + data);
	}

	@Override
	public void onError(String poolName, int type, String data, String reason)
	{
	}

	@Override
	public Hashtable handleForward(String source, Hashtable data)
	{
		return null;
	}
}
