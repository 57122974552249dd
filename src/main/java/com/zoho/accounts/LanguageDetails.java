/*
 * Holds one language as a code, a display name and an optional default display name. It is built
 * from arguments or from a map with the keys CODE, DISPLAY_NAME and DLN, and turned back into JSON
 * with the same keys. Sorting orders languages by display name.
 */
package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  This class stores language details and implements the comparison by language display names.
 *
 * <p>Creating LanguageDetails by using language code and display name of Language.
 * <pre>
 *
 * new LanguageDetails("en","English");
 *   
 *
 * </pre>
 * 
 */
public class LanguageDetails extends VO implements Comparable<LanguageDetails> {
	
	private String name = null;
	private String code = null;
	private String default_name = null;
	
	public LanguageDetails() {
		
	}
	
	public LanguageDetails(String lCode, String lName) {
		Map<String, Object> map = new HashMap<>();
		map.put("DISPLAY_NAME", lName);
		map.put("CODE", lCode);
		this.initialize(map);
	}
	
	public LanguageDetails(String lCode, String lName, String defDisplayName) {
		Map<String, Object> map = new HashMap<>();
		map.put("DISPLAY_NAME", lName);
		map.put("CODE", lCode);
		map.put("DLN", defDisplayName);
		this.initialize(map);
	}
	
	public LanguageDetails(Map<String, Object> map) {
		initialize(map);
	}
	
	@Override
	public void initialize(Map<String, Object> map) {
		// The parent's initialize runs first here, before the three fields are read from the same
		// map.
		super.initialize(map);
		code = (String) map.get("CODE");
		name = (String) map.get("DISPLAY_NAME");
		default_name = (String) map.get("DLN");
	}
	
	public String getDisplayName() {
		return name;
	}
	
	public String getLanguageCode() {
		return code;
	}
	
	public String getDefaultDisplayName() {
		return default_name;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();
		jobj.put("DISPLAY_NAME", name);
		jobj.put("CODE", code);
		// DLN is emitted only when set, so JSON from the two-argument constructor carries just
		// CODE and DISPLAY_NAME.
		if(default_name != null) {
			jobj.put("DLN", default_name);
		}
		
		return jobj;
	}
	
	@Override
	public String toJSONString() {
		return toJSONObject().toString();
	}
		
	@Override
	public int compareTo(LanguageDetails o) {
		// A null display name on either side counts as the empty string, so two nameless entries
		// compare equal and a nameless entry sorts before named ones. Otherwise String.compareTo
		// compares UTF-16 code units case-sensitively; for example, "English" sorts before
		// "español" because 'E' is 69 and 'e' is 101.
		String otherName = o.getDisplayName() != null ? o.getDisplayName() : "";
		if(name != null) {
			return name.compareTo(otherName);
		}
		return "".compareTo(otherName);
	}
}
