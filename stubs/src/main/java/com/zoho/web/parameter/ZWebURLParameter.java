/*
 * Stand-in for the request parameter of the outside web-connector library (com.zoho.web): a
 * header (HEADER) or a query parameter (PARAM) sent with every request of a connection.
 */
package com.zoho.web.parameter;

public class ZWebURLParameter {

	public static final String HEADER = "HEADER";
	public static final String PARAM = "PARAM";

	private final String name;
	private final String value;
	private final String type;

	public ZWebURLParameter(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
}
