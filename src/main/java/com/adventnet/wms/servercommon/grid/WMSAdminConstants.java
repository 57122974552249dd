/*
 * Holds constants for admin alerts: an enum of alert categories, each pairing a short numeric code
 * string with a readable purpose.
 */
package com.adventnet.wms.servercommon.grid;

public class WMSAdminConstants {

	/**
	 * Codes are the strings "1" to "4", one per category in declaration order.
	 */
	public static enum ComponentsAlertCategory {
		
		GRID_ALERTS("1", "Grid Alerts"),
		SQM_AD("2", "SQM Anomaly Detection Alerts"),
		DOMAIN_MONITOR_ALERTS("3", "Domain Monitor Alerts"),
		ACTIVITY_REPORT_ALERTS("4", "Activity Report Alerts");
		private String code;
		private String purpose;
		
		private ComponentsAlertCategory(String code, String purpose){
			this.code=code;
			this.purpose=purpose;
		}
		
		public String getCode(){
			return code;
		}
		
		public String getPurpose() {
			return purpose;
		}
		
	}
	
	
}
