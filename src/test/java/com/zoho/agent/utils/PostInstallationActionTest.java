/*
 * Runs PostInstallationAction.main on a conf/install.txt that holds an encrypted AUTHTOKEN JSON
 * and plain keys, then reads serveragent.config to check the connection settings, the copied keys,
 * and the token and account values, which are stored encrypted again. A second run without the
 * install file must fail with "Install file missing". Both files are restored byte for byte in
 * finally, because the test home is shared.
 */
package com.zoho.agent.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PostInstallationActionTest {

	@Test
	void writesServerConfigFromInstallFile() throws Exception {
		AgentTestHome.init();
		File install = new File(AgentTestHome.home, "conf/install.txt");
		File server = new File(AgentTestHome.home, "conf/serveragent.config");
		byte[] installText = Files.readAllBytes(install.toPath());
		byte[] serverText = Files.readAllBytes(server.toPath());
		try {
			String authToken = AgentCryptoUtil.encrypt(new JSONObject().put("token", "rt-9").put("grid", "ME_EU").put("accountKey", "ak-9").put("accountId", "ai-9").put("PRDID", "ZR").toString());
			// The quotes around PROXY_HOST are stripped on the way to the config file, as the
			// later proxy.local assertion shows.
			Files.writeString(install.toPath(), "AUTHTOKEN=\"" + authToken + "\"\nAGENTUID=A9\nPROXY_HOST=\"proxy.local\"\n");
			PostInstallationAction.main(new String[0]);

			Properties config = new Properties();
			try (InputStream in = new FileInputStream(server)) {
				config.load(in);
			}
			assertEquals("analyticsplusapi.calvodex.eu", config.getProperty("HOST"));
			assertEquals("443", config.getProperty("PORT"));
			assertEquals("accounts.zoho.eu", config.getProperty("ACCOUNTS_HOSTNAME"));
			assertEquals("PROD", config.getProperty("ENVIRONMENT"));
			assertEquals("proxy.local", config.getProperty("PROXY_HOST"));
			assertEquals("A9", config.getProperty("AGENTUID"));
			assertEquals("ZR", config.getProperty("PRDID"));
			// The token's "token" field is stored under CUSTOMERID, encrypted, and only decrypting
			// it gives back the original value.
			assertEquals("rt-9", AgentCryptoUtil.decrypt(config.getProperty("CUSTOMERID")));
			assertEquals("ak-9", AgentCryptoUtil.decrypt(config.getProperty("ACCOUNTKEY")));
			assertEquals("ai-9", AgentCryptoUtil.decrypt(config.getProperty("ACCOUNTID")));

			install.delete();
			// main reports the missing file by throwing, not by writing an empty config.
			Exception missing = assertThrows(Exception.class, () -> PostInstallationAction.main(new String[0]));
			assertEquals("Install file missing", missing.getMessage());
		} finally {
			Files.write(install.toPath(), installText);
			Files.write(server.toPath(), serverText);
		}
	}
}
