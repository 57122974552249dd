/*
 * Builds the java.net.Proxy for outbound connections from the type, host and port entries that
 * ConfManager returns. It gives Proxy.NO_PROXY when no type is set, when the type is DIRECT, or
 * when reading or parsing throws. For example, a type that is not a Proxy.Type name, or a port
 * that is not a number, leads to NO_PROXY.
 */
package com.adventnet.wms.api;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsProxyManager
{
	private static Logger logger = Logger.getLogger(WmsProxyManager.class.getName());
    public static Proxy getProxy()
    {
        Proxy proxy = Proxy.NO_PROXY;
        try
        {
			HashMap<String, String> proxymap = ConfManager.getProxyInformation();
            if(proxymap.get("type")!=null)
            {
                // valueOf needs the exact constant name, such as HTTP or SOCKS.
                Proxy.Type type = Proxy.Type.valueOf(proxymap.get("type"));
                String host = proxymap.get("host").trim();
            	Integer port = Integer.parseInt(proxymap.get("port").trim());
            	
                if((type==Proxy.Type.DIRECT)||(host==null)||(port==null))
                {
                    return proxy;
                }
                proxy = new Proxy(type, new InetSocketAddress(host, port));
            }
        }
        catch(Exception exp)
        {
        	logger.log(Level.WARNING, "Error in getting proxy from properties", exp);
        }
        return proxy;
    }  
    
}
