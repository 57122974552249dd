// Stand-in for the app-security library's IAMEncoder: output encoding for HTML, attributes,
// JavaScript, CSS and URLs, handing on to the OWASP Java Encoder. The safeEncode forms also accept
// null (giving null).
package com.adventnet.iam.xss;

import org.owasp.encoder.Encode;

public class IAMEncoder
{
	public static String encodeHTML(String s)
	{
		return Encode.forHtml(s);
	}

	public static String encodeHTMLAttribute(String s)
	{
		return Encode.forHtmlAttribute(s);
	}

	public static String encodeJavaScript(String s)
	{
		return Encode.forJavaScript(s);
	}

	public static String encodeCSS(String s)
	{
		return Encode.forCssString(s);
	}

	public static String encodeURL(String s)
	{
		return Encode.forUriComponent(s);
	}

	public static String safeEncodeHTML(String s)
	{
		return s == null ? null : encodeHTML(s);
	}

	public static String safeEncodeHTMLAttribute(String s)
	{
		return s == null ? null : encodeHTMLAttribute(s);
	}

	public static String safeEncodeJavaScript(String s)
	{
		return s == null ? null : encodeJavaScript(s);
	}

	public static String safeEncodeCSS(String s)
	{
		return s == null ? null : encodeCSS(s);
	}
}
