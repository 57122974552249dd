/*
 * Maps one user profile field, named by a lowercase key such as "first_name", to an attribute
 * name, under a numeric service id. It round-trips through a map with SERVICE_ID, FIELD_NAME and
 * ATTRIBUTE_NAME in initialize and getData.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class SAMLJITAttribute extends VO {

	private int serviceId;
	private String fieldName;
	private String attributeName;
	
	public enum FIELD_NAME {
		FIRST_NAME("first_name"),LAST_NAME("last_name"),DISPLAY_NAME("display_name");
		private String value = null;
		FIELD_NAME(String action){
			this.value = action;
		}
		public String getValue() {
			return value;
		}
		
		/**
		 * Case-sensitive exact match on the lowercase key: "first_name" gives FIRST_NAME, while
		 * "First_Name" or null gives null.
		 */
		public static FIELD_NAME valueOfString(String value){
			for(FIELD_NAME fieldName : FIELD_NAME.values()) {
				if(fieldName.getValue().equals(value)) {
					return fieldName;
				}
			}
			return null;
		}
	}
	
	public SAMLJITAttribute() {
		
	}
	
	public SAMLJITAttribute(FIELD_NAME fieldName, String attributeName) {
		// Resolves the service id at construction by looking up the service named "AaaServer"
		// through the service API, then stores the enum's lowercase key as fieldName.
		this(IAMProxy._getIAMInstance().getServiceAPI().getService("AaaServer").getServiceId(), fieldName.getValue(), attributeName);
	}
	
	public SAMLJITAttribute(int serviceId, String fieldName, String attributeName) {
		this.serviceId = serviceId;
		this.fieldName = fieldName;
		this.attributeName = attributeName;
	}

	public SAMLJITAttribute(Map<String, Object> data) {
		super();
		initialize(data);
	}

	@Override
	public void initialize(Map<String, Object> data) {
		super.initialize(data);
		serviceId = getIntValue(data.get("SERVICE_ID"));
		fieldName = getString(data.get("FIELD_NAME"));
		attributeName = getString(data.get("ATTRIBUTE_NAME"));
	}
	
	public int getServiceId() {
		return serviceId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	@Override
	public Map<String, Object> getData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("SERVICE_ID", serviceId);
		data.put("FIELD_NAME", fieldName);
		data.put("ATTRIBUTE_NAME", attributeName);
		return data;
	}

}
