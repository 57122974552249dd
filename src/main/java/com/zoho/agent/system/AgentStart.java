package com.zoho.agent.system;

import com.zoho.agent.framework.AgentNormTaskExecutor;
import com.zoho.agent.framework.AgentTaskExecutor;
import com.zoho.agent.system.dms.AgentMessageProcessor;
import com.zoho.agent.utils.AgentCommunicationUtil;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentUtils;
import com.zoho.agent.utils.PostInstallationAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The agent's start: loads serveragent.config (running the post-installation step first when the
 * agent has no credentials yet), then asks the DMS server for messages (GET /agent/message, held
 * open by the server up to the status update time: STATUSUPDATETIME ms, as the installer and
 * MODIFY_STATUS_UPDATE_TIME set it, else PROBE_STATUS_UPDATE_TIME seconds) and hands each one to
 * an AgentMessageProcessor on a pool of agent.threadpoolsize threads. The DMS server is WMSSERVER
 * (host:port) of serveragent.config.
 */
public class AgentStart {

	private static final Logger LOGGER = Logger.getLogger(AgentStart.class.getName());
	private static volatile Thread pollThread;
	private static volatile ExecutorService processors;

	public static void main(String[] args) throws Exception {
		new File(AgentConstants.AGENT_LOGS).mkdirs();
		FileHandler handler = new FileHandler(AgentConstants.AGENT_LOGS + File.separator + "agentlog%g.txt", 5 * 1024 * 1024, 5, true);
		handler.setFormatter(new SimpleFormatter());
		Logger.getLogger("").addHandler(handler);
		Runtime.getRuntime().addShutdownHook(new Thread(AgentStart::stop));
		start();
	}

	public static synchronized void start() {
		AgentConstants.initConfig();
		if (AgentConstants.getAgentConfig().getProperty(AgentConstants.CUSTOMER_ID, "").isEmpty()) {
			PostInstallationAction.handlePostInstallation();
			AgentConstants.initConfig();
		}
		AgentConstants.setWmsSERVER(AgentUtils.getProperty(AgentConstants.getAgentConfig(), "WMSSERVER", AgentConstants.getWmsServer()));
		try {
			new File(AgentConstants.AGENT_LOCK_FILE).createNewFile();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Unable to create the lock file", ex);
		}
		processors = Executors.newFixedThreadPool(Integer.parseInt(AgentConstants.getAgentConfig().getProperty(AgentConstants.MAX_POOL_SIZE)));
		Properties config = AgentConstants.getAgentConfig();
		int wait = config.containsKey(AgentConstants.STATUS_UPDATE_TIME) ? Integer.parseInt(config.getProperty(AgentConstants.STATUS_UPDATE_TIME)) / 1000 : Integer.parseInt(config.getProperty(AgentConstants.PROBE_STATUS_UPDATE_TIME));
		pollThread = new Thread(() -> poll(wait), "AgentMessagePoller");
		pollThread.start();
		LOGGER.log(Level.INFO, "Agent {0} started, version {1}, server {2}, status update time {3} s", new Object[]{AgentConstants.getAgentID(), AgentConstants.getAgentVersion(), AgentConstants.getWmsServer(), wait});
	}

	public static synchronized void stop() {
		if (pollThread == null) {
			return;
		}
		pollThread = null;
		processors.shutdown();
		AgentTaskExecutor.shutdown();
		AgentNormTaskExecutor.shutdown();
		new File(AgentConstants.AGENT_LOCK_FILE).delete();
		LOGGER.log(Level.INFO, "Agent stopped");
	}

	public static boolean isRunning() {
		return pollThread != null;
	}

	/**
	 * After a restart in this JVM the old poll thread ends once its long poll returns, handing a
	 * message it got to the live pool.
	 */
	private static void poll(int wait) {
		while (pollThread == Thread.currentThread()) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int code = AgentCommunicationUtil.send("GET", "/agent/message?wait=" + wait, null, null, out, (wait + 30) * 1000);
				if (code == 200) {
					Hashtable<String, Object> message = new Hashtable<>();
					message.put("content", out.toString(StandardCharsets.UTF_8));
					processors.execute(new AgentMessageProcessor(message));
				} else if (code != 204) {
					throw new IllegalStateException("Reply code " + code);
				}
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Error occurred while fetching the server messages : {0}", ex.getMessage());
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}
}
