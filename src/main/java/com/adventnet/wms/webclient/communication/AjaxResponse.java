package com.adventnet.wms.webclient.communication;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * This class is intended to be a wraper class which can be converted into JavaScript array when converted into string carrying wrapper AjaxMessageObject objects
 *
 */

public class AjaxResponse {
	
	private ArrayList msgList;
	
	public AjaxResponse(){
		msgList = new ArrayList();
	}
	
	public void add(AjaxMessageObject amo){
		msgList.add(amo);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[ ");
		Iterator e = msgList.iterator();
		if(e.hasNext()){
			sb.append(e.next().toString());
		}
		while(e.hasNext()){
			sb.append(" , ");
			sb.append(e.next().toString());
		}
		sb.append(" ]");
		return sb.toString();
	}

}
