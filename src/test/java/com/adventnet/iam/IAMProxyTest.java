/*
 * Drives the identity client's user, bulk-user, org, group, contact, app-account, service-org and
 * configuration calls through the IAMProxy singleton against an in-process identity server. Set-up
 * sets a read-timeout property, starts the server and drops service data cached in the JVM;
 * tear-down undoes the property and the server. Thread-bound request state is cleared after each
 * test, since several tests bind a current user, app account or service org. Some tests change
 * server data by adding properties or service orgs, and one rebuilds the singleton against an
 * unreachable port and restores it in a finally block. Assertions that could see other tests'
 * additions are written to tolerate them.
 */
package com.adventnet.iam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.identity.IdentityServer;

/**
 * The identity client's jobs through IAMProxy and the API proxies, the way 006's
 * CommonIamUtil, IAMGroupUtil and IAMOrgUtil call them, against the identity stand-in.
 */
class IAMProxyTest
{
	/**
	 * Test data choices: appaccount.count.limit is not a number, and the test expects 501 for it.
	 * The photo server host contains "http" to test scheme replacement. 1003 has no ZOID, 1004 has
	 * USER_STATUS 0, and app account 701 is disabled.
	 */
	static final String DIRECTORY = "{"
		+ "'configuration': {'iam.server.url': 'http://accounts.test', 'appaccount.enabled': 'true', 'appaccount.type': '7',"
		+ " 'photo.server.url': 'http://photos.http.test'},"
		+ "'accounts_configuration': {'iam.mail.domain': 'mail.test', 'allowed.reauth.useragent.fields': '',"
		+ " 'appaccount.count.limit': 'many'},"
		+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
		+ "'orgs': [{'ZOID': '10', 'ORG_NAME': 'Acme', 'policy': {'ORG_CONTACTS_CHAT': '1'}}],"
		+ "'users': ["
		+ " {'ZUID': '1001', 'ZOID': '10', 'FIRST_NAME': 'Alice', 'LAST_NAME': 'Ames', 'DISPLAY_NAME': 'alice', 'USER_STATUS': '1', 'USER_ROLE': '1',"
		+ "  'emails': ['alice@acme.test'], 'tickets': ['t-alice'], 'properties': {'wmstourprops': 'seen'}, 'contacts': ['1002', '1003'],"
		+ "  'photo': 'AQID'},"
		+ " {'ZUID': '1002', 'ZOID': '10', 'FIRST_NAME': 'Bob', 'DISPLAY_NAME': 'bob', 'USER_STATUS': '1', 'emails': ['bob@acme.test'],"
		+ "  'contacts': ['1001'], 'photo': 'BAUG'},"
		+ " {'ZUID': '1003', 'FIRST_NAME': 'Carol', 'DISPLAY_NAME': 'carol', 'USER_STATUS': '1', 'emails': ['carol@home.test']},"
		+ " {'ZUID': '1004', 'ZOID': '10', 'FIRST_NAME': 'Dan', 'USER_STATUS': '0', 'emails': ['dan@acme.test']}],"
		+ "'groups': [{'ZGID': '500', 'ZOID': '10', 'GROUP_NAME': 'Engineering', 'GROUPOWNER': '1001',"
		+ "  'members': [{'ZUID': '1001', 'MEMBER_ROLE': '2', 'MEMBER_STATUS': '1'}, {'ZUID': '1002', 'MEMBER_ROLE': '0', 'MEMBER_STATUS': '1'}]}],"
		+ "'app_accounts': [{'ZAAID': '700', 'ZOID': '10', 'ORG_TYPE': '7', 'ORG_NAME': 'Acme chat', 'SCREEN_NAME': 'acme', 'members': ['1001']},"
		+ " {'ZAAID': '701', 'ZOID': '10', 'ORG_TYPE': '7', 'ORG_NAME': 'Acme old chat', 'IS_ENABLED': 'false', 'members': ['1001']}],"
		+ "'service_orgs': [{'ZSOID': '900', 'ORG_TYPE': '3', 'ORG_NAME': 'Acme desk', 'members': ['1002'], 'domains': [{'DOMAIN': 'desk.acme.test'}]}]"
		+ "}";

	static IdentityServer server;

	@BeforeAll
	static void startStandIn() throws Exception
	{
		// Set before the client is built and cleared in stopStandIn, so it does not carry over to
		// other test classes.
		System.setProperty("com.adventnet.iam.readTimeout", "5000");
		server = IdentityStandIn.start(new JSONObject(DIRECTORY));
		// Drops service data this JVM may have cached from an earlier test class's server, so the
		// service list here is loaded from this directory.
		ServiceAPIAgentCacheImpl.clearServiceCache();
	}

	@AfterAll
	static void stopStandIn()
	{
		IdentityStandIn.stop(server);
		System.clearProperty("com.adventnet.iam.readTimeout");
	}

	@AfterEach
	void clearRequest()
	{
		IAMUtil.clearCurrentThread();
	}

	@Test
	void bootstrapReadsTheServersConfiguration()
	{
		IAMProxy proxy = IAMProxy.getInstance();
		assertNotNull(proxy);
		assertTrue(IAMProxy.isIAMInited());
		assertEquals("http://accounts.test", IAMProxy.getIAMServerURL());
		assertEquals("mail.test", AccountsConfiguration.getConfiguration("iam.mail.domain", null));
		// 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647. The 30L
		// keeps the product in long arithmetic.
		assertEquals(30L * 24 * 60 * 60 * 1000, AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToMillSeconds());
		// An empty configured value partitions into an empty list, not a list holding one empty
		// entry.
		assertTrue(AccountsConfiguration.ALLOWED_REAUTH_USERAGENT_FIELDS.getPartitionedValueAsList().isEmpty());
		// The configured value "many" cannot be read as a number, and the call yields 501.
		assertEquals(501, AccountsConfiguration.APPACCOUNT_COUNT_LIMIT.toIntValue());
		// Comes from appaccount.type 7 in the server's configuration section.
		assertEquals(7, proxy.getAppAccountType());
		// only the scheme becomes https, not the "http" inside the host name
		assertEquals("https://photos.http.test", IAMProxy.getPhotoServerURL(true));
		// Without the https flag, the configured scheme is kept unchanged.
		assertEquals("http://photos.http.test", IAMProxy.getPhotoServerURL(false));
	}

	@Test
	void userByZuidNameEmailTicketAndProperties() throws Exception
	{
		UserAPI users = IAMProxy.getInstance().getUserAPI();
		User byZuid = users.getUserFromZUID("1001");
		assertEquals(1001L, byZuid.getZUID());
		assertEquals("10", byZuid.getZoid());
		assertEquals("alice", byZuid.getDisplayName());
		assertEquals("alice@acme.test", byZuid.getPrimaryEmail());
		assertEquals(1002L, users.getUser("bob@acme.test").getZUID());
		assertEquals(1001L, users.getTicketUser("t-alice").getZUID());
		// 1002 has ZOID 10 and counts as an org user; 1003 has no ZOID and does not.
		assertTrue(users.isOrgUser(1002L));
		assertFalse(users.isOrgUser(1003L));

		// during a request, lookups of the current user are answered from the request itself
		IAMUtil.setCurrentUser(byZuid);
		// While 1001 is the request's current user, the same object comes back for that ZUID.
		// Other ZUIDs are still fetched as new objects.
		assertSame(byZuid, users.getUser(1001L));
		assertNotSame(byZuid, users.getUserFromZUID("1002"));

		// 1001's only directory property is wmstourprops, so it is first.
		List<AccountsProto.Account.User.Properties> props = users.getUserProperties(1001L);
		assertEquals("wmstourprops", props.get(0).getPropName());
		// 1002 had no properties, so the added one is at index 0 when read back.
		assertTrue(users.addUserProperty(1002L, "wmstourprops", "done"));
		assertEquals("done", users.getUserProperties(1002L).get(0).getPropValue());
	}

	@Test
	void propertyValueKeepsItsLineBreaksOnTheWay() throws Exception
	{
		// a carriage return reaches the server as sent, not turned into a line feed by the XML reader
		UserAPI users = IAMProxy.getInstance().getUserAPI();
		// The value holds a carriage return and line feed, and the test expects both to survive
		// the round trip unchanged.
		assertTrue(users.addUserProperty(1003L, "signature", "Carol\r\nHome"));
		assertEquals("Carol\r\nHome", users.getUserProperties(1003L).get(0).getPropValue());
	}

	@Test
	void unknownUserAndTicketAreIdentityErrors()
	{
		UserAPI users = IAMProxy.getInstance().getUserAPI();
		// An unknown ticket is reported as U108; group 1 is not in the directory, so its lookup
		// throws as well.
		IAMException e = assertThrows(IAMException.class, () -> users.getTicketUser("no-such-ticket"));
		assertEquals(IAMException.IAMErrorCode.U108, e.getErrorCodeObj());
		assertThrows(IAMException.class, () -> IAMProxy.getInstance().getGroupAPI().getGroup(1L));
	}

	@Test
	void startFailsWhileTheIdentityServerCannotBeReached() throws Exception
	{
		// Binding port 0 takes a free port; closing the socket leaves that port with nothing
		// listening, so connections to it are refused.
		int closedPort;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		try
		{
			// Resetting makes the next getInstance bootstrap again, this time against the closed
			// port.
			IAMProxy.resetIAMProxyInstance();
			System.setProperty("com.adventnet.iam.internal.server", "http://127.0.0.1:" + closedPort);
			// Bootstrap failure surfaces as a RuntimeException from getInstance, and the
			// initialized flag stays false.
			RuntimeException e = assertThrows(RuntimeException.class, IAMProxy::getInstance);
			assertTrue(e.getMessage().startsWith("Unable to connect to IAM Server"));
			assertFalse(IAMProxy.initialized);
		}
		finally
		{
			// The finally block restores the working server URL and resets again, so later tests
			// rebuild the proxy correctly even if an assertion above failed.
			System.setProperty("com.adventnet.iam.internal.server", server.getURL());
			IAMProxy.resetIAMProxyInstance();
		}
		// After a failed start, a fresh getInstance against the working server succeeds.
		assertNotNull(IAMProxy.getInstance().getUserAPI().getUserFromZUID("1001"));
	}

	@Test
	void bulkUsersAndSameOrgCheck() throws Exception
	{
		// Four ZUIDs are asked for and three are found; the unknown 42 is absent from the map
		// rather than mapped to null.
		Map<String, User> found = IAMProxy.getInstance().getBulkUserAPI().getUsers(new HashSet<String>(Arrays.asList("1001", "1002", "1003", "42")));
		assertEquals(3, found.size());
		assertEquals(found.get("1001").getZoid(), found.get("1002").getZoid());
		assertFalse(found.get("1003").isOrgUser());
	}

	@Test
	void orgUsersAndGroupMembersArePagedFromTheServer() throws Exception
	{
		List<Long> zuids = new ArrayList<Long>();
		// Only active members of org 10 are listed, so 1004 (status 0) is left out, and 1003 has
		// no org; 1001 and 1002 remain, in directory order.
		Iterator<User> it = IAMProxy.getInstance().getOrgAPI().getOrgUsersIterator(10L, User.ACTIVE);
		while (it.hasNext())
		{
			zuids.add(it.next().getZUID());
		}
		assertEquals(Arrays.asList(1001L, 1002L), zuids);

		Group group = IAMProxy.getInstance().getGroupAPI().getGroup(500L);
		assertEquals("Engineering", group.getGroupName());
		List<Long> members = new ArrayList<Long>();
		Iterator<GroupMember> gm = group.getMembersIterator();
		while (gm.hasNext())
		{
			members.add(gm.next().getZUID());
		}
		assertEquals(Arrays.asList(1001L, 1002L), members);
		assertTrue(group.isGroupMember(1002L));
		assertFalse(group.isGroupMember(1003L));
		// The owner is the member named by GROUPOWNER, 1001.
		assertTrue(group.getOwner().isOwner());
	}

	@Test
	void contactsMutualContactAndContactPhoto() throws Exception
	{
		ContactAPI contacts = IAMProxy.getInstance().getContactAPI();
		// 1001 lists 1002 and 1002 lists 1001, so they are mutual. 1003 appears in 1001's list but
		// lists no one back.
		assertTrue(contacts.isMutualContact(1001L, 1002L));
		assertFalse(contacts.isMutualContact(1001L, 1003L));
		List<UserContact> list = contacts.getContactByContactZUIDS(1001L, new Long[] { 1003L }, true);
		assertEquals("carol@home.test", list.get(0).getEmails().get(0).getEmailId());

		// a contact serialises inside a larger object graph: it leaves the stream open for what follows
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The contact is written with a String after it in one list. Reading "after" back shows
		// the contact's serialised form leaves the stream correctly placed for the next object.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(new ArrayList<Object>(Arrays.asList(list.get(0), "after")));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			List<?> read = (List<?>) in.readObject();
			assertEquals("carol@home.test", ((UserContact) read.get(0)).getEmails().get(0).getEmailId());
			assertEquals("after", read.get(1));
		}
		// Arrays.toString makes a failure message show the byte contents. 1003 has no photo entry,
		// so its contact photo is null.
		assertEquals(Arrays.toString(new byte[] { 4, 5, 6 }), Arrays.toString(contacts.getContactPhoto(1001L, 1002L, 1)));
		assertNull(contacts.getContactPhoto(1001L, 1003L, 1));
	}

	@Test
	void appAccountsServiceOrgsAndTheCurrentRequestsIdentity() throws Exception
	{
		IAMProxy proxy = IAMProxy.getInstance();
		// 700 is returned for 1001; 1002 belongs to no app account, so the list for 1002 is empty.
		List<AppAccount> accounts = proxy.getAppAccountVOAPI().getAllAppAccounts(7, 1001L);
		assertEquals("700", accounts.get(0).getZaaid());
		assertTrue(proxy.getAppAccountVOAPI().getAllAppAccounts(7, 1002L).isEmpty());
		ServiceOrg desk = proxy.getServiceOrgAPI().getServiceOrgs(3, 1002L).get(0);
		assertEquals(900L, desk.getZSOID());
		// The stored domain is lower case, and the mixed-case lookup still matches.
		assertTrue(desk.isDomainExists("Desk.acme.test"));

		User alice = proxy.getUserAPI().getUserFromZUID("1001");
		IAMUtil.setCurrentUser(alice);
		IAMUtil.setCurrentAppAccount(accounts.get(0), null);
		IAMUtil.setCurrentServiceOrg(desk, null);
		assertEquals("700", IAMUtil.getCurrentAppAccount().getZaaid());
		assertEquals(900L, IAMUtil.getCurrentServiceOrg().getZSOID());
	}

	@Test
	void aTokensAppAccountCredentialIsForTheAccountAskedFor()
	{
		// 700 is cached for alice's ticket; 701, of the same type, is disabled
		assertEquals("700", AuthHeaderManager.getAppAccountDetails(7, "t-alice-700", IAMUtil.TokenType.TICKET, 1001L, "700").getDefaultAppAccountID());
		// With the same token, asking for 701 (same type, disabled) gives null, so the cached
		// entry for 700 does not answer for another account.
		assertNull(AuthHeaderManager.getAppAccountDetails(7, "t-alice-700", IAMUtil.TokenType.TICKET, 1001L, "701"));
	}

	@Test
	void aTokensCachedServiceOrgsAnswerEachForItsOwnId() throws Exception
	{
		// Creates a type-3 service org with creator 1001 and member 1002 at role 0, and returns
		// its new zsoid.
		long sales = IAMProxy.getInstance().getServiceOrgAPI().addServiceOrg(3, "Acme sales", 1001L, List.of(new ServiceOrgMember(1002L, 0)));
		// bob's orgs of the type are cached for his ticket; each is then asked for by its zsoid
		assertTrue(AuthHeaderManager.getServiceOrgs("t-bob", IAMUtil.TokenType.TICKET, 1002L, 3).length >= 2);
		// Each zsoid returns its own org from the token's cache, not whichever org was cached
		// first.
		assertEquals(900L, AuthHeaderManager.getServiceOrg("t-bob", IAMUtil.TokenType.TICKET, 1002L, 3, 900L).getZSOID());
		assertEquals(sales, AuthHeaderManager.getServiceOrg("t-bob", IAMUtil.TokenType.TICKET, 1002L, 3, sales).getZSOID());
	}

	@Test
	void aTokensServiceOrgsStayWholeAfterOneWasAskedFor() throws Exception
	{
		// A token distinct from the other test's keeps that test's cache entries out of this one.
		long billing = IAMProxy.getInstance().getServiceOrgAPI().addServiceOrg(3, "Acme billing", 1001L, List.of(new ServiceOrgMember(1002L, 0)));
		// one org asked for before the type's list: the list still holds all of bob's orgs
		assertEquals(900L, AuthHeaderManager.getServiceOrg("t-bob-one", IAMUtil.TokenType.TICKET, 1002L, 3, 900L).getZSOID());
		// Even after a single-org lookup was cached for this token, the type's list still includes
		// the org created above.
		assertTrue(Arrays.stream(AuthHeaderManager.getServiceOrgs("t-bob-one", IAMUtil.TokenType.TICKET, 1002L, 3)).anyMatch(o -> o.getZSOID() == billing));
	}

	@Test
	void serviceOrgAdminKeepsItsMembers() throws Exception
	{
		ServiceOrgAPI orgs = IAMProxy.getInstance().getServiceOrgAPI();
		// Walk-through: start with 1001 (creator) and 1002 (role 0). Add 1003, and a second add of
		// 1003 returns false. Raise 1003 to role 1, deactivate 1002, then remove 1001, leaving
		// "1002:0:false" and "1003:1:true".
		long zsoid = orgs.addServiceOrg(3, "Acme support", 1001L, List.of(new ServiceOrgMember(1002L, 0)));
		assertTrue(orgs.addMember(3, zsoid, 1003L, 0));
		assertFalse(orgs.addMember(3, zsoid, 1003L, 0));
		assertTrue(orgs.updateMemberRole(3, zsoid, 1003L, 1));
		assertTrue(orgs.updateMembersStatus(3, zsoid, new Long[] { 1002L }, false));
		assertTrue(orgs.deleteMember(3, zsoid, 1001L));
		List<String> members = new ArrayList<String>();
		for (Iterator<ServiceOrgMember> it = orgs.getMembersIterator(3, zsoid); it.hasNext();)
		{
			ServiceOrgMember m = it.next();
			members.add(m.getZUID() + ":" + m.getUserRole() + ":" + m.isActive());
		}
		assertEquals(List.of("1002:0:false", "1003:1:true"), members);
		// 1004 is a known user but not a member, giving SORG103. 9999 is an unknown user, giving
		// U101. Type 4 does not match the org's type 3, giving SORG102.
		assertEquals(IAMException.IAMErrorCode.SORG103, assertThrows(IAMException.class, () -> orgs.updateMemberRole(3, zsoid, 1004L, 1)).getErrorCodeObj());
		assertEquals(IAMException.IAMErrorCode.U101, assertThrows(IAMException.class, () -> orgs.addMember(3, zsoid, 9999L, 0)).getErrorCodeObj());
		assertEquals(IAMException.IAMErrorCode.SORG102, assertThrows(IAMException.class, () -> orgs.addMember(4, zsoid, 1004L, 0)).getErrorCodeObj());
	}

	@Test
	void aServiceWithNoAliasNameTurnsIntoProperties()
	{
		Service chat = new Service(Map.<String, Object>of("SERVICE_NAME", "chat", "WEB_URL", "https://chat.test", "HOME_PAGE", "https://chat.test/home"));
		// With no alias name given, DOMAIN_NAME is taken from WEB_URL.
		assertEquals("https://chat.test", chat.toProperties().getProperty("DOMAIN_NAME"));
	}

	@Test
	void orgPolicyAllowsOrgContactsChatFromItsLowestRole() throws Exception
	{
		// Acme allows org-contacts chat to org admins (level 1): alice is one, bob is not
		UserAPI users = IAMProxy.getInstance().getUserAPI();
		IAMUtil.setCurrentUser(users.getUserFromZUID("1001"));
		// Org 10's policy value for ORG_CONTACTS_CHAT is 1, and 1001 has USER_ROLE 1, so the check
		// passes.
		assertTrue(IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ORG_CONTACTS_CHAT.getName()));
		// Clears the thread before binding 1002, so 1002's check cannot see state left from 1001.
		IAMUtil.clearCurrentThread();
		IAMUtil.setCurrentUser(users.getUserFromZUID("1002"));
		// 1002 has no USER_ROLE in the directory, and the check is refused.
		assertFalse(IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ORG_CONTACTS_CHAT.getName()));
	}
}
