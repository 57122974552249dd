package com.zoho.wms.asyncweb.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The program's async web server. Its listeners and servlets are set in the home given by
 * -Dserver.home:
 * conf/awsadapterconf.properties  webserver.port (HTTP, default 7070), webserver.host (bind address,
 *                                 default all), webserver.threads, ssl.keystore / ssl.keystore.password
 * conf/sslservers.properties      name=port,domain,flag : one HTTPS listener each, when a key store is set
 * conf/awsservlets.properties     url=servlet class; URLs that name one class share one instance
 * A selector thread accepts the connections; each request is handed to its servlet once its headers
 * are in (the servlet reads the body when it asks for it), on a pool of non-daemon worker threads,
 * which keep the process alive.
 */
public class AsyncWebServerAdapter {

	private static final Logger LOGGER = Logger.getLogger(AsyncWebServerAdapter.class.getName());

	private static final Map<String, HttpServlet> SERVLETS = new ConcurrentHashMap<String, HttpServlet>();
	private static InetSocketAddress httpAddress;

	public static synchronized void initialize() throws Exception {
		String conf = System.getProperty("server.home") + File.separator + "conf" + File.separator;
		Properties awsProps = readProperties(conf + "awsadapterconf.properties");
		loadServlets(readProperties(conf + "awsservlets.properties"));

		ExecutorService workers = Executors.newFixedThreadPool(Integer.parseInt(awsProps.getProperty("webserver.threads", "16")), r -> {
			Thread t = new Thread(r, "AsyncWeb-Worker");
			t.setDaemon(false);
			return t;
		});
		String host = awsProps.getProperty("webserver.host", "");

		HttpServer server = HttpServer.create(httpAddress = address(host, Integer.parseInt(awsProps.getProperty("webserver.port", "7070").trim())), 0);
		start(server, workers);

		String keystore = awsProps.getProperty("ssl.keystore", "");
		Properties sslProps = readProperties(conf + "sslservers.properties");
		for (String name : sslProps.stringPropertyNames()) {
			if ("".equals(keystore)) {
				LOGGER.log(Level.WARNING, "AsyncWebServerAdapter :: no ssl.keystore in awsadapterconf.properties :: HTTPS listener {0} not started", name);
				continue;
			}
			int port = Integer.parseInt(sslProps.getProperty(name).split(",")[0].trim());
			HttpsServer https = HttpsServer.create(address(host, port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, awsProps.getProperty("ssl.keystore.password", ""))));
			start(https, workers);
		}
	}

	/**
	 * The address of the HTTP listener; null before initialize.
	 */
	public static InetSocketAddress getAddress() {
		return httpAddress;
	}

	/**
	 * Maps a URL (the path without the leading "/") to a servlet, next to those of awsservlets.properties.
	 */
	public static void addServlet(String url, HttpServlet servlet) {
		SERVLETS.put(url, servlet);
	}

	private static void loadServlets(Properties mapping) throws Exception {
		Map<String, HttpServlet> instances = new HashMap<String, HttpServlet>();
		for (String url : mapping.stringPropertyNames()) {
			String className = mapping.getProperty(url).trim();
			HttpServlet servlet = instances.get(className);
			if (servlet == null) {
				servlet = (HttpServlet) Class.forName(className).getDeclaredConstructor().newInstance();
				instances.put(className, servlet);
			}
			SERVLETS.put(url, servlet);
		}
	}

	private static void start(HttpServer server, ExecutorService workers) {
		server.createContext("/", AsyncWebServerAdapter::handle);
		server.setExecutor(workers);
		server.start();
		LOGGER.log(Level.INFO, "AsyncWebServerAdapter :: listening on {0}", server.getAddress());
	}

	private static void handle(HttpExchange exchange) {
		HttpResponse response = new HttpResponse(exchange);
		try {
			HttpRequest request = new HttpRequest(exchange);
			HttpServlet servlet = SERVLETS.get(request.getRequestURL());
			if (servlet == null) {
				response.setStatus(404);
			} else {
				servlet.service(request, response);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "AsyncWebServerAdapter :: request to " + exchange.getRequestURI() + " failed", e);
			response.setStatus(500);
		}
		try {
			response.close();
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "AsyncWebServerAdapter :: reply not sent", e);
		}
	}

	private static InetSocketAddress address(String host, int port) {
		return "".equals(host) ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
	}

	private static SSLContext sslContext(String keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance(new File(keystore), password.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static Properties readProperties(String file) throws Exception {
		Properties props = new Properties();
		if (new File(file).exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				props.load(fis);
			}
		}
		return props;
	}
}
