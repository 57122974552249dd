/*
 * Reads a stored chat transcript line by line and rewrites each line's HTML for display.
 * File-share entries, info events, tweet entries and sender messages are rebuilt with localized
 * text, and time headers are converted to the viewer's offset. The constructor pulls locale, date
 * format, offset and viewer details from a Hashtable, and readLine passes each raw line through
 * the inner formatter. The formatter keeps state across lines (the last shown date and time, the
 * last sender's name and a name cache), so lines must be read in order through one instance.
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

public class ChatTranscriptReader
{
	private BufferedReader reader; 
	private TimeFormater tf;	
	private String user; 
	private String ownerId; 
	private WmsResourceBundle resource;
	private Hashtable contactInfo;
	String dateformat;
	private String view;
	private String displayid;
	private String k;
	private Long removedtime;
	private static final Logger logger=Logger.getLogger(ChatTranscriptReader.class.getName());
	/**
	 * A missing "removedtime" key sets -1, which means no cutoff; a present value that is not a
	 * number makes the constructor throw NumberFormatException.
	 */
	public ChatTranscriptReader(BufferedReader reader,Hashtable details)
	{
		this.reader = reader;
		String lang = (String)details.get("lang");
		String ccode = (String)details.get("ccode");
		this.dateformat = (String)details.get("dateformat");
		// The formatter is built after dateformat is assigned because its constructor reads that
		// field to choose its header pattern.
		this.tf=new TimeFormater((String)details.get("tzoffset"));
		// Both language and country must be present to get a specific locale; otherwise the empty
		// locale is used.
		if((lang!=null)&&(ccode!=null))
		{
			resource=new WmsResourceBundle(new Locale(lang,ccode));
		}
		else
		{
			resource=new WmsResourceBundle(new Locale("",""));
		}
		this.user=(String)details.get("user");
		this.ownerId=(String)details.get("ownerId");
		this.view=(String)details.get("view");
		this.displayid=(String)details.get("displayid");
		this.k=(String)details.get("k");
		removedtime = details.containsKey("removedtime")?Long.parseLong(String.valueOf(details.get("removedtime"))):-1L;
		contactInfo = new Hashtable();
	}
	public String readLine() throws Exception
	{
		// A null result means either end of stream or a sender message timed after the removal
		// cutoff.
		return tf.format(reader.readLine());  
	}
	public void close() throws Exception
	{
		reader.close();
	}
	/**
	 * Inner, non-static class, so it reads the outer fields dateformat, k, removedtime, resource
	 * and ownerId directly.
	 */
	class TimeFormater
	 {
	     String tzoffset=null;
	     String lastTime="";
	     String lastUserNickName = null;
	     /**
	      * Default header pattern, replaced when a date format is supplied; if the supplied
	      * pattern is rejected, the empty catch keeps this default.
	      */
	     DateFormat df = new SimpleDateFormat("EEE, d MMM, hh:mm a");
	     DateFormat donlyf = new SimpleDateFormat("d MMM");
	     DateFormat tonlyf = new SimpleDateFormat("h:mm a");
	     String lastMsgTime="";
	     String lastMsgDate="";
	     
	     public TimeFormater(String tzoffset){
	    	 try{
	    		 if(dateformat!=null){
	    			 this.df = new SimpleDateFormat(dateformat+" hh:mm a");
	    		 }
	    	 }catch(Exception e){}
	            this.tzoffset = tzoffset;
	            if(tzoffset!=null){
	                try{
	                // The offset is in minutes; for example "330" becomes 330*60*1000 = 19,800,000
	                // ms on a GMT-based zone shared by all three formats. A non-numeric offset
	                // lands in the catch and falls back to the JVM default zone.
	                int offsetMillis = new Integer(tzoffset).intValue()*60*1000;
	                TimeZone tzone = TimeZone.getTimeZone("GMT");
	                tzone.setRawOffset(offsetMillis);
	                df.setTimeZone(tzone);
	                donlyf.setTimeZone(tzone);
	                tonlyf.setTimeZone(tzone);
	                }catch(Exception exp){
	                    logger.warning("Exception while setting time format, so setting default formats"+exp.getMessage());
	                    df.setTimeZone(TimeZone.getDefault());
	                    donlyf.setTimeZone(TimeZone.getDefault());
	                    tonlyf.setTimeZone(TimeZone.getDefault());
	                }
	            }
	    }
	         
	    /**
	     * Checks run in a fixed order (attachment, info event, tweet, then timed sender lines),
	     * and the first match returns. An attachment that fails to parse is logged and then falls
	     * through to the later checks.
	     */
	    public String format(String str)
	    {
	        if(str == null){
	            return null;
	        }
	        try{
	            if(str.indexOf("<div class='sendfl'")!=-1 && str.indexOf("download.sas?")!=-1)  //dont change the order of this function
	            {
	                String atttext=null;
	                // Strips the leading HTML comment that carries the line's timestamp token.
	                atttext=str.replaceFirst("<!--[0-9_:A-Za-z-]*-->","");
	                if(atttext.startsWith("<div class='wmsatempty")){
	                    try{
	                        //removing emptydiv
	                        atttext=atttext.replaceFirst("<div class='wmsatempty[^<]*>","");
	                        // Drops the empty div and everything through its first closing tag; 6
	                        // is the length of "</div>".
	                        int divend=atttext.indexOf("</div>");
	                        atttext=atttext.substring(divend+6);                                    
	                        }catch(Exception e){}
	                    }
	                //removing senddiv
	                atttext=atttext.replaceFirst("<div class='sendfl[^<]*>",""); 
	                // Cuts the send div's own closing tag, taken as the last one in the line.
	                atttext=atttext.substring(0,atttext.lastIndexOf("</div>"));
	                //removing image
	                atttext=atttext.replaceFirst("<img src='images/icon/dwn-arrow.gif' />","");
	                //anchor and file details
	                String downloadlnk=atttext.substring(0,atttext.indexOf("<span"));
	                // The anchor is everything before the first span, and the file details are the
	                // span onward.
	                String downloadinfo=atttext.substring(atttext.indexOf("<span"));
	                //extratcting link and file name
	                downloadlnk=downloadlnk.replaceFirst("<a target=_blank href='", ""); 
	                String link=downloadlnk.substring(0,downloadlnk.indexOf("' >"));
	                // 3 is the length of "' >", so the file name starts right after the anchor tag
	                // closes and runs to "</a>".
	                String filename=downloadlnk.substring(downloadlnk.indexOf("' >")+3);
	                filename=filename.substring(0,filename.indexOf("</a>"));
	                //extracting file size
	                downloadinfo=downloadinfo.replaceFirst("<span class='sendflinfo'> . Size:", "");
	                // The size is the text after the "Size:" label up to the first comma.
	                String filesize=downloadinfo.substring(0,downloadinfo.indexOf(","));
	                if(k!=null)
	                {
	                     // Carries the viewer's k value onto the download link.
	                     link = link+"&k="+k;
	                }
	                return getAttString(link,filename,filesize);
	            }
	                  
	        }catch(Exception attexp){
	            logger.warning("Exception while handling attachment"+attexp.getMessage());
	        }
	        
	        if(str.indexOf("<div class='wmsinftxt")!=-1){
	            // cleanup infoTransfer message
	                          String infotext=null;
	            infotext=str.replaceFirst("<!--[0-9:_]*-->","");
	                          // extract infotext as hashtable
	                          infotext=infotext.replaceFirst("<div class='wmsinftxt[^{]*>","");
	            infotext=infotext.substring(0,infotext.lastIndexOf("</div>"));
	            return getInfoString(infotext);   
	     }
	        
	        if(str.indexOf("<div class='wmstweettxt")!=-1){
	            String tweet =null;
	            tweet=str.replaceFirst("<!--[0-9:_]*-->","");
	            // Same unwrapping as info events, feeding getTweetString.
	            tweet=tweet.replaceFirst("<div class='wmstweettxt[^{]*>","");
	            tweet=tweet.substring(0,tweet.lastIndexOf("</div>"));
	            return getTweetString(tweet);  
	     }
	        
	        if(tzoffset==null && removedtime == -1){  //Without a time zone offset the time format is not converted.
	            return str;
	        }
	        
	        if(str.indexOf("<div class='sender'>")!=-1){
	         // A sender line must begin with an HTML comment holding its time; if it does not, or
	         // the comment is unterminated, the line is returned unchanged.
	         int si=str.indexOf("<!--");
	            if(si!=0){
		        	return str;
		        }
	            int ei=str.indexOf("-->");
	            if(ei==-1){
	                return str;
	            }
	            
	         try{            
	        // Reads the number between "<!--" (4 chars) and the first ':'; for example
	        // "<!--12345:7-->" gives 12345.
	        long time=Long.parseLong(str.substring(4,ei).split(":")[0]);
	        if(str.indexOf("<div class='sender'>")==-1) //its auto message
	        {
	            return "<h5 class='msghead'><span>"+getTimeString(time)+"</span>"+str+"</h5>";
	        }
	        // Only messages strictly later than the cutoff are dropped; a message exactly at the
	        // cutoff is kept.
	        if(removedtime != -1 && time > removedtime)
	        {
	            return null;
	        }
	        // A cutoff without an offset only filters; kept lines are returned unformatted.
	        if(tzoffset==null){
	            return str;
	        }
	        // ei+3 skips past "-->" so the balloon receives the message HTML without the time
	        // comment.
	        return wrapBalloon(str.substring(ei+3),getTimeString(time));
	    }catch(Exception exp){
	    	return str;
	    }
	        }  
	         return str;
	     }

	private String balStart="<h5 class='msghead'>";
	private String balEnd ="</h5>";
	
	/**
	 * The thumbnail is the download link itself when it names an image mime type, else a generic
	 * file icon. The sharing sentence names lastUserNickName, which wrapBalloon set from the most
	 * recent sender line; before any sender line only the file name and download link appear.
	 */
	private String getAttString(String downloadlink,String filename,String filesize) throws Exception{ 
	    String thumbnail=downloadlink+"";
	    try{
	            if(downloadlink.indexOf("mime=image")==-1)
	                thumbnail="/images/mpchat/sendfile.gif";
	    }catch(Exception e){}
	    
	    if(lastUserNickName!=null){
	        return "<div class='upfilediv-img'><img src='"+thumbnail+ "'/><div class='fname' style='float:none;' >"+filename+"</div><p class='finfo'><label>"+lastUserNickName+"</label> "+ resource.getRealValue("is_sharing_a_file")+ " (<label>"+filesize+"</label>) "+ resource.getRealValue("with_you")+".</p><p class='finfo'><a href='"+downloadlink+"' target='_blank'>"+ resource.getRealValue("Download")+"</a></div>";
	    }else{
	        return "<div class='upfilediv-img'><img src='"+thumbnail+ "'/><div class='fname' style='float:none;' >"+filename+"</div><p class='finfo'><a href='"+downloadlink+"' target='_blank'>"+ resource.getRealValue("Download")+"</a></div>";
	    }      
	}
	 private String getTweetString(String line){
	        try{
	           
	            Hashtable msgObj = new Hashtable();
	            msgObj = (Hashtable) HttpDataWraper.getObject(line);
	            String type = (String)msgObj.get("type");
	            // Every field from the decoded object is HTML-escaped through encode before it
	            // goes into the markup.
	            StringBuffer str =new StringBuffer("<div class='wmstweetdiv'><a TARGET='_blank' href='https://api.twitter.com/"+encode(msgObj.get("screenname"))+"'><img class='wmsfl' src='"+encode(msgObj.get("profileimg"))+"'/></a>"+"<p class='finfo'>");
	        // Type "status" links to the specific status id and "profile" links to the profile;
	        // any other type gets no leading link. A missing type throws and the whole tweet
	        // becomes an empty string.
	        if(type.equals("status")){           
	            str.append("<a class='afocus' TARGET='_blank' href='https://api.twitter.com/"+encode(msgObj.get("screenname"))+"/statuses/"+encode(msgObj.get("statusid"))+"'>@"+encode(msgObj.get("screenname"))+"</a>  ");      
	        }else if(type.equals("profile")){
	            str.append("<a class='afocus' TARGET='_blank' href='https://api.twitter.com/"+encode(msgObj.get("screenname"))+"'>"+encode(msgObj.get("screenname"))+"</a>  ");      
	        }
	        str.append(encode(msgObj.get("tweet"))+" <span>"+resource.getRealValue("from_$1", encode(msgObj.get("source")))+"</span></p>");
	        
	        // Follower counts are shown only when both values are present.
	        if(msgObj.get("followers")!=null && msgObj.get("following")!=null  ){
	            str.append("<p class='finfo'><span>"+resource.getRealValue("Followers")+":"+encode(msgObj.get("followers"))+" "+resource.getRealValue("Following")+":"+encode(msgObj.get("following"))+"</span></p>");
	        }
	        
	        str.append("</div>"); 
	        return str.toString();       
	    }catch(Exception exp){
	    	logger.warning("Exception while processing tweet string "+exp.getMessage());
	    	return "";
	    }          
	 }   

	 private String encode(Object value){
	        // String.valueOf turns a missing value into the text "null", which is then escaped and
	        // displayed.
	        return IAMEncoder.safeEncodeHTML(String.valueOf(value));
	 }

        /**
         * Decodes the event object and builds a localized sentence by its mode, wrapped in one
         * div. An unknown mode yields an empty sentence inside the div, while any exception (such
         * as a missing list or operator entry) yields an empty string. Appending "" to a map value
         * turns a missing entry into the text "null", which getContactName then shows as a name.
         */
        private  String getInfoString(String str)
        {
         try
         {
            Hashtable msgObj = new Hashtable();
            msgObj=(Hashtable)HttpDataWraper.getObject(str);
            String mode = (String)msgObj.get("mode");
            String msg=null;
            if(mode.equals("GUEST ENTERED"))
            {
                msg = resource.getRealValue("Guest")+IAMEncoder.safeEncodeHTML(" "+msgObj.get("nname"))+" "+ resource.getRealValue("entered_the_chat");                          
            }
            else if(mode.equals("USER ADDED"))
            {
                ArrayList userlist = new ArrayList();
                Hashtable ulist = (Hashtable)msgObj.get("userslist");
                Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                // Hashtable key order is not fixed, so the joined list of added names can come out
                // in any order.
                for (Enumeration e = ulist.keys() ; e.hasMoreElements() ;)
                {
                    String zuid=(String)e.nextElement();
                    String nname=(String)ulist.get(zuid);
                    userlist.add(getContactName(zuid, nname));
                }
                msg= getContactName(oprUser.get("zuid")+"",oprUser.get("nname")+"")+" "+ resource.getRealValue("added")+" "+CommonUtil.join(",",userlist);                            
            }
            else if(mode.equals("GUEST LEFT"))
            {
                msg = resource.getRealValue("Guest")+IAMEncoder.safeEncodeHTML(" "+msgObj.get("nname"))+" "+ resource.getRealValue("left_the_chat");                          
            }
            else if(mode.equals("USER DELETED"))
            {
                ArrayList userlist = new ArrayList();
                Hashtable ulist = (Hashtable)msgObj.get("userslist");
                Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                for (Enumeration e = ulist.keys() ; e.hasMoreElements() ;)
                {
                    String zuid=(String)e.nextElement();
                    String nname=(String)ulist.get(zuid);
                    userlist.add(getContactName(zuid, nname));
                }
                msg = getContactName(oprUser.get("zuid")+"",oprUser.get("nname")+"")+" "+ resource.getRealValue("deleted")+" "+CommonUtil.join(",",userlist);               
            }
            else if(mode.equals("GUEST ACCESS"))
            {
                Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                // Any access value other than "on" reads as off; a missing value throws and the
                // event renders as an empty string.
                msg=getContactName(oprUser.get("zuid")+"",oprUser.get("nname")+"")+" "+ resource.getRealValue("turned")+" "+(msgObj.get("access").equals("on")? resource.getRealValue("on"):resource.getRealValue("off"))+" "+ resource.getRealValue("guest_access");                                
            }
            else if(mode.equals("TITLE CHANGE"))
            {
                Hashtable oprUser = (Hashtable)msgObj.get("opruser");
                msg=getContactName(oprUser.get("zuid")+"",oprUser.get("nname")+"")+" "+resource.getRealValue("names_the_chat_as")+" "+encode(msgObj.get("title"));
            }
            else if(mode.equals("TRANS SKIPPED"))
            {
                msg = resource.getRealValue("$1_choosed_to_skip_the_transcript_for_this_chat", getContactName(msgObj.get("wmsid")+"", msgObj.get("dname")+""));
            }
            else if(mode.equals("TRANS ENABLED"))
            {
                msg = resource.getRealValue("$1_enabled_the_transcript_for_this_chat", getContactName(msgObj.get("wmsid")+"", msgObj.get("dname")+""));
            }
            else if(mode.equals("CONTINUE CHAT"))
            {
                String title = (String)msgObj.get("title");
                if(CommonUtil.isEmpty(title))
                {
                    Hashtable<String, String> titleObj = (Hashtable)msgObj.get("titleinfo");
                    // Removing the owner's own entry leaves the other participant, whose name
                    // stands in for the missing title.
                    if(ownerId != null && titleObj.remove(ownerId) == null)
                    {
                        msg = "";
                    }
                    String participant = CommonUtil.getString(titleObj);				
                    title = getContactName(participant, titleObj.get(participant));
                }
                else
                {
                    // A stored title is escaped here because it is inserted into link text
                    // unchanged.
                    title = IAMEncoder.safeEncodeHTML(title);
                }
                msg = resource.getRealValue("This_chat_is_a_continuation_of_the_chat_$1", "<a href='#' onclick=WebMessanger.loadContinueChat('"+displayid+"','"+msgObj.get("contchid")+"','"+view+"',this)>"+title+"</a>",1);
            }
            else
            {
                msg = "";
            }
            return "<div class='upfilediv'><p><em>"+msg+"</em></p></div>";
         }
         catch(Exception e)
         {
        	 logger.warning("Exception occurred in get infostring "+e.getMessage());
         }
         return "";		
        }

		/**
		 * Prefers the nickname, then the id, escaping whichever is used; when both are null or
		 * empty it falls back to the literal "name".
		 */
		private String getContactName(String zuid, String nname)
		{
			if(nname!=null && !nname.isEmpty())
			{
				return IAMEncoder.safeEncodeHTML(nname);
			}
			if(zuid!=null && !zuid.isEmpty())
			{
				return IAMEncoder.safeEncodeHTML(zuid);
			}
			return "name"; // No I18N
		}
	
	private void fillCache(String zuid,String nname){
            // Prepending "" stores a null id or name as the text "null".
            contactInfo.put(""+zuid,""+nname);
    }    
 
	/**
	 * Returns the header text for a message time, using lastMsgTime and lastMsgDate carried across
	 * lines. A message in the same minute and date as the previous one gets "" so no repeated
	 * header shows. The first message dated today, or any message on the date of the last full
	 * header, gets time only. Any other message gets the full pattern and records its date. For
	 * example, with today 5 Mar, a transcript starting 4 Mar 9:15 gets the full header, 4 Mar 9:20
	 * gets "9:20 AM", and 5 Mar 8:00 gets the full header again.
	 */
	private  String getTimeString(long time)
    {
        String strTime=null;
        String msgTime=tonlyf.format(time);
        String msgDate=donlyf.format(time);
		if(lastMsgTime.equals(msgDate+" "+msgTime))
            return "";
        long curtime = System.currentTimeMillis();
        String curdate = donlyf.format(curtime);
        if(curdate.equals(msgDate)&&lastMsgDate.equals(""))
		{
            strTime=msgTime;
        }
        else if(lastMsgDate.equals(msgDate))
		{
            strTime=msgTime;
        }else
		{
            strTime=df.format(time);
            lastMsgDate=msgDate;
        }
		lastMsgTime=msgDate+" "+msgTime;
        return strTime;      
    }        
    
    /*this function wraps balloon in default case*/
    private String wrapBalloon(String str,String time){
       try{
            String says=str.substring(str.indexOf("</b>")+5,str.indexOf("</div>")-1);
            String zuid=null;
            String nickname=null;
            try{
                // In id mode with an owner set, a line carrying an empty marker div holds a sender
                // id after the first closing div. That id is looked up in the contact cache; a
                // miss caches and shows the placeholder "nickname".
                if(ConfManager.isZuid() && str.matches(".*<div class='wmsempty'.*</div>")&&(ownerId!=null))
                {
                    // 6 is the length of "</div>"; the id sits between the end of the first
                    // closing div and the last one.
                    zuid=str.substring(str.indexOf("</div>")+6,str.lastIndexOf("</div>"));
                    // Strips the leading div markup, which matches greedily up to the last '>'.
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
            }catch(Exception e1)
			{
				logger.warning("Exception occurred while getting/setting name"+e1.getMessage());
            } 
            if(nickname!=null)
            {
                str="<div class='sender'><b>"+IAMEncoder.safeEncodeHTML(nickname)+"</b> : </div>";
            }
			else
			{
                // Keeps the original sender markup through one character past "</b>", inserts " :
                // ", and resumes one character before the first closing div. The nickname is then
                // read back out of that rebuilt markup.
                str=str.substring(0,str.indexOf("</b>")+5)+" : "+str.substring(str.indexOf("</div>")-1);
               	nickname=str.replace("<div class='sender'><b>","");
                nickname=nickname.substring(0,nickname.indexOf("</b>"));
            }
            lastUserNickName=IAMEncoder.safeEncodeHTML(nickname);           
            // The last space-separated word of the time, such as "AM" in "9:15 AM", is swapped for
            // its localized form.
            String dayformat = time.substring(time.lastIndexOf(" ")+1,time.length());
            time=time.replace(dayformat,resource.getTrimmedValue(dayformat));
        }catch(Exception e){
            logger.warning("Exception occurred while constructing wrapper "+e.getMessage());
        }
        return balStart+"<span>"+time+"</span>"+str+balEnd; 
    
    }    
         }
}
