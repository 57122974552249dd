/*
 * Checks the account-side client calls against an in-process identity server seeded from one JSON
 * directory: photo and logo upload and download, listener event dispatch, paged login history,
 * conditional access, close-account queries and per-language geo lists. The server is started once
 * for the class and stopped at the end. Thread-bound request state, such as the current ticket, is
 * cleared after every test so that a credential set in one test cannot reach the next. The tests
 * share one server, so state written by one test, such as an uploaded photo, stays visible to
 * later tests.
 */
package com.adventnet.iam;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.PhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.identity.IdentityServer;

/**
 * Photo and logo upload/download, event listeners, login-history paging,
 * conditional access, close-account checks and geo lists against the identity stand-in.
 */
class AccountServicesTest
{
	/**
	 * Single-quoted JSON, which org.json accepts. The policy entry is built by serialising a
	 * ConditionalPolicyLite with toLiteString, so the stored policy is in exactly the form that
	 * call produces. photo_max_bytes of 64 is the limit that the 100-byte upload below exceeds.
	 * Login history holds four rows for ZAID 10 and one for ZAID 20.
	 */
	static final String DIRECTORY = "{"
		+ "'configuration': {'iam.server.url': 'http://accounts.test'},"
		+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
		+ "'users': [{'ZUID': '1001', 'ZAID': '10', 'ZOID': '10', 'FIRST_NAME': 'Alice', 'USER_STATUS': '1', 'emails': ['alice@acme.test'], 'tickets': ['t-alice']},"
		+ " {'ZUID': '1002', 'ZAID': '20', 'FIRST_NAME': 'Bob', 'USER_STATUS': '1', 'emails': ['bob@beta.test'], 'allowed_ips': ['10.0.0.1']}],"
		+ "'orgs': [{'ZOID': '10', 'domains': ['acme.test', 'mail.acme.test', 'beta.test', 'x.zoho.com'], 'verified_domains': ['acme.test', 'x.zoho.com']}],"
		+ "'service_orgs': [{'ZSOID': '900', 'ORG_TYPE': '3', 'members': [{'ZUID': '1001', 'USER_ROLE': '2'}, '1002']}],"
		+ "'events': {'L1': [{'EVENT_TYPE': 'USER_UPDATE', 'ZUID': '1001'}, {'EVENT_TYPE': 'USER_DELETE', 'ZUID': '1002'}]},"
		+ "'login_history': ["
		+ " {'ZAID': '10', 'ZUID': '1001', 'LOGIN_TIME': 1000}, {'ZAID': '10', 'ZUID': '1001', 'LOGIN_TIME': 2000},"
		+ " {'ZAID': '10', 'ZUID': '1001', 'LOGIN_TIME': 3000}, {'ZAID': '20', 'ZUID': '1002', 'LOGIN_TIME': 2500},"
		+ " {'ZAID': '10', 'ZUID': '1001', 'LOGIN_TIME': 9000}],"
		+ "'conditional_policies': {'10': {'modified': 5, 'policies': ['" + new ConditionalPolicyLite("deny-web", ConditionalPolicy.ConditionMatch.ALL,
			ConditionalPolicy.AccessControl.DENY, List.of(ConditionalPolicy.ClientApp.WEBCLIENT)).toLiteString() + "']}},"
		+ "'photo_max_bytes': 64,"
		+ "'geo': {'languages': [{'LANGUAGE_CODE': 'en', 'DISPLAY_NAME': 'English'}],"
		+ " 'en': {'countries': [{'ISO2_CODE': 'in', 'ISO3_CODE': 'ind', 'DISPLAY_NAME': 'India', 'DIALING_CODE': '91'},"
		+ "  {'ISO2_CODE': 'us', 'ISO3_CODE': 'usa', 'DISPLAY_NAME': 'United States', 'DIALING_CODE': '1'}]}}"
		+ "}";

	static IdentityServer server;

	@BeforeAll
	static void startStandIn() throws Exception
	{
		// start also points the system properties and IAMProxy at this server and resets the proxy
		// singleton, so the next getInstance bootstraps against it.
		server = IdentityStandIn.start(new JSONObject(DIRECTORY));
	}

	@AfterAll
	static void stopStandIn()
	{
		IdentityStandIn.stop(server);
	}

	@AfterEach
	void clearRequest()
	{
		// JUnit runs these tests on one thread by default, so a ticket left set here would make
		// the next test's "no credential" case pass a ticket after all.
		IAMUtil.clearCurrentThread();
	}

	@Test
	void photosAndLogosGoUpAndComeBack() throws Exception
	{
		IAMProxy proxy = IAMProxy.getInstance();
		// The upload is authorised by the ticket bound to this thread; 1001's directory entry owns
		// t-alice.
		IAMUtil.setCurrentTicket("t-alice");
		assertTrue(proxy.uploadUserPhoto(1001L, new byte[] { 1, 2, 3 }));
		assertTrue(proxy.uploadGroupLogo(500L, new byte[] { 9, 8 }));
		// Each download reads back exactly the bytes uploaded above, looked up by id string and
		// type.
		assertArrayEquals(new byte[] { 1, 2, 3 }, PhotoUtil.downloadPhoto(new PhotoUtil.PhotoRequestInfo("1001", PhotoUtil.Type.USER)));
		assertArrayEquals(new byte[] { 9, 8 }, PhotoUtil.downloadPhoto(new PhotoUtil.PhotoRequestInfo("500", PhotoUtil.Type.GROUP)));
		// A group that never had a logo uploaded yields null rather than an exception.
		assertNull(PhotoUtil.downloadPhoto(new PhotoUtil.PhotoRequestInfo("501", PhotoUtil.Type.GROUP)));
	}

	@Test
	void photoUploadNeedsACredentialAndAModestSize() throws Exception
	{
		IAMProxy proxy = IAMProxy.getInstance();
		// No ticket is bound here because the @AfterEach cleared it, and a missing credential
		// gives P105.
		IAMException none = assertThrows(IAMException.class, () -> proxy.uploadUserPhoto(1001L, new byte[] { 1 }));
		assertEquals(IAMException.IAMErrorCode.P105, none.getErrorCodeObj());
		// An unknown ticket fails with the same P105 as a missing one.
		IAMUtil.setCurrentTicket("t-unknown");
		assertEquals(IAMException.IAMErrorCode.P105, assertThrows(IAMException.class, () -> proxy.uploadUserPhoto(1001L, new byte[] { 1 })).getErrorCodeObj());
		IAMUtil.setCurrentTicket("t-alice");
		// With a valid ticket, the size limit is what fails: 100 bytes is above the directory's
		// photo_max_bytes of 64, which gives P104.
		assertEquals(IAMException.IAMErrorCode.P104, assertThrows(IAMException.class, () -> proxy.uploadUserPhoto(1001L, new byte[100])).getErrorCodeObj());
		// an app account's logo names its org type
		assertThrows(IAMException.class, () -> PhotoUtil.uploadPhoto(new PhotoUtil.PhotoRequestInfo("700", PhotoUtil.Type.APPACCOUNT), new byte[] { 1 }));
	}

	@Test
	void closeAccountSeesVerifiedDomainsOtherOrgsUsersAndAdmins() throws Exception
	{
		// a sub-domain of a verified domain counts as verified; internal domains are left out
		assertEquals(Set.of("acme.test", "mail.acme.test"), CloseAccountUtil.getVerifiedDomains(10L));
		// ZOID 20 has no entry under orgs, so the answer is null rather than an empty set.
		assertNull(CloseAccountUtil.getVerifiedDomains(20L));
		assertFalse(CloseAccountUtil.hasOtherOrgUsersPresent(List.of(1001L), "10"));
		assertTrue(CloseAccountUtil.hasOtherOrgUsersPresent(List.of(1001L, 1002L), "10"));
		// Of service org 900's two members, only 1001, given USER_ROLE 2, is expected back; 1002
		// is listed by ZUID alone and is not returned.
		assertEquals(List.of(1001L), CloseAccountUtil.getServiceOrgAdmins(3, "900"));
	}

	@Test
	void registeredListenersHearTheirEvents() throws Exception
	{
		// Filled by the listener in delivery order, which the assertion expects to match the
		// directory's order for L1.
		List<String> heard = new ArrayList<String>();
		Map<String, Object> data = new HashMap<String, Object>();
		// L1 matches the key under events in the directory, which ties this listener to the two
		// queued events.
		data.put("LISTENER_ID", "L1");
		Listener listener = new Listener(data)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void listen(Event event)
			{
				heard.add(event.getProperty("EVENT_TYPE") + " " + event.getProperty("ZUID"));
			}
		};
		assertTrue(IAMProxy.getInstance().getEventAPI().registerListener(listener));
		// One dispatch delivers both queued events to listen.
		EventDispatcher.dispatchEvents();
		assertEquals(List.of("USER_UPDATE 1001", "USER_DELETE 1002"), heard);
		// A second dispatch adds nothing, so events already delivered are not handed out again.
		EventDispatcher.dispatchEvents();
		assertEquals(2, heard.size());
	}

	@Test
	void loginHistoryIsPagedThroughScrolls() throws Exception
	{
		// ZAID 10, null second argument, window 1000 to 5000, all access and operation types, page
		// size 2. Matching rows are 1000, 2000 and 3000; 9000 lies outside the window, and 2500
		// belongs to ZAID 20. At two per page, hasNext must fetch a second scroll holding 3000
		// once the first page [1000, 2000] runs out.
		Iterator<LoginRecordData> it = IAMProxy.getInstance().getAuditAPI().getLoginHistoryIterator("10", null, 1000L, 5000L, LoginRecordData.AccessType.ALL, LoginRecordData.OperationType.ALL, 2);
		List<String> times = new ArrayList<String>();
		while (it.hasNext())
		{
			// getProperty returns the login time as a string, hence the string list below.
			times.add(it.next().getProperty("LOGIN_TIME"));
		}
		// 1000 is included, so the lower end of the window counts as inside.
		assertEquals(List.of("1000", "2000", "3000"), times);
	}

	@Test
	void conditionalAccessDeniesByPolicyAndByAllowedIPs() throws Exception
	{
		User alice = IAMProxy.getInstance().getUserAPI().getUserFromZUID("1001");
		User bob = IAMProxy.getInstance().getUserAPI().getUserFromZUID("1002");
		// alice's org denies web sign-ins; OAuth clients are not named by the policy
		assertEquals(IAMException.IAMErrorCode.A103, assertThrows(IAMException.class, () -> ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.TICKET, alice, "10.0.0.9", (String) null)).getErrorCodeObj());
		// The policy names only WEBCLIENT, so an OAuth token for the same user passes and the call
		// returns null.
		assertNull(ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.OAUTHTOKEN, alice, "10.0.0.9", (String) null));
		// bob's org has no policy: only his allowed address passes
		assertNull(ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.TICKET, bob, "10.0.0.1", (String) null));
		IAMException ip = assertThrows(IAMException.class, () -> ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.TICKET, bob, "10.0.0.9", (String) null));
		// The IP refusal is identified by its description, not by an error-code object.
		assertEquals("IP_NOT_ALLOWED", ip.getErrorDescription());
	}

	@Test
	void geoListsPerLanguage()
	{
		// Clears cached geo data so the lists come from this class's directory and not from an
		// earlier load.
		IAMGeoDetails.clearCache();
		List<CountryDetails> countries = IAMGeoDetails.getInstance("en").getCountryDetails();
		assertEquals(2, countries.size());
		// The map is keyed by the lower-case ISO2 codes as stored.
		assertEquals("India", IAMGeoDetails.getInstance("en").getCountryDetailsMap().get("in").getDisplayName());
		// The code list comes back upper-cased, in directory order.
		assertEquals(List.of("IN", "US"), IAMGeoDetails.getInstance("en").getCountryCodeList());
		assertEquals(1, IAMGeoDetails.getLanguageDetails().size());
		// A language with no entry in the directory gives an empty list, not null or an exception.
		assertTrue(IAMGeoDetails.getInstance("fr").getCountryDetails().isEmpty());
	}
}
