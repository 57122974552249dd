/*
 * Wraps a module name and a payload in a table of module, objType and objString, and renders it as
 * JavaScript object text. DataObjects, Hashtables and Collections become nested JSObject and
 * JSArray values, and every other value is written as a quoted string. Escaping is a per-instance
 * setting, but the static getString reads a shared static flag, so toString sets that flag to the
 * instance's mode under the class lock and restores it afterwards.
 */
package com.adventnet.wms.webclient.communication;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/*
 * This class is intended to be a wraper class which can be converted into JavaScript object when converted into string
 *
 */

public class AjaxMessageObject {

	
	private static final Logger logger = Logger.getLogger(AjaxMessageObject.class.getName());
	/**
	 * Holds the mode of the most recent constructor call and, while toString runs, that instance's
	 * own mode.
	 */
	private static boolean escape = false;
	private JSObject msgObj;
	private boolean escapeMode;

	private AjaxMessageObject(){

	}

	public AjaxMessageObject(String module,Object mobj){
		this(module,mobj,false);
	}
	/**
	 * The type is put after the delegating constructor, so it replaces the objType chosen there; a
	 * Hashtable with type "user" gives objType "user".
	 */
	public AjaxMessageObject(String module,String type,Object mobj){
		this(module,mobj,false);
		if(type != null){
			msgObj.put("objType",type);
		}
	}
	public AjaxMessageObject(String module,Object mobj,boolean escape){
		this.escapeMode = escape;
		synchronized(AjaxMessageObject.class){
			AjaxMessageObject.escape = escape;
		}
		msgObj = new JSObject();
		msgObj.put("module",module);
		if(mobj!=null){
			constructObjString(mobj);
		}else{
			msgObj.put("objType","null");
			msgObj.put("objString","");
		}
	}

	/**
	 * DataObject is tested first, so it gets "do" even if it also matches a later type.
	 */
	private void constructObjString(Object mobj){
		if(mobj instanceof DataObject){
			msgObj.put("objType","do");
			msgObj.put("objString",constructDOString( (DataObject) mobj));
		}else if(mobj instanceof Hashtable){
			msgObj.put("objType","object");
			msgObj.put("objString",new JSObject((Hashtable) mobj));
		}else if(mobj instanceof Collection){
			msgObj.put("objType","array");
			msgObj.put("objString",new JSArray((Collection) mobj));
		}else if(mobj instanceof String){
			msgObj.put("objType","string");
			msgObj.put("objString",mobj.toString());
		}else{
			msgObj.put("objType","unknown");
			msgObj.put("objString",mobj.toString());
		}
	}

	/**
	 * Each table becomes {tname, cols, rows}, with every cell as a string and null as "". The
	 * column list comes from dob.getRow, so it is used for every row; for columns [a,b] with a=1
	 * and b=null the row is ["1",""]. On an exception, the tables built so far are returned.
	 */
	private JSArray constructDOString(DataObject dob){
		JSArray doArray = new JSArray();
		try{
			List tabNames = dob.getTableNames();
			Object value = null;
			for(int i=0;i<tabNames.size();i++){
				String tableName = (String)tabNames.get(i);
				List columns = dob.getRow(tableName).getColumns();
				int colSize = columns.size();
				Iterator rowsInTable = dob.getRows(tableName);
				JSArray rows = new JSArray();
				while(rowsInTable.hasNext()){
					JSArray rowArray = new JSArray();
					Row rw = (Row)rowsInTable.next();
					for(int col=0;col<colSize;col++){
						value = rw.get((String)columns.get(col));
						rowArray.add((value == null)?"":value.toString());
					}
					rows.add(rowArray);
				}
				JSObject jobj = new JSObject();
				jobj.put("tname",tableName);
				jobj.put("cols",new JSArray(columns));
				jobj.put("rows",rows);
				doArray.add(jobj);
			}
		}catch(Exception exp){
			logger.warning("exception occured while constructing do string" + exp.getMessage());
		}
		return doArray;
	}

	public static Object getJSString(Object mobj){
		if(mobj instanceof Hashtable){
			return new JSObject((Hashtable) mobj);
		}else if(mobj instanceof Collection){
			return new JSArray((Collection) mobj);
		}else{
			// A null payload throws NullPointerException here.
			return mobj.toString();
		}
	}

	static class JSObject {
		private Hashtable objHash;

		public JSObject(){
			objHash = new Hashtable();
		}
		public JSObject(Hashtable ht){
			// The caller's table is wrapped without copying, so put writes into it, and its keys
			// must be Strings for toString's cast.
			objHash = ht;
		}

		public void put(String name,Object obj){
			objHash.put(name,obj);
		}

		/**
		 * Keys follow the Hashtable's enumeration order, not insertion order, and are written
		 * without escaping.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			Enumeration e = objHash.keys();
			String key = "";
			if(e.hasMoreElements()){
				key = (String)e.nextElement();
				sb.append("\"" + key + "\"");
				sb.append(" : ");
				sb.append(getString(objHash.get(key)));
			}
			while(e.hasMoreElements()){
				key = (String)e.nextElement();
				sb.append(" , ");
				sb.append("\"" + key + "\"");
				sb.append(" : ");
				sb.append(getString(objHash.get(key)));
			}
			sb.append(" }");
			return sb.toString();
		}
	}

	static class JSArray {
		private Collection objList;

		public JSArray(){
			objList = new ArrayList();
		}
		public JSArray(Collection list){
			objList = list;
		}

		public void add(Object obj){
			objList.add(obj);
		}

		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("[ ");
			Iterator e = objList.iterator();
			if(e.hasNext()){
				sb.append(getString(e.next()));
			}
			while(e.hasNext()){
				sb.append(" , ");
				sb.append(getString(e.next()));
			}
			sb.append(" ]");
			return sb.toString();
		}
	}

	private static String getString(Object obj){
		if((obj instanceof JSObject) || (obj instanceof JSArray)){
			return obj.toString();
		}else{
			// Non-nested values are always quoted, so the number 5 renders as "5".
			return "\"" + (escape?escape(obj.toString()):obj.toString()) + "\"";
		}
	}

	private static String escape(String str){
		StringBuffer result = new StringBuffer();
		StringCharacterIterator iterator = new StringCharacterIterator(str);
		char character =  iterator.current();
		while (character != CharacterIterator.DONE ){
			if (character == '\n') {
				result.append("\\n");
			}else if (character == '\r') {
				result.append("\\r");
			}  else if (character == '"') {
				result.append("\\\"");
			}else if (character == '\\') {
				result.append("\\\\");
			}else if (character == '\t') {
				result.append("\\t");
			}else if (character < 0x20) {
				result.append(String.format("\\u%04x", (int) character));
			}
			else {
				//the char is not a special one
				//add it to the result as is
				result.append(character);
			}
			character = iterator.next();
		}
		return result.toString();
	}

	public String toString(){
		// The lock keeps concurrent renders and constructors from changing the shared flag
		// mid-render, and finally restores it even if rendering throws.
		synchronized(AjaxMessageObject.class){
			boolean previous = escape;
			escape = escapeMode;
			try{
				return msgObj.toString();
			}finally{
				escape = previous;
			}
		}
	}
}
