package com.zoho.agent.utils;

import com.zoho.agent.system.AgentStart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentUtils {

	private static final Logger LOGGER = Logger.getLogger(AgentUtils.class.getName());

	/**
	 * Returns null when the file cannot be read.
	 */
	public static Properties readPropertyFile(String fileName) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
			return properties;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while reading the property file {0} : {1}", new Object[]{fileName, ex.getMessage()});
			return null;
		}
	}

	/**
	 * The stored value without surrounding blanks, or the default when the key is absent or blank.
	 */
	public static String getProperty(Properties properties, String key, String defaultValue) {
		String value = properties.getProperty(key);
		return (value == null || value.trim().isEmpty()) ? defaultValue : value.trim();
	}

	/**
	 * Saves the properties to the file, replacing what it held. Returns false when saving fails.
	 */
	public static boolean loadPropFile(String fileName, Properties properties) {
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while saving the property file " + fileName, ex);
			return false;
		}
	}

	/**
	 * ADD_PROPERTY sets key to value, DELETE_PROPERTY removes key. Returns true when the file was
	 * changed and saved.
	 */
	public static boolean modifyPropertyFile(String fileName, String key, String value, String operation) {
		Properties properties = readPropertyFile(fileName);
		if (properties == null || key == null) {
			return false;
		}
		if ("ADD_PROPERTY".equals(operation) && value != null) {
			properties.setProperty(key, value);
		} else if ("DELETE_PROPERTY".equals(operation) && properties.containsKey(key)) {
			properties.remove(key);
		} else {
			return false;
		}
		if (!loadPropFile(fileName, properties)) {
			return false;
		}
		LOGGER.log(Level.INFO, "Property {0} modified in {1} ({2})", new Object[]{key, fileName, operation});
		return true;
	}

	/**
	 * Stops the running agent and starts it again, which rereads serveragent.config. Without a
	 * running agent only the configuration is reloaded.
	 */
	public static void restartAgent(boolean isUpgrade) {
		LOGGER.log(Level.INFO, "Restarting the agent, upgrade :: {0}", isUpgrade);
		if (AgentStart.isRunning()) {
			AgentStart.stop();
			AgentStart.start();
		} else {
			AgentConstants.initConfig();
		}
	}

	public static void shutDownAgent() {
		LOGGER.log(Level.INFO, "Shutting down the agent");
		AgentStart.stop();
	}

	public static void shutDownAgentOnError() {
		LOGGER.log(Level.SEVERE, "Shutting down the agent on error");
		AgentStart.stop();
		System.exit(1);
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
