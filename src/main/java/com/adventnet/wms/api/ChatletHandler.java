package com.adventnet.wms.api;

import com.adventnet.wms.common.constants.ChatOperationType;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Callbacks for chatlet events. Each receives the chat id plus member and callback data tables.
 */
public interface ChatletHandler 
{
	/**
	 * To validate a chatlet operation for specific recipants
	 * @param chatid
	 * @param optype
	 * @param members
	 * @return true if validate successfull and false if its fails
	 */
    public boolean validate(String chatid,ChatOperationType optype,Hashtable members);

    public void onUnreadMessage(String chatid,ArrayList messages,Hashtable recipant,Hashtable cbdata);

    public void onModify(String chatid,Hashtable memberData,Hashtable cbData);

    public boolean onCleanUp(String chatId,Hashtable member,Hashtable cbData);
    
}
