package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Utility class will access by lots of other classes like JWT creator,JOSEHeader,PayLoad etc,. This will add additional support by
 * splitting JWT and getClaims.
 */
public class JWTUtil {
	
	public static final Logger LOGGER = Logger.getLogger(JWTUtil.class.getName());
	
	/**
	 * Holds additional claims specific to Zoho Accounts OAuth 2.0.
	 */
	public enum OAuthJWTConstants {
		SCOPES("s"),
		SCOPESINFO("s_i"), //{"ServiceElement" : 1}
		ZID_TYPE("z_t"),
		ORG_TYPE("o_t"),  //OrgType is an integer value of Zoho Accounts Database to differentiate organizations 
		ORG_USER_ZID_TYPE("o_u_z_t"),
		ORG_USER_ORG_TYPE("o_u_o_t"),
		APPLICATION_BASED("appl"),
		ORG_USER_ZID("o_u_z"), //{"newOrgUser" : "123456", "321654" :"654789"}
		USER_ORG_INFO("u_o_i"), //{"newOrgUser" : {"z" : 123456, "o" : 4567}. "newUser" : {"z" : 456654, "o" : 897}} 
		CLIENT_TYPE("c_t"), //All client types defined In User Interface with value of "user","organization", "service_org","app_account"
		REF_SESS_ID("is_rft"),
		DEVICE_VERIFICATION_MODE("v_m");
		
		private String name = null;
		
		OAuthJWTConstants(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
	/**
	 * This method is using to split the incoming JWT-string.
	 * <p> Exceptions throwing during splitJWT.
	 * <pre>
	 * 1.IAMException as JWT101 throws while getting less/more than 3 parts of JWT.
	 * </pre>
	 * @param token 
	 * @return String[]
	 * @throws IAMException
	 */
	public static String[] splitJWT(String token) throws IAMException {
		//JWT is having 3 parts,
		//split[0] for header
		//split[1] for payload
		//split[2] for signature
		String split[] =  token.split("\\.");
		// String.split drops trailing empty strings, so "h.p." yields two parts; this branch
		// restores an empty signature. "h.p" and "h.." (one part) still fail with JWT101.
		if(split.length==2 && token.endsWith(".")){
			return new String[] {split[0],split[1],""};
		}else if(split.length != 3){
			LOGGER.log(Level.INFO,"Invalid JWT Passed, parts count {0}",split.length);
			throw new IAMException(IAMException.IAMErrorCode.JWT101);
		}
		return split;
	}
	
	/**
	 * This API can use to get values from jwt
	 * @param obj 
	 * @param defaultValue 
	 * @return T
	 */
	@SuppressWarnings("unchecked")
	public static<T> T getCliam(Object obj,T defaultValue) {
		// The type of defaultValue picks the conversion; a null claim always returns defaultValue.
		if(obj == null) {
			return defaultValue;
		}
		// A JSONArray becomes a list of its elements' strings; a single value becomes a
		// one-element list.
		if(defaultValue instanceof List) {
			List<String> list = new ArrayList<String>();
			Object allValues = getObjectAsListOrMap(obj);
			if(obj instanceof JSONArray) {
				list.addAll((List<String>)allValues);
			}else {
				list.add((String)allValues);
			}
			return (T)list;
		}else if(defaultValue instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			if(obj instanceof JSONObject){
				JSONObject jobj = (JSONObject)obj;
				Set<String> keys = jobj.keySet();
				for(String key : keys) {
					map.put(key, getObjectAsListOrMap(jobj.get(key)));
				}
				return (T)map;
			}
			return defaultValue;
		}else if(defaultValue instanceof Long) {
			if(obj instanceof Integer) {
				Long val = Long.valueOf(""+obj);
				return (T)val;
			}
			return (T)obj;
		}
		return (T)obj;
	}
	
	/**
	 * This API can be used to access JSONObject and JSONArray inside JWT as Map and List respectively
	 * @param obj 
	 * @return Object
	 */
	public static Object getObjectAsListOrMap(Object obj) {
		// obj must be non-null. Arrays become lists of strings, so objects nested in them stay as
		// JSON text; objects become maps recursively; any other value becomes its toString, e.g.
		// [1,2] gives ["1","2"].
		if(obj instanceof JSONArray) {
			JSONArray arr = (JSONArray)obj;
			List<String> list  = new ArrayList<String>();
			for(int i=0;i<arr.length();i++) {
				list.add(arr.get(i).toString());
			}
			return list;
		}else if(obj instanceof JSONObject) {
			JSONObject jobj = (JSONObject)obj;
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> iter = jobj.keys();
			while(iter.hasNext()) {
				String key = iter.next();
				map.put(key, getObjectAsListOrMap(jobj.get(key)));
			}
			return map;
		}
		return obj.toString();
	}
}
