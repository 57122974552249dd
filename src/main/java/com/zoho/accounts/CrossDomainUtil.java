/*
 * Decides whether a cross-domain caller may receive a response, emits the matching CORS headers,
 * and formats the response body for one of three delivery modes. getOriginForCORS is the gate. It
 * takes the Origin header, or the Referer if Origin is absent, and does one of three things:
 * returns null for same-domain callers, throws for untrusted ones, or returns the origin.
 * setAccessControlHeaders writes headers only for a returned origin. Both paths store the accepted
 * origin in the request attribute "zoho_cors_trusted_origin", which getResponse later reads as the
 * postMessage target, so the gate must run before getResponse in postMessage mode.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.xss.IAMEncoder;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CrossDomainUtil {
	/**
	 * Browser script that sets document.domain. Starting from the last two labels of the hostname,
	 * it sets a timestamped test cookie on ever broader suffixes until the cookie becomes visible.
	 * It then expires that cookie and assigns the found suffix to document.domain when it differs.
	 */
	private static final String FIRST_LEVEL_DOMAIN_SCRIPT = "(function() { function getSubDomain(domain) {  var i = 0,sdomain = domain,p = sdomain.split('.'),s = '_zagd' + (new Date()).getTime();  while (i < (p.length - 1) && document.cookie.indexOf(s + '=' + s) == -1) {sdomain = p.slice(-1 - (++i)).join('.');document.cookie = s + \"=\" + s + \";domain=\" + sdomain + \";\";  }  document.cookie = s + \"=;expires=Thu, 01 Jan 1970 00:00:01 GMT;domain=\" + sdomain + \";\";  return sdomain; } var domain = location.hostname; var subdomain = getSubDomain(domain); if (document.domain != subdomain) {  document.domain = subdomain;  return subdomain; }})();";

	private static final Logger LOGGER = Logger.getLogger(CrossDomainUtil.class.getName());

	public static boolean isTrustedOrigin(HttpServletRequest request) {
		return isTrustedOrigin(request, request.getHeader("Origin"));
	}

	/**
	 * The first label of the origin's domain is dropped, and the server domain must equal the
	 * remainder or end with "." plus it. For example, if the origin domain is "a.example.com", it
	 * becomes "example.com", and a server domain "b.example.com" matches. A remainder without a
	 * dot, such as "com", is logged and can match only by exact equality.
	 */
	public static boolean isTrustedOrigin(HttpServletRequest request, String origin) {
		String originDomain = IAMUtil.getDomain(origin);
		if (IAMUtil.isValid(originDomain)) {
			int idx = originDomain.indexOf('.');
			if (idx != -1) {
				originDomain = originDomain.substring(idx + 1);
			}

			String serverDomain = IAMUtil.getDomain(request.getServerName());
			
			if(originDomain.indexOf('.') == -1)
			{
				LOGGER.log(Level.FINE, "Invalid Origin Domain. Origin : {0}", origin);
			} 

			return (serverDomain.equals(originDomain)
					|| (originDomain.indexOf('.') != -1 && serverDomain.endsWith("." + originDomain)));
		} else {
			return false;
		}
	}

	/**
	 * The defaults allow POST and OPTIONS, take the allowed headers from configuration, and cache
	 * the preflight for 172800 seconds, which is two days.
	 */
	public static void setAccessControlHeaders(HttpServletRequest request, HttpServletResponse response) {
		setAccessControlHeaders(request, response,
				AccountsConfiguration.getConfiguration("trusted.cors.header.values", "Content-Type,Z-Authorization"),
				"POST, OPTIONS", "172800");
	}

	public static void setAccessControlHeaders(HttpServletRequest request, HttpServletResponse response,
			String allowedHeaders, String allowedMethods, String maxAgeInSeconds) {
		// This call may throw SecurityException. A null result means a same-domain caller, so no
		// CORS headers are added.
		String origin = getOriginForCORS(request);
		if (!IAMUtil.isValid(origin)) {
			return;
		}

		request.setAttribute("zoho_cors_trusted_origin", origin);

		response.addHeader("Access-Control-Allow-Origin", origin);
		response.addHeader("Access-Control-Allow-Headers", allowedHeaders);
		response.addHeader("Access-Control-Allow-Methods", allowedMethods);
		response.addHeader("Access-Control-Allow-Credentials", "true");
		response.addHeader("Access-Control-Max-Age", maxAgeInSeconds);
	}

	public static String getOriginForCORS(HttpServletRequest request) {
		String origin = request.getHeader("Origin");
		String referer = request.getHeader("Referer");
		String serverHost = request.getServerName();
		// Referer is the fallback, so the returned value may be a full Referer URL rather than a
		// bare origin.
		origin = (origin == null) ? referer : origin;
		if (origin == null) {
			throw new SecurityException(
					"Either `Origin` or `Referer` header is mandatory to process Cross Domain Request");
		}

		// Same-domain callers need no CORS headers, so the method returns null. It still records
		// the origin so getResponse can address postMessage.
		if (isSameDomain(serverHost, origin)) {
			request.setAttribute("zoho_cors_trusted_origin", origin);
			return null;
		}

		if (!isTrustedOrigin(request, origin)) {
			String originDomain = IAMUtil.getDomain(origin);

			// An untrusted origin is still allowed when the request attribute
			// "access_control_header_check" is "false", or when the configured
			// TRUSTED_CORS_DOMAINS pattern matches its whole domain. If no pattern is configured,
			// only the attribute can let it through.
			if (!"false".equals(request.getAttribute("access_control_header_check"))
					&& ((!AccountsConfiguration.TRUSTED_CORS_DOMAINS.hasValue())
							|| !((Pattern) AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue()).matcher(originDomain)
									.matches())) {
				throw new SecurityException("Untrusted Origin is requesting the resource. Origin : " + origin);
			}
		}
		return origin;
	}

	public static boolean isSameDomain(String serverHost, String origin) {
		String domain = IAMUtil.getDomain(serverHost);
		boolean sameDomain = IAMUtil.isValid(domain) && domain.equals(IAMUtil.getDomain(origin));
		if (sameDomain) {
			int portIdx = serverHost.indexOf(domain + ":");
			int originPortIdx = origin.indexOf(domain + ":");
			if (portIdx != -1 && originPortIdx != -1) {
				int slashIdx = serverHost.indexOf('/', portIdx);
				String port = serverHost.substring(portIdx + domain.length() + 1,
						(slashIdx != -1) ? slashIdx : serverHost.length());

				int originSlashIdx = origin.indexOf('/', originPortIdx);
				String originPort = origin.substring(originPortIdx + domain.length() + 1,
						(originSlashIdx != -1) ? originSlashIdx : origin.length());

				sameDomain = port.equals(originPort);
			} else {
				sameDomain = (portIdx == -1 && originPortIdx == -1);
			}
		}
		return sameDomain;
	}

	public static String getFirstLevelDomainScript() {
		return FIRST_LEVEL_DOMAIN_SCRIPT;
	}

	public static boolean isPostMessage(HttpServletRequest request) {
		return "true".equals(request.getParameter("_pmsg"));
	}

	public static String getCrossDomainJSFunctionName(HttpServletRequest request) {
		return request.getParameter("_corsfn");
	}

	/**
	 * postMessage mode is checked first, so it wins over a supplied "_corsfn". In that mode the
	 * value is always JS-encoded and quoted, then posted to the parent window with the stored
	 * trusted origin as the target.
	 */
	public static String getResponse(HttpServletRequest request, HttpServletResponse response, String value,
			boolean encloseWithSingleQuote) {
		String crossDomainJSFunction = getCrossDomainJSFunctionName(request);
		if (isPostMessage(request)) {
			LOGGER.log(Level.FINE, "Sending response using PostMessage. URI : {0}", request.getRequestURI());
			response.setContentType("text/html");
			StringBuilder sb = new StringBuilder("<script>");

			value = "'" + IAMEncoder.encodeJavaScript(value) + "'";

			String origin = (String) request.getAttribute("zoho_cors_trusted_origin");
			sb.append("window.onload=function(){window.parent.postMessage(").append(value).append(", '")
					.append(IAMEncoder.encodeJavaScript(origin)).append("');};");

			sb.append("</script>");
			return sb.toString();
		}
		if (crossDomainJSFunction != null) {
			LOGGER.log(Level.FINE, "Sending response using Javascript Same Origin Policy. URI : {0}",
					request.getRequestURI());
			response.setContentType("text/html");
			StringBuilder sb = new StringBuilder();
			// The document.domain script must run before the parent call, so the frame can reach
			// the parent's function. The value is quoted only when the caller asks for it.
			sb.append("<script>").append(getFirstLevelDomainScript());

			if (encloseWithSingleQuote) {
				value = "'" + IAMEncoder.encodeJavaScript(value) + "'";
			}

			sb.append("parent.").append(IAMEncoder.encodeJavaScript(crossDomainJSFunction)).append('(').append(value)
					.append(");");
			sb.append("</script>");
			return sb.toString();
		}
		LOGGER.log(Level.FINE, "Sending response using CORS. URI : {0}", request.getRequestURI());

		// In plain CORS mode the value is returned unchanged, and a content type already set by
		// the caller is kept.
		if (response.getContentType() == null) {
			response.setContentType("application/json");
		}
		return value;
	}

	public static boolean isPreflightedRequest(HttpServletRequest request) {
		// The comparison is case-sensitive, so only the exact method name "OPTIONS" counts as a
		// preflight.
		return request.getMethod().equals("OPTIONS");
	}

}
