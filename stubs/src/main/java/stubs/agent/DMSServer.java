/*
 * Stand-in for the server that sends the data-upload agent its messages and takes its task
 * responses, logs and update requests (the DMS server), on loopback. Messages queued with send()
 * are handed out one per GET /agent/message; POST /agent/response and /agent/logs are kept for
 * reading back. Start: java stubs.agent.DMSServer [port] (then type one message per line).
 */
package stubs.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DMSServer {

	private final HttpServer server;
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
	private final BlockingQueue<byte[]> logs = new LinkedBlockingQueue<>();
	private final Map<String, String> proxyMessages = new ConcurrentHashMap<>();
	private volatile byte[] update;

	public DMSServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/agent/message", exchange -> {
			String message = null;
			try {
				message = messages.poll(Math.min(Long.parseLong(query(exchange).getOrDefault("wait", "1")), 60), TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
				Thread.currentThread().interrupt();
			}
			reply(exchange, message == null ? 204 : 200, message);
		});
		server.createContext("/agent/response", exchange -> {
			responses.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(exchange, 200, "{}");
		});
		server.createContext("/agent/logs", exchange -> {
			logs.add(exchange.getRequestBody().readAllBytes());
			reply(exchange, 200, "{}");
		});
		server.createContext("/agent/proxymsg", exchange -> {
			String message = proxyMessages.remove(query(exchange).getOrDefault("MSGID", ""));
			reply(exchange, message == null ? 404 : 200, message);
		});
		server.createContext("/agent/update", exchange -> {
			byte[] zip = update;
			exchange.sendResponseHeaders(zip == null ? 204 : 200, zip == null ? -1 : zip.length);
			if (zip != null) {
				exchange.getResponseBody().write(zip);
			}
			exchange.close();
		});
		server.start();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		return AnalyticsServer.parseQuery(exchange.getRequestURI().getRawQuery());
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
		if (code != 204) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Queues a message content ({"RequestList":[{"REQUEST_TYPE":…, "MSG":…}]}) for the agent.
	 */
	public void send(String content) {
		messages.add(content);
	}

	public void putProxyMessage(String msgId, String taskMessage) {
		proxyMessages.put(msgId, taskMessage);
	}

	public void setUpdate(byte[] update) {
		this.update = update;
	}

	/**
	 * The next task response the agent sent, or null after the timeout.
	 */
	public String takeResponse(long timeoutSeconds) throws InterruptedException {
		return responses.poll(timeoutSeconds, TimeUnit.SECONDS);
	}

	public byte[] takeLogs(long timeoutSeconds) throws InterruptedException {
		return logs.poll(timeoutSeconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		DMSServer dms = new DMSServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("DMS stand-in on 127.0.0.1:" + dms.getPort());
		new Thread(() -> {
			try {
				for (String response; (response = dms.responses.take()) != null; ) {
					System.out.println("response: " + response);
				}
			} catch (InterruptedException ignored) {
			}
		}).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.isBlank()) {
				dms.send(line);
			}
		}
	}
}
