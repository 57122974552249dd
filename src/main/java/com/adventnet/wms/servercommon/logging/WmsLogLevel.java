/*
 * Defines numeric audit levels and maps each one to a hex color.
 */
package com.adventnet.wms.servercommon.logging;

public class WmsLogLevel {

	public static final int INFO=800;
	public static final int WARNING=900;
	public static final int SEVERE=1000;
	public static final int OPERATION=1100;
	
	public static String getColorCode(int level){
		switch(level){
			case INFO : return "666666";
			case WARNING : return "FFFF00";
			case SEVERE : return "FF0000";
			case OPERATION : return "00FF00";	
		}
		// Any other level, such as 850, falls through the switch to black.
		return "000000";
	}

}
