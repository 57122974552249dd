// Stand-in for the app-security library's SecurityUtil: inter-service (ISC) signatures and a
// DocumentBuilder that refuses DOCTYPEs and outside entities. The signing key is the system
// property iam.isc.key; without it each JVM makes its own, so signatures verify only in-process.
package com.adventnet.iam.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtil
{
	private static final long SIGNATURE_VALIDITY = TimeUnit.MINUTES.toMillis(5);
	private static byte[] jvmKey;

	private static synchronized byte[] key()
	{
		String configured = System.getProperty("iam.isc.key");
		if (configured != null && !configured.isEmpty()) {
			return configured.getBytes(StandardCharsets.UTF_8);
		}
		if (jvmKey == null) {
			jvmKey = new byte[32];
			new SecureRandom().nextBytes(jvmKey);
		}
		return jvmKey;
	}

	private static String hmac(String text)
	{
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key(), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signature of this service (system property service.name) at the current time.
	 */
	public static String sign()
	{
		return sign("");
	}

	public static String sign(String data)
	{
		String service = System.getProperty("service.name", "");
		String payload = Base64.getUrlEncoder().withoutPadding().encodeToString((service + ":" + System.currentTimeMillis() + ":" + data).getBytes(StandardCharsets.UTF_8));
		return payload + "." + hmac(payload);
	}

	/**
	 * The data carried by a signature made by sign(data), or null when the signature does not
	 * verify, is older than five minutes or comes from a service not in allowedServices.
	 */
	public static String verifySignatureAndGetData(String signature, List<String> allowedServices, SecurityRequestWrapper request)
	{
		if (signature == null) {
			return null;
		}
		int dot = signature.lastIndexOf('.');
		if (dot <= 0) {
			return null;
		}
		String payload = signature.substring(0, dot);
		if (!MessageDigest.isEqual(hmac(payload).getBytes(StandardCharsets.UTF_8), signature.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
			return null;
		}
		String[] parts = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8).split(":", 3);
		if (parts.length != 3 || Math.abs(System.currentTimeMillis() - Long.parseLong(parts[1])) > SIGNATURE_VALIDITY) {
			return null;
		}
		if (allowedServices != null && !allowedServices.contains(parts[0])) {
			return null;
		}
		return parts[2];
	}

	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}
}
