/*
 * Downloads the agent update into the update file. Only when the server answers 200 with a
 * non-empty body does it mark the pending update in the server config and restart the agent. A
 * non-200 reply, an empty body or any exception deletes the downloaded file.
 */
package com.zoho.agent.system.updater;

import com.zoho.agent.utils.AgentCommunicationUtil;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentUtils;
import com.zoho.agent.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads the agent update (GET /agent/update) to update/update.zip and restarts the agent; the
 * start script applies the zip before the agent comes up again. serveragent.config marks the
 * pending update with updateprobe=true (mandatoryprobeupdate=true for a mandatory upgrade).
 */
public class AgentProbeUpdater {

	private static final Logger LOGGER = Logger.getLogger(AgentProbeUpdater.class.getName());

	public static void updateAgent(String upgradeCmd) {
		LOGGER.log(Level.INFO, "Agent upgrade requested :: {0}", upgradeCmd);
		File updateFile = new File(AgentConstants.AGENT_UPDATE_FILE_PATH);
		try {
			// Makes the folders first so that the FileOutputStream below can open the file.
			FileUtil.createFile(updateFile.getPath());
			int code;
			try (OutputStream out = new FileOutputStream(updateFile)) {
				code = AgentCommunicationUtil.send("GET", "/agent/update?agent.version=" + URLEncoder.encode(AgentConstants.getAgentVersion(), StandardCharsets.UTF_8), null, null, out, Integer.parseInt(AgentCommunicationUtil.getConnectionTimeOut()));
			}
			if (code != 200 || updateFile.length() == 0) {
				LOGGER.log(Level.INFO, "No update available, reply code :: {0}", code);
				FileUtil.deleteFileIfExists(updateFile);
				return;
			}
			// Only INITIATE_MANDATORY_AGENT_UPGRADE selects the mandatory flag; any other command,
			// including null, sets the normal update flag.
			String key = "INITIATE_MANDATORY_AGENT_UPGRADE".equals(upgradeCmd) ? AgentConstants.MANDATORY_PROBE_UPDATE : AgentConstants.UPDATE_PROBE;
			AgentUtils.modifyPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE, key, "true", "ADD_PROPERTY");
			AgentUtils.restartAgent(true);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while updating the agent", ex);
			FileUtil.deleteFileIfExists(updateFile);
		}
	}
}
