// Stand-in for the IP-location service that the session and usage recorders ask where an IP is
// (GET <url>/getipinfo?service_name=..&ip=..): loopback HTTP answering each IP with its line of a properties file
// (<ip>=COUNTRY_CODE=..;COUNTRY_NAME=..;REGION=..;ISP_NAME=..;LATITUDE=..;LONGITUDE=..), and an IP it does not hold
// with the service's empty answer (COUNTRY_NAME=-;REGION=-).
// Start: java -cp 'target/home/lib/*' stubs.sqm.IPLocationServer <port> <file>
package stubs.sqm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class IPLocationServer
{
	private final HttpServer server;
	private final Properties locations;

	public IPLocationServer(int port, Properties locations) throws Exception
	{
		this.locations = locations;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/getipinfo", this::ipInfo);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void ipInfo(HttpExchange exchange) throws java.io.IOException
	{
		String ip = null;
		String query = exchange.getRequestURI().getRawQuery();
		for(String pair : query == null ? new String[0] : query.split("&"))
		{
			if(pair.startsWith("ip="))
			{
				ip = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
			}
		}
		byte[] body = locations.getProperty(String.valueOf(ip), "COUNTRY_NAME=-;REGION=-").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws Exception
	{
		Properties locations = new Properties();
		try(FileInputStream in = new FileInputStream(args[1]))
		{
			locations.load(in);
		}
		System.out.println("IP-location stand-in on port " + new IPLocationServer(Integer.parseInt(args[0]), locations).getPort());
	}
}
