/*
 * Maps a grid code to the API host name for that region. Unlike the accounts lookup, ME_ codes
 * have their own constants with separate hosts, so the ME_ prefix changes the API host but not the
 * accounts host.
 */
package com.zoho.agent.utils;

public enum AnalyticsHost {
		US("analyticsapi.zoho.com"),
		IN("analyticsapi.zoho.in"),
		AU("analyticsapi.zoho.com.au"),
		JP("analyticsapi.zoho.jp"),
		EU("analyticsapi.zoho.eu"),
		CN("analyticsapi.zoho.com.cn"),
		CSEZ("dev-api.internal.example"),
		LOCAL("local-api.internal.example"),
		ME_US("analyticsplusapi.calvodex.com"),
		ME_IN("analyticsplusapi.calvodex.in"),
		ME_AU("analyticsplusapi.calvodex.com.au"),
		ME_JP("analyticsplusapi.calvodex.jp"),
		ME_EU("analyticsplusapi.calvodex.eu"),
		ME_CN("analyticsplusapi.calvodex.com.cn"),
		ME_LOCAL("local-plus-api.internal.example");


		/**
		 * Set once by the constructor and readable within the package.
		 */
		final String host;

		AnalyticsHost(String host) {
			this.host = host;
		}

		/**
		 * One case-insensitive branch per constant, each comparing against that constant's own
		 * name. For example, "me_jp" returns ME_JP and "JP" returns JP. A null grid throws
		 * NullPointerException.
		 */
		public static AnalyticsHost getAnalyticsHost(String grid) {
			if (grid.equalsIgnoreCase("US")) {
				return US;
			} else if (grid.equalsIgnoreCase("IN")) {
				return IN;
			} else if (grid.equalsIgnoreCase("AU")) {
				return AU;
			} else if (grid.equalsIgnoreCase("JP")) {
				return JP;
			} else if (grid.equalsIgnoreCase("EU")) {
				return EU;
			} else if (grid.equalsIgnoreCase("CN")) {
				return CN;
			} else if (grid.equalsIgnoreCase("CSEZ")) {
				return CSEZ;
			} else if (grid.equalsIgnoreCase("LOCAL")) {
				return LOCAL;
			} else if (grid.equalsIgnoreCase("ME_US")) {
				return ME_US;
			} else if (grid.equalsIgnoreCase("ME_IN")) {
				return ME_IN;
			} else if (grid.equalsIgnoreCase("ME_AU")) {
				return ME_AU;
			} else if (grid.equalsIgnoreCase("ME_JP")) {
				return ME_JP;
			} else if (grid.equalsIgnoreCase("ME_EU")) {
				return ME_EU;
			} else if (grid.equalsIgnoreCase("ME_CN")) {
				return ME_CN;
			} else if (grid.equalsIgnoreCase("ME_LOCAL")) {
				return ME_LOCAL;
			}
			// A code that matches no constant yields null, and the installer's requireNonNull
			// turns that null into a NullPointerException.
			return null;
		}

		public String getHost() {
			return this.host;
		}
	}
