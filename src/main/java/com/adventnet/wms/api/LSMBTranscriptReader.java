/*
 * Turns raw transcript lines into display HTML, one line per readLine call. readLine pulls the
 * next line from the wrapped BufferedReader and passes it to the inner TimeFormater, which chooses
 * a rendering from the markers it finds. File-share lines become a download box. Lines that open
 * with an <!--millis:...--> stamp become either a sender heading or a message body with a
 * shortened time. Unmarked lines become plain message divs. TimeFormater remembers the last date
 * and minute it showed, so lines must go through one instance in transcript order for repeated
 * times to be dropped.
 */
package com.adventnet.wms.api;

import java.io.BufferedReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

public class LSMBTranscriptReader {
	private BufferedReader reader;
	private TimeFormater tf;
	private String user;
	private String ownerId;
	private WmsResourceBundle resource;
	private Hashtable contactInfo;
	private static final Logger logger = Logger.getLogger(LSMBTranscriptReader.class.getName());
	/**
	 * The constructor accepts the BufferedReader and offset of the time to format it
	 * @param reader
	 * @param tzoffset
	 */
	public LSMBTranscriptReader (BufferedReader reader,String tzoffset,String user,String ownerId){
		this.reader = reader;
		tf = new TimeFormater(tzoffset);
		this.user = user;
		this.ownerId = ownerId;
		resource = new WmsResourceBundle(new Locale("",""));
		contactInfo = new Hashtable();
	}

	public LSMBTranscriptReader (BufferedReader reader,String tzoffset,String user,String lang,String ccode,String ownerId){
		this.reader = reader;
		tf = new TimeFormater(tzoffset);
		if(lang!=null && ccode!=null){
			resource = new WmsResourceBundle(new Locale(lang,ccode));
		}
		else{
			resource = new WmsResourceBundle(new Locale("",""));
		}
		this.user = user;
		this.ownerId = ownerId;
		contactInfo = new Hashtable();
	}

	public String readLine()throws Exception{
		// At end of input the reader gives null, and format passes that null straight back.
		return tf.format(reader.readLine());
	}

	public void close()throws Exception{
		reader.close();
	}

	class TimeFormater
	{
		String tzoffset = null;
		DateFormat df = new SimpleDateFormat("d MMM, h:mm a ");
		DateFormat donlyf = new SimpleDateFormat("d MMM");
		DateFormat tonlyf = new SimpleDateFormat("h:mm a");
		/**
		 * Both fields start empty, which getTimeString reads as "nothing shown yet". lastMsgTime
		 * holds the date and minute of the last stamped message, and lastMsgDate holds the last
		 * date that was printed in full.
		 */
		String lastMsgTime = "";
		String lastMsgDate = "";
		/**
		 * constructor which accepts the offset to calculate the diff and format the time with date
		 * @param tzoffset
		 */
		public TimeFormater(String tzoffset){
			this.tzoffset = tzoffset;
			if(tzoffset != null){
				try{
					// The offset is read as minutes, so "330" gives 19,800,000 ms. A non-numeric
					// offset throws, and the catch falls back to the JVM default zone. A null
					// offset leaves the formats on the zone they were created with.
					int offsetMillis = (new Integer(tzoffset)).intValue() *  60000;
					TimeZone tzone = TimeZone.getTimeZone( "GMT"); 
					tzone.setRawOffset(offsetMillis);
					df.setTimeZone(tzone);
					donlyf.setTimeZone(tzone);
					tonlyf.setTimeZone(tzone);
				}catch (Exception exp){
					logger.warning("Exception while setting time format, so setting default formats"+exp.getMessage());
					df.setTimeZone(TimeZone.getDefault());
					donlyf.setTimeZone(TimeZone.getDefault());
					tonlyf.setTimeZone(TimeZone.getDefault());		
				}
			}
		}
		/**
		 * In the msg will format the time and div to a suitable format to render in the transcript page
		 * @param str
		 * @return
		 */
		public String format(String str){
			if(str == null){
				return null;
			}

			// Render the Attachment Icon
			try{
				// Both markers must be present. If a later substring call fails because an
				// expected piece is missing, the exception is logged and the line falls through to
				// the ordinary rendering below.
				if(str.indexOf("<div class='sendfl'") != -1 && str.indexOf("download.sas?") != -1 ){
					String atttext =  null;

					atttext = str.replaceFirst("<!--[0-9:_]*-->","") ;
					atttext = atttext.replaceFirst("<div class='sendfl[^<]*>","") ;             // <div class='sendfl' title='' >
					atttext = atttext.substring(0,atttext.lastIndexOf("</div>"));

					atttext = atttext.replaceFirst("<img src='images/icon/dwn-arrow.gif' />","");

					// The text before the first <span is the anchor holding the link and file
					// name; the rest holds the size information.
					String downloadlnk = atttext.substring(0,atttext.indexOf("<span")); 
					String downloadinfo = atttext.substring(atttext.indexOf("<span"));

					// format the download link
					downloadlnk = downloadlnk.replaceFirst("<a target=_blank href='","");
					String link = downloadlnk.substring(0,downloadlnk.indexOf("' >"));
					String filename = downloadlnk.substring(downloadlnk.indexOf("' >")+3);
					filename = filename.substring(0,filename.indexOf("</a>"));

					// get the size
					downloadinfo = downloadinfo.replaceFirst("<span class='sendflinfo'> . Size:","");
					// replaceFirst treats its pattern as a regex, so the dot matches any single
					// character. The size is whatever precedes the first comma, so " 12 KB, ..."
					// gives "12 KB".
					String filesize = (""+downloadinfo.substring(0,downloadinfo.indexOf(","))).trim();

					// For link "/download.sas?id=5" and size "12 KB" this yields
					// "download.do?fsize=12 KB&id=5"; the leading slash goes with the old path.
					link = link.replace("/download.sas?","download.do?fsize="+filesize+"&");

					return getAttString(link,filename,filesize);
				}
			}catch (Exception attexp){
				logger.warning("Exception while handling attachment"+attexp.getMessage());
			}

			if( str.indexOf("<div class='sender'>") == -1 && str.indexOf("<!--") == -1){
				str = getMessage(str,"");
				return str;
			} else {
				int si = str.indexOf("<!--");
				// Only a comment at the very start counts as a stamp. A comment later in the line
				// returns the line unchanged. A leading comment with no closing --> reaches the
				// final return, also unchanged.
				if(si == 0){
					int ei = str.indexOf("-->");
					if(ei != -1){
						try{
							// The first colon-separated field is the millisecond value, so
							// "<!--123:9-->" gives 123.
							long time = Long.parseLong((str.substring(4, ei).split(":"))[0]);
							String strTime = getTimeString(time);
							if( str.indexOf("<div class='sender'>") == -1){
								return getMessage(str.substring(ei+3),strTime);
							}
							return wrapBalloon(str.substring(ei+3),strTime);
						}
						catch (Exception exp){
							// If the stamp is not a number, the whole raw line, comment included,
							// goes into a plain message div.
							return "<div class='nw-mess'>"+str+"</div>";
						}
					}
				}else{
					return str;
				}
			}
			return str;
		}

		/**
		 * Function to render the Attachment download link
		 * @param downloadlink
		 * @param filename
		 * @param filesize
		 * @return
		 * @throws Exception
		 */
		private String getAttString(String downloadlink,String filename,String filesize)throws Exception{		
			StringBuffer translbuffer = new StringBuffer();
			translbuffer.append("<div class='download'>");
			translbuffer.append(filename);
			translbuffer.append("<span class='grayish'>");
			translbuffer.append("("+filesize+")");
			translbuffer.append("</span>");
			translbuffer.append(" <a href='");
			translbuffer.append(downloadlink);
			translbuffer.append("' target='_blank' >");
			translbuffer.append(resource.getRealValue("Download"));
			translbuffer.append("</a></div>");
			return translbuffer.toString();
		}

		private String getTimeString(long time){
			String strTime = null;
			String msgTime = tonlyf.format(time);
			String msgDate = donlyf.format(time);
			// When a second message falls in the same minute on the same date, it gets an empty
			// time.
			if(lastMsgTime.equals(msgDate+" "+msgTime))	{
				return "";
			}

			long curtime = System.currentTimeMillis();
			// The first stamped message from today shows only its time. lastMsgDate stays empty,
			// so later messages from today keep taking this branch.
			if (donlyf.format(curtime).equals(msgDate) && lastMsgDate.equals("")){
				strTime = msgTime;
			}	else if(lastMsgDate.equals(msgDate)){
				strTime = msgTime;
			}	else			{
				// Any other date prints date and time, such as "5 Mar, 3:04 PM ". That date is
				// then recorded, so following messages on it show only the time.
				strTime = df.format(time);
				lastMsgDate = msgDate;
			}
			lastMsgTime = msgDate+" "+msgTime;
			return strTime;
		}

		private String wrapBalloon(String str,String time){
			String dname = "";
			try{
				if(str.indexOf("<div class='sender'><b>") != -1)
				{
					// The name is the text between the first <b> and the first </b>. If those tags
					// are out of order, the exception is logged and the name stays empty; nothing
					// else from str is kept.
					dname = str.substring(str.indexOf("<b>")+3, str.indexOf("</b>") );
				}
			}catch(Exception e){
				logger.warning("Exception occurred while constructing wrapper "+e.getMessage());
			}
			return "<div class='eachmess'><div class='pmess'><img width='20' height='20' src='/images/jerry.png' class='pto'><div><span class='wbg'>" //NO I18N
				+resource.getRealValue("$1_says",dname)+"<span class='tm'>"+time+"</span></span></div></div></div>";
		}

		private String getMessage(String str,String time){
			if(str.indexOf("<div class='msgtxt'>") != -1){
				// The body runs from after the msgtxt div to the first </div> in the line, and
				// only in this case does the time get its own nw-tm div. Without msgtxt, the whole
				// line is the body and the time is prefixed bare.
				str = str.substring(str.indexOf("<div class='msgtxt'>")+"<div class='msgtxt'>".length(), str.indexOf("</div>"));
				if(time != "")
					time = "<div class='nw-tm' ><span class='tm'>"+time+"</span></div>";
			}
			return time+"<div class='nw-mess'>"+str+"</div>";//No I18N
		}

	}
}
