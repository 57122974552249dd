/*
 * Classifies users and conversations for server code. The three user checks pass straight to
 * CommonWMSUtil, and the rest compare an integer type code against fixed values, or for
 * multi-route also test a config bit. Some codes pass several checks, so the methods are
 * independent tests rather than one partition. The nested HumanReadable class turns millisecond
 * durations, epoch times, byte sizes, counts and ratios into display strings.
 */
package com.adventnet.wms.servercommon.util;

import com.adventnet.wms.common.util.CommonWMSUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WMSUtil {
    public static boolean isAnnonUser(String wmsid) {
        return CommonWMSUtil.isAnnonUser(wmsid);
    }
    
    public static boolean isMPUser(String wmsid) {
        return CommonWMSUtil.isMPUser(wmsid);
    }
    
    public static boolean isBotUser(String wmsid) {
        return CommonWMSUtil.isBotUser(wmsid);
    }
    
    /**
     * Types 9 and 10 also pass isNOOPChat and isEntityChat, and type 1 also passes isSenderBot.
     */
    public static boolean isChat(int type) {
        return (type == 1 || type == 9 || type == 10);
    }
    
    /**
     * Type 4 passes both this check and isServiceChat, and type 5 passes this check and
     * isAllPrdCustomChat.
     */
    public static boolean isCustomChat(int type) {
        return (type == 4 || type == 5);
    }
    public static boolean isServiceChat(int type) {
        return (type == 4);
    }
    
    public static boolean isCollaboration(int type) {
        return (type == 2);
    }
    
    public static boolean isPresenceChat(int type) {
        return (type == 6);
    }
    
    /**
     * True for type 2 whatever the config, or for any type when bit 0x20 of config is set; e.g.
     * type 1 with config 0x21 counts as multi-route.
     */
    public static boolean isMultiRouteChat(int type, int config) {
        return (type == 2 || (config & 0x20) != 0);
    }
    
    public static boolean isAllPrdCustomChat(int type) {
        return type == 5;
    }
    
    public static boolean isOrgChannel(int type) {
        return type == 8;
    }
    
    public static boolean isNOOPChat(int type) {
        return type == 9;
    }

    public static boolean isEntityChat(int type) {
        return type == 10;
    }

    public static boolean isSenderBot(int type) {
        return type == 1;
    }

    public static class HumanReadable {
        /**
         * Picks the largest unit the value strictly exceeds and truncates to a whole sub-unit
         * before dividing. E.g. 90000000 ms gives 90000000*24/86400000 = 25, and 25/24.0 =
         * 1.0416..., printed as "1.04 Days"; exactly 86400000 falls to the hours branch and prints
         * "24 Hours".
         */
        public static String getDuration(long time) {
            String timestr = null;
            DecimalFormat numformat = new DecimalFormat( "#.##" );

            if (time > 86400000) {
                timestr = numformat.format((time * 24 / 86400000) / 24.0f) + " Days";
            } else if (time > 3600000) {
                timestr = numformat.format((time * 60 / 3600000) / 60.0f) + " Hours";
            } else if (time > 60000) {
                // time*60/60000 is whole seconds, so minutes have one-second granularity; e.g.
                // 150500 ms gives 150/60 = "2.5 Minutes".
                timestr = numformat.format((time * 60 / 60000) / 60.0f) + " Minutes";
            } else if (time > 1000) {
                timestr = numformat.format((time * 1000 / 1000) / 1000.0f) + " Seconds";
            } else {
                timestr = time + " Millis";
            }
            return timestr;
        }

        public static String getTime(long time) {
            // A new formatter per call means no SimpleDateFormat instance is shared between
            // threads; output uses the JVM default locale and time zone.
            DateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss.SSS");
            String Time = df.format(new Date(time));
            return Time;
        }

        /**
         * Thresholds are powers of 1024, and multiplying by 100 before the integer division keeps
         * two truncated decimals; e.g. 1536 bytes gives 153600/1024 = 150, printed as "1.5 KB".
         */
        public static String getMemSize(long sizeInBytes) {
            String size = null;
            if (sizeInBytes > 0x10000000000l) {
                size = (sizeInBytes * 100 / 0x10000000000l) / 100.f + " TB";
            } else if (sizeInBytes > 0x40000000) {
                size = (sizeInBytes * 100 / 0x40000000) / 100.f + " GB";
            } else if (sizeInBytes > 0x100000) {
                size = (sizeInBytes * 100 / 0x100000) / 100.f + " MB";
            } else if (sizeInBytes > 1024) {
                size = (sizeInBytes * 100 / 1024) / 100.f + " KB";
            } else {
                size = sizeInBytes + " Bytes";
            }
            return size;
        }

        /**
         * Same truncation as getMemSize with decimal steps; e.g. 2500000 gives 250000000/1000000 =
         * 250, printed as "2.5 M". Values up to 1000 print unchanged.
         */
        public static String getCountSize(long count) {
            String size = null;
            if (count > 1000000000) {
                size = (count * 100 / 1000000000) / 100.f + " B";
            } else if (count > 1000000) {
                size = (count * 100 / 1000000) / 100.f + " M";
            } else if (count > 1000) {
                size = (count * 100 / 1000) / 100.f + " K";
            } else {
                size = count+"";
            }
            return size;
        }

        /**
         * Gives two truncated decimals; e.g. 1 of 3 gives 10000/3 = 3333, printed as "33.33". A
         * total of zero throws ArithmeticException from the long division.
         */
        public static String getPercentage(long value, long total) {
            return ((value * 10000) / total) / 100.f + "";
        }
    }
}
