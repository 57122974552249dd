/*
 * Turns a chat transcript, read line by line from a BufferedReader, into HTML table rows for a
 * printable view. The constructor pulls language, country code, date format, timezone offset,
 * user, owner id, view and display id from a details table, and builds a resource bundle and an
 * inner TimeFormater. readLine passes each raw line through TimeFormater.format, which picks a row
 * layout from markers in the line. Formatting is stateful: a sender line opens a row and parks its
 * time in sendertime for the next plain line to close the row; getFormattedTime compares each
 * timestamp with the previous one; contactInfo caches display names. So one reader should process
 * one transcript, in order.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.util.IAMEncoder;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.io.BufferedReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

public class PrintTranscriptReader
{

	private BufferedReader reader = null;
	private TimeFormater tf = null;
	private String user = null;
	private String ownerId = null;
	private WmsResourceBundle resource = null;
	private Hashtable contactInfo = null;
	String dateformat =null;
	private String view = null;
	private String displayid = null;

	private final static Logger logger = Logger.getLogger(PrintTranscriptReader.class.getName());
	
	public PrintTranscriptReader(BufferedReader reader, Hashtable details)
	{
		this.reader = reader;
		String lang = (String) details.get("lang");
		String ccode = (String) details.get("ccode");
		// dateformat must be set before TimeFormater is built on the next line, because its
		// constructor reads this outer field; swapping the two lines would always leave the
		// default patterns.
		this.dateformat = (String) details.get("dateformat");
		tf = new TimeFormater((String) details.get("tzoffset"));
		// A locale is only chosen when both language and country code are present; otherwise an
		// empty locale is used.
		if (lang != null && ccode != null)
		{
			this.resource = new WmsResourceBundle(new Locale(lang, ccode));
		}
		else
		{
			this.resource = new WmsResourceBundle( new Locale("", ""));
		}
		this.user = (String) details.get("user");
		this.ownerId = (String) details.get("ownerId"); 
		this.view = (String) details.get("view");
		this.displayid = (String) details.get("displayid");
		this.contactInfo = new Hashtable();
	}

	public String readLine() throws Exception
	{
		// format passes null through, so this returns null at end of stream and callers can loop
		// until null.
		return tf.format(reader.readLine());
	}

	public void close() throws Exception
	{
		reader.close();
	}

	/**
	 * Non-static inner class, so it reads the outer dateformat, contactInfo, resource, ownerId,
	 * view and displayid fields directly.
	 */
	class TimeFormater
	{
		String tzoffset = null;
		DateFormat df = new SimpleDateFormat("EEE, d MMM, hh:mm a");
		DateFormat todaydf = new SimpleDateFormat("hh:mm a");
		DateFormat daydf = new SimpleDateFormat("d MMM yyyy");
		/**
		 * Formatted time of the last sender line, held until the next plain message line prints
		 * it; lastmsgTime of -1 means no message has been timed yet.
		 */
		String sendertime = "";
		long lastmsgTime = -1;

		public TimeFormater(String tzoffset)
		{
			try
			{
				// A custom pattern replaces the full and day formats but not the time-only one; an
				// invalid pattern makes SimpleDateFormat throw, the empty catch swallows it and
				// the defaults stay.
				if ( dateformat != null)
				{
					this.df = new SimpleDateFormat(dateformat + " hh:mm a");
					this.daydf = new SimpleDateFormat(dateformat);
				}
			}
			catch (Exception e)
			{
			}
			this.tzoffset = tzoffset;
			if (tzoffset != null)
			{
				try
				{
					// The offset is in minutes, e.g. "330" gives 330 * 60 * 1000 = 19,800,000 ms;
					// a non-numeric value throws and the catch falls back to the JVM default zone.
					int offsetMillis = new Integer(tzoffset).intValue() * 60 * 1000;
					TimeZone tzone = TimeZone.getTimeZone("GMT");
					tzone.setRawOffset(offsetMillis);
					df.setTimeZone(tzone);
					todaydf.setTimeZone(tzone);
					daydf.setTimeZone(tzone);
				}
				catch (Exception exp)
				{
					logger.warning("Exception while setting time format, so setting default formats" + exp.getMessage());
					df.setTimeZone(TimeZone.getDefault());
					todaydf.setTimeZone(TimeZone.getDefault());
					daydf.setTimeZone(TimeZone.getDefault());
				}
			}
		}

		public String format(String text)
		{
			if (text == null)
			{
				return null;
			}
			// Info and tweet lines start with a timestamp comment such as "<!--123-->";
			// substring(4, ...) skips the four characters of "<!--", giving 123, and the whole
			// comment must be digits or parseLong throws out of readLine.
			if (text.indexOf("<div class='wmsinftxt") != -1)
			{
				String infotext = null;
				long time = Long.parseLong(text.substring(4, text.indexOf("-->")));
				// After the comment is stripped, the opening div is removed with a pattern that
				// cannot cross a '{', so it stops before a payload starting with one; the text is
				// then cut at the last "</div>".
				infotext = text.replaceFirst("<!--[0-9:_]*-->", "");// NO OUT OF
																	// BAND
				infotext = infotext.replaceFirst("<div class='wmsinftxt[^{]*>", "");
				infotext = infotext.substring(0, infotext.lastIndexOf("</div>"));
				return getInfoString(infotext, time);
			}
			else if (text.indexOf("<div class='wmstweettxt") != -1)
			{
				String tweet = null;
				tweet = text.replaceFirst("<!--[0-9:_]*-->", "");
				long time = Long.parseLong(text.substring(4, text.indexOf("-->")));
				tweet = tweet.replaceFirst("<div class='wmstweettxt[^{]*>", "");
				tweet = tweet.substring(0, tweet.lastIndexOf("</div>"));
				return getTweetString(tweet, time);
			}
			else if (text.indexOf("<div class='sender'>") == -1 && text.indexOf("<!--") == -1)
			{
				String msg = "<td class='printmidtd-2' colspan='2'>" + text + "</td><td class='printrhttd-2'>" + sendertime + "</td></tr>";
				sendertime = "";
				return msg;
			}
			else if (text.indexOf("<div class='sender'>") == -1)
			{
				long time = Long.parseLong(text.substring(4, text.indexOf("-->")));
				return "<tr><td class='printlfttd-2 bdrn bdr_rht'>&nbsp;</td>" + "<td class='printmidtd-2 bdrn' colspan='2'>" + text + "</td>" + "<td class='printrhttd-2 bdrn'>" + getFormattedTime(time) + "</td></tr>";
			}
			else
			{
				// Sender lines are only rewritten when the timestamp comment starts at index 0;
				// any other sender line is returned unchanged.
				int si = text.indexOf("<!--");
				// Server Message
				if (si == 0)
				{
					int ei = text.indexOf("-->");
					if (ei != -1)
					{
						try
						{
							// Here the comment may hold colon-separated fields and only the part
							// before the first ':' is the time, e.g. "<!--123:ab-->" gives 123; a
							// parse failure yields a full row with no time.
							long time = Long.parseLong(text.substring(4, ei).split(":")[0]);// NO
																							// OUT
																							// OF
																							// BAND
							return wrapBalloon(text.substring(ei + 3), time);
						}
						catch (Exception exp)
						{
							return "<tr><td class='printlfttd-2 bdrn bdr_rht'>&nbsp;</td>" + "<td class='printmidtd-2 bdrn' colspan='2'>" + text + "</td><td class='printrhttd-2 bdrn'>&nbsp;</td></tr>";
						}
					}
				}
				return text;
			}
		}
		
		
		/**
		 * Without ZUID mode the encoded nickname is returned and nothing is cached; otherwise a
		 * cached name wins, else the encoded nickname (or the id when the nickname is null or
		 * empty) is cached and returned. Callers pass ""+value, so a missing value arrives as the
		 * text "null". If encoding throws, the raw nickname is returned uncached.
		 */
		private String getContactName(String zuid, String nname)
		{
			if (!ConfManager.isZuid())
			{
				return nname == null ? null : IAMEncoder.safeEncodeHTML(nname);
			}
			String contactname= null;
			if (contactInfo.get((Object)zuid) != null)
			{
				contactname = "" + contactInfo.get((Object) zuid);
			}
			else
			{
				try
				{
					if(nname != null && !nname.isEmpty())
					{
						contactname = IAMEncoder.safeEncodeHTML(nname);
					}
					else
					{
						contactname = IAMEncoder.safeEncodeHTML(zuid);
					}
					fillCache(zuid, contactname);
				}
				catch (Exception exp)
				{
					contactname = nname;
				}
			}
			return contactname;
		}
		
		private void fillCache(String zuid, String nname)
		{
			// Keys and values are stored as strings, so a null argument is stored as "null".
			contactInfo.put("" + zuid, "" + nname);
		}

		/**
		 * String.valueOf turns null into "null" before encoding.
		 */
		private String encodeHTML(Object value) throws Exception
		{
			return IAMEncoder.safeEncodeHTML(String.valueOf(value));
		}


		/**
		 * Receives the text after the timestamp comment and returns only the row start and left
		 * cell; the row is finished by the next plain line in format. says is the text from five
		 * characters past "</b>" to one before the first "</div>"; a missing marker makes
		 * substring throw, the outer catch logs it, and the content is returned unchanged with
		 * sendertime untouched.
		 */
		private String wrapBalloon(String content, long time)
		{
			try
			{
				String says = content.substring(content.indexOf("</b>")
									+ 5, content.indexOf("</div>") - 1);
				String zuid = null;
				String nickname = null;
				try
				{
					if (ConfManager.isZuid()
							&& content.matches(".*<div class='wmsempty'.*</div>")
							&& ownerId != null)
					{
						// In ZUID mode with a wmsempty div and an owner, the id sits between the
						// first and last "</div>"; the greedy "<div.*>" then strips its leading
						// tag. An unseen id is cached under the literal name "nickname".
						zuid = content.substring(content.indexOf("</div>") + 6, content.lastIndexOf("</div>"));
						zuid = zuid.replaceFirst("<div.*>", "");
						if (contactInfo.get((Object) zuid) != null)
						{
							nickname = "" + contactInfo.get((Object) zuid);
						}
						else 
						{
							nickname = "nickname";
							fillCache(zuid, nickname);
						}
					}
				} 
				catch (Exception e)
				{
					logger.warning("Exception occurred while getting/setting name"	+ e.getMessage());
				}
				// replace says in between
				if(nickname != null)
				{
					content = nickname;
				}
				else
				{
					content = content.replace(says, "");
				}
				sendertime = getFormattedTime(time);
				// The last space-separated token of the time, e.g. "PM" in "10:05 PM", is swapped
				// for its localized value; when the time is "&nbsp;" there is no space, so the
				// whole string is looked up.
				String dayformat = sendertime.substring(sendertime.lastIndexOf(" ") + 1, sendertime.length());
				sendertime = sendertime.replace(dayformat, resource.getTrimmedValue(dayformat));
			}
			catch (Exception e)
			{
				logger.warning("Exception occurred while constructing wrapper " + e.getMessage());
			}

			return "<tr><td class='printlfttd-2'>" + content + "</td>";
		}

		/**
		 * Builds a full row with the contact's name, a linked profile image, the tweet text with
		 * its source and, when both counts exist, follower and following counts. type "status"
		 * links the handle to the status, "profile" to the profile, and any other type omits the
		 * link. Any exception, such as a missing type or opruser, drops the line as an empty
		 * string.
		 */
		private String getTweetString(String line, long time)
		{
			try
			{
				Hashtable msgObj = new Hashtable();
				msgObj = (Hashtable) HttpDataWraper.getObject(line);
				String type = (String) msgObj.get("type");
				Hashtable opruser = (Hashtable) msgObj.get("opruser");
				String cntzuid = ""+opruser.get("zuid");
				String cntnname = ""+opruser.get("dname");
				StringBuffer sb = new StringBuffer("<tr><td class='printlfttd-1'>");
				sb.append(getContactName(cntzuid, cntnname));
				sb.append("</td>");
				sb.append("<td class='printmidtd-1' colspan='2'>" + "<div class='wmstweetdiv'>"
								+ "<a TARGET='_blank' href='https://api.twitter.com/" + encodeHTML(msgObj.get("screenname")) + "' class='wmstweetdiv_lft'>"
								+ "<img class='wmsfl' src='" + encodeHTML(msgObj.get("profileimg"))
								+ "'/>" + "</a>" + "<div class='wmstweetdiv_rht'>" + "<p class='finfo'>");
				// tweet part
				if (type.equals("status"))
				{
					sb.append("<a class='afocus' TARGET='_blank' href='https://api.twitter.com/" + encodeHTML(msgObj.get("screenname")) + "/statuses/" + encodeHTML(msgObj.get("statusid")) + "'>" + "@" + encodeHTML(msgObj.get("screenname")) + "</a>  ");
				}
				else if (type.equals("profile"))
				{
					sb.append("<a class='afocus' TARGET='_blank' href='https://api.twitter.com/" + encodeHTML(msgObj.get("screenname")) + "'>" + encodeHTML(msgObj.get("screenname")) + "</a>  ");
				}
				sb.append(encodeHTML(msgObj.get("tweet")) + " <span>" + resource.getRealValue("from_$1", encodeHTML(msgObj.get("source"))) + "</span></p>");
				// info part
				if (msgObj.get("followers") != null && msgObj.get("following") != null)
				{
					sb.append("<p class='finfo'><span>" + resource.getRealValue("Followers") + ":" + msgObj.get("followers") + " " + resource.getRealValue("Following") + ":" + msgObj.get("following") + "</span></p>");
				}
				sb.append("</div>" + "</div>" + "</td>" + "<td class='printrhttd-2'>" + getFormattedTime(time) + "</td></tr>");
				return sb.toString();
			}
			catch (Exception exp)
			{
				logger.warning("Exception while processing tweet string " + exp.getMessage());
			}
			return "";
		}

		/**
		 * Maps the mode of a parsed info payload to a localized sentence in an italic row; an
		 * unknown mode still produces a row with an empty message and the time. A missing field
		 * needed by a mode throws, and the whole line becomes an empty string.
		 */
		private String getInfoString(String info, long time)
		{
			try
			{
				Hashtable msgObj = new Hashtable();
				msgObj = (Hashtable) HttpDataWraper.getObject(info);
				String mode = (String) msgObj.get("mode");
				String msg = null;

				if (mode.equals("GUEST ENTERED"))
				{
					msg = resource.getRealValue("Guest") + " " + encodeHTML(msgObj.get("nname")) + " " + resource.getRealValue("entered_the_chat");
				}
				else if (mode.equals("USER ADDED"))
				{
					ArrayList userlist = new ArrayList();
					Hashtable ulist = (Hashtable) msgObj.get("userslist");
					Hashtable oprUser = (Hashtable) msgObj.get("opruser");
					// Hashtable key order is unspecified, so the joined names may come in any
					// order; they are joined with "," and no space.
					Enumeration e = ulist.keys();
					while (e.hasMoreElements())
					{
						String zuid = (String) e.nextElement();
						String nname =  (String) ulist.get(zuid);
						userlist.add(getContactName(zuid, nname));
					}
					msg = getContactName(""+oprUser.get("zuid"), ""+oprUser.get("nname")) + " " + resource.getRealValue("added") + " " + CommonUtil.join(",", userlist);
				}
				else if (mode.equals("GUEST LEFT"))
				{
					msg = resource.getRealValue("Guest") + " " + encodeHTML(msgObj.get("nname")) + " " + resource.getRealValue("left_the_chat");
				}
				else if (mode.equals("USER DELETED"))
				{
					ArrayList userlist = new ArrayList();
					Hashtable ulist = (Hashtable) msgObj.get("userslist");
					Hashtable oprUser = (Hashtable) msgObj.get("opruser");
					Enumeration e = ulist.keys();
					while (e.hasMoreElements())
					{
						String zuid = (String) e.nextElement();
						String nname =  (String) ulist.get(zuid);
						userlist.add(getContactName(zuid, nname));
					}
					msg = getContactName(""+oprUser.get("zuid"), ""+oprUser.get("nname")) + " " + resource.getRealValue("deleted") + " " + CommonUtil.join(",", userlist);
				}
				else if (mode.equals("GUEST ACCESS"))
				{
					Hashtable oprUser = (Hashtable) msgObj.get("opruser");
					// The access field must be present; only "on" reads as on, any other value as
					// off.
					msg = getContactName(""+oprUser.get("zuid"), ""+oprUser.get("nname")) + " " + resource.getRealValue("turned") + " " + ((msgObj.get("access").equals("on")) ? resource.getRealValue("on") : resource.getRealValue("off")) + " " + resource.getRealValue("guest_access");
				}
				else if (mode.equals("TITLE CHANGE"))
				{
					Hashtable oprUser = (Hashtable) msgObj.get("opruser");
					msg = getContactName(""+oprUser.get("zuid"), ""+oprUser.get("nname")) + " " + resource.getRealValue("names_the_chat_as") + " " + encodeHTML(msgObj.get("title"));
				}
				else if (mode.equals("TRANS SKIPPED"))
				{
					msg = resource.getRealValue("$1_choosed_to_skip_the_transcript_for_this_chat", getContactName(""+msgObj.get("wmsid"), ""+msgObj.get("dname")));
				}
				else if (mode.equals("TRANS ENABLED"))
				{
					msg = resource.getRealValue("$1_enabled_the_transcript_for_this_chat", getContactName(""+msgObj.get("wmsid"), ""+msgObj.get("dname")));
				}
				else if(mode.equals("CONTINUE CHAT"))
				{				
					String title = (String)msgObj.get("title");
					
					if(CommonUtil.isEmpty(title))
					{
						// With no title, titleinfo maps participant ids to names; for an owner's
						// transcript the owner is removed first, and the link text comes from
						// getContactName on the entry CommonUtil.getString returns.
						Hashtable<String,String> titleObj  = (Hashtable)msgObj.get("titleinfo");
						
						if(ownerId != null && titleObj.remove(ownerId) == null)//for oprs' transcript, removing themself from title
						{
							msg = "";
						}
						
						String participant = CommonUtil.getString(titleObj);	//names of other participant
						title = getContactName(participant, titleObj.get(participant));
						
					}
					else
					{
						title = encodeHTML(title);
					}
					
					msg = resource.getRealValue("This_chat_is_a_continuation_of_the_chat_$1", 
							"<a href='#' onclick=WebMessanger.loadContinueChat('"+displayid+"','"+msgObj.get("contchid")+"','"+view+"',this)>"+title+"</a>",1);
				}
				
				else
				{
					msg = "";
				}

				return "<tr><td class='printlfttd-1'>&nbsp;</td><td class='printcntrtd-1 infomsg' colspan='2'><i>" + msg + "</i></td><td class='printrhttd-2 infomsg'>" + getFormattedTime(time) + "</td></tr>";
			}
			catch (Exception e)
			{
				logger.warning("Exception occurred in get infostring " + e.getMessage());
				return "";
			}
		}

		/**
		 * First call: a time on today's date (in the formatter's zone) shows only "hh:mm a",
		 * otherwise the full format. Later calls return "&nbsp;" when the full format matches the
		 * previous message, e.g. two at 10:05 PM; a new minute on the same day shows time only, a
		 * different day the full format. lastmsgTime is updated on every successful call, shared
		 * by tweet, info and sender rows.
		 */
		private String getFormattedTime(long time)
		{
			String strTime = "&nbsp;";
			try
			{
				if (lastmsgTime != -1)
				{
					if (!df.format(new Long(lastmsgTime)).equals(df.format(new Long(time))))
					{
						if (daydf.format(new Long(lastmsgTime)).equals(daydf.format(new Long(time))))
						{
							strTime = todaydf.format(new Long(time));
						}
						else
						{
							strTime = df.format(new Long(time));
						}
					}
				}
				else
				{
					long curtime = System.currentTimeMillis();
					if (daydf.format(new Long(curtime)).equals(daydf.format(new Long(time))))
					{
						strTime = todaydf.format(new Long(time));
					}
					else
					{
						strTime = df.format(new Long(time));
					}
				}
				lastmsgTime = time;
			}
			catch (Exception e)
			{
			}

			return strTime;
		}
	}
}
