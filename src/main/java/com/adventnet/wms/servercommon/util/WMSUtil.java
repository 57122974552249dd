/*
 * Provides static helpers shared by server code. Identity checks on a wmsid are passed through to
 * CommonWMSUtil, and chat-type predicates compare an int type against ChatConstants values. The
 * nested HumanReadable formats durations, timestamps, byte sizes, counts and percentages.
 * getInteger and getLong parse numbers with a fallback. No method keeps state, so they can be
 * called in any order.
 */
package com.adventnet.wms.servercommon.util;

import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.util.CommonWMSUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WMSUtil {

    /**
     * This method returns whether the given param is an annon user
     *
     * @param wmsid
     * @return
     */
    public static boolean isAnnonUser(String wmsid) {
        return CommonWMSUtil.isAnnonUser(wmsid);
    }

    /**
     * This method returns whether the given param is an MP user
     *
     * @param wmsid
     * @return
     */
    public static boolean isMPUser(String wmsid) {
        return CommonWMSUtil.isMPUser(wmsid);
    }

    /**
     * This method returns whether the given param is an BOT user
     *
     * @param wmsid
     * @return
     */
    public static boolean isBotUser(String wmsid) {
        return CommonWMSUtil.isBotUser(wmsid);
    }

    public static boolean isChat(int type) {
        // Four chat types count as a chat here. Custom chat types are tested separately by
        // isCustomChat.
        return (type == ChatConstants.CHAT || type == ChatConstants.NO_OPERATIONCHAT || type == ChatConstants.ENTITYCHAT || type == ChatConstants.THREAD_CHAT);
    }

    public static boolean isCustomChat(int type) {
        return (type == ChatConstants.CUSTOMCHAT || type == ChatConstants.ALLPRD_CUSTOMCHAT);
    }
    public static boolean isServiceChat(int type) {
        return (type == ChatConstants.CUSTOMCHAT);
    }
    public static boolean isCollaboration(int type) {
        return (type == ChatConstants.COLLABORATION );
    }

    public static boolean isPresenceChat(int type) {
        return (type == ChatConstants.PRESENCE_CHAT);
    }
    /**
     * True for a collaboration type regardless of config, or for any type whose config has the
     * 0x20 bit set, e.g. config 0x21 gives true.
     */
    public static boolean isMultiRouteChat(int type, int config) {
        // 0x20 is the multi-route flag in the chat config
        return (type == ChatConstants.COLLABORATION || (config & 0x20) != 0);
    }
    public static boolean isAllPrdCustomChat(int type) {
        return (type == ChatConstants.ALLPRD_CUSTOMCHAT);
    }

    public static boolean isOrgChannel(int type) {
        return (type == ChatConstants.ORG_CHANNEL);
    }

    public static boolean isNOOPChat(int type) {
        return (type == ChatConstants.NO_OPERATIONCHAT);
    }

    public static boolean isEntityChat(int type) {
        return (type == ChatConstants.ENTITYCHAT);
    }

    public static boolean isSenderBot(int type) {
        // This predicate compares against the literal 1 rather than a ChatConstants value.
        return (type == 1);
    }

    public static boolean isThreadChat(int type) {
        return (type == ChatConstants.THREAD_CHAT);
    }

    public static boolean isEventChat(int type) {
        return (type == ChatConstants.EVENT_CHAT);
    }

    public static boolean isLargeEventChat(int type) {
        return (type == ChatConstants.LARGE_EVENT_CHAT);
    }

    public static class HumanReadable
    {
        public static String getDuration(long time)
        {
            String timestr = null;
            java.text.DecimalFormat numformat = new java.text.DecimalFormat("#.##");
            // The bounds are strict, so exactly 60000 ms falls to the seconds branch and gives "60
            // Seconds". Integer division runs before the float divide: 129600000 ms gives
            // 129600000*24/86400000 = 36, then 36/24.0 = 1.5, so "1.5 Days", always shown to at
            // most two decimals.
            if(time>86400000)
            {
                    timestr = numformat.format((time*24/86400000)/24.0F) +" Days";
            }
            else if(time>3600000)
            {
                    timestr = numformat.format((time*60/3600000)/60.0F) +" Hours";
            }
            else if(time>60000)
            {
                    timestr = numformat.format((time*60/60000)/60.0F) +" Minutes";
            }
            else if(time>1000)
            {
                    timestr = numformat.format((time*1000/1000)/1000.0F) +" Seconds";
            }
            else
            {
                    timestr = time+" Millis";
            }
            return timestr;
        }

        public static String getDuration(long duration,boolean inShortFormat)
        {
            long s = duration / 1000;
            long m = s / 60;
            long h = m / 60;
            long d = h / 24;
            long w = d / 7;

            String weeks = inShortFormat ? "w" : "Weeks";
            String days = inShortFormat ? "d" : "Days";
            String hours = inShortFormat ? "h" : "Hours";
            String minutes = inShortFormat ? "m" : "Minutes";
            String seconds = inShortFormat ? "s" : "Seconds";
            String milliseconds = inShortFormat ? "ms" : "millis";

            String time;
            // 3723000 ms gives s=3723, m=62, h=1, d=0, so the second branch prints
            // "1Hours:2Minutes:3Seconds", or "1h:2m:3s" in short form. Under one second, or at
            // seven days or more (w is not 0), the else branch prints the raw millisecond count.
            if (w == 0 && d != 0 && h != 0 && m != 0) {
                time = d % 7 + days + ":" + h % 24 + hours + ":" + m % 60 + minutes + ":" + (s % 60) + seconds;
            } else if (w == 0 && d == 0 && h != 0 && m != 0) {
                time = h % 24 + hours + ":" + m % 60 + minutes + ":" + (s % 60) + seconds;
            } else if (w == 0 && d == 0 && h == 0 && m != 0) {
                time = m % 60 + minutes + ":" + (s % 60) + seconds;
            } else if (w == 0 && d == 0 && h == 0 && m == 0 && s != 0) {
                time = (s % 60) + seconds;
            } else {
                time = duration + milliseconds;
            }

            return time;
        }

        public static String getTime(long time)
        {
                // A new formatter is built per call, so no SimpleDateFormat instance is shared
                // between threads. It uses the JVM's default time zone and locale.
                DateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss.SSS");
                return df.format(new Date(time));
        }

        public static String getDate(long time,String format)
        {
            try
            {
                DateFormat df = new SimpleDateFormat(format);
                return df.format(new Date(time));
            }
            catch(Exception e)
            {
                // Any failure building the caller's pattern, such as an invalid or null format,
                // falls back to a date-only pattern.
                DateFormat df = new SimpleDateFormat("E, dd MMM yyyy");
                return df.format(new Date(time));
            }
        }

        public static String getMemSize(long sizeInBytes)
        {
            String size = null;
            if(sizeInBytes>1099511627776l)
            {
                    // Multiplying by 100 before the integer divide keeps two truncated decimals:
                    // 1572864 bytes gives 1572864*100/1048576 = 150, then 150/100.0f = 1.5, so
                    // "1.5 MB". Exactly 1024 bytes stays "1024 Bytes" because the bounds are
                    // strict.
                    size = sizeInBytes*100/1099511627776l/100.0f+" TB";
            }
            else if(sizeInBytes>1073741824)
            {
                    size = sizeInBytes*100/1073741824/100.0f+" GB";
            }
            else if(sizeInBytes>1048576)
            {
                    size = sizeInBytes*100/1048576/100.0f+" MB";
            }
            else if(sizeInBytes>1024)
            {
                    size = sizeInBytes*100/1024/100.0f+" KB";
            }
            else
            {
                    size = sizeInBytes+" Bytes";
            }
            return size;
        }

        public static String getCountSize(long count)
        {
            String size = null;
            if(count>1000000000)
            {
                    // The same two-decimal truncation applies: 1500 gives 150000/1000 = 150, so
                    // "1.5 K".
                    size = count*100/1000000000/100.0f+" B";
            }
            else if(count>1000000)
            {
                    size = count*100/1000000/100.0f+" M";
            }
            else if(count>1000)
            {
                    size = count*100/1000/100.0f+" K";
            }
            else
            {
                    size = count+"";
            }
            return size;
        }

        public static String getPercentage(long value,long total)
        {
                // For 1 of 3 the result is 10000/3 = 3333, then 33.33, so "33.33". A total of zero
                // throws ArithmeticException from the long division.
                return value*10000/total/100.0f+"";
        }
    }

    public static int getInteger(String value, int defaultValue) {
        // Null, non-numeric or out-of-range input such as "3000000000" makes parseInt throw, and
        // the default is returned.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String value, long defaultValue) {
        // Parses the same way as getInteger, but with the long range.
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
