package com.adventnet.logging.util;

/**
 * Utility class to log native messages.
 * Message parameters are encoded into the message as {n:value}, and can be
 * decoded back into the original message and the parameter values.
 */
public class FormatterUtil
{
	public static String getThrowableAsString(Throwable t)
	{
		try
		{
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter( sw );
			t.printStackTrace(pw);
			pw.close();
			return sw.toString();
		}
		catch (Exception ex)
		{
			// Returns null rather than throwing if the stack trace cannot be written.
			return null;
		}
	}
	public static String getOperationID()
	{
		return "1";
	}

	public static String getFormattedDate()
	{
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM-dd-yyyy");

		String date = sdf.format(new java.util.Date());

		return date;
	}

	public static String getFormattedTime()
	{
		StringBuffer sb = new StringBuffer();
		java.util.Calendar cal = java.util.Calendar.getInstance();

		sb.append( prependZero( cal.get(java.util.Calendar.HOUR_OF_DAY) ) );
		sb.append(":");
		sb.append( prependZero( cal.get(java.util.Calendar.MINUTE) ) );
		sb.append(":");
		sb.append( prependZero( cal.get(java.util.Calendar.SECOND) ) );
		sb.append(":");
		// Milliseconds take three digits, giving a time such as "09:05:03:007".
		sb.append( prependZeroZero( cal.get(java.util.Calendar.MILLISECOND) ) );

		return sb.toString();
	}

	public static String prependZero(int value)
	{
		String returnString = String.valueOf(value);

		if (value < 10)
		{
			returnString = "0" +returnString;
		}

		return returnString;
	}

	public static String prependZeroZero(int value)
	{
		String returnString = String.valueOf(value);

		if (value < 10)
		{
			// Pads to three digits, e.g. 7 becomes "007" and 45 becomes "045".
			returnString = "00" +returnString;
		}
		else if ( value < 100 )
		{
			returnString = "0" +returnString;
		}

		return returnString;
	}

	public static String checkAndReplace( String str , char oldChar, char newChar)
	{
		if( str.indexOf(oldChar) >= 0)
		{
			str = str.replace(oldChar,newChar);
		}
		return str;
	}

	/**
	 * This method formats the log message and replaces the message parameters
	 * with the dynamic values passed, each encoded as {n:value}.
	 * REFER JAVADOC FOR MessageFormat for more help on this
	 * @param logStr the logStr representing the log message
	 * @param params the object array of values to be formatted into the message
	 * @return String representing the formatted string/message
	*/
	public static String formatLogMsg( String logStr, Object[] params )
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<params.length; i++)
		{
			// Writes back into the caller's array, e.g. "a" at index 0 becomes "{0:a}".
			params[i] = "{"+i+":"+params[i]+"}";
		}
		return java.text.MessageFormat.format(logStr,params);
	}

	public static Object[] decodeLogMsg( String nativeStr)
	{
		java.util.StringTokenizer str = new java.util.StringTokenizer(nativeStr);
		StringBuffer origMsg = new StringBuffer();
		Object[] result = new Object[2] ;
		Object[] paramsArray = null;
		// Keyed by Integer, so values come out in index order wherever they sit in the message; a
		// repeated index keeps the last value.
		java.util.TreeMap params = new java.util.TreeMap();
		int i=0;
		while (str.hasMoreTokens())
		{
			String token = str.nextToken();
			if (token.startsWith("{"))
			{
				// A parameter value may contain spaces, so tokens are rejoined with a single space
				// until one contains "}"; runs of whitespace inside a value come back as one
				// space.
				while(token.indexOf("}") < 0)
				{
					token += (" "+str.nextToken());
				}
				// The index is the text between "{" and the first ":", and the value runs from
				// that ":" to the first "}".
				i = Integer.parseInt(token.substring(1,token.indexOf(":")));
				params.put(new Integer(i),token.substring(token.indexOf(":")+1,token.indexOf("}")));
				java.util.StringTokenizer tokenColon = new java.util.StringTokenizer(token,":");
				// Turns the encoded token back into a plain placeholder, e.g. "{0:jane}" becomes
				// "{0}".
				token = tokenColon.nextToken()+token.substring(token.indexOf("}"));
			}
			// Every token gets a trailing space, so the rebuilt message ends with one.
			origMsg.append(token+" ");
		}
		paramsArray = new Object[params.size()];
		java.util.Iterator itr = params.keySet().iterator();
		for(int b=0;b<params.size();b++)
		{
			paramsArray[b] = params.get(itr.next());
		}

		// Slot 0 holds the rebuilt message and slot 1 holds the parameter values.
		result[0] = origMsg.toString();
		result[1] = paramsArray;
		return result;
	}

	public static Object[] getParamsFromMsg(String nativeStr)
	{
		Object[] decodedMsg = decodeLogMsg( nativeStr);
		Object[] params = (Object[]) ( decodedMsg[1] );
		return params;
	}

	public static String getOriginalMsg(String nativeStr)
	{
		Object[] decodedMsg = decodeLogMsg( nativeStr);
		String origMsg = (String) ( decodedMsg[0] );
		return origMsg;
	}
	public static void main ( String[] s)
	{
		long t = System.currentTimeMillis();
		String str = formatLogMsg("User {0} logged in from {1} with identity {2} at {3} for {4}", new Object[] { "j  ane d oe","192.168 .4.7","504 5","12:58 PM","`~!@#$%^&*()_+=-:;'/?<>.,[]|"});
		System.out.println(str+" Time taken : "+(System.currentTimeMillis()-t));
		t=System.currentTimeMillis();
		System.out.println(getOriginalMsg(str)+" Time taken : "+(System.currentTimeMillis()-t));
		t=System.currentTimeMillis();
		Object[] p = getParamsFromMsg(str);
		for(int i=0;i<p.length;i++)
		{
			System.out.println(p[i].toString());
		}
	}
}
