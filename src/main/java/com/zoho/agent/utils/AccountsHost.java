/*
 * Maps a grid code to the authentication host name for that region, and getHost returns the name
 * stored in the chosen constant.
 */
package com.zoho.agent.utils;

public enum AccountsHost  {
	US("accounts.zoho.com"),
	IN("accounts.zoho.in"),
	AU("accounts.zoho.com.au"),
	JP("accounts.zoho.jp"),
	EU("accounts.zoho.eu"),
	CN("accounts.zoho.com.cn"),
	CSEZ("dev-auth.internal.example"),
	LOCAL("local-auth.internal.example");
	final String host;

	AccountsHost(String host) {
		this.host = host;
	}

	/**
	 * Matching ignores case, and each region code and its ME_ form give the same constant, so
	 * "me_eu" and "EU" both return EU. CSEZ has no ME_ form, and a null grid throws
	 * NullPointerException.
	 */
	public static AccountsHost getAccountsHost(String grid) {
		if (grid.equalsIgnoreCase("US") || grid.equalsIgnoreCase("ME_US")) {
			return US;
		} else if (grid.equalsIgnoreCase("IN") || grid.equalsIgnoreCase("ME_IN")) {
			return IN;
		} else if (grid.equalsIgnoreCase("AU") || grid.equalsIgnoreCase("ME_AU")) {
			return AU;
		} else if (grid.equalsIgnoreCase("JP") || grid.equalsIgnoreCase("ME_JP")) {
			return JP;
		} else if (grid.equalsIgnoreCase("EU") || grid.equalsIgnoreCase("ME_EU")) {
			return EU;
		} else if (grid.equalsIgnoreCase("CN") || grid.equalsIgnoreCase("ME_CN")) {
			return CN;
		} else if (grid.equalsIgnoreCase("CSEZ")) {
			return CSEZ;
		} else if (grid.equalsIgnoreCase("LOCAL") || grid.equalsIgnoreCase("ME_LOCAL")) {
			return LOCAL;
		}
		// An unknown code returns null, which requireNonNull in the installer turns into a
		// failure.
		return null;
	}

	public String getHost() {
		return this.host;
	}
	
}
