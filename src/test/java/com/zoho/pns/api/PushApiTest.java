package com.zoho.pns.api;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.api.ApiStandInNode;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.pns.api.internal.UNSAuthentication;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.pns.common.util.PnsSecurityUtil;
import com.zoho.pns.common.util.PnsUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * G4-56 … G4-58: the push API of an application server (PnsApi on its home) against the PNS stand-in on a started node,
 * and the admin stand-in for the credentials.
 */
class PushApiTest
{
	static final String DIRECTORY = "{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"}, \"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}]}";

	static final LinkedBlockingQueue<Hashtable> NO_DEVICE = new LinkedBlockingQueue<Hashtable>();

	/** The product's callback class of pnsapi.properties. */
	public static class NoDevice implements PnsCallbackListener
	{
		public void handleNoDevice(Hashtable response)
		{
			NO_DEVICE.add(response);
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		ApiStandInNode.start(DIRECTORY);
		Files.writeString(Path.of(System.getProperty("server.home")).resolveSibling("conf/pnsapi.properties"),
				"\ncallback.impl=" + NoDevice.class.getName() + "\n", StandardOpenOption.APPEND);
		assertTrue(PnsApi.initialize());
	}

	@AfterAll
	static void stop()
	{
		ApiStandInNode.stop();
	}

	static Android device(String key) throws Exception
	{
		Hashtable auth = new Hashtable();
		auth.put("type", "oauth");
		Android android = new Android(new UNSAuthentication(auth));
		android.setPackageName("com.acme.chat");
		android.setRegistrationKey(key);
		android.setInstallationID(PnsSecurityUtil.encrypt("ins-" + key));
		return android;
	}

	/** G4-56: a registered device gets the user's push; the future completes with the server's answer. */
	@Test
	void pushReachesTheRegisteredDevice() throws Exception
	{
		PnsApi.registerDevice("1001", device("reg-1"));
		LinkedBlockingQueue<PNSFuture> done = new LinkedBlockingQueue<PNSFuture>();
		long end = System.currentTimeMillis() + 20000;
		Hashtable answer;
		do
		{
			PNSFuture future = PnsApi.sendPushAndReturnFuture("1001", new UnsPush("hello"), null, done::add);
			assertNotNull(future);
			assertSame(future, done.poll(20, TimeUnit.SECONDS));
			answer = (Hashtable) HttpDataWraper.getObject((String) future.get());
		}
		while (!"sent".equals(answer.get("status")) && System.currentTimeMillis() < end); // the registration is async
		assertEquals("sent", answer.get("status"));
		assertEquals("1", answer.get("devices"));
	}

	/** G4-58: a push that asks for it tells the product's callback of a user with no device. */
	@Test
	void noDeviceReachesTheCallback() throws Exception
	{
		PNSConfig config = new PNSConfig();
		config.enableNotifyOnNoDevice();
		assertNotNull(PnsApi.sendPush("2002", new UnsPush("anyone?"), config).getReqid());
		Hashtable response = NO_DEVICE.poll(20, TimeUnit.SECONDS);
		assertNotNull(response);
		assertEquals("2002", response.get("zuid"));
		assertEquals("nodevice", response.get("status"));
	}

	/** G4-57: credentials go to the admin server and come back with their status; deleting them twice fails once. */
	@Test
	void credentialsAreUploadedAndDeleted() throws Exception
	{
		AndroidApiKey key = new AndroidApiKey("api-key-1", "test key");
		key.setScope("live");
		key.setAppid("com.acme.chat");
		key.setAppUniqueID("app-1");
		PnCredentialsResponse response = PnsApi.uploadCredentials("pns-key-1", key);
		assertEquals(1, response.getStatus());
		assertFalse(response.isP12FileExpired());
		assertTrue(PnsApi.deleteCredentials("pns-key-1"));
		assertFalse(PnsApi.deleteCredentials("pns-key-1"));

		AndroidApiKey incomplete = new AndroidApiKey("api-key-2", "no scope");
		PNSException missing = assertThrows(PNSException.class, () -> PnsApi.uploadCredentials("pns-key-2", incomplete));
		assertEquals("PNS_2024", missing.getErrorCode());
	}

	/** The expiry check of an APNs certificate: a P12 whose certificate ran out yesterday is expired. */
	@Test
	void expiredP12IsExpired() throws Exception
	{
		Path p12 = Files.createTempFile("apns", ".p12");
		Files.delete(p12);
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", p12.toString(),
				"-storetype", "PKCS12", "-storepass", "secret", "-alias", "apns", "-keyalg", "RSA", "-dname", "UID=com.acme.chat, CN=Apple Push Services: com.acme.chat",
				"-startdate", "-3d", "-validity", "1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		byte[] file = Files.readAllBytes(p12);
		assertTrue(PnsUtil.isP12FileExpired(file, "secret"));
		assertEquals("com.acme.chat", PnsUtil.getAppidOfP12(file, "secret"));
	}
}
