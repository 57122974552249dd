/*
 * Renders a live-support transcript as two-column table rows, one input line per readLine call,
 * with stamp parsing and repeat-time handling close to the chat reader's. TimeFormater keeps row
 * state across calls. A sender line opens a row with only its label cell and sets partial, and a
 * following plain or file line supplies the content cell and the row end. Lines must therefore be
 * read in order through one instance. supportrep, set from each sender line, picks the 'a' or 'v'
 * class prefix for later rows. Info lines become localized event sentences, and the "more" marker
 * becomes a link that reloads the transcript for chid.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.io.BufferedReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

public class LSTranscriptReader {
	private static final Logger logger = Logger.getLogger(LSTranscriptReader.class.getName());
	
	private BufferedReader reader;
	private TimeFormater tf;
	private String user;
	private String ownerId;
	private WmsResourceBundle resource;
	private Hashtable contactInfo;
	private String chid;
	private Hashtable details;
	/**
	 * Holds either an empty string or a style attribute that forces time spans visible. It is
	 * pasted into every time span, and when non-empty it also turns on repeat-time blanking in
	 * getTimeString.
	 */
	private String showtime;
	public LSTranscriptReader (BufferedReader reader,String tzoffset,String user,String ownerId,String chid){
		this.reader = reader;
		tf = new TimeFormater(tzoffset);
		this.user = user;
		this.ownerId = ownerId;
		resource = new WmsResourceBundle(new Locale("",""));
		this.chid = chid;
		this.showtime = "";
		contactInfo = new Hashtable();
	}

	public LSTranscriptReader (BufferedReader reader,String tzoffset,String user,String lang,String ccode,String ownerId, String chid, Hashtable details){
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
		this.chid = chid;
		this.details = details;
		this.showtime = "";
		// This constructor needs a non-null details table; only the exact value "unique" under
		// TIME turns times on. The other constructor leaves details null.
		if(details.get("TIME") != null && "unique".equals(details.get("TIME"))){
			this.showtime = "style='visibility:visible'";
		}
		contactInfo = new Hashtable();
	}

	public String readLine()throws Exception{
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
		String lastMsgTime = "";
		String lastMsgDate = "";
		/**
		 * supportrep starts true, so rows before any sender line use the 'a' classes.
		 * lastUserdname holds the label HTML of the last sender line, and partial stays true while
		 * that line's row is open.
		 */
		boolean supportrep = true;
		String lastUserdname = "";
		boolean partial = false;
		/**
		 * constructor which accepts the offset to calculate the diff and format the time with date
		 * @param tzoffset
		 */
		public TimeFormater(String tzoffset){
			this.tzoffset = tzoffset;
			if(tzoffset != null){
				try{
					// The offset is in minutes, so "-300" gives -18,000,000 ms. A non-numeric
					// value falls back to the JVM default zone.
					int offsetMillis = (new Integer(tzoffset)).intValue() *  60000;
					TimeZone tzone = TimeZone.getTimeZone( "GMT"); //No I18N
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
			
			// Show "more"
			if(str.indexOf("<span class='specialmsg'>...... more ......</span>") != -1 && str.indexOf("WebMessanger.transcript") != -1){
				String moreLink = str;
				moreLink = moreLink.replace("more",resource.getRealValue("more"));
				moreLink = moreLink.replace("WebMessanger.transcript", "LSMessanger.transcript");
				moreLink = moreLink.replace("target=_blank", "");
				moreLink = moreLink.replace("href='#'", "href='javascript:;'");

				return "<tr><td colspan='2' class='t-more'><em><a onclick='LSMessanger.transcript(\""+chid+"\",false)' href='javascript:;'>...... "+resource.getRealValue("more")+" ......</a></em></td></tr>";
			}

			// &nbsp; keeps the time span from collapsing when the line has no usable stamp.
			String strTime = "&nbsp;";
			boolean istimeAvail = false;
			int si = str.indexOf("<!--");
			if(si == 0){
				int ei = str.indexOf("-->");
				if(ei != -1){
					try{
						long time = Long.parseLong((str.substring(4, ei).split(":"))[0]);
						strTime = getTimeString(time);
						// The stamp is removed once it has been read, so the checks below and the
						// output see only the markup.
						str = str.replaceFirst("<!--[0-9:_]*-->","") ;
						istimeAvail = true;
					}
					catch (Exception exp){
						// When exception happened, the str must have to be rendered like normal text
					}
				}
			}
			
			// Info lines go to getLSInfoString. Its null result passes straight out of readLine,
			// the same value readLine gives at end of input.
			if(str.indexOf("<div class='wmslsinfotxt") != -1){
				String infotext = str.replaceFirst("<div class='wmslsinfotxt[^>]*>","") ;         // <div class='wmslsinfotxt wmsquestion'> 
				infotext = infotext.substring(0,infotext.lastIndexOf("</div>"));
				return getLSInfoString(infotext,strTime);
			}
			
			// Render the Attachment Icon
			try{
				// No stamp removal happens here because it was done above. A missing piece, or a
				// size that getAttString cannot parse, throws; after logging, the line is rendered
				// as ordinary text below.
				if(str.indexOf("<div class='sendfl'") != -1 && str.indexOf("download.sas?") != -1 ){
					String atttext =  null;

					atttext = str.replaceFirst("<div class='sendfl[^<]*>","") ;             // <div class='sendfl' title='' >
					atttext = atttext.substring(0,atttext.lastIndexOf("</div>"));

					atttext = atttext.replaceFirst("<img src='images/icon/dwn-arrow.gif' />","");

					String downloadlnk = atttext.substring(0,atttext.indexOf("<span")); 
					String downloadinfo = atttext.substring(atttext.indexOf("<span"));

					// format the download link
					downloadlnk = downloadlnk.replaceFirst("<a target=_blank href='","");
					String link = downloadlnk.substring(0,downloadlnk.indexOf("' >"));
					String filename = downloadlnk.substring(downloadlnk.indexOf("' >")+3);
					filename = filename.substring(0,filename.indexOf("</a>"));

					// get the size
					downloadinfo = downloadinfo.replaceFirst("<span class='sendflinfo'> . Size:","");
					String filesize = ""+downloadinfo.substring(0,downloadinfo.indexOf(",")).trim();

					link = link.replace("/download.sas?","download.do?fsize="+filesize+"&");

					// After a sender line the row is already open, so only the content cell and
					// the row end are returned and partial is cleared. Otherwise a full row with
					// an empty label cell is built.
					if(partial){
						partial = false;
						return "<td class='t-"+(supportrep?"a":"v")+"-filecont'>"+getAttString(link,filename,filesize,strTime, lastUserdname+" "+resource.getRealValue("is Sharing a file with you"))+"</td></tr>";
					}
					else{
						return "<tr><td class='t-"+(supportrep?"a":"v")+"-filelabel'></td><td class='t-"+(supportrep?"a":"v")+"-filecont'>"+getAttString(link,filename,filesize,strTime, lastUserdname+" "+resource.getRealValue("is Sharing a file with you"))+"</td></tr>";
					}
				}
			}catch (Exception attexp){
				logger.warning("Exception while handling attachment"+attexp.getMessage());
			}
			
			
			// An unstamped line without a sender div is rendered as the content closing the row a
			// sender line left open, so no <tr> is emitted here.
			if( str.indexOf("<div class='sender'>") == -1 && !istimeAvail){
				String msg = "<td class='t-"+(supportrep?"a":"v")+"-cont'><span class='t-"+(supportrep?"a":"v")+"-time' "+LSTranscriptReader.this.showtime+">"+strTime+"</span>"+str+"</td></tr>";
				partial = false;
				return msg;
			} 
			else{
				// A stamped line without a sender div gets a complete row with an empty label, and
				// partial is left as it was.
				if( str.indexOf("<div class='sender'>") == -1){
					return "<tr><td class='t-"+(supportrep?"a":"v")+"-label'></td><td class='t-"+(supportrep?"a":"v")+"-cont'><span class='t-"+(supportrep?"a":"v")+"-time' "+LSTranscriptReader.this.showtime+">"+strTime+"</span>"+str+"</td></tr>";//NO I18N
				}
				try{
					// Sender lines only open a row here; the content cell arrives on a following
					// call.
					return wrapBalloon(str,strTime);
				}
				catch (Exception exp){
					return "<tr><td class='t-"+(supportrep?"a":"v")+"-label'>&nbsp;</td><td class='t-"+(supportrep?"a":"v")+"-cont'><span class='t-"+(supportrep?"a":"v")+"-time' "+LSTranscriptReader.this.showtime+">"+strTime+"</span>"+str+"</td></tr>";
				}
			}
		}

		private String getTimeString(long time){
			String strTime = null;
			String msgTime = tonlyf.format(time);
			String msgDate = donlyf.format(time);
			// Repeats in the same minute are blanked only when times are forced visible; otherwise
			// every stamped line shows its time.
			if(!"".equals(LSTranscriptReader.this.showtime) && lastMsgTime.equals(msgDate+" "+msgTime))	{
				return "&nbsp;";
			}

			long curtime = System.currentTimeMillis();
			if (donlyf.format(curtime).equals(msgDate) && lastMsgDate.equals("")){
				strTime = msgTime;
			}	else if(lastMsgDate.equals(msgDate)){
				strTime = msgTime;
			}	else			{
				// This prints a value such as "5 Mar, 3:04 PM ". The date is stored so later lines
				// on the same date show only the time.
				strTime = df.format(time);
				lastMsgDate = msgDate;
			}
			lastMsgTime = msgDate+" "+msgTime;
			return strTime;
		}

		private String wrapBalloon(String str,String time){
			try{
				// The text runs from one character past "</b>" to one character before the first
				// "</div>". For "<div class='sender'><b>Ann</b> says:</div>" this gives "says".
				// Every occurrence of it is then removed, leaving "<div class='sender'><b>Ann</b>
				// :</div>".
				String says = str.substring(str.indexOf("</b>") + "</b>".length() + 1, str.indexOf("</div>")-1 );
				str = str.replace(says,"");
				// matches needs the whole line to fit, so supportrep is true only when a wmsempty
				// div appears and the line ends with </div>. If the substring above throws,
				// supportrep keeps its old value.
				if(str.matches(".*<div class='wmsempty'.*</div>")){
					supportrep = true;
				}
				else{
					supportrep = false;
				}
			}catch(Exception e){
				logger.warning("Exception occurred while constructing wrapper "+e.getMessage());
			}
			// The stored value is the whole remaining label HTML, which later prefixes the
			// file-sharing message.
			lastUserdname = str;
			partial = true;
			return "<tr><td class='t-"+(supportrep?"a":"v")+"-label'>"+str+"</td>";
		}
		
		/**
		 * Function to render the Attachment with FileType Icon 
		 * @param downloadlink
		 * @param filename
		 * @param filesize
		 * @param timestr
		 * @param downloadmsg
		 * @return
		 * @throws Exception
		 */
		private String getAttString(String downloadlink,String filename,String filesize,String timestr,String downloadmsg)throws Exception{
			// Links containing mime=image also get a 280 by 280 preview of the same link. Both
			// forms parse filesize as a long for getMemSize, so a size like "12 KB" throws back to
			// format.
			boolean isImage = downloadlink.indexOf("mime=image") != -1;

			if(isImage){
				return "<span class='t-"+(supportrep?"a":"v")+"-filetime' "+LSTranscriptReader.this.showtime+">"+timestr+"</span>" + downloadmsg+"<div class='marginfour'><img src='"+downloadlink+"' width='280' height='280' >"
				+"<div><a href='"+downloadlink+"'>"+"<img class='trans-renderimg' src='/images/download.gif'  /> "+filename+"</a>"
				+" - ( "+resource.getRealValue("Size")+":"+CommonUtil.getMemSize(Long.parseLong(filesize))+" )</div></div>";
			}
			else{
				return "<span class='t-"+(supportrep?"a":"v")+"-filetime' "+LSTranscriptReader.this.showtime+">"+timestr+"</span>"
				+downloadmsg+"<div class='marginfour'>"
				+"<div><a href='"+downloadlink+"'>"+"<img class='trans-renderimg' src='/images/download.gif'  /> "+filename+"</a>"
				+" - ( "+resource.getRealValue("Size")+":"+CommonUtil.getMemSize(Long.parseLong(filesize))+" )</div></div>";
			}
		}
		
		// Method to render the infoMessage from transferring, blocking, ending supports, visitor leaving, inviting agents
		// and information related to who accepted and who rejected the transfer
		private String getLSInfoString(String str,String timeStr){
			Hashtable msgObj = new Hashtable();
			try{
				// The info text is decoded into a Hashtable. A wrong type, a missing opruser or
				// userlist, or any other failure is logged and gives null.
				msgObj = (Hashtable)HttpDataWraper.getObject(str);
				String mode = (String)(msgObj.get("mode"));
				// fails on a missing or malformed time
				Long.parseLong((String)msgObj.get("time"));

				// A missing mode, or a mode not listed below, yields null. QUESTION yields an
				// empty string, so nothing is shown for it.
				if(mode == null){
					return null;
				}

				String msg = null;
				if(mode.equals("TRANSFER")){
					Hashtable  ulist = (Hashtable)msgObj.get("userlist");
					Hashtable oprUser = (Hashtable)msgObj.get("opruser");
					// For TRANSFER and ADDSUPPORTREP, the opruser dname is the actor and the
					// userlist dname is the other party, joined by trimmed resource phrases.
					msg = oprUser.get("dname") + " " + resource.getTrimmedValue("is_transfering_this_chat_to") + " " + ulist.get("dname");
				}
				else if(mode.equals("BLOCK_VISITOR")){
					Hashtable oprUser = (Hashtable)msgObj.get("opruser");
					msg = oprUser.get("dname") + " " + resource.getTrimmedValue("has_blocked_the_visitor");
				}
				else if(mode.equals("END_SUPPORT")){
					Hashtable oprUser = (Hashtable)msgObj.get("opruser");
					msg = oprUser.get("dname") + " " + resource.getTrimmedValue("ended_this_support_session");
				}
				else if(mode.equals("VISITOR_LEFT")){
					msg = resource.getTrimmedValue("visitor_left_this_support_session");
				}
				else if(mode.equals("ACCEPT_TRANSFER")){
					Hashtable oprUser = (Hashtable)msgObj.get("opruser");
					msg = oprUser.get("dname") + " " + resource.getTrimmedValue("accepted_the_transfer_request");
				}
				else if(mode.equals("REJECT_TRANSFER")){
					Hashtable oprUser = (Hashtable)msgObj.get("opruser");
					msg = oprUser.get("dname") + " " + resource.getTrimmedValue("rejected_the_transfer_request");
				}
				else if(mode.equals("QUESTION")){
					return ""; // Question infomessage need not be shown
				}
				else if(mode.equals("ADDSUPPORTREP")){
					Hashtable oprUser = (Hashtable)msgObj.get("opruser");
					Hashtable  ulist = (Hashtable)msgObj.get("userlist");
					msg = oprUser.get("dname") + " " + resource.getTrimmedValue("has_invited") + " " + ulist.get("dname");
				}

				if(msg == null){
					return null;
				}

				// Info rows always use the 't-o' classes, whatever supportrep holds.
				return "<tr><td class='t-o-label'>&nbsp;</td><td class='t-o-cont'><span class='t-o-time' "+LSTranscriptReader.this.showtime+">"+timeStr+"</span>"+msg+"</td></tr>";
			}catch(Exception e){
				logger.warning("Exception occurred in get infostring "+e.getMessage());
				return null;
			}
		}
	}
}
