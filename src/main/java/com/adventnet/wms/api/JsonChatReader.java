/*
 * Turns transcript entries into serialized chat messages, each ending in a comma so the results
 * can be joined into a list. The formatters share the chatmessage table, so time, msgid, meta,
 * sender and display name carry over from one call to the next. formatMessage outputs text only
 * for lines with no sender, which it credits to the last sender seen. Lines that have a sender
 * only update that sender and return "".
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.transcript.AbstractTranscriptReader;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WMSTypes;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.logging.Logger;

@Deprecated
public class JsonChatReader extends AbstractTranscriptReader {

	private static final Logger LOGGER = Logger.getLogger(JsonChatReader.class.getName());
	private String lastUserdname = "";
	private String lastSender = "";
	private Hashtable chatmessage = new Hashtable();
	private String wmsid = "";

	/**
	 * Both constructors pass only the reader and props to the superclass.
	 */
	public JsonChatReader(BufferedReader transcriptTxt, Hashtable props) {
		super(transcriptTxt, null, null, null, null, props);
	}

	public JsonChatReader(BufferedReader transcriptTxt, String chid, String lang, String ccode, String user, Hashtable props) {
		super(transcriptTxt, null, null, null, null, props);
	}

	/**
	 * mtype is added to a clone, so the shared table never holds it; "mode" is removed once
	 * serialized. If no display name is known yet, it is taken from props, and a missing "dname"
	 * becomes "null".
	 */
	protected String formatAttachment(String section, String fileName, String fileSize, Hashtable props) {
		Hashtable hashmsg = new Hashtable();
		if ("".equals(lastUserdname)) {
			lastUserdname = "" + props.get("dname");
		}
		chatmessage.put("mode", "att");
		chatmessage.remove("meta");
		Hashtable meta = getMeta();
		if (meta != null && meta.size() > 0) {
			chatmessage.put("meta", meta);
		}
		hashmsg.putAll(props);
		hashmsg.put("size", "" + fileSize);
		hashmsg.put("fName", "" + fileName);
		if (props.get("dim") != null) {
			hashmsg.put("dim", props.get("dim"));
		}
		chatmessage.put("msg", hashmsg);
		chatmessage.put("time", "" + getTime());
		chatmessage.put("msgid", "" + getMsgID());
		lastSender = (String) props.get("sender");
		chatmessage.put("sender", lastSender);
		chatmessage.put("dname", lastUserdname);
		Hashtable mtypetable = (Hashtable) chatmessage.clone();
		mtypetable.put("mtype", "" + WMSTypes.CT_ATT_MSG);
		chatmessage.remove("mode");
		return HttpDataWraper.getString(mtypetable) + ",";
	}

	/**
	 * Serializes a "chat.more" marker as the last sender, then clears mode and meta so they do not
	 * reach the next message.
	 */
	protected String formatMore(String section) {
		chatmessage.put("mode", "more");
		chatmessage.put("msg", "chat.more");
		chatmessage.put("time", "" + getTime());
		chatmessage.put("msgid", "" + getMsgID());
		chatmessage.put("sender", lastSender);
		chatmessage.put("dname", lastUserdname);
		String returnstring = HttpDataWraper.getString(chatmessage) + ",";
		chatmessage.remove("mode");
		chatmessage.remove("meta");
		return returnstring;
	}

	/**
	 * A null msg returns null, but time, msgid and meta have already been written into the shared
	 * table.
	 */
	protected String formatMessage(String sender, String dname, String msg) {
		long time = getTime();
		chatmessage.put("time", "" + time);
		chatmessage.put("msgid", "" + getMsgID());

		Hashtable meta = getMeta();
		if (meta != null && meta.size() > 0) {
			chatmessage.put("meta", meta);
		} else {
			chatmessage.remove("meta");
		}

		try {
			if ((msg == null)) {
				return null;
			}
			
			// No sender given: attribute the message to the last known sender
			if (CommonUtil.isEmpty(sender) && CommonUtil.isEmpty(dname)) {
				if (!CommonUtil.isEmpty(lastSender)) {
					chatmessage.put("sender", lastSender);
				}
				if (!CommonUtil.isEmpty(lastUserdname)) {
					chatmessage.put("dname", lastUserdname);
				}
				chatmessage.put("msg", msg);
				return HttpDataWraper.getString(chatmessage) + ",";
			}
		} catch (Exception e) {
			LOGGER.info("Unable to parse message");
		}
		setLastSender(sender, dname);
		return "";
	}

	/**
	 * If only one of sender and dname is set, the other is stored as the text "null" when it is
	 * null.
	 */
	private void setLastSender(String sender, String dname) {
		if (CommonUtil.isEmpty(sender) && CommonUtil.isEmpty(dname)) {
			return;
		}
		lastSender = "" + sender;
		lastUserdname = "" + dname;
	}

	/**
	 * Uses a fresh local table, so shared sender state is left untouched. msgObj must hold an
	 * "opruser" table; it is removed from msgObj, so it is left out of the serialized message
	 * body.
	 */
	protected String formatInfoMessage(Hashtable msgObj) {
		Hashtable oprUser = (Hashtable) msgObj.remove("opruser");
		Hashtable chatmessage = new Hashtable();
		chatmessage.put("sender", oprUser.get("zuid"));
		chatmessage.put("dname", oprUser.get("nname"));

		chatmessage.put("msg", msgObj);
		chatmessage.put("time", "" + getTime());
		chatmessage.put("msgid", "" + getMsgID());
		chatmessage.remove("meta");
		Hashtable mtypetable = (Hashtable) chatmessage.clone();
		mtypetable.put("mtype", "" + WMSTypes.CT_INF_MSG);
		return HttpDataWraper.getString(mtypetable) + ",";
	}
}
