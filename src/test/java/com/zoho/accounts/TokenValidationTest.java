package com.zoho.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityStandIn;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.security.IAMSecurityException;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.identity.IdentityServer;

/**
 * OAuth token and API-key validation, token encryption with the server's keys and
 * JWT create/verify, the first two against the identity stand-in.
 */
class TokenValidationTest
{
	/**
	 * Must stay above DIRECTORY: static initializers run in textual order, and DIRECTORY reads
	 * KEYS' public key.
	 */
	static final java.security.KeyPair KEYS = newKeyPair();
	/**
	 * Expiry times are fixed at class load: "1000.good" expires an hour later and "1000.expired"
	 * one second earlier. Bob's account for service 2 (chat) is false, and app account 700 has
	 * ACCOUNT_STATUS '0'; the tests expect both to be refused.
	 */
	static final String DIRECTORY = "{"
		+ "'configuration': {'iam.server.url': 'http://accounts.test'},"
		+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
		+ "'users': [{'ZUID': '1001', 'ZOID': '10', 'FIRST_NAME': 'Alice', 'DISPLAY_NAME': 'alice', 'USER_STATUS': '1', 'emails': ['alice@acme.test']},"
		+ " {'ZUID': '1002', 'FIRST_NAME': 'Bob', 'USER_STATUS': '1', 'emails': ['bob@home.test'], 'accounts': {'2': false}}],"
		+ "'app_accounts': [{'ZAAID': '700', 'ZOID': '10', 'ORG_TYPE': '7', 'ORG_NAME': 'Acme chat', 'ACCOUNT_STATUS': '0'}],"
		+ "'oauth_tokens': ["
		+ " {'TOKEN': '1000.good', 'ZUID': '1001', 'CLIENT_ZID': '55', 'CLIENT_TYPE': 4, 'EXPIRY': " + (System.currentTimeMillis() + 3600000L) + "},"
		+ " {'TOKEN': '1000.expired', 'ZUID': '1001', 'CLIENT_ZID': '55', 'CLIENT_TYPE': 4, 'EXPIRY': " + (System.currentTimeMillis() - 1000L) + "},"
		+ " {'TOKEN': '1000.disabledorg', 'ZAAID': '700', 'CLIENT_ZID': '55', 'CLIENT_TYPE': 4, 'EXPIRY': -1},"
		+ " {'TOKEN': 'key-alice', 'ZUID': '1001', 'CLIENT_ZID': '56', 'CLIENT_TYPE': 4, 'EXPIRY': -1, 'API_KEY': true},"
		+ " {'TOKEN': 'key-bob', 'ZUID': '1002', 'CLIENT_ZID': '56', 'CLIENT_TYPE': 4, 'EXPIRY': -1, 'API_KEY': true}],"
		+ "'secret_keys': {'mergetoken_encryption_secret': 'MDLvPcS7Lhv6ZTFgE7GzHw=='},"
		+ "'agent_key_pairs': {'group-1': '" + java.util.Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()) + "'},"
		+ "'jwt_public_keys': {'http://accounts.test k1': '" + java.util.Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()) + "'}"
		+ "}";

	static IdentityServer server;

	/**
	 * Uses a 2048-bit RSA key pair. The checked exception is wrapped because this runs from a
	 * static field initializer.
	 */
	static java.security.KeyPair newKeyPair()
	{
		try
		{
			java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@BeforeAll
	static void startStandIn() throws Exception
	{
		server = IdentityStandIn.start(new JSONObject(DIRECTORY));
	}

	@AfterAll
	static void stopStandIn()
	{
		IdentityStandIn.stop(server);
	}

	/**
	 * Without this, one test's user and token would remain on the thread for the next test.
	 */
	@AfterEach
	void clearRequest()
	{
		IAMUtil.clearCurrentThread();
		AccountsUtil.clearOAuthToken();
	}

	@Test
	void oauthTokenAndAPIKeySetTheRequestsUser()
	{
		// The fourth argument is true only when the string is an API key; "key-alice" passed with
		// false is refused in the next test.
		OAuthToken token = AccountsUtil.validateToken(null, "1000.good", null, false, "127.0.0.1");
		assertEquals("1001", token.getUserZID());
		assertEquals(1001L, IAMUtil.getCurrentUser().getZUID());
		assertEquals(IAMUtil.TokenType.OAUTHTOKEN, IAMUtil.getCurrentTokenType());
		assertEquals(token, AccountsUtil.getCurrentOAuthToken());
		// Cleared so the next assertions see only the API key's token type.
		IAMUtil.clearCurrentThread();

		assertEquals("1001", AccountsUtil.validateToken(null, "key-alice", null, true, "127.0.0.1").getUserZID());
		assertEquals(IAMUtil.TokenType.ZAPIKEY, IAMUtil.getCurrentTokenType());
	}

	@Test
	void expiredWrongOrDisabledTokensAreRefused()
	{
		assertThrows(IAMSecurityException.class, () -> AccountsUtil.validateToken(null, "1000.expired", null, false, "127.0.0.1"));
		assertThrows(IAMSecurityException.class, () -> AccountsUtil.validateToken(null, "1000.unknown", null, false, "127.0.0.1"));
		// an API key is no OAuth token, and an API key of a user whose account in the service is disabled is refused
		assertThrows(IAMSecurityException.class, () -> AccountsUtil.validateToken(null, "key-alice", null, false, "127.0.0.1"));
		// key-bob is a valid API key, but Bob's chat account is disabled in DIRECTORY.
		assertThrows(IAMSecurityException.class, () -> AccountsUtil.validateToken(null, "key-bob", null, true, "127.0.0.1"));
		// an app account's token is only accepted while the app account is enabled
		assertNull(AccountsUtil.validateToken(null, "1000.disabledorg", null, false, "127.0.0.1"));
		assertNull(IAMUtil.getCurrentUser());
	}

	@Test
	void mergedTokensDecryptWithTheServersKey() throws Exception
	{
		// The merged token is encrypted with the server's secret key. decrypt returns the OAuth
		// token, and the team part "team-7" is expected to be readable afterwards through
		// getOAuthTeamKey.
		String merged = AccountsUtil.mergeTokens("1000.good", "team-7");
		assertNotEquals("1000.good", merged);
		assertEquals("1000.good", AccountsUtil.decrypt(merged));
		assertEquals("team-7", AccountsUtil.getOAuthTeamKey());
		// Input that is not a valid merged token fails with a security exception.
		assertThrows(IAMSecurityException.class, () -> AccountsUtil.decrypt("abc"));
	}

	@Test
	void agentKeyPairEncryptsForTheHolderOfThePrivateKey() throws Exception
	{
		// The encryptor takes the public key that DIRECTORY registers as "group-1"; only the
		// matching private key in KEYS can decrypt its output.
		AgentEncryptor encryptor = AgentEncryptor.getPublicKeyPairEncryptor("group-1", JWTConstants.OAuthKeyType.AgentKeyPair);
		String cipherText = encryptor.encryptUsingPublicKeyPair("client-secret");
		com.adventnet.iam.IAMSecretKey privateKey = new com.adventnet.iam.IAMSecretKey("group-1", KEYS.getPrivate().getEncoded(), null, 7, "RSA", 2048);
		assertEquals("client-secret", new AgentEncryptor(privateKey, true).decryptUsingPrivateKeyPair(cipherText));
	}

	@Test
	void jwtSignedAndVerified() throws Exception
	{
		// Leeway 300 keeps the token valid, so the header and payload checks pass. The signature
		// verifies only with the same shared secret.
		String jwt = new JWTCreator.Builder().setSubject("1001").setLeeway(300).setAlgorithm(JWTConstants.JWTAlgs.HS256).build().sign(new HSAlgorithm("shared-secret"));
		DecodedJWT decoded = new DecodedJWT(jwt);
		DefaultJWTVerifier verifier = new DefaultJWTVerifier();
		verifier.validateHeaderClaims(decoded.getHeader());
		verifier.validatePayloadClaims(decoded.getPayload());
		assertTrue(verifier.verify(decoded, new HSAlgorithm("shared-secret")));
		assertEquals("1001", decoded.getPayload().getSubject());
	}

	/** An RS256 JWT of the issuer, signed with its private key. */
	static String rs256(String keyId) throws Exception
	{
		// Built but not signed, because the signing here is done by hand with KEYS' private key.
		JWTCreator jwt = new JWTCreator.Builder().setSubject("1001").setLeeway(300).setAlgorithm(JWTConstants.JWTAlgs.RS256).setKID(keyId).build();
		// The JWS signing input is the encoded header, a dot, and the encoded payload.
		String signed = jwt.getJOSEHeader().getEncodedString() + "." + jwt.getPayload().getEncodedString();
		// SHA256withRSA is the signature RS256 names.
		java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
		signature.initSign(KEYS.getPrivate());
		signature.update(signed.getBytes());
		// JWS signatures are base64url-encoded without padding.
		return signed + "." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
	}

	@Test
	void rs256JwtIsVerifiedWithTheIssuersPublicKey() throws Exception
	{
		DefaultJWTVerifier verifier = new DefaultJWTVerifier();
		// With no algorithm given, the verifier is expected to take the issuer's public key for
		// kid "k1" from the server.
		assertTrue(verifier.verify(new DecodedJWT(rs256("k1")), null));
		String[] parts = rs256("k1").split("\\.");
		String otherPayload = new JWTCreator.Builder().setSubject("1002").setLeeway(300).setAlgorithm(JWTConstants.JWTAlgs.RS256).setKID("k1").build().getPayload().getEncodedString();
		// The payload is swapped for one with subject 1002 while the old signature is kept, so
		// verification fails.
		assertFalse(verifier.verify(new DecodedJWT(parts[0] + "." + otherPayload + "." + parts[2]), null));
		// no public key of the issuer for this key id
		IAMException unknown = assertThrows(IAMException.class, () -> verifier.verify(new DecodedJWT(rs256("k2")), null));
		assertEquals(IAMException.IAMErrorCode.JWT108, unknown.getErrorCodeObj());
	}

	@Test
	void jwtWithWrongSignatureOrPastExpiryIsRefused() throws Exception
	{
		// A leeway of -60 gives a token that payload validation treats as already expired
		// (JWT105).
		String jwt = new JWTCreator.Builder().setSubject("1001").setLeeway(-60).setAlgorithm(JWTConstants.JWTAlgs.HS256).build().sign(new HSAlgorithm("shared-secret"));
		DecodedJWT decoded = new DecodedJWT(jwt);
		DefaultJWTVerifier verifier = new DefaultJWTVerifier();
		// A different secret makes the signature check return false rather than throw.
		assertFalse(verifier.verify(decoded, new HSAlgorithm("other-secret")));
		IAMException expired = assertThrows(IAMException.class, () -> verifier.validatePayloadClaims(decoded.getPayload()));
		assertEquals(IAMException.IAMErrorCode.JWT105, expired.getErrorCodeObj());
		String[] parts = jwt.split("\\.");
		// Dropping the signature's first character and appending "A" keeps its length but changes
		// its bytes, so the check fails.
		assertFalse(verifier.verify(new DecodedJWT(parts[0] + "." + parts[1] + "." + parts[2].substring(1) + "A"), new HSAlgorithm("shared-secret")));
	}
}
