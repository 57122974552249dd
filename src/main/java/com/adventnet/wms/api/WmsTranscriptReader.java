/*
 * Reads a stored chat transcript line by line and rewrites each line into HTML definition-list
 * markup for display. The constructor pulls locale, date pattern, time-zone offset, user, owner,
 * view, display id and a cutoff time from a parameter table. readLine passes each raw line through
 * the inner TimeFormater, which turns embedded timestamps into localized times, info records into
 * translated sentences, and sender lines into balloon headers. TimeFormater keeps the last shown
 * date and minute between calls, so lines must be formatted in transcript order, and contactInfo
 * caches display names by id across the whole transcript.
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

public class WmsTranscriptReader
{
    private BufferedReader reader;
    private TimeFormater timeFormater;
    private String user;
    private String ownerId;
    private WmsResourceBundle resource;
    /**
     * Filled by fillCache and read by both getContactName and wrapBalloon, so a name stored by one
     * is reused by the other for the life of this reader.
     */
    private Hashtable contactInfo;
    String dateformat;
	private String view;
    /**
     * Cutoff timestamp; -1 means no cutoff, otherwise format drops every line stamped later than
     * this value.
     */
    private Long removedtime;
    private String displayid;
    private static final Logger logger = Logger.getLogger(WmsTranscriptReader.class.getName());

    public WmsTranscriptReader(BufferedReader inputstream,Hashtable paramDetails)
    {
        reader=inputstream;
        String lang = (String) paramDetails.get("lang");
        String ccode = (String) paramDetails.get("ccode");
        // dateformat must be assigned before the TimeFormater is built on the next line, because
        // its constructor reads this outer field to choose the date-time pattern.
        dateformat = (String) paramDetails.get("dateformat");
        timeFormater = new TimeFormater((String)paramDetails.get("tzoffset"));

        // If either lang or ccode is missing, the bundle is built with an empty-language,
        // empty-country Locale.
        if (lang != null && ccode != null) {
            resource = new WmsResourceBundle(new Locale(lang, ccode));
        }
        else {
            resource = new WmsResourceBundle(new Locale("", ""));
        }
        user = (String) paramDetails.get("user");
        ownerId = (String) paramDetails.get("ownerId");
		view = (String) paramDetails.get("view");
		displayid = (String) paramDetails.get("displayid");
		// String.valueOf lets the value be stored as a Long or a String; a non-numeric value
		// throws NumberFormatException out of the constructor.
		removedtime = paramDetails.containsKey("removedtime") ? Long.parseLong(String.valueOf(paramDetails.get("removedtime"))) : -1;

      //cache of contact names keyed by zuid
        contactInfo = new Hashtable();
    }


    /**
     * Yields null once the underlying reader is exhausted, because format passes null through; a
     * line past the removed-time cutoff also yields null, so a caller that loops until null stops
     * there too.
     */
    public String readLine() throws Exception{
        return timeFormater.format(reader.readLine());
    }

    public void close() throws Exception
    {
        reader.close();
    }

    /**
     * Holds per-transcript formatting state: three date formats built once, plus the last rendered
     * date and minute that getTimeString compares against to suppress repeated times.
     */
    class TimeFormater{

        String tzoffset=null;
        DateFormat dateTimeFormat;
        DateFormat dateOnlyFormat;
        DateFormat timeOnlyFormat;
        String lastMsgTime="";
        String lastMsgDate="";
        public TimeFormater(String offset){
            dateTimeFormat = new SimpleDateFormat("EEE, d MMM, hh:mm a");	
            dateOnlyFormat = new SimpleDateFormat("d MMM");	
            timeOnlyFormat = new SimpleDateFormat("h:mm a");	
            try
            {
                // An invalid user pattern makes SimpleDateFormat throw IllegalArgumentException,
                // caught below so the default date-time pattern stays.
                if(dateformat!=null)
                    dateTimeFormat = new SimpleDateFormat(dateformat+" hh:mm a");	
            }catch(Exception validationexp) //Invalid date-format
            {}
            tzoffset=offset;
            if(tzoffset!=null)
            {
                try
                {
                    // The offset is in minutes; for example "330" gives 330 × 60000 = 19,800,000
                    // ms. A non-integer offset throws and falls back to the JVM default zone, and
                    // with no offset the formats keep the zone they were created with.
                    int offsettime = (new Integer(tzoffset).intValue()) * 60000;
                    TimeZone tzone = TimeZone.getTimeZone("GMT");
                    tzone.setRawOffset(offsettime);
                    dateTimeFormat.setTimeZone(tzone);	
                    dateOnlyFormat.setTimeZone(tzone);	
                    timeOnlyFormat.setTimeZone(tzone);	
                }catch(Exception exp){
                    logger.warning("Exception while setting time format, so setting default formats"+exp.getMessage());
                    dateTimeFormat.setTimeZone(TimeZone.getDefault());
                    dateOnlyFormat.setTimeZone(TimeZone.getDefault());
                    timeOnlyFormat.setTimeZone(TimeZone.getDefault());
                }
            }
        }

        public String format(String text){
            if(text==null)
                return null;

            if(user!=null)
            { 
                // 13 is the length of "download.sas?", so the user key becomes the first query
                // parameter: "x/download.sas?f=1" with user u1 becomes "x/download.sas?k=u1&f=1".
                int attPos = text.indexOf("download.sas?");
                if(attPos!=-1)
                    text = text.substring(0,attPos+13)+"k="+user+"&"+text.substring(attPos+13);
            }

            // Info lines carry a serialized record inside a wmsinftxt div; the leading comment,
            // the opening tag and the last closing div are stripped so only the record reaches
            // getInfoString. A line with no "</div>" makes substring throw out of format.
            if(text.indexOf("<div class='wmsinftxt") !=-1)
            {
                String infotext = null;

                infotext = text.replaceFirst("<!--[0-9_:A-Za-z-]*-->","");

                infotext = infotext.replaceFirst("<div class='wmsinftxt[^{]*>","");			    

                infotext = infotext.substring(0,infotext.lastIndexOf("</div>"));			    

                return getInfoString(infotext);
            }

            // replace swaps every occurrence of "more" in the line for the localized word, not
            // only the one inside the span.
            if( text.indexOf("<span class='specialmsg'>...... more ......</span>")!=-1 && text.indexOf("WebMessanger.transcript")!=-1) {
                return text.replace("more",resource.getRealValue("more")); 
            }

            // Lines with neither a sender div nor a comment are wrapped as a plain info row; lines
            // that match but do not begin with a comment, or lack its closing "-->", are returned
            // unchanged apart from meta removal.
            if( text.indexOf("<div class='sender'>")!=-1 || text.indexOf("<!--")!=-1)
            {

                int metaindex = text.indexOf("<div class='meta'");
                if(metaindex != -1) {
                    // Cuts from the start of the meta div through the first "</div>" in the line;
                    // 6 is that tag's length.
                    int divend = text.indexOf("</div>");
                    text = text.substring(0, metaindex)+text.substring(divend+6);
                }

                int si = text.indexOf("<!--");
                if(si==0)
                {
                    int ei = text.indexOf("-->");
                    if(ei!=-1)
                    {
						try
						{
							// Skips the 4-character "<!--" and parses the part before the first
							// colon, so "<!--1500:7-->..." gives time 1500. A non-numeric value
							// lands in the catch and the line is shown without a time.
							long time = Long.parseLong(text.substring(4,ei).split(":")[0]);
							if(removedtime != -1 && time > removedtime)
								return null;
							// Without a sender div the whole line, comment included, becomes an
							// info row with the time floated right; sender lines drop the comment
							// and go to wrapBalloon.
							if(text.indexOf("<div class='sender'>")==-1)
								return "<dd class='wmstxt1'><span class='wms-ctime' style='float:right;'>"+getTimeString(time)+"</span>"+text+"</dd>";
							return wrapBalloon(text.substring(ei+3),getTimeString(time));
						}catch(Exception exp){
							return "<dd class='wmstxt1'>"+text+"</dd>";
						}
                    }
                }
            }
			else
			{
				String msg = "<dd class='wmstxt1'>"+text+"</dd>";
				return msg;
			}

            return text;
        }

        private String balStart = "<dt class='wmssender1'>";
        private String balEnd = "</dt>";

        /**
         * data is a serialized Hashtable with a "mode" key. Unknown modes give an empty info row.
         * Any exception, such as a missing key, is logged and returns "".
         */
        private String getInfoString(String data)
        {
            try
            {
                Hashtable msgObj=new Hashtable();
                msgObj = (Hashtable) HttpDataWraper.getObject(data);

                // A missing mode makes equals throw, which the catch turns into ""; each branch
                // reads its own keys, and every branch built on opruser starts with the acting
                // user's name.
                String mode = (String)msgObj.get("mode");
                String msg = null;
                if(mode.equals("GUEST ENTERED")) {
                    msg = resource.getRealValue("Guest")+IAMEncoder.safeEncodeHTML(" "+msgObj.get("nname"))+" "+resource.getRealValue("entered_the_chat");
                }
                else if(mode.equals("USER ADDED")) {
                    ArrayList userlist = new ArrayList();
                    Hashtable ulist = (Hashtable)msgObj.get("userslist");
                    Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                    // Hashtable key order is not insertion order, so the joined names can appear
                    // in any order.
                    Enumeration e = ulist.keys();
                    while(e.hasMoreElements()){
                        String zuid = (String)e.nextElement();
                        String nname = (String)ulist.get(zuid);
                        userlist.add(getContactName(zuid,nname));
                    }
                    msg = getContactName(""+oprUser.get("zuid"),""+oprUser.get("nname"))+" "+resource.getRealValue("added")+" "+CommonUtil.join(",",userlist);
                }
                else if(mode.equals("GUEST LEFT")) {
                    msg = resource.getRealValue("Guest")+IAMEncoder.safeEncodeHTML(" "+msgObj.get("nname"))+" "+resource.getRealValue("left_the_chat");
                }
                else if(mode.equals("USER DELETED")) {
                    ArrayList userlist = new ArrayList();
                    Hashtable ulist = (Hashtable)msgObj.get("userslist");
                    Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                    Enumeration e = ulist.keys();
                    while(e.hasMoreElements()){
                        String zuid = (String)e.nextElement();
                        String nname = (String)ulist.get(zuid);
                        userlist.add(getContactName(zuid,nname));
                    }
                    msg = getContactName(""+oprUser.get("zuid"),""+oprUser.get("nname"))+" "+resource.getRealValue("deleted")+" "+CommonUtil.join(",",userlist);
                }
                else if(mode.equals("GUEST ACCESS")) {
                    Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                    // Any access value other than "on" is shown as off.
                    msg = getContactName(""+oprUser.get("zuid"),""+oprUser.get("nname"))+" "+resource.getRealValue("turned")+" "+(msgObj.get("access").equals("on") ?resource.getRealValue("on"):resource.getRealValue("off"))+" "+resource.getRealValue("guest_access");
                }
                else if(mode.equals("TITLE CHANGE")) {
                    Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                    String title=(String)msgObj.get("title");
                    // An empty title is reported as a cleared title, with the acting user's name
                    // filled into the chat.title.clear text.
                    if(!CommonUtil.isEmpty(title))
                     msg = getContactName(""+oprUser.get("zuid"),""+oprUser.get("nname"))+" "+resource.getRealValue("names_the_chat_as")+" "+IAMEncoder.safeEncodeHTML(title);
                    else
                     msg = resource.getRealValue("chat.title.clear",getContactName(""+oprUser.get("zuid"),""+oprUser.get("nname")));
                }
				else if(mode.equals("TRANS SKIPPED")) {
					msg=resource.getRealValue("$1_choosed_to_skip_the_transcript_for_this_chat", getContactName(""+msgObj.get("wmsid"),""+msgObj.get("dname")));
				}
				else if(mode.equals("TRANS ENABLED")) {
					msg=resource.getRealValue("$1_enabled_the_transcript_for_this_chat", getContactName(""+msgObj.get("wmsid"),""+msgObj.get("dname")));
				}
				else if(mode.equals("CONTINUE CHAT")) {
					String title=(String)msgObj.get("title");
					    // With no stored title, the owner is removed from titleinfo so the link is
					    // labelled with a participant taken from the remaining entries.
					    if(CommonUtil.isEmpty(title))
					    {
							Hashtable<String,String> titleObj = (Hashtable)msgObj.get("titleinfo");
							if(ownerId != null && titleObj.remove(ownerId)==null)
								msg="";
		  					String participant =CommonUtil.getString(titleObj);
		  					title=getContactName(participant,titleObj.get(participant));
					    }
					    else
					    {
							title=IAMEncoder.safeEncodeHTML(title);
					    }
						msg=resource.getRealValue("This_chat_is_a_continuation_of_the_chat_$1","<a href='#' onclick=WebMessanger.loadContinueChat('"+escapeScriptString(displayid)+"','"+escapeScriptString(msgObj.get("contchid"))+"','"+escapeScriptString(view)+"',this)>"+title+"</a>",1);
				}
                else
                    msg = "";

                // Every known mode and the empty fallback end in the same info-row markup.
                return "<dd class='wmstxt1'><div class='inftxt'>"+msg+"</div></dd>";
            }
            catch (Exception e)
            {
                logger.warning("Exception occurred in get infostring " + e.getMessage());
                return "";
            }
        }

        private String getContactName(String zuid,String nname)
        {
        	// When ids are not in use, the passed nickname is shown HTML-encoded and the cache is
        	// not touched.
        	if(!ConfManager.isZuid()){
              return IAMEncoder.safeEncodeHTML(nname) ; 
            }
            String contactname=null;
            // The first name seen for an id wins: later calls return the cached name even if a
            // different nickname is passed, and an empty nickname falls back to the id itself.
            if(contactInfo.get(zuid)!=null)
            {
              contactname = ""+contactInfo.get(zuid);
            }
            else
            {
              try
              {
                if(!CommonUtil.isEmpty(nname)){
                  contactname = nname;
                }else{
                  contactname = zuid;
                }
                fillCache(zuid,contactname);
              }
              catch(Exception exp)
              {
                contactname = nname;
              }
            }
			return IAMEncoder.safeEncodeHTML(contactname);
        }

        private void fillCache(String zuid,String nname)
        {
          // Concatenating with "" turns a null id or name into the text "null", because
          // Hashtable.put throws on null keys or values.
          contactInfo.put(""+zuid,""+nname);
        }

        private String escapeScriptString(Object value)
        {
            String str = String.valueOf(value);
            StringBuilder sb = new StringBuilder(str.length());
            for(int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.')
                    sb.append(c);
                else
                    sb.append(String.format("\\u%04x", (int) c));
            }
            return sb.toString();
        }

        /**
         * Returns "" when the message falls in the same minute as the previous one. Otherwise the
         * first message of today shows only h:mm a, a message on the same date as the last full
         * stamp shows only the time, and any other message shows the full date-time and becomes
         * the new reference date.
         */
        private String getTimeString(long time){
            String strTime = null;
            String msgTime = timeOnlyFormat.format(time);
            String msgDate = dateOnlyFormat.format(time);
            if(lastMsgTime.equals(msgDate+" "+msgTime))
                return "";
            else{
                long curtime = System.currentTimeMillis();
                if(dateOnlyFormat.format(curtime).equals(msgDate) && lastMsgDate.equals("")){
                    strTime = msgTime;
                }else if(lastMsgDate.equals(msgDate)){
                    strTime = msgTime;
                }else{
                    strTime = dateTimeFormat.format(time);
                    lastMsgDate = msgDate;
                }
                lastMsgTime = msgDate+" "+msgTime;
            }
            return strTime;
        }

        private String wrapBalloon(String content,String time)
        { 
            try
            {
                // +5 skips "</b>" plus one more char, and -1 stops one char before the first
                // "</div>"; if either tag is missing this throws, is logged, and content is kept
                // whole.
                String says = content.substring(content.indexOf("</b>")+5,content.indexOf("</div>")-1);
                String zuid=null;
                String nickname=null;
                try{
                    // Only with ids enabled, an owner set and a wmsempty div: the id is taken from
                    // between the first and last "</div>" with its opening div stripped, and an id
                    // not yet cached is stored under the literal name "nickname".
                    if(ConfManager.isZuid() && content.matches(".*<div class='wmsempty'.*</div>") && ownerId != null){

                        zuid=content.substring(content.indexOf("</div>")+6,content.lastIndexOf("</div>"));
                        zuid=zuid.replaceFirst("<div.*>","");
                        if(contactInfo.get(zuid)!=null)
                        {
                          nickname=""+contactInfo.get(zuid);
                        }
                        else
                        {
                          nickname="nickname";
                          fillCache(zuid,nickname);
                        }
                    }
                }catch(Exception e){}
                // With a nickname the header shows only that encoded name; otherwise the extracted
                // text is cut out of the original markup.
                if(nickname!=null)
                    content = IAMEncoder.safeEncodeHTML(nickname);
                else
                    content = content.replace(says, "");
            }
            catch(Exception e)
            {
                logger.warning("Exception occurred while constructing wrapper " + e.getMessage());
            }
            return balStart + "<span class='wms-ctime'>"+time+"</span>"+content + balEnd;
        }
    }

}
