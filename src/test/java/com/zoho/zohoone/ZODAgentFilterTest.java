/*
 * Runs ZODAgentFilter in an embedded Jetty server on a loopback port, behind
 * SecurityFilterStandIn, and posts dashboard forms to it. The filter finds DirectoryHandler
 * through the properties of the filter instance that the request names. The internal API calls go
 * to DashboardServer, whose URL is given to IdentityStandIn's configuration as the internal server
 * URL. So start() brings up the dashboard first, then identity, then registers the handler, and
 * only then starts Jetty. CALLS, the dashboard's org data and the identity users are shared by all
 * tests, and the tests that add or activate users change that data for every test that runs after
 * them.
 */
package com.zoho.zohoone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityStandIn;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.api.ZODIntegrationAPI;
import com.zoho.zohoone.api.ZODOrgDomainAPI;
import com.zoho.zohoone.dashboard.LineGraph;
import com.zoho.zohoone.filter.ZODAgentFilter;
import com.zoho.zohoone.vo.ZODAppDepartment;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.ee8.servlet.FilterHolder;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.dashboard.DashboardServer;
import stubs.identity.IdentityServer;

/**
 * Suite-dashboard requests through ZODAgentFilter in Jetty, handed to the service's
 * ZohoOneHandler; the dashboard's internal API: org, users, integrations, org domains, SSO URL (the
 * dashboard stand-in); and a
 * line-graph widget's JSON. A filter in front plays the security filter: it names the filter
 * instance (whose properties name the handler) and sets the signed-in user.
 */
class ZODAgentFilterTest
{
	/**
	 * Records handler calls in order and is never cleared, so the exact-list assertion on it holds
	 * only while no other test makes createAccount run.
	 */
	static final List<String> CALLS = new ArrayList<String>();
	static IdentityServer identity;
	static DashboardServer dashboard;
	static Server jetty;
	static String base;

	/** The service's handler: domains it holds, accounts it creates. */
	public static class DirectoryHandler extends ZohoOneHandler
	{
		/**
		 * Compared with equals, so only that exact lower-case name counts as an existing domain.
		 */
		@Override
		public boolean isDomainExists(ZohoOneURI uri, String domainName, JSONObject params)
		{
			return "acme".equals(domainName);
		}

		@Override
		public long createAccount(ZohoOneURI uri, ZohoOneAccount account, List<ZohoOneAccountMember> members, List<ZohoOneAccountMember> pendingMembers, JSONObject params)
		{
			// The account id returned here comes back to the caller as the string zid "4242".
			CALLS.add("createAccount " + account.getDomainName());
			return 4242L;
		}

		@Override
		public AccountsConstants.OrgType getOrgType()
		{
			return AccountsConstants.OrgType.CHAT;
		}

		/**
		 * This override and the ones after it up to the last each return a fixed false or null.
		 */
		@Override
		public boolean handleSubscriptionChange(ZohoOneURI code, long zid, JSONArray subscriptions, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean updateAccount(ZohoOneURI uri, long accountId, ZohoOneAccount account, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean updateAccountInfo(ZohoOneURI uri, long accountId, String lastUpdatedTime, JSONObject params)
		{
			return false;
		}

		@Override
		public JSONObject getAccountInfo(ZohoOneURI uri, long accountId, String lastUpdatedTime, JSONObject params)
		{
			return null;
		}

		@Override
		public Map<Long, List<JSONObject>> getUsedAccounts(ZohoOneURI uri, Long[] zuids, JSONObject params)
		{
			return null;
		}

		@Override
		public boolean updateMembers(ZohoOneURI uri, long accountId, List<ZohoOneAccountMember> members, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean changeMemberStatus(ZohoOneURI uri, long accountId, Long[] zuids, boolean enable, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean deleteMember(ZohoOneURI uri, long accountId, long zuid, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean updatePendingMember(ZohoOneURI uri, long zid, String lastUpdatedTime, String currentEmailId, String newEmailId, ZohoOneAccountMember pendingMember, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean confirmInvitation(ZohoOneURI uri, long accountId, long inviteZuid, String zsoid, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean deleteInvitation(ZohoOneURI uri, long accountId, String emailIds, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean changeInvitationStatus(ZohoOneURI uri, long accountId, String[] emailIds, boolean enable, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean changeDomainName(ZohoOneURI uri, long accountId, String domainName, JSONObject params)
		{
			return false;
		}

		@Override
		public boolean isServiceAdmin(long accountId, long zuid)
		{
			return false;
		}

		@Override
		public boolean isInvitedMember(ZohoOneURI uri, long accountId, String emailId)
		{
			return false;
		}

		@Override
		public Map<ZohoOneUtil.Action, List<ZohoOneUtil.Operation>> getUnauthCallActions()
		{
			// Lists APPACCOUNT UPDATE as the one action and operation the filter may take as an
			// unauth call.
			return Map.of(ZohoOneUtil.Action.APPACCOUNT, List.of(ZohoOneUtil.Operation.UPDATE));
		}
	}

	/** Plays the host's security filter. */
	public static class SecurityFilterStandIn implements Filter
	{
		@Override
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, javax.servlet.ServletException
		{
			// Each request is tagged with the filter name "dashboard", the name under which
			// start() stores the handler property, so ZODAgentFilter can find DirectoryHandler.
			HttpServletRequest request = (HttpServletRequest) req;
			request.setAttribute(SecurityFilterProperties.FILTER_NAME_ATTRIBUTE, "dashboard");
			try
			{
				if (request.getHeader("X-User") != null)
				{
					// X-User carries a ZUID that is looked up through the user API and set as the
					// current user; without the header no user is set.
					IAMUtil.setCurrentUser(IAMProxy.getInstance().getUserAPI().getUserFromZUID(request.getHeader("X-User")));
				}
				chain.doFilter(req, res);
			}
			catch (Exception e)
			{
				throw new javax.servlet.ServletException(e);
			}
			finally
			{
				// Cleared in finally so a pooled Jetty thread does not carry this user into the
				// next request.
				IAMUtil.clearCurrentThread();
			}
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		// Dashboard data: a create check for user 1001 that refuses with a redirect URL, and org
		// 77 with an active user, an inactive one and a pending one without a zuid, one domain and
		// a chat SSO URL. The 0 is passed to DashboardServer.start.
		dashboard = DashboardServer.start(new JSONObject("{'allowed_to_create': {'1001': {'is_allowed': false, 'redirect_url': 'http://one.test/upgrade'}},"
			+ "'orgs': {'77': {'org_id': 77, 'account_type': 'zohoone',"
			+ " 'users': [{'zuid': 1001, 'email_id': 'alice@acme.test', 'status': 'active'}, {'zuid': 1002, 'email_id': 'bob@acme.test', 'status': 'inactive'},"
			+ "  {'email_id': 'erin@acme.test', 'status': 'pending'}],"
			+ " 'domains': [{'domain_name': 'acme.test'}], 'sso': {'chat': 'http://one.test/sso?app=chat'}}}}"), 0);
		// Identity data: the dashboard's URL as the internal server URL, two services, and three
		// users, where 1001 and 1002 carry an org id and 1003 has none.
		identity = IdentityStandIn.start(new JSONObject("{"
			+ "'configuration': {'iam.server.url': 'http://accounts.test'},"
			+ "'accounts_configuration': {'zohoone.check.allowed.to.signup': 'true', 'zohoone.internal.server.url': '" + dashboard.getURL() + "'},"
			+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
			+ "'users': [{'ZUID': '1001', 'ZOID': '10', 'FIRST_NAME': 'Alice', 'USER_STATUS': '1', 'emails': ['alice@acme.test']},"
			+ " {'ZUID': '1002', 'ZOID': '20', 'FIRST_NAME': 'Bob', 'USER_STATUS': '1', 'emails': ['bob@beta.test']},"
			+ " {'ZUID': '1003', 'FIRST_NAME': 'Carol', 'USER_STATUS': '1', 'emails': ['carol@home.test']}]"
			+ "}"));
		// The handler class is set under the handler property of the "dashboard" filter instance;
		// stop() removes that instance again.
		new SecurityFilterProperties("dashboard", null).getSecurityProperties().setProperty("com.zoho.zohoone.handler", DirectoryHandler.class.getName());

		// Port 0 lets the system choose a free port, which base reads back from the connector once
		// Jetty has started.
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// The security filter is added first and matches every path, so the user and filter name
		// are in place before ZODAgentFilter, which sees only its own path prefix.
		context.addFilter(new FilterHolder(new SecurityFilterStandIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(new FilterHolder(new ZODAgentFilter()), "/_zohoone_/*", EnumSet.of(DispatcherType.REQUEST));
		jetty.setHandler(context.get());
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Jetty stops first so that no request is still in flight when the instance, identity and
		// dashboard go away.
		jetty.stop();
		SecurityFilterProperties.FILTER_INSTANCES.remove("dashboard");
		IdentityStandIn.stop(identity);
		dashboard.stop();
	}

	/** The dashboard's call (old format: one request in "data"), as the user in X-User; its JSON answer. */
	static JSONObject call(JSONObject data, String user) throws Exception
	{
		// The whole request JSON is URL-encoded into the single form field "data".
		return post("data=" + URLEncoder.encode(data.toString(), StandardCharsets.UTF_8), user);
	}

	/** A form posted to the dashboard's URI, as the user in X-User; its JSON answer. */
	static JSONObject post(String form, String user) throws Exception
	{
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) URI.create(base + ZohoOneUtil.ZOHO_ONE_REQUEST_URI).toURL().openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (user != null)
		{
			c.setRequestProperty("X-User", user);
		}
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Answers of 400 and above are read from the error stream, so refused requests still give
		// their JSON body; a body that is not JSON makes the JSONObject constructor throw.
		return new JSONObject(new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void dashboardRequestsReachTheServicesHandler() throws Exception
	{
		// A domain read with no signed-in user; the domain name is sent in mixed case.
		JSONObject domain = call(new JSONObject().put("action", "domain").put("operation", "read").put("data", new JSONObject().put("domains", new JSONObject().put("domain", "Acme"))), null);
		assertTrue(domain.getBoolean("result"));

		JSONObject admin = new JSONObject().put("zuid", 1001).put("user_role", 2);
		JSONObject create = new JSONObject().put("action", "appaccount").put("operation", "create").put("org", new JSONObject().put("org_id", 77)).put("current_user", admin)
			.put("data", new JSONObject().put("accounts", new JSONObject().put("domain", "acme")));
		// Sent as 1001, the same zuid named in current_user, so the handler's createAccount runs
		// with the domain from data.
		JSONObject created = call(create, "1001");
		assertTrue(created.getBoolean("result"));
		assertEquals("4242", created.getString("zid"));
		assertEquals(List.of("createAccount acme"), CALLS);
	}

	@Test
	void dashboardRequestsAreRefusedForAnotherUserOrAnUnknownAction() throws Exception
	{
		JSONObject create = new JSONObject().put("action", "appaccount").put("operation", "create").put("org", new JSONObject().put("org_id", 77))
			.put("current_user", new JSONObject().put("zuid", 1001).put("user_role", 2)).put("data", new JSONObject().put("accounts", new JSONObject().put("domain", "acme")));
		// The same create with no X-User is refused as UNAUTHORIZED, while an action the filter
		// does not know gives UNSUPPORTED_OPERATION.
		JSONObject noUser = call(create, null);
		assertFalse(noUser.getBoolean("result"));
		assertEquals("UNAUTHORIZED", noUser.getString("error_code"));
		JSONObject unknown = call(new JSONObject().put("action", "teleport").put("operation", "read").put("data", new JSONObject().put("x", 1)), null);
		assertEquals("UNSUPPORTED_OPERATION", unknown.getString("error_code"));
	}

	@Test
	void anUnauthCallThatTheHandlerListsNeedsASignedInUserButNotTheSameOne() throws Exception
	{
		JSONObject update = new JSONObject().put("action", "appaccount").put("operation", "update").put("unauth_call", true).put("org", new JSONObject().put("org_id", 77))
			.put("current_user", new JSONObject().put("zuid", 1001).put("user_role", 2)).put("data", new JSONObject().put("accounts", new JSONObject().put("domain", "acme")));
		// The handler lists this action and operation for unauth calls, so a signed-in 1002 passes
		// even though current_user names 1001. With no user at all the call gives
		// UNSUPPORTED_OPERATION instead.
		assertFalse(call(update, "1002").has("error_code"));
		assertEquals("UNSUPPORTED_OPERATION", call(update, null).getString("error_code"));
	}

	@Test
	void aRequestWithoutADataObjectReachesTheHandler() throws Exception
	{
		// the bundle-id read carries nothing in "data"
		JSONObject bundle = call(new JSONObject().put("action", "bundle_id").put("operation", "read"), null);
		// The call has no "data" object at all and must still reach the handler and succeed.
		assertTrue(bundle.getBoolean("result"));
	}

	@Test
	void eachEntryOfANewFormatCallIsAnswered() throws Exception
	{
		// The new format sends a JSON array in "requests"; each answer echoes its request_id and
		// carries its errors in an array.
		JSONArray requests = new JSONArray().put(new JSONObject().put("action", "teleport").put("operation", "read").put("request_id", "r1"));
		JSONArray answers = post("requests=" + URLEncoder.encode(requests.toString(), StandardCharsets.UTF_8), null).getJSONArray("response");
		assertEquals(1, answers.length());
		assertEquals("r1", answers.getJSONObject(0).getString("request_id"));
		assertEquals("UNSUPPORTED_OPERATION", answers.getJSONObject(0).getJSONArray("errors").getJSONObject(0).getString("error_code"));
	}

	@Test
	void dashboardSaysWhetherAnOrgUserMayCreateAnAccount() throws Exception
	{
		// 1001 belongs to an org, so the dashboard is asked and its refusal and redirect come back
		// as they are.
		JSONObject allowed = ZohoOneAPIUtil.isAllowedToCreate(1001L, "chat", null);
		assertFalse(allowed.getBoolean("is_allowed"));
		assertEquals("http://one.test/upgrade", allowed.getString("redirect_url"));
		// the dashboard is not asked about a user of no org; no answer for an org user is an error
		assertNull(ZohoOneAPIUtil.isAllowedToCreate(1003L, "chat", null));
		ZohoOneException unknown = assertThrows(ZohoOneException.class, () -> ZohoOneAPIUtil.isAllowedToCreate(1002L, "chat", null));
		assertEquals(ZohoOneException.ErrorCode.UNKNOWN_ERROR, unknown.getErrorCode());
	}

	/**
	 * _isAllowedToCreateAsJson answers with is_allowed true where isAllowedToCreate gives null for
	 * the same user of no org.
	 */
	@Test
	void aUserOfNoOrgIsAllowedToCreateAsJson() throws Exception
	{
		// the dashboard is not asked about a user of no org, so nothing restricts him
		assertTrue(ZohoOneAPIUtil._isAllowedToCreateAsJson(1003L, "chat").getBoolean("is_allowed"));
	}

	@Test
	void dashboardKeepsTheOrgsUsers() throws Exception
	{
		// The account type comes back upper-cased from the dashboard's lower-case value, and an
		// org id the dashboard does not hold throws.
		ZohoOneOrg org = ZohoOneAPIUtil.getZohoOneOrgByOrgId(77L);
		assertEquals("ZOHOONE", org.getAccountType());
		assertThrows(ZohoOneException.class, () -> ZohoOneAPIUtil.getZohoOneOrgByOrgId(78L));
		// Adding a user, activating the inactive 1002 and confirming the pending email leave four
		// active users in the org.
		assertEquals("Dan", ZohoOneAPIUtil.addUser(org, "chat", 700L, "dan@acme.test", "Dan", "Dee", null).getString("first_name"));
		assertTrue(ZohoOneAPIUtil.activateUsers(org, List.of(1002L), null, 1001L, "chat", 700L, null));
		assertEquals("active", ZohoOneAPIUtil.confirmPendingUser(org, "chat", 700L, "erin@acme.test", null).getString("status"));
		// With four active users, page 1 of size 3 is full and page 2 begins with the user added
		// above.
		JSONArray active = ZohoOneAPIUtil.getUsers(org, "chat", true, null, 1, 3, null).getJSONArray("users");
		assertEquals(3, active.length());
		assertEquals("dan@acme.test", ZohoOneAPIUtil.getUsers(org, "chat", true, null, 2, 3, null).getJSONArray("users").getJSONObject(0).getString("email_id"));
		// A zuid the org does not hold fails with the custom code USER_NOT_FOUND.
		ZohoOneException unknown = assertThrows(ZohoOneException.class, () -> ZohoOneAPIUtil.activateUsers(org, List.of(4242L), null, 1001L, "chat", 700L, null));
		assertEquals("USER_NOT_FOUND", unknown.getCustomErrorCode());
	}

	@Test
	void dashboardKeepsIntegrationsAndDomainsAndNamesTheSSOUrl() throws Exception
	{
		ZohoOneOrg org = ZohoOneAPIUtil.getZohoOneOrgByOrgId(77L);
		// enableIntegration runs with a ticket and token type set on this thread; they are cleared
		// right after, so the calls that follow run without them.
		IAMUtil.setCurrentTicket("t-alice");
		IAMUtil.setCurrentTokenType(IAMUtil.TokenType.TICKET);
		String id = ZohoOneAPIUtil.enableIntegration(org, "crm", new JSONObject().put("action", "sync").put("is_active", true)).getString("integ_id");
		IAMUtil.clearCurrentThread();
		assertTrue(ZODIntegrationAPI.changeIntegrationStatus(org, "crm", "1001", id, false, null));
		assertTrue(ZODIntegrationAPI.updateIntegrationDetails(org, "crm", "1001", id, new JSONObject().put("name", "Leads"), null));
		// The details show both the status change and the rename, as "Leads false".
		JSONObject integration = ZohoOneAPIUtil.getIntegrationDetails(org, "crm", "sync", null).get(0);
		assertEquals("Leads false", integration.getString("name") + " " + integration.getBoolean("is_active"));
		assertTrue(ZODIntegrationAPI.deleteIntegration(org, "crm", "1001", id, null));
		// After the delete the details are null, not an empty list.
		assertNull(ZohoOneAPIUtil.getIntegrationDetails(org, "crm", "sync", null));

		// The domain is stored as email-verified and read back with false as the default; after
		// the delete the read gives null.
		assertTrue(ZODOrgDomainAPI.updateOrgDomain(org, 700L, "chat", new ZODOrgDomain("acme.test").setEmailVerified(true), null));
		assertTrue(ZODOrgDomainAPI.getOrgDomain(org, 700L, "chat", "acme.test", null).getBoolean("is_email_verified", false));
		assertTrue(ZODOrgDomainAPI.deleteOrgDomain(org, 700L, "chat", "acme.test", null));
		assertNull(ZODOrgDomainAPI.getOrgDomain(org, 700L, "chat", "acme.test", null));

		// The org's chat SSO URL gains a serviceurl parameter holding the URL-encoded service URL;
		// an app with no SSO entry gives null.
		assertEquals("http://one.test/sso?app=chat&serviceurl=" + URLEncoder.encode("http://chat.test/", StandardCharsets.UTF_8), ZohoOneAPIUtil.getSSOUrl(org, "chat", 700L, "http://chat.test/", null));
		assertNull(ZohoOneAPIUtil.getSSOUrl(org, "mail", 700L, "http://mail.test/", null));
	}

	@Test
	void aDepartmentsSubDepartmentsComeBackFromItsJSON() throws Exception
	{
		// A department with one sub-department, rebuilt from its own JSON, keeps the
		// sub-department's id.
		ZODAppDepartment sales = new ZODAppDepartment("1", "r1").setSubDepartments(List.of(new ZODAppDepartment("2", "r1")));
		assertEquals("2", new ZODAppDepartment(sales.toJSONObject()).getSubDepartments().get(0).getDepartmentId());
	}

	@Test
	void lineGraphWidgetJSON() throws Exception
	{
		// With no points given, the data holds the labels and format names but no graph_arr key;
		// toJSONObject tags the widget as LINE_GRAPH.
		LineGraph graph = new LineGraph("Day", LineGraph.AxisFormat.DATE, "Messages", LineGraph.AxisFormat.STRING);
		JSONObject data = (JSONObject) graph.getData();
		assertEquals("Day", data.getString("x_axis_label"));
		assertEquals("DATE", data.getString("x_axis_format"));
		assertFalse(data.has("graph_arr"));
		JSONObject json = graph.toJSONObject(null);
		assertEquals("LINE_GRAPH", json.getString("widget_type"));
	}
}
