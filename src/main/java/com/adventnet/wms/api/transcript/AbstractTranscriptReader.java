package com.adventnet.wms.api.transcript;

import com.adventnet.wms.api.WmsResourceBundle;
import com.adventnet.wms.common.HttpDataWraper;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transcript Reader to read the Transcript String Content.
 */
@Deprecated
public abstract class AbstractTranscriptReader {

	private BufferedReader reader;
	private String chid ;
	private String user;
	private Pattern imagesrcpattern;
	protected WmsResourceBundle resource;
	protected long msgTime=-1;
	protected String msgid="";
	private static final Logger logger =  Logger.getLogger(AbstractTranscriptReader.class.getName());
	private Hashtable details = null ;
	private String prevline=null;
	private long deletedtime=-1;
	private Hashtable meta  = null;

	/**
	 * AbstractTranscriptReader
	 * @param reader
	 * @param chid
	 * @param lang
	 * @param ccode
	 * @param user
	 * @param details
	 */
	protected AbstractTranscriptReader(BufferedReader reader, String chid, String lang, String ccode, String user, Hashtable details)
	{
		this.reader = reader;
		this.chid = chid;
		this.user = user;
		// Group 1 captures the opening quote, plain or backslash-escaped, and \1 requires the same
		// quote to close it. Group 2 is the src value without whitespace. For example, "<img
		// class=x src='a.png'>" yields a.png.
		imagesrcpattern = Pattern.compile("<img[^>]*?\\ssrc=(\"|'|\\\\\"|\\\\')(\\S+)\\1[^>]*?>");
		if(lang != null && ccode != null)
		{
			this.resource = new  WmsResourceBundle(new Locale(lang,ccode));
		}
		else
		{
			this.resource = new WmsResourceBundle(new Locale("",""));
		}
		this.details = details;
		// deletedtime is -1 when absent. A non-numeric value makes the constructor throw
		// NumberFormatException.
		deletedtime = details != null && details.containsKey("deletedtime") ? Long.parseLong(String.valueOf(details.get("deletedtime"))) : -1;
	}

	/**
	 * Closes the underlying reader.
	 * @throws Exception
	 */
	public void close() throws Exception
	{
		reader.close();
	}

	/**
	 * To get the line from the transcript file
	 * @return String
	 * @throws Exception
	 */
	public final String readLine() throws Exception
	{
		String line =null;
		long fromTime = -1;
		long toTime  = -1;
		long removedtime = -1;
		if(details !=null){
			if(details.get("fromTTime") !=null) {
				try {
					// An unparseable fromTTime is printed and left at -1, which means no lower
					// bound.
					fromTime = Long.parseLong((String)details.get("fromTTime"));
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Messages older than the deleted time are skipped
			if (deletedtime > fromTime) {
				fromTime = deletedtime;
				}
			
			if(details.get("toTTime") !=null) {
				try {
					toTime = Long.parseLong((String)details.get("toTTime"));
				}catch (Exception e) {
					e.printStackTrace();
				}

			}
			if(details.get("removedtime") !=null) {
				// Unlike the other bounds, a non-numeric removedtime is not caught and propagates
				// out of readLine.
				removedtime = Long.parseLong((String)details.get("removedtime"));
			}
		}
		while((line =reader.readLine()) != null)
		{
			// A msgtxt line that lacked its closing div was kept in prevline. It is joined to the
			// next physical line so that the message is parsed as a whole.
			if(prevline != null )
			{
				line = prevline+line;
				prevline = null;
			}
			int si =  line.indexOf("<!--");
			if(si == 0)
			{
				int ei = line.indexOf("-->");
				if( ei != -1)
				{
					try{
						meta = null;
						msgid = "";
						// The header has the form "<!--time:msgid-->". For example,
						// "<!--1379916654550:m1-->" gives msgTime 1379916654550 and msgid "m1".
						// Without the colon part, msgid stays "". A line with no header keeps the
						// time of the last header read.
						String[] timestring = line.substring(4,ei).split(":");
						this.msgTime = Long.parseLong(timestring[0]);
						if(timestring.length == 2 )
						{
							msgid = timestring[1];

						}
						line = line.replaceFirst("<!--[0-9_:A-Za-z-]*-->", "");
					}catch(Exception exp)
					{
						logger.log(Level.SEVERE, "Exception in forming message line ",exp);
					}
				}
			}
			// This check runs before the no-range break, so removal ends the transcript even when
			// no time range was requested.
			if(removedtime!=-1 && msgTime> removedtime) {
				logger.info(" User has been removed on this time "+removedtime);
				return null;
			}
			// With no time range, the first line read is accepted as is.
			if(fromTime == -1 && toTime == -1)
			{
				break;
			}
			if(fromTime != -1 && msgTime < fromTime)
			{
				logger.info("Message time less than  requested fromtime : "+ fromTime+" msgTime: "+msgTime );
				continue;
			}

			// Returning null here stops reading entirely. No later line is returned.
			if(toTime != -1 && msgTime > toTime)
			{
				logger.info("Message time greater than  requested totime : "+ toTime+" msg time : "+msgTime );
				return null;
			}
			break;

		}

		if(line == null)
		{
			return null;
		}

		if(line.startsWith("<div class='meta'"))
		{
			try{
				line = line.replaceFirst("<div class='meta[^<]*>", "");
				int divend = line.indexOf("</div>");
				String attstr = line.substring(0,divend);
				this.meta = (Hashtable) HttpDataWraper.getObject(attstr);
				// The offset 6 is the length of "</div>".
				line = line .substring(divend + 6 );
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in removing meta from  message line ",e);
			}

		}



		// The branches are tested in this order. The "more" marker only counts when the line also
		// mentions WebMessanger.transcript.
		if(line.indexOf("<span class='specialmsg'>...... more ......</span>") !=-1 &&  line.indexOf("WebMessanger.transcript") !=-1 ) {
			return formatMore(line);
		}
		else if(line.indexOf("<div class='wmslsinfotxt") != -1)
		{
			String infotext  = line.replaceFirst("<div class='wmslsinfotxt[^>]*>", "");
			infotext = infotext.substring(0, infotext.lastIndexOf("</div>"));
			return formatLSInfoMessage((Hashtable) HttpDataWraper.getObject(infotext));
		}
		else if(line.indexOf("<div class='wmsmeettxt") != -1)
		{
			String infotext  = line.replaceFirst("<div class='wmsmeettxt[^>]*>", "");
			infotext = infotext.substring(0, infotext.lastIndexOf("</div>"));
			return formatMeetingInfoMessage((Hashtable) HttpDataWraper.getObject(infotext));
		}
		// wmsinftxt for the info message
		else if(line.indexOf("<div class='wmsinftxt") != -1)
		{
			String infotext  = line.replaceFirst("<!--[0-9_:]*-->", "");
			// [^{]* stops the match just before the JSON object, which is then decoded.
			infotext  = infotext.replaceFirst("<div class='wmsinftxt[^{]*>", "");
			infotext  = infotext.substring(0, infotext.lastIndexOf("</div>"));
			return formatInfoMessage((Hashtable) HttpDataWraper.getObject(infotext));
		}
		/*
		 * In case of file attachment the transcript will be in the following manner
		 * (1) With attachment properties
		 * <div class='wmsatempty{"attstr":"{\"fname\": \"testing_test_test-1379916654550.doc\", \"size\": \"411 KB\", \"downloadurl\": \"download.do?fsize=411 KB&gk=<key>&chids=testing_test_test-1379916654550\"}"}'></div>
  			   <div class='sendfl' ><img src='images/icon/dwn-arrow.gif' /><a target=_blank href='download.do?fsize=411 KB&gk=<key>&chids=testing_test_test-1379916654550%26fname%3Dtesting_test_test-1379916654550.doc' > testing_test_test-1379916654550.doc</a><span class='sendflinfo'> . Size: 411 KB, Downloads: 0, Last Modified :09.22.2013 15:40 PM</span></div>
  			   
  		(2) Only the download link
		  <div class='sendfl' ><img src='images/icon/dwn-arrow.gif' /><a target=_blank href='download.do?fsize=411 KB&gk=<key>&chids=testing_test_test-1379916654550%26fname%3Dtesting_test_test-1379916654550.doc' > testing_test_test-1379916654550.doc</a><span class='sendflinfo'> . Size: 411 KB, Downloads: 0, Last Modified :09.22.2013 15:40 PM</span></div>
		 */	
		try
	{
	// If parsing throws, control falls through to the code below. There, a sendfl line is
	// formatted as a message with a null msg.
	if(line.indexOf("<div class='sendfl'") != -1)
	{
		Hashtable attprops = null;
		String link = null, filename = null, filesize = null;
		if(line.startsWith("<div class='wmsatempty"))
		{
			try{
				line = line.replaceFirst("<div class='wmsatempty[^>]*>", "");
				int divend = line.indexOf("</div>");
				String attstr = line.substring(0,divend);
				attprops = (Hashtable) HttpDataWraper.getObject(attstr);
				line = line .substring(divend + 6 );
			}catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in handling attachment ",e);
			}

		}
		// Only "download.sas?" links are parsed. Otherwise link, filename and filesize stay null,
		// while attprops may still be set.
		if(line.indexOf("download.sas?") != -1)
		{
			String atttext  = line.replaceFirst("<div class='sendfl[^>]*>", "");
			atttext = atttext.substring(0, atttext.lastIndexOf("</div>"));
			atttext = atttext.replaceFirst("<img src='images/icon/dwn-arrow.gif' />", "");
			String downloadlnk = atttext.substring(0, atttext.indexOf("<span"));
			String downloadinfo = atttext.substring(atttext.indexOf("<span"));

			downloadlnk = downloadlnk.replaceFirst("<a target=_blank href='", "");
			link = downloadlnk.substring(0, downloadlnk.indexOf("' >")) ;
			filename = downloadlnk.substring(downloadlnk.indexOf("' >") + 3);
			filename = filename.substring(0, filename.indexOf("</a>"));
			downloadinfo = downloadinfo.replaceFirst("<span class='sendflinfo'> . Size:", "");
			filesize = downloadinfo.substring(0, downloadinfo.indexOf(","));
			filesize+="";
			filesize = filesize.trim();
			// Given "/download.sas?x=1" and size "411 KB", the link becomes "download.do?fsize=411
			// KB&x=1".
			link = link.replace("/download.sas?", "download.do?fsize="+filesize+"&");
		}



		return formatAttachment(link, filename, filesize, attprops);

	}
	}
	catch (Exception attexp) {
		logger.warning("Exception occurred while handling file attachment"+attexp.getMessage());
	}


		String msg = "";
		String sender = null;
		String dname = null;
		if(line.indexOf("<div class='sendfl'") != -1)
		{
			// Attachment handling failed, so the message is passed on as null
			msg = null;

		}
		else if(line.indexOf("<div class='sender'>") != -1)
		{ 
			try{

				// The sender is taken only when there are two or more closing divs. It is the text
				// between the first and the last of them.
				if(line.lastIndexOf("</div>") != line.indexOf("</div>"))
				{
					sender = line.substring( line.indexOf("</div>") + 6, line.lastIndexOf("</div>"));
					sender = sender.replaceFirst("<div.*>", "");
				}
				dname  = line.substring(line.indexOf("<b>") + 3,line.indexOf("</b>"));
			} catch (Exception es){
				logger.log(Level.SEVERE, "Exception in getting  dname", es);
			}

		}
		else
		{
			msg = line;
			if(line.indexOf("<div class='msgtxt'>") != -1)
			{
				if( line.indexOf("</div>")  > 0)
				{
					// +8 skips "msgtxt'>".
					msg = line.substring(line.indexOf("msgtxt")+8, line.lastIndexOf("</div>"));
				}
				else
				{
					// Returns "" rather than null, since null marks the end. The partial line
					// waits in prevline to be joined with the next line.
					prevline = line;
					return "";
				}
			}
			msg = replaceImageTagWithItsSrc(msg);
		}
		

		return formatMessage(sender,dname,msg);

	}
	/**
	 * To get the Chat Id from the transcript.
	 * @return String
	 */
	protected String getChatId()
	{
		return chid;
	}

	/**
	 * To get the User id from the transcript
	 * @return String
	 */
	protected String getUserId()
	{
		return user ;
	}
	/**
	 * To get the time from the transcript
	 * @return long
	 */
	protected long getTime()
	{
		return msgTime;
	}
	/**
	 * To get the Meta from the transcript
	 *  @return Hashtable
	 */
	protected Hashtable getMeta()
	{
		return meta;
	}

	/**
	 * To get the message ID from the transcript
	 * @return MessageID
	 */
	protected String getMsgID()
	{
		return msgid;
	}

	/**
	 * This method formats the LSInfo Message to a specific message structure
	 * @param msgObj
	 */
	protected String formatLSInfoMessage( Hashtable msgObj)
	{
		return "";
	}

	/**
	 * This method formats the Info Message to a specific message structure
	 *  @param msgObj
	 */
	protected String formatInfoMessage( Hashtable msgObj)
	{
		return "";
	}

	/**
	 * This method formats the Meeting Info Message to a specific message structure
	 * @param msgObj
	 */
	protected String formatMeetingInfoMessage( Hashtable msgObj)
	{
		return "";
	}


	/**
	 * This method formats the Attachment Message to a specific message structure
	 * @param downloadlink
	 * @param filename
	 * @param filesize
	 * @param attprops
	 */
	protected abstract String formatAttachment( String downloadlink, String filename, String filesize, Hashtable attprops);

	/**
	 * This method formats the TranScript Multimessage    to a specific message structure
	 * @param line
	 */
	protected abstract String formatMore(String line);

	/**
	 * This method formats the TranScript Message to a specific message structure
	 * @param sender
	 * @param dname
	 * @param msg
	 */
	protected abstract String formatMessage( String sender, String dname, String msg);


	/**
	 * Replaces each image tag in the message with its src value.
	 * @param msg
	 * @return String
	 */
	private String replaceImageTagWithItsSrc(String msg) {
		Matcher matcher = imagesrcpattern.matcher(msg);

		if (matcher.find()) {
			StringBuffer sb = new StringBuffer();
			do {
				// appendReplacement treats '$' and '\' specially, so the src is escaped to be
				// inserted literally.
				matcher.appendReplacement(sb, escapeReplacementString(matcher.group(2)));
			} while (matcher.find());
			matcher.appendTail(sb);
			msg = sb.toString();
		}

		return msg;
	}

	/**
	 * To escaping the  replacement String
	 * 
	 * @param text
	 * @return the text with '$' and '\' escaped
	 */
	private String escapeReplacementString(String text){
		// Prefixes each '$' or '\' with a backslash. For example, "a$b" becomes "a\$b".
		return text.replaceAll("[$\\\\]", "\\\\$0");
	}
}
