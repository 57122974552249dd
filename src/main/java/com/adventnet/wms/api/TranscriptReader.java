/*
 * Reads a saved chat transcript line by line and rewrites each line into display HTML. readLine
 * hands every raw line to the inner TimeFormater. TimeFormater adds the user to download links,
 * turns timestamped sender lines into balloon markup with a localized time, and turns info lines
 * holding a serialized object into a sentence. Settings taken from the constructor's details table
 * (locale, offset, date pattern, user and view ids) stay fixed for the reader's life. The
 * contactInfo cache fills up as lines are read.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.util.IAMEncoder;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.io.BufferedReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * <p>
 * TranscriptReader class acts as a wrapper class for reading a saved
 * transcript.
 * </p>
 * <table border="1" cellpadding="5">
 * <thead>
 * <tr>
 * <td><b>Example:</b></td>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td>
 * <div class="code">
 * 
 * <pre>
 * import com.adventnet.wms.api.TranscriptReader;
 * ...
 * Hashtable props = new Hashtable();
 * props.put(&quot;lang&quot;, &quot;en&quot;);
 * props.put(&quot;ccode&quot;, &quot;US&quot;);
 * //optional, offset from GMT in minutes
 * props.put(&quot;tzoffset&quot;,&quot;330&quot;);
 * TranscriptReader tr = new TranscriptReader(reader,props);
 * String line = null;
 * while((line = tr.readLine()) != null)
 * {
 *      //Do the stuff
 * }
 * tr.close();
 * </pre>
 * 
 * </div></td>
 * </tr>
 * </tbody>
 * </table>
 */
public class TranscriptReader {
    private BufferedReader reader;

    private TimeFormater tf;

    /**
     * When set, this is inserted as the k parameter into the first download.sas link of each line.
     */
    private String user;

    /**
     * In zuid mode, wrapBalloon rewrites sender names only when this is set, and continue-chat
     * titles drop this id from titleinfo.
     */
    private String ownerId;

    private WmsResourceBundle resource;

    /**
     * Maps zuid to display name; getContactName and wrapBalloon share it, and it lives as long as
     * the reader.
     */
    private Hashtable contactInfo;

    /**
     * Package-private so the TimeFormater constructor can read it, which means it must be assigned
     * before tf is created.
     */
    String dateformat;

    /**
     * view and displayid are placed into the continue-chat link exactly as given.
     */
    private String view;

    private String displayid;

    private static final Logger logger = Logger
            .getLogger(TranscriptReader.class.getName());

    /**
     * details must not be null; a missing key just leaves the matching field null.
     */
    public TranscriptReader(BufferedReader reader, Hashtable details) {
        this.reader = reader;
        String lang = (String) details.get("lang");
        String ccode = (String) details.get("ccode");
        dateformat = (String) details.get("dateformat");
        // This must stay after the dateformat assignment, because the TimeFormater constructor
        // reads that field.
        tf = new TimeFormater((String) details.get("tzoffset"));
        // Both lang and ccode are needed; if either is missing, the bundle gets an empty locale.
        if (lang != null && ccode != null) {
            resource = new WmsResourceBundle(new Locale(lang, ccode));
        } else {
            resource = new WmsResourceBundle(new Locale("", ""));
        }
        this.user = (String) details.get("user");
        this.ownerId = (String) details.get("ownerId");
        this.view = (String) details.get("view");
        this.displayid = (String) details.get("displayid");
        this.contactInfo = new Hashtable();
    }

    /**
     * Returns null at end of stream, because format passes null straight through.
     */
    public String readLine() throws Exception {
        return tf.format(reader.readLine());
    }

    public void close() throws Exception {
        reader.close();
    }

    /**
     * A non-static inner class, so it reads the reader's user, ownerId, dateformat, view,
     * displayid, resource and contactInfo fields directly.
     */
    class TimeFormater {
        String tzoffset = null;

        DateFormat df = new SimpleDateFormat("EEE, d MMM, hh:mm a");

        String lastTime = "";

        public TimeFormater(String tzoffset) {
            try {
                if (dateformat != null) {
                    // A custom pattern gets the time appended, so "dd/MM" becomes "dd/MM hh:mm a";
                    // if the pattern is invalid it throws and the default stays.
                    df = new SimpleDateFormat(dateformat + " hh:mm a");
                }
            } catch (Exception e) {
                // keep the default format
            }
            this.tzoffset = tzoffset;
            // Without an offset no zone is set here, and format later returns sender lines
            // untouched.
            if (tzoffset != null) {
                try {
                    // The offset is minutes from GMT, so "330" gives 330*60*1000 = 19,800,000 ms;
                    // a non-numeric value throws and the default zone is used instead.
                    int offsetMillis = new Integer(tzoffset).intValue()
                            * 60 * 1000;
                    TimeZone tzone = TimeZone.getTimeZone("GMT");
                    tzone.setRawOffset(offsetMillis);
                    df.setTimeZone(tzone);
                } catch (Exception exp) {
                    logger.warning("Exception while setting time zone, so setting default zone "
                            + exp.getMessage());
                    df.setTimeZone(TimeZone.getDefault());
                }
            }
        }

        public String format(String str) {
            if (str == null) {
                return null;
            }
            // "download.sas?" is 13 characters, so the k parameter lands right after the '?': for
            // user U, "download.sas?f=1" becomes "download.sas?k=U&f=1".
            if (user != null) {
                int attPos = str.indexOf("download.sas?");
                if (attPos != -1) {
                    str = str.substring(0, attPos + 13) + "k=" + user + "&"
                            + str.substring(attPos + 13);
                }
            }
            // Lines without a sender div, and every line when no offset was given, are returned
            // with only the link change.
            if (this.tzoffset == null
                    || str.indexOf("<div class='sender'>") == -1) {
                return str;
            }
            if (str.indexOf("<div class='wmsinftxt") != -1) {
                String infotext = null;
                // Strips the leading marker comment, then the opening wmsinftxt div up to the last
                // '>' before the first '{', so the text left starts with the serialized object.
                infotext = str.replaceFirst("<!--[0-9:_]*-->", "");
                infotext = infotext.replaceFirst(
                        "<div class='wmsinftxt[^{]*>", "");
                // A line with no closing div makes substring throw here, and the exception
                // propagates out of readLine.
                infotext = infotext.substring(0, infotext.lastIndexOf("</div>"));
                return getInfoString(infotext);
            }
            int si = str.indexOf("<!--");
            // Only lines that start with the marker comment become a balloon. The part before the
            // first ':' is read as epoch milliseconds, so "<!--1000:7-->..." gives a time 1000 ms
            // after the epoch. Any parse failure falls through and returns the line unchanged.
            if (si == 0) {
                int ei = str.indexOf("-->");
                if (ei != -1) {
                    try {
                        String timePart = str.substring(4, ei);
                        long time = Long.parseLong(timePart.split(":")[0]); // Time
                        String strTime = df.format(new Date(time));
                        return wrapBalloon(str.substring(ei + 3), strTime);
                    } catch (Exception exp) {
                        // ignore
                    }
                }
            }
            return str;
        }

        /**
         * Opens the sender0, rounded-box and middle divs; the two corner divs inside it are opened
         * and closed here.
         */
        private String balStart = "<div class='sender0'>"
                + "<div class='rounded-box'>"
                + "<div class='top-left-corner'>"
                + "<div class='top-left-inside'>&#8226;</div>"
                + "</div>"
                + "<div class='top-right-corner'>"
                + "<div class='top-right-inside'>&#8226;</div>"
                + "</div>" + "<div class='middle'>";

        /**
         * Closes middle and rounded-box, adds the arrow markup, then closes the sender0 div that
         * balStart opened.
         */
        private String balEnd = "</div>" + "</div>"
                + "<div class='chatarrow_cont'>" + "<div class='chatarrow'>"
                + "<b class='rtop'>" + "<b class='r1'></b>"
                + "<b class='r2'></b>" + "<b class='r3'></b>"
                + "<b class='r4'></b>" + "</b>" + "</div>" + "</div>" + "</div>";

        /**
         * Maps the info object's mode to a sentence. Unknown modes give an empty div, and any
         * exception is logged and also yields an empty div.
         */
        private String getInfoString(String str) {
            try {
                Hashtable msgObj = new Hashtable();
                // HttpDataWraper turns the text into a table holding mode and its fields; if mode
                // is missing, the equals call throws and the empty div is returned.
                msgObj = (Hashtable) HttpDataWraper
                        .getObject(str);
                String mode = (String) msgObj.get("mode");
                String msg = null;
                if (mode.equals("GUEST ENTERED")) {
                    msg = "Guest " + IAMEncoder.safeEncodeHTML(String.valueOf(msgObj.get("nname"))) + " entered the chat";
                } else if (mode.equals("USER ADDED")) {
                    ArrayList userlist = new ArrayList();
                    Hashtable ulist = (Hashtable) msgObj.get("userslist");
                    Hashtable oprUser = (Hashtable) msgObj.get("opruser");
                    // Names are joined in the table's enumeration order, which Hashtable does not
                    // define.
                    Enumeration e = ulist.keys();
                    while (e.hasMoreElements()) {
                        String zuid = (String) e.nextElement();
                        String nname = (String) ulist.get(zuid);
                        userlist.add(getContactName(zuid, nname));
                    }
                    // Concatenating with "" turns a missing zuid or nname into the text "null".
                    msg = getContactName((oprUser.get("zuid")) + "",
                            (oprUser.get("nname")) + "") + " added "
                            + CommonUtil.join(",", userlist);
                } else if (mode.equals("GUEST LEFT")) {
                    msg = "Guest " + IAMEncoder.safeEncodeHTML(String.valueOf(msgObj.get("nname"))) + " left the chat";
                } else if (mode.equals("USER DELETED")) {
                    ArrayList userlist = new ArrayList();
                    Hashtable ulist = (Hashtable) msgObj.get("userslist");
                    Hashtable oprUser = (Hashtable) msgObj.get("opruser");
                    Enumeration e = ulist.keys();
                    while (e.hasMoreElements()) {
                        String zuid = (String) e.nextElement();
                        String nname = (String) ulist.get(zuid);
                        userlist.add(getContactName(zuid, nname));
                    }
                    msg = getContactName((oprUser.get("zuid")) + "",
                            (oprUser.get("nname")) + "") + " deleted "
                            + CommonUtil.join(",", userlist);
                } else if (mode.equals("GUEST ACCESS")) {
                    Hashtable oprUser = (Hashtable) msgObj.get("opruser");
                    msg = getContactName((oprUser.get("zuid")) + "",
                            (oprUser.get("nname")) + "") + " turned "
                            + ((msgObj.get("access").equals("on")) ? "on" : "off")
                            + " guest access";
                } else if (mode.equals("TITLE CHANGE")) {
                    Hashtable oprUser = (Hashtable) msgObj.get("opruser");
                    msg = getContactName((oprUser.get("zuid")) + "",
                            (oprUser.get("nname")) + "")
                            + " names the chat as " + IAMEncoder.safeEncodeHTML(String.valueOf(msgObj.get("title")));
                } else if (mode.equals("TRANS SKIPPED")) {
                    msg = resource
                            .getRealValue(
                                    "$1_choosed_to_skip_the_transcript_for_this_chat",
                                    getContactName(
                                            (msgObj.get("wmsid")) + "",
                                            (msgObj.get("dname")) + ""));
                } else if (mode.equals("TRANS ENABLED")) {
                    msg = resource.getRealValue(
                            "$1_enabled_the_transcript_for_this_chat",
                            getContactName((msgObj.get("wmsid")) + "",
                                    (msgObj.get("dname")) + ""));
                } else if (mode.equals("CONTINUE CHAT")) {
                    String title = (String) msgObj.get("title");
                    if (CommonUtil.isEmpty(title)) {
                        Hashtable titleObj = (Hashtable) msgObj.get("titleinfo");
                        // When the owner is known, its entry is removed so that the remaining
                        // participant names the chat.
                        if (ownerId != null && titleObj.remove(ownerId) == null) {
                            msg = "";
                        }
                        // The key returned by CommonUtil.getString is looked up in the same table
                        // to get its name.
                        String participant = CommonUtil.getString(titleObj);
                        title = getContactName(participant,
                                (String) titleObj.get(participant));
                    } else {
                        title = IAMEncoder.safeEncodeHTML(title);
                    }
                    // contchid goes through jsStringChars before entering the onclick call; the
                    // title is either HTML-encoded or built by getContactName.
                    msg = resource
                            .getRealValue(
                                    "This_chat_is_a_continuation_of_the_chat_$1",
                                    "<a href='#' onclick=WebMessanger.loadContinueChat('"
                                            + displayid
                                            + "','"
                                            + jsStringChars(msgObj.get("contchid"))
                                            + "','"
                                            + view
                                            + "',this)>"
                                            + title
                                            + "</a>", 1);
                } else {
                    msg = "";
                }
                return "<div class='inftxt'>" + msg + "</div>";
            } catch (Exception e) {
                logger.warning("Exception occurred in get infostring "
                        + e.getMessage());
            }
            return "<div class='inftxt'></div>";
        }

        private String jsStringChars(Object value) {
            String s = String.valueOf(value);
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9') || c == '_' || c == '-'
                        || c == '.') {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }

        /**
         * Outside zuid mode the encoded nname is returned. Otherwise the first name resolved for a
         * zuid is cached and reused for the life of this reader. An empty nname falls back to the
         * encoded zuid.
         */
        private String getContactName(String zuid, String nname) {
            if (!ConfManager.isZuid()) {
                return IAMEncoder.safeEncodeHTML(String.valueOf(nname));
            }
            String contactname = null;
            // A cached name wins over the nname passed in, so every later call for the same zuid
            // returns the first name stored.
            if (contactInfo.get(zuid) != null) {
                contactname = "" + contactInfo.get(zuid);
            } else {
                try {
                    if(nname == null || nname.isEmpty()) {
                        contactname = IAMEncoder.safeEncodeHTML(zuid);
                    } else {
                        contactname = IAMEncoder.safeEncodeHTML(nname);
                    }                    
                    fillCache(zuid, contactname);
                } catch (Exception exp) {
                    // If encoding throws, the raw nname is returned and nothing is cached.
                    contactname = nname;
                }
            }
            return contactname;

        }

        /**
         * Key and value are both turned into strings, so a null becomes "null".
         */
        private void fillCache(String zuid, String nname) {
            contactInfo.put("" + zuid, "" + nname);

        }

        private String wrapBalloon(String str, String time) {
            try {
                // Takes the text from five chars after the first "</b>" to one char before the
                // first "</div>", which skips one char after the bold name and one before the
                // closing tag.
                String says = str.substring(str.indexOf("</b>") + 5, str
                        .indexOf("</div>") - 1);
                String zuid = null;
                String nickname = null;
                try {
                    if (ConfManager.isZuid()) {
                        // The sender name is replaced only in zuid mode, with an owner set, and
                        // for lines matching the wmsempty pattern.
                        if (str.matches(".*<div class='wmsempty'.*</div>")
                                && ownerId != null) {
                            // The zuid is the text between the first and last "</div>", minus any
                            // "<div...>" prefix; a zuid not yet cached is stored and shown as the
                            // literal "nickname".
                            zuid = str.substring(str.indexOf("</div>") + 6, str
                                    .lastIndexOf("</div>"));
                           zuid = zuid.replaceFirst("<div.*>", ""); 
                            if (contactInfo.get(zuid) != null) {
                                nickname = contactInfo.get(zuid) + "";
                            } else {
                                nickname = "nickname";
                                fillCache(zuid, nickname);
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
                if (nickname != null) {
                    // Rebuilds the sender div from the chosen name and the said text.
                    str = "<div class='sender'><b>"+nickname +"</b>"
                            + " <span class='wmssays'>" + resource.getTrimmedValue(says) + "</span> </div>";
                } else {
                    // String.replace changes every occurrence of the said text, not only the
                    // first.
                    str = str.replace(says, "<span class='wmssays'>"
                            + resource.getTrimmedValue(says) + "</span>");
                }
                // The last space-separated token of the time, such as "PM" in "... 09:05 PM", is
                // looked up in the bundle, and every occurrence of it in the time is replaced.
                String dayformat = time.substring(time.lastIndexOf(" ") + 1,
                        time.length());
                time = time.replace(dayformat, resource
                        .getTrimmedValue(dayformat));
            } catch (Exception e) {
                // After any failure here, the line and time as built so far are still wrapped.
                logger
                        .warning("Exception occurred while constructing wrapper "
                                + e.getMessage());
            }
            
            // The result is the balloon start, the line, the time in a dttm div, then the balloon
            // end.
            return balStart + str + "<div class='dttm'>" + time + "</div>"
                    + balEnd;
        }
    }

}
