/*
 * Turns an API call into text, sends it to the identity server and turns the reply back into Java
 * values. getNewRequestData writes the call with encodeValue, executeRemoteMethod posts that text
 * with the caller's headers and returns the raw reply, and getReturnValue reads the reply through
 * decodeValue. decodeCall reads a call text back into its arguments and the three names of its
 * method. decode, decodeEntries, primitiveOrClass and newVO rebuild each value from its element.
 * No state is kept between calls besides the logger.
 */
package com.adventnet.iam;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.HTTPTransfererImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The client's requests to the identity server and the reading of its replies.
 * <p>
 * A call of an API method is POSTed (form encoded) to {@code <server>/remoteapi} with the fields
 * {@code method} (the method's unique id), {@code format}, {@code data} (the call) and the general
 * parameters of the caller (systemcall, client_zaid ...). The call and every value are written as
 * self-describing XML: {@code <call c="interface" m="method" p="param types">} holding one
 * {@code <v t="kind" c="class">} per argument. The kinds are null, s (String), i, l, sh, by, d, f,
 * c (char), b (boolean), bytes (Base64), e (enum), list, set, map (entries of key and value),
 * array, vo (a VO: its data map, rebuilt through initialize), proto (a protobuf message, Base64 of
 * its bytes), json and jarr. The reply is such a value, the text {@code null}, or an error line
 * {@code IAMError:code:description[:info]}.
 */
public class IAMPDU
{
	private static final Logger LOGGER = Logger.getLogger(IAMPDU.class.getName());

	public static final String REMOTE_API_PATH = "/remoteapi";

	/**
	 * Simple class names are joined by commas without spaces, so (long, String) gives
	 * "long,String", and an array parameter gives a name such as "String[]".
	 */
	private static String paramTypes(Method m)
	{
		StringBuilder sb = new StringBuilder();
		for (Class<?> p : m.getParameterTypes())
		{
			sb.append(sb.length() > 0 ? "," : "").append(p.getSimpleName());
		}
		return sb.toString();
	}

	/** The method's id, e.g. "UserAPI.getUser(String)": the same in every JVM. */
	public static String getNewUniqueId(Method m)
	{
		// The interface prefix tells apart methods with the same name and parameters in two API
		// interfaces; executeRemoteMethod sends this id as the method field.
		return m.getDeclaringClass().getSimpleName() + "." + m.getName() + "(" + paramTypes(m) + ")";
	}

	/** The method's id without its interface, e.g. "getUser(String)". */
	public static String getUniqueId(Method m)
	{
		return m.getName() + "(" + paramTypes(m) + ")";
	}

	/** The parameters every plain request to the identity server carries. */
	public static String getDefaultParams()
	{
		return "servicename=" + encode(IAMProxy.getServiceName()) + "&iscsignature=" + encode(HTTPTransfererImpl.getISCSignature());
	}

	private static String encode(String value)
	{
		// A null value is sent as an empty field, so "servicename=" goes out when no service name
		// is set.
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	// ---- requests ----

	public static String getNewRequestData(Method m, Object[] args, int format) throws IAMException
	{
		// Unlike the method id, the call names its interface and parameter types by full class
		// name as Class.getName gives them, so a String[] parameter appears as
		// "[Ljava.lang.String;".
		StringBuilder sb = new StringBuilder();
		sb.append("<call c=\"").append(escape(m.getDeclaringClass().getName())).append("\" m=\"").append(escape(m.getName()))
			.append("\" p=\"");
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++)
		{
			sb.append(i > 0 ? "," : "").append(escape(types[i].getName()));
		}
		sb.append("\">");
		// A null args array writes a call with no values; the number of values is not matched
		// against the parameter types here.
		for (int i = 0; args != null && i < args.length; i++)
		{
			encodeValue(sb, args[i]);
		}
		return sb.append("</call>").toString();
	}

	public static String executeRemoteMethod(Method m, String data, String url, String params, Map<String, String> headers, int format, boolean agentCacheApi, SwitchService switchService) throws IAMException
	{
		// The switch service's URL replaces url only when IAMProxy accepts it, but each of its
		// timeouts is used whenever it is positive: a switch service with read timeout 0 keeps the
		// global read timeout.
		String server = IAMProxy.isValidSwitchUrl(switchService) ? switchService.getURL() : url;
		int connectTimeout = switchService != null && switchService.getConnectionTimeOut() > 0 ? switchService.getConnectionTimeOut() : IAMProxy.getConnectionTimeout();
		int readTimeout = switchService != null && switchService.getReadTimeOut() > 0 ? switchService.getReadTimeOut() : IAMProxy.getReadTimeout();
		StringBuilder body = new StringBuilder();
		body.append("method=").append(encode(getNewUniqueId(m)));
		// Any format other than IAMProxy.JSON_FORMAT is named "xml"; this method sends data
		// unchanged for either format.
		body.append("&format=").append(format == IAMProxy.JSON_FORMAT ? "json" : "xml");
		body.append("&agentcache=").append(agentCacheApi);
		body.append("&servicename=").append(encode(IAMProxy.getServiceName()));
		// params is appended as it stands, so the caller must pass it already form encoded, unlike
		// the fields encoded here.
		if (IAMUtil.isValid(params))
		{
			body.append('&').append(params);
		}
		body.append("&data=").append(encode(data));
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(server + REMOTE_API_PATH).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestProperty("ZS-SystemAuthorization", "SystemAuth " + HTTPTransfererImpl.getISCSignature());
			// The end user's IP and user agent are forwarded only when the thread serves a javax
			// request; outside a request neither header is sent.
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if (request != null)
			{
				connection.setRequestProperty("X-Forwarded-For", IAMUtil.getRemoteUserIPAddress(request));
				connection.setRequestProperty("Z-UserAgent", IAMUtil.getUserAgent(request));
			}
			AuthHeader authHeader = AuthHeader.getCurrentAuthHeader();
			if (authHeader != null)
			{
				connection.setRequestProperty("Authorization", authHeader.toString());
			}
			// The caller's headers are set last, so one with the same name as a header set above,
			// Authorization included, replaces it.
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// The body is fully written and the stream closed before getResponseCode, which sends
			// the request and waits for the reply.
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			// Replies with status 400 and above come from the error stream, which can be null; the
			// reply is then the empty text.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			// An error status whose body is an IAMError line is returned as text for the caller to
			// read; any other error status, such as a 502 with an HTML page, becomes Z101.
			if (code >= 400 && !response.startsWith("IAMError:"))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, "HTTP " + code + " from " + server);
			}
			return response;
		}
		catch (SocketTimeoutException e)
		{
			// Both ways of failing to reach the server become Z122 with the server as info; the
			// timeout case differs only in its log line and message.
			LOGGER.log(Level.WARNING, "Timed out calling " + getNewUniqueId(m) + " on " + server, e);
			throw new IAMException("Z122", "Connection to the IAM server timed out", server);
		}
		catch (IAMException e)
		{
			// This is rethrown unchanged so that the Z101 of an error status is not turned into
			// Z122 by the catch below.
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to call " + getNewUniqueId(m) + " on " + server, e);
			throw new IAMException("Z122", "Unable to connect to the IAM server", server);
		}
		finally
		{
			if (connection != null)
			{
				// Disconnecting on every path, whether or not an exception was thrown, releases
				// the connection.
				connection.disconnect();
			}
		}
	}

	/**
	 * The value of a reply; the declared type only matters for primitive returns of an
	 * unexpected kind (a number sent for a boolean, say).
	 */
	public static Object getReturnValue(String typeName, String response, int format) throws IAMException
	{
		Object value = decodeValue(response);
		// A null or a number decoded for a boolean method goes to VO.getBoolean, and likewise for
		// int and long; other primitive types such as short get no such conversion.
		if ("boolean".equals(typeName) && !(value instanceof Boolean))
		{
			return VO.getBoolean(value);
		}
		if ("int".equals(typeName) && !(value instanceof Integer))
		{
			return VO.getInteger(value);
		}
		if ("long".equals(typeName) && !(value instanceof Long))
		{
			return VO.getLong(value);
		}
		// Object, VO and collection types, and primitives other than these three, get the decoded
		// value as it is.
		return value;
	}

	// ---- values ----

	private static String escape(String text)
	{
		// Escapes the four characters that could end or open markup in text or in the
		// double-quoted attributes; apostrophes stay, as no attribute uses them.
		StringBuilder sb = new StringBuilder(text.length());
		for (char ch : text.toCharArray())
		{
			switch (ch)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default:
					// Control characters other than tab and newline become numeric references, so
					// a carriage return is written as "&#13;".
					if (ch < 0x20 && ch != '\t' && ch != '\n')
					{
						sb.append("&#").append((int) ch).append(';');
					}
					else
					{
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Public form of the writer; Arg reads its result back through decodeValue.
	 */
	public static String encodeValue(Object value) throws IAMException
	{
		StringBuilder sb = new StringBuilder();
		encodeValue(sb, value);
		return sb.toString();
	}

	/**
	 * The class attribute is written only when a class is given, so plain kinds such as s or i
	 * carry only t.
	 */
	private static void leaf(StringBuilder sb, String kind, String clazz, String text)
	{
		sb.append("<v t=\"").append(kind).append('"');
		if (clazz != null)
		{
			sb.append(" c=\"").append(escape(clazz)).append('"');
		}
		sb.append('>').append(escape(text)).append("</v>");
	}

	/**
	 * The order of the checks decides the kind: byte[] is caught before the general array branch,
	 * so it travels as one Base64 text rather than one value per byte, and a VO is caught before
	 * the Map branch.
	 */
	private static void encodeValue(StringBuilder sb, Object value) throws IAMException
	{
		if (value == null)
		{
			sb.append("<v t=\"null\"/>");
		}
		else if (value instanceof String)
		{
			leaf(sb, "s", null, (String) value);
		}
		else if (value instanceof Integer)
		{
			leaf(sb, "i", null, value.toString());
		}
		else if (value instanceof Long)
		{
			leaf(sb, "l", null, value.toString());
		}
		else if (value instanceof Short)
		{
			leaf(sb, "sh", null, value.toString());
		}
		else if (value instanceof Byte)
		{
			leaf(sb, "by", null, value.toString());
		}
		else if (value instanceof Double)
		{
			leaf(sb, "d", null, value.toString());
		}
		else if (value instanceof Float)
		{
			leaf(sb, "f", null, value.toString());
		}
		else if (value instanceof Boolean)
		{
			leaf(sb, "b", null, value.toString());
		}
		else if (value instanceof Character)
		{
			// A char travels as its code number, so 'A' is written as 65 and decode casts it back.
			leaf(sb, "c", null, String.valueOf((int) (Character) value));
		}
		else if (value instanceof byte[])
		{
			leaf(sb, "bytes", null, Base64.getEncoder().encodeToString((byte[]) value));
		}
		else if (value instanceof Enum)
		{
			leaf(sb, "e", ((Enum<?>) value).getDeclaringClass().getName(), ((Enum<?>) value).name());
		}
		else if (value instanceof com.google.protobuf.MessageLite)
		{
			// The message's own class is recorded so that decode can call its static parseFrom on
			// the decoded bytes.
			leaf(sb, "proto", value.getClass().getName(), Base64.getEncoder().encodeToString(((com.google.protobuf.MessageLite) value).toByteArray()));
		}
		else if (value instanceof JSONObject)
		{
			leaf(sb, "json", null, value.toString());
		}
		else if (value instanceof JSONArray)
		{
			leaf(sb, "jarr", null, value.toString());
		}
		else if (value instanceof VO)
		{
			// Only the VO's data map is sent; fields that the VO derives from it are rebuilt when
			// the receiver calls initialize.
			sb.append("<v t=\"vo\" c=\"").append(escape(value.getClass().getName())).append("\">");
			encodeEntries(sb, ((VO) value).getData());
			sb.append("</v>");
		}
		else if (value instanceof Map)
		{
			sb.append("<v t=\"map\" c=\"").append(escape(value.getClass().getName())).append("\">");
			encodeEntries(sb, (Map<?, ?>) value);
			sb.append("</v>");
		}
		else if (value instanceof Collection)
		{
			// Sets are marked set and every other collection list; a list keeps its element order,
			// while decode rebuilds every set as a HashSet.
			sb.append("<v t=\"").append(value instanceof Set ? "set" : "list").append("\">");
			for (Object item : (Collection<?>) value)
			{
				encodeValue(sb, item);
			}
			sb.append("</v>");
		}
		else if (value.getClass().isArray())
		{
			// The component class name lets decode build an array of the same type, primitive ones
			// included: an int[] is written with c="int".
			sb.append("<v t=\"array\" c=\"").append(escape(value.getClass().getComponentType().getName())).append("\">");
			for (int i = 0; i < Array.getLength(value); i++)
			{
				encodeValue(sb, Array.get(value, i));
			}
			sb.append("</v>");
		}
		else
		{
			// A value of any other type stops the call before anything is sent.
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Cannot send a " + value.getClass().getName());
		}
	}

	private static void encodeEntries(StringBuilder sb, Map<?, ?> map) throws IAMException
	{
		if (map == null)
		{
			// A VO without data becomes an empty vo element.
			return;
		}
		for (Map.Entry<?, ?> e : map.entrySet())
		{
			// Each entry is an en element holding the key's value first and then the entry's
			// value.
			sb.append("<en>");
			encodeValue(sb, e.getKey());
			encodeValue(sb, e.getValue());
			sb.append("</en>");
		}
	}

	/** Reads a value written by encodeValue. */
	public static Object decodeValue(String text) throws IAMException
	{
		try
		{
			// The parser comes from SecurityUtil; the document element is the single value.
			DocumentBuilder builder = com.adventnet.iam.security.SecurityUtil.getDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			return decode(doc.getDocumentElement());
		}
		catch (IAMException e)
		{
			// An IAMException raised while decoding, such as one for an unknown kind, passes
			// through unchanged; parse and conversion errors become Z101.
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unreadable value from the IAM server", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Unreadable value: " + e.getMessage());
		}
	}

	/** The arguments of a call written by getNewRequestData, with its interface, method and parameter types. */
	public static Object[] decodeCall(String text, String[] callInfo) throws IAMException
	{
		try
		{
			Document doc = com.adventnet.iam.security.SecurityUtil.getDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			Element call = doc.getDocumentElement();
			// callInfo must hold at least three slots; it is filled with the interface, the method
			// and the comma-joined parameter types as getNewRequestData wrote them.
			callInfo[0] = call.getAttribute("c");
			callInfo[1] = call.getAttribute("m");
			callInfo[2] = call.getAttribute("p");
			// Only element children count, so whitespace between the values does not add
			// arguments.
			List<Element> args = children(call);
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = decode(args.get(i));
			}
			return values;
		}
		catch (IAMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Unreadable call: " + e.getMessage());
		}
	}

	private static List<Element> children(Element element)
	{
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static Map<Object, Object> decodeEntries(Element element, Map<Object, Object> map) throws Exception
	{
		for (Element entry : children(element))
		{
			List<Element> kv = children(entry);
			// Each entry is read as key, then value; an entry with fewer than two elements fails,
			// and the caller reports Z101.
			map.put(decode(kv.get(0)), decode(kv.get(1)));
		}
		return map;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object decode(Element v) throws Exception
	{
		String kind = v.getAttribute("t");
		// For container kinds this text joins all the nested text and is not used.
		String text = v.getTextContent();
		switch (kind)
		{
			case "null": return null;
			case "s": return text;
			case "i": return Integer.valueOf(text);
			case "l": return Long.valueOf(text);
			case "sh": return Short.valueOf(text);
			case "by": return Byte.valueOf(text);
			case "d": return Double.valueOf(text);
			case "f": return Float.valueOf(text);
			case "b": return Boolean.valueOf(text);
			case "c": return (char) Integer.parseInt(text);
			case "bytes": return Base64.getDecoder().decode(text);
			case "json": return new JSONObject(text);
			case "jarr": return new JSONArray(text);
			// Classes are loaded through this class's loader, without being initialized at load.
			case "e": return Enum.valueOf((Class<Enum>) Class.forName(v.getAttribute("c"), false, IAMPDU.class.getClassLoader()), text);
			case "proto":
				return Class.forName(v.getAttribute("c"), false, IAMPDU.class.getClassLoader()).asSubclass(com.google.protobuf.MessageLite.class).getMethod("parseFrom", byte[].class).invoke(null, (Object) Base64.getDecoder().decode(text));
			case "list":
			case "set":
			{
				Collection<Object> c = "set".equals(kind) ? new HashSet<Object>() : new ArrayList<Object>();
				for (Element child : children(v))
				{
					c.add(decode(child));
				}
				return c;
			}
			case "array":
			{
				List<Element> items = children(v);
				// primitiveOrClass is needed because Class.forName cannot load names such as
				// "int"; Array.set then unboxes each decoded Integer into the int[].
				Object array = Array.newInstance(primitiveOrClass(v.getAttribute("c")), items.size());
				for (int i = 0; i < items.size(); i++)
				{
					Array.set(array, i, decode(items.get(i)));
				}
				return array;
			}
			case "map":
			{
				Map map;
				try
				{
					// The sender's map class is rebuilt when it has an accessible no-argument
					// constructor; any failure falls back to a HashMap, so the caller gets the
					// entries but not the original class.
					map = (Map) Class.forName(v.getAttribute("c"), false, IAMPDU.class.getClassLoader()).asSubclass(Map.class).getDeclaredConstructor().newInstance();
				}
				catch (Exception e)
				{
					map = new HashMap();
				}
				return decodeEntries(v, map);
			}
			case "vo":
				// VO entries are decoded into a HashMap and handed to newVO as the data of the
				// named VO subclass.
				return newVO(Class.forName(v.getAttribute("c"), false, IAMPDU.class.getClassLoader()).asSubclass(VO.class), (Map) decodeEntries(v, new HashMap<Object, Object>()));
			default:
				throw new IAMException(IAMException.IAMErrorCode.Z101, "Unknown value kind " + kind);
		}
	}

	private static Class<?> primitiveOrClass(String name) throws ClassNotFoundException
	{
		switch (name)
		{
			case "int": return int.class;
			case "long": return long.class;
			case "boolean": return boolean.class;
			case "short": return short.class;
			case "byte": return byte.class;
			case "double": return double.class;
			case "float": return float.class;
			case "char": return char.class;
			// Any other name, including an array name such as "[I" for the component of an
			// int[][], goes to Class.forName.
			default: return Class.forName(name, false, IAMPDU.class.getClassLoader());
		}
	}

	/** A VO of the class, filled by initialize(Map) (or by its Map constructor). */
	private static VO newVO(Class<?> clazz, Map<String, Object> data) throws Exception
	{
		try
		{
			// A no-argument constructor, even a private one, is preferred, and the data then
			// reaches the VO through initialize; GroupMember, for example, reads ZGID and its role
			// there.
			Constructor<?> noArgs = clazz.getDeclaredConstructor();
			noArgs.setAccessible(true);
			VO vo = (VO) noArgs.newInstance();
			vo.initialize(data);
			return vo;
		}
		catch (NoSuchMethodException e)
		{
			// A class without a no-argument constructor is built through its Map constructor
			// instead.
			Constructor<?> withMap = clazz.getDeclaredConstructor(Map.class);
			withMap.setAccessible(true);
			return (VO) withMap.newInstance(data);
		}
	}
}
