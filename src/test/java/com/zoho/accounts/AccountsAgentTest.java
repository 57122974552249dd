/*
 * Starts one identity server for the class from DIRECTORY and tests AccountsAgent, got for token
 * "tok-admin" and domain acme.test, against its accounts resources. One test builds a portal step
 * by step: portal, chat app account, users found, created and invited as clients, then a group and
 * lookups of users and groups. The others read an email through a resource path and check refusals
 * of unknown users.
 */
package com.zoho.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IdentityStandIn;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.identity.IdentityServer;

/**
 * The accounts REST agent through AccountsAgent.getInstance(token, domain) against the
 * identity stand-in's accounts resources.
 */
class AccountsAgentTest
{
	/**
	 * The single-quoted strings are accepted by org.json's parser. Alice is in org 10, which owns
	 * acme.test; Carol has no org; Bob and Dave are not listed and are created by the test.
	 */
	static final String DIRECTORY = "{"
		+ "'configuration': {'iam.server.url': 'http://accounts.test'},"
		+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
		+ "'authtokens': ['tok-admin'],"
		+ "'orgs': [{'ZOID': '10', 'ORG_NAME': 'Acme', 'domains': ['acme.test']}],"
		+ "'users': ["
		+ " {'ZUID': '1001', 'ZOID': '10', 'FIRST_NAME': 'Alice', 'DISPLAY_NAME': 'alice', 'LOGIN_NAME': 'alice', 'emails': ['alice@acme.test']},"
		+ " {'ZUID': '1003', 'FIRST_NAME': 'Carol', 'DISPLAY_NAME': 'carol', 'emails': ['carol@home.test']}]"
		+ "}";

	static IdentityServer server;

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

	@Test
	void portalWithAppAccountUsersAndGroup() throws Exception
	{
		AccountsAgent agent = AccountsAgent.getInstance("tok-admin", "acme.test");
		assertEquals("1001", agent.getZuid("alice@acme.test"));
		// getZuid resolves both an email and a login name to the same user.
		assertEquals("1001", agent.getZuid("alice"));
		assertEquals("10", agent.getOrganization("acme.test").getZaid());

		AccountsProto.Account.User owner = AccountsProto.Account.User.newBuilder().setFirstName("Owner").build();
		AccountsProto.Account portal = agent.createPortal("portal.test", owner, null);
		assertEquals("portal.test", portal.getAccountName());
		String zaid = portal.getZaid();
		// The app account links the portal to the "chat" service and names user 1001 with role
		// r-admin.
		AccountsProto.Account.AppAccount app = agent.createApplicationAccount(zaid, "chat", "portalchat", "Chat of the portal", "1001", "r-admin", 7);
		assertEquals("portalchat", app.getScreenName());

		// carol is found globally and copied in; bob is new to the directory and created
		AccountsProto.Account.User carol = agent.addUser(zaid, app.getZaaid(), "carol@home.test", "r-user");
		assertEquals("1003", carol.getZuid());
		// Bob is expected to get his first name from the part of his email before "@" and a new
		// non-empty ZUID.
		AccountsProto.Account.User bob = agent.addUser(zaid, app.getZaaid(), "bob@portal.test", "r-user");
		assertEquals("bob", bob.getFirstName());
		assertNotEquals("", bob.getZuid());
		// a client of the portal, sent a one-time password and given no role
		AccountsProto.Account.User dave = agent.addClientUser(zaid, app.getZaaid(), "portal.test", "dave@portal.test", true);
		assertEquals("dave", dave.getFirstName());
		assertEquals("dave", AccountsAgent.computeDisplayName(dave));

		// Members are given by ZUID, so the group holds Carol and Bob and reports two members.
		AccountsProto.Account.Group team = agent.createGroup(zaid, "team", new String[] { "1003", bob.getZuid() });
		Map<String, AccountsProto.Account.Group> groups = agent.getGroupList(zaid, new String[] { team.getZgid() });
		assertEquals(2, groups.get(team.getZgid()).getGroupMemberCount());
		Map<String, AccountsProto.Account.User> users = agent.getUserList(zaid, new String[] { "1003" });
		assertEquals("carol@home.test", users.get("1003").getUserEmail(0).getEmailId());
		// For arguments 1, 1 the test expects exactly one user back.
		assertEquals(1, agent.getUsers(zaid, 1, 1).length);
	}

	@Test
	void aPathEndingInAUsersEmailAnswersTheEmail() throws Exception
	{
		// The path alternates resource names and ids (account 10, user 1001, email); GET on a path
		// ending in an email returns a UserEmail object.
		Object email = Accounts.setPath(new Object[] { "Account", "10", "User", "1001", "UserEmail", "alice@acme.test" }).GET();
		assertEquals("alice@acme.test", ((AccountsProto.Account.User.UserEmail) email).getEmailId());
	}

	@Test
	void unknownUserIsRefused() throws Exception
	{
		AccountsAgent agent = AccountsAgent.getInstance("tok-admin", "acme.test");
		// An unknown email gives null rather than an exception. Adding an unknown ZUID throws with
		// error code U101.
		assertNull(agent.getZuid("nobody@acme.test"));
		IAMException e = assertThrows(IAMException.class, () -> agent.addUserUsingZuid("10", "700", "9999", "r-user"));
		assertEquals("U101", e.getErrorCode());
	}
}
