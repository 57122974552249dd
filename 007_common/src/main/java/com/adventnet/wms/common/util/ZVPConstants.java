/*
 * Defines two enums, Archive with one constant and LoadTest with five, where each constant stores
 * a string identical to its name and getValue returns that string unchanged.
 */
package com.adventnet.wms.common.util;

public class ZVPConstants {
    
    public static enum Archive {
    	mp4("mp4");
    	
    	String value;
    	Archive(String value) {
    	    this.value = value;
    	}
    	  
    	public String getValue(){
    	    return value;
    	}
    }
    
    public static enum LoadTest {
    	mediaip("mediaip"),amsip("amsip"),turnip("turnip"),dataip("dataip"),routerip("routerip");
    	
			String value;
    	
    	LoadTest(String value) {
    	    this.value = value;
    	}
    	  
    	public String getValue(){
    	    return value;
    	}
    }

}
