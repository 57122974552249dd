/*
 * Wraps the eight context-specific encoders of com.adventnet.iam.xss.IAMEncoder (JavaScript, HTML,
 * HTML attribute and CSS, each in a plain and a "safe" form) as static methods that never throw.
 * Each method passes its argument to the library method of the same name and returns the result.
 * If the call throws an Exception, the method logs it at info level and returns the argument
 * unchanged, so a failed encoding shows up only in the log.
 */
package com.adventnet.wms.api.util;

import java.util.logging.Logger;

public class IAMEncoder {
    private static final Logger LOGGER = Logger.getLogger(IAMEncoder.class.getName());
    public static String encodeJavaScript(String data){
        try{
            // The assignment happens only when the library returns, so on an exception data still
            // holds the caller's original string.
            data= com.adventnet.iam.xss.IAMEncoder.encodeJavaScript(data);
        }catch(Exception exp){
            // The cause message is appended directly after the text with no separator.
            LOGGER.info("unable to encode for javascript"+exp.getMessage());
        }
        return data;
    }
    public static String encodeHTML(String data){
        try{
            data= com.adventnet.iam.xss.IAMEncoder.encodeHTML(data);
        }catch(Exception exp){
            LOGGER.info("Unable to encode for html"+exp.getMessage());
        }
        return data;
    }
    public static String encodeHTMLAttribute(String data){
        try{
            data= com.adventnet.iam.xss.IAMEncoder.encodeHTMLAttribute(data);
        }catch(Exception exp){
            LOGGER.info("Unable to encode for Html attribute"+exp.getMessage());
        }
        return data;
    }
    public static String encodeCSS(String data){
        try{
            data= com.adventnet.iam.xss.IAMEncoder.encodeCSS(data);
        }catch(Exception exp){
            LOGGER.info("Unable to encode for CSS"+exp.getMessage());
        }
        return data;
    }
    public static String safeEncodeJavaScript(String data){
        try{
            // The safe variants follow the same pattern: the input passes through unchanged
            // whenever the library call throws.
            data= com.adventnet.iam.xss.IAMEncoder.safeEncodeJavaScript(data);
        }catch(Exception exp){
            LOGGER.info("Unable to safe encode for javascript"+exp.getMessage());
        }
        return data;
    }
    public static String safeEncodeHTML(String data){
        try{
            data= com.adventnet.iam.xss.IAMEncoder.safeEncodeHTML(data);
        }catch(Exception exp){
            LOGGER.info("Unable to safe encode for html"+exp.getMessage());
        }
        return data;
    }
    public static String safeEncodeHTMLAttribute(String data){
        try{
            data= com.adventnet.iam.xss.IAMEncoder.safeEncodeHTMLAttribute(data);
        }catch(Exception exp){
            LOGGER.info("Unable to safe encode for html attribute"+exp.getMessage());
        }
        return data;
    }
    public static String safeEncodeCSS(String data){
        try{
            data= com.adventnet.iam.xss.IAMEncoder.safeEncodeCSS(data);
        }catch(Exception exp){
            LOGGER.info("Unable to safe encode for css"+exp.getMessage());
        }
        return data;
    }
}
