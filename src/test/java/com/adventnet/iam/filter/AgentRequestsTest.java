/*
 * Runs the agent's request handling inside an embedded Jetty on loopback, with the identity server
 * started first so user lookups resolve. A filter on every path wraps each request and binds the
 * user named by the X-User header. For /app/ pages, that filter builds an ActionRule from the
 * query and passes the request on to AccountsAgentFilter and a trivial page servlet. For the
 * agent's other URLs, it calls the agent entry point directly and writes its answer. Hooks and
 * handlers record what they receive in the shared CALLS list, which tests check by membership.
 */
package com.adventnet.iam.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IAMHandler;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicketManager;
import com.adventnet.iam.IdentityStandIn;
import com.adventnet.iam.Org;
import com.adventnet.iam.RARNHandler;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.CSHandler;
import com.zoho.accounts.ClientHandler;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.HandlerInvoker;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.FilterHolder;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.identity.IdentityServer;

/**
 * The agent's request jobs in Jetty: the reauth filter, the agent control and close-account
 * callbacks of the identity server, ISC tickets, cross-service field requests
 * and RARN notifications. A filter in front plays the host's security filter: it
 * wraps the request, sets the URL rule and the signed-in user (header X-User), and hands the
 * agent's own URLs to the agent.
 */
class AgentRequestsTest
{
	/**
	 * The last re-authentication is one hour (3,600,000 ms) ago. A rule interval of 600 therefore
	 * finds it stale, while 7200 accepts it. ott-1 maps to 1001; cp-1 belongs to portal 800 and
	 * cp-2 to portal 801.
	 */
	static final String DIRECTORY = "{"
		+ "'configuration': {'iam.server.url': 'http://accounts.test'},"
		+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
		+ "'users': [{'ZUID': '1001', 'ZOID': '10', 'FIRST_NAME': 'Alice', 'USER_STATUS': '1', 'emails': ['alice@acme.test']}],"
		+ "'isc_tickets': [{'TICKET': 'isc-1', 'ZUID': '1001', 'SCOPES': ['chat.read']}],"
		+ "'client_auth_tokens': [{'TOKEN': 'cp-1', 'ZAID': '800', 'ZUID': '1001'}, {'TOKEN': 'cp-2', 'ZAID': '801', 'ZUID': '1001'}],"
		+ "'one_time_tokens': {'ott-1': '1001'},"
		+ "'last_reauth_time': " + (System.currentTimeMillis() - 3600000L)
		+ "}";

	static IdentityServer identity;
	static Server jetty;
	static String base;
	/**
	 * Filled by hooks on Jetty's request threads and read by tests after the answer arrives. It is
	 * never cleared, so tests check with contains rather than exact contents.
	 */
	static final List<String> CALLS = new ArrayList<String>();
	/**
	 * One agent configuration serves both the control and close-account URLs; its handler is set
	 * in start.
	 */
	static final IAMFilterConfigurations AGENT = new IAMFilterConfigurations();

	/** The service's hooks, recording what the agent hands them. */
	public static class Hooks extends IAMHandler
	{
		@Override
		public String getSpaceForUnAuth(HttpServletRequest request)
		{
			// The space query parameter names the space; the test expects a page requested with
			// space=700 to show 700 as the remote user.
			return request.getParameter("space");
		}

		@Override
		public void deleteUser(long zuid, HttpServletRequest request, HttpServletResponse response)
		{
			CALLS.add("deleteUser " + zuid);
		}

		@Override
		public JSONObject preCloseAccountCheck(String requestId, String zsoidOrZaaid)
		{
			CALLS.add("preCloseAccountCheck " + requestId + " " + zsoidOrZaaid);
			// The agent's answer carries this object under response, with result success.
			return new JSONObject().put("can_close", true);
		}

		@Override
		public JSONObject closeMembers(String requestId, String zsoidOrZaaid, CloseAccountUtil.AccountCloseType closeType, String zuids)
		{
			CALLS.add("closeMembers " + zsoidOrZaaid + " " + closeType + " " + zuids);
			// A null answer makes the agent report result failure.
			return null;
		}
	}

	/** Plays the host's security filter. */
	public static class SecurityFilterStandIn implements Filter
	{
		@Override
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, javax.servlet.ServletException
		{
			// Wrapping comes first, because the rule is set as an attribute on the wrapper, and
			// later code receives the wrapper.
			SecurityRequestWrapper request = new SecurityRequestWrapper((HttpServletRequest) req);
			HttpServletResponse response = (HttpServletResponse) res;
			String uri = request.getRequestURI();
			try
			{
				// Without the header, no current user is bound, which the unauthenticated-page
				// cases rely on.
				if (request.getHeader("X-User") != null)
				{
					IAMUtil.setCurrentUser(IAMProxy.getInstance().getUserAPI().getUserFromZUID(request.getHeader("X-User")));
				}
				if (uri.startsWith("/app/"))
				{
					// Built per request from the query: reauth becomes the reauth-time attribute,
					// and a space parameter turns authentication off and marks the page as an
					// unauthenticated space.
					ActionRule rule = new ActionRule();
					rule.setAuthTypeList(Arrays.asList("reauth"));
					rule.setCustomAttribute("reauth-time", request.getParameter("reauth"));
					rule.setAuthenticationRequired(request.getParameter("space") == null);
					rule.setCustomAttribute("unauth-space", request.getParameter("space") == null ? null : "true");
					rule.setAccountsAttribute(new com.adventnet.iam.AccountsURLRule(rule));
					request.setAttribute("urlrule", rule);
					// Only /app/ requests continue down the chain to AccountsAgentFilter and the
					// servlet; every other branch writes its own answer and stops.
					chain.doFilter(request, response);
				}
				else if (uri.equals("/internal/iamagent"))
				{
					AGENT.processControlMessage(request, response);
				}
				else if (uri.startsWith("/closeaccount/"))
				{
					AGENT.handleCloseAccountRequest(request, response);
				}
				else if (uri.equals("/isc"))
				{
					// The ticket is checked for the scope given in the query; success prints the
					// ticket's ZUID.
					Ticket t = ISCTicketManager.loadISCTicket(request.getParameter("ticket"), -1, "chat", request.getParameter("scope"), false, request);
					response.getWriter().print(t.getZUID());
				}
				else if (uri.equals("/client"))
				{
					// The portal parameter is both the expected client ZAID and the value PORTAL
					// reports as the current portal.
					response.getWriter().print(PORTAL.getAuthTokenUser(request.getParameter("portal"), request.getParameter("token"), "chat", "chat.read", request).getZUID());
				}
				else if (HandlerInvoker.isCrossServiceRequest(uri))
				{
					HandlerInvoker.handleCrossServiceRequst(FIELDS, request, response);
				}
				else if (uri.equals("/rarn"))
				{
					RARN.handleMessage(request, response);
				}
			}
			catch (IAMSecurityException e)
			{
				// Agent refusals become status 400 carrying the error code. Any other exception is
				// rethrown as a ServletException, which Jetty answers with 500.
				response.sendError(400, e.getErrorCode());
			}
			catch (Exception e)
			{
				throw new javax.servlet.ServletException(e);
			}
			finally
			{
				// Jetty reuses its threads, so the current user bound above must not outlive the
				// request.
				IAMUtil.clearCurrentThread();
			}
		}
	}

	static final ClientHandler PORTAL = new ClientHandler()
	{
		@Override
		public String getClientPortalZAID(HttpServletRequest request)
		{
			return request.getParameter("portal");
		}

		@Override
		public void handleClientLogin(HttpServletRequest request, HttpServletResponse response, String portalZaid)
		{
		}

		@Override
		public void handleClientUser(Org org, User user, HttpServletRequest request)
		{
		}
	};

	static final CSHandler FIELDS = new CSHandler()
	{
		@Override
		public boolean isUserSpace(HttpServletRequest request, String currentDomain)
		{
			return true;
		}

		@Override
		public String getCurrentAppAccount(HttpServletRequest request, com.adventnet.iam.AppAccount[] apps, String serverName, String identyParam)
		{
			return null;
		}

		@Override
		public JSONObject validateFields(String screen, JSONObject fields)
		{
			// valid is true only for an all-digit phone. user is "none" when no current user is
			// bound, which lets the test see whether the one-time token signed a user in.
			return new JSONObject().put("screen", screen).put("valid", fields.optString("phone").matches("[0-9]+"))
				.put("user", IAMUtil.getCurrentUser() == null ? "none" : String.valueOf(IAMUtil.getCurrentUser().getZUID()));
		}

		@Override
		public JSONObject updateFields(String screen, JSONObject fields)
		{
			return new JSONObject().put("updated", screen);
		}
	};

	static final RARNHandler RARN = new RARNHandler()
	{
		// Each handler prefixes what it records with its kind, so tests can tell which handler a
		// notification reached.
		@Override
		public void handleRARNAccountNotification(JSONObject n)
		{
			CALLS.add("account " + n);
		}

		@Override
		public void handleRARNUserNotification(JSONObject n)
		{
			CALLS.add("user " + n);
		}

		@Override
		public void handleRARNGroupNotification(JSONObject n)
		{
			CALLS.add("group " + n);
		}

		@Override
		public void handleRARNAppAccountNotification(JSONObject n)
		{
			CALLS.add("appaccount " + n);
		}

		@Override
		public void handleRARNServiceorgNotification(JSONObject n)
		{
			CALLS.add("serviceorg " + n);
		}

		@Override
		public void handleZOServiceNotification(JSONObject n)
		{
			CALLS.add("service " + n);
		}

		@Override
		public void handleRARNMessage(JSONObject n)
		{
			CALLS.add("message " + n);
		}
	};

	@BeforeAll
	static void start() throws Exception
	{
		// The identity server comes first, so the proxy points at it before Jetty takes requests.
		// The agent configuration and AccountsAgentFilter each get their own Hooks instance.
		identity = IdentityStandIn.start(new JSONObject(DIRECTORY));
		AGENT.setIAMHandler(new Hooks());
		AccountsAgentFilter.setIAMHandler(new Hooks());

		// Port 0 takes a free port; the real port is read from the connector once Jetty has
		// started.
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addFilter(new FilterHolder(new SecurityFilterStandIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(new FilterHolder(new AccountsAgentFilter()), "/app/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new HttpServlet()
		{
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
			{
				// Distinguishes a plain page from one whose remote user was set, as happens when a
				// space is switched to.
				resp.getWriter().print(req.getRemoteUser() == null ? "page" : "page of " + req.getRemoteUser());
			}
		}), "/app/*");
		jetty.setHandler(context.get());
		jetty.start();
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
		IdentityStandIn.stop(identity);
	}

	/** An answer: its status, body and Location header. */
	record Answer(int statusCode, String body, String location)
	{
	}

	/**
	 * Plain HttpURLConnection (no redirects followed), so no TLS context is set up before other tests set
	 * theirs. It drops an Origin header, so the calling page is named by Referer.
	 */
	static Answer send(String method, String path, String body, String... headers) throws Exception
	{
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) URI.create(base + path).toURL().openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		// Headers come as name and value pairs. A null value skips the pair, which is how get
		// sends no X-User for a null user; an odd trailing element is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2)
		{
			if (headers[i + 1] != null)
			{
				c.setRequestProperty(headers[i], headers[i + 1]);
			}
		}
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		// Bodies of answers at 400 or above come from the error stream, which may be null and is
		// then read as an empty string.
		java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return new Answer(code, text, c.getHeaderField("Location"));
	}

	static Answer get(String path, String user) throws Exception
	{
		return send("GET", path, null, "X-User", user);
	}

	static Answer post(String path, String body) throws Exception
	{
		// Names the server's own base as the calling page, the same-site case.
		return post(path, body, base);
	}

	static Answer post(String path, String body, String page) throws Exception
	{
		return send("POST", path, body, "Referer", page);
	}

	@Test
	void reauthIsAskedOnlyWhenTheLastOneIsOlderThanTheRulesInterval() throws Exception
	{
		// Interval 600 against a reauth one hour old: the agent redirects to the identity server's
		// reauth page, naming service chat.
		Answer stale = get("/app/settings?reauth=600", "1001");
		assertEquals(302, stale.statusCode());
		assertTrue(stale.location().startsWith("http://accounts.test/reauth?servicename=chat&serviceurl="));
		// 7200 covers the hour since the last reauth, so the page is served.
		assertEquals("page", get("/app/settings?reauth=7200", "1001").body());
		// without a signed-in user there is nothing to re-authenticate
		assertEquals("page", get("/app/settings?reauth=600", null).body());
		// an interval below 0 is a broken rule
		assertEquals(400, get("/app/settings?reauth=-5", "1001").statusCode());
	}

	@Test
	void unauthenticatedPageSwitchesToTheSpaceTheServiceNames() throws Exception
	{
		// Without a signed-in user, space 700 becomes the remote user; without a space, the page
		// has no remote user.
		assertEquals("page of 700", get("/app/portal?space=700", null).body());
		assertEquals("page", get("/app/portal", null).body());
	}

	@Test
	void agentControlCallbacksReachTheServicesHooks() throws Exception
	{
		assertEquals("iamtrue", get("/internal/iamagent?monitor=true", null).body().trim());
		Properties result = new Properties();
		// The user-delete control answer is in properties format, with the outcome under RESULT.
		result.load(new StringReader(get("/internal/iamagent?userdb=DELETE&ZUID=1001", null).body()));
		assertEquals("true", result.getProperty("RESULT"));
		assertTrue(CALLS.contains("deleteUser 1001"));

		// The path is /closeaccount/{request id}/{step}, and the zid in the body reaches the hook
		// as the zsoid or zaaid.
		JSONObject check = new JSONObject(post("/closeaccount/req-1/pre_close_account_check", "{\"zid\":\"700\"}").body());
		assertEquals("success", check.getString("result"));
		assertTrue(check.getJSONObject("response").getBoolean("can_close"));
		JSONObject close = new JSONObject(post("/closeaccount/req-2/close_members", "{\"zid\":\"700\",\"zuid_to_close\":\"1002\",\"account_close_type\":1}").body());
		// a hook that answers nothing is a failure, and an unknown step is refused
		assertEquals("failure", close.getString("result"));
		assertEquals("failure", new JSONObject(post("/closeaccount/req-3/reopen", "{}").body()).getString("result"));
	}

	@Test
	void iscTicketIsValidatedForItsScopeOnly() throws Exception
	{
		// isc-1 grants only chat.read. chat.admin is outside its scopes, and isc-2 is unknown, so
		// both are refused with 400.
		assertEquals("1001", get("/isc?ticket=isc-1&scope=chat.read", null).body());
		assertEquals(400, get("/isc?ticket=isc-1&scope=chat.admin", null).statusCode());
		assertEquals(400, get("/isc?ticket=isc-2&scope=chat.read", null).statusCode());
	}

	@Test
	void clientPortalAuthTokenIsValidatedForItsPortalOnly() throws Exception
	{
		// cp-1 belongs to portal 800. cp-2 belongs to 801 and is refused for 800; cp-3 is unknown.
		assertEquals("1001", get("/client?portal=800&token=cp-1", null).body());
		assertEquals(400, get("/client?portal=800&token=cp-2", null).statusCode());
		assertEquals(400, get("/client?portal=800&token=cp-3", null).statusCode());
	}

	@Test
	void crossServiceFieldRequestsActForTheOneTimeTokensUser() throws Exception
	{
		// The data parameter holds JSON keyed by version; the answer echoes v1 as its version.
		String data = URLEncoder.encode("{\"v1\":{\"screen\":\"profile\",\"phone\":\"12345\"}}", StandardCharsets.UTF_8);
		// The ott query parameter binds 1001 as current user for this request only.
		JSONObject answer = new JSONObject(post("/~za~/v1/vfields?ott=ott-1", "data=" + data).body());
		assertEquals("v1", answer.getString("version"));
		assertTrue(answer.getBoolean("valid"));
		assertEquals("1001", answer.getString("user"));
		// the one-time token is spent, and a GET is refused
		assertEquals("none", new JSONObject(post("/~za~/v1/vfields?ott=ott-1", "data=" + data).body()).getString("user"));
		assertEquals(400, send("GET", "/~za~/v1/vfields", null, "Referer", base).statusCode());
		// a page of another, untrusted site may not call it
		assertEquals(500, post("/~za~/v1/vfields", "data=" + data, "http://elsewhere.test").statusCode());
	}

	@Test
	void rarnNotificationsGoToTheHandlerOfTheirResource() throws Exception
	{
		// Resource names route to handlers: useremail to the user handler, groupmember to the
		// group handler, and orgpolicy to the general message handler. The user notice is compared
		// through JSONObject's own string form, so the newline in the posted body does not matter.
		post("/rarn?resource=useremail", "{\"zuid\":\"1001\",\n\"op\":\"update\"}");
		post("/rarn?resource=groupmember", "{\"zgid\":\"500\"}");
		post("/rarn?resource=orgpolicy", "{\"zoid\":\"10\"}");
		post("/rarn", "{\"zoid\":\"11\"}");
		assertTrue(CALLS.contains("user " + new JSONObject("{\"zuid\":\"1001\",\"op\":\"update\"}")));
		assertTrue(CALLS.contains("group {\"zgid\":\"500\"}"));
		assertTrue(CALLS.contains("message {\"zoid\":\"10\"}"));
		// a notice that names no resource goes to the general handler too
		assertTrue(CALLS.contains("message {\"zoid\":\"11\"}"));
	}
}
