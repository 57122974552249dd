/*
 * Reads build properties from a fixed list of text files in the server's blog directory, records
 * each component's build label in a static map, and serializes a per-file summary into a string
 * for logging and later retrieval. Each file gets a two-element list: its label and build
 * timestamp, or an error message and -1. generateBlogInfo must run before getBlog or getInfo can
 * return real labels; until then they give "not_found" and getComponentsBlogInfo returns null.
 */
package com.adventnet.wms.servercommon.blog;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComponentsBlogRuntime extends WmsRuntime {
    private static final Logger LOGGER = Logger.getLogger(ComponentsBlogRuntime.class.getName());
    /**
     * These index constants are also positions in BLOG_LIST, so their order must match the file
     * order there.
     */
    public static final int SERVERCOMMON = 0;
    public static final int COMMON = 1;
    public static final int AWSFRAMEWORK = 2;
    public static final int EAR = 3;
    public static final int WCP_COMMON = 4;
    public static final int NIO_CLIENT = 5;

    private static final List<String> BLOG_LIST = Arrays
            .asList("zohowms_servercommon.txt", "zohowms_common.txt", "awsframework.txt", "ear.txt", "wcp_common.txt", "nioclient.txt");;
    
    private static String componentBlogInfo;
    /**
     * Holds entries only for files whose label and timestamp both parsed; nothing removes entries,
     * so calling generateBlogInfo again keeps an earlier label for a file that now fails.
     */
    private static final HashMap<String, String> COMPONENT_BLOG_MAP = new HashMap<String, String>();
    
    public static void generateBlogInfo() {
        Hashtable<String, ArrayList<Object>> blogMap = new Hashtable<String, ArrayList<Object>>();
        Hashtable<String, Object> blogInfoMap;
        try {
            File blogDir = new File(ServerUtil.serverHome + File.separator + "blog");
            for(String blogName : BLOG_LIST) {
                ArrayList<Object> list = new ArrayList<Object>();
                // A missing or non-directory blog path is checked once per file, giving every file
                // a "blogDir not found" entry without trying to open it.
                if(blogDir.exists() && blogDir.isDirectory()) {
                    String fileName = blogDir.getPath() + File.separator + blogName;
                    try {
                        Properties props = new Properties();
                        try (FileInputStream in = new FileInputStream(fileName)) {
                            props.load(in);
                        }
                        String buildLabel = String.valueOf(props.get("BuildLabel"));
                        // If the key is absent, String.valueOf(null) yields "null", so parseLong
                        // throws and the generic catch below records "Exception caught" and -1.
                        long buildTimestamp = Long.parseLong(String.valueOf(props.get("build-timestamp")));
                        
                        list.add(buildLabel);
                        list.add(buildTimestamp);
                        
                        // Reached only after both values parse, so a file with a bad timestamp
                        // gets no label in the map.
                        COMPONENT_BLOG_MAP.put(blogName, buildLabel);
                    }
                    catch (FileNotFoundException ex) {
                        list.add("blogFile not found");
                        list.add(-1);
                    }
                    catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "PS --> [COMPONENTS_BLOG][Exception Caught]", ex);
                        list.add("Exception caught");
                        list.add(-1);
                    }
                    blogMap.put(blogName, list);
                }
                else {
                    list.add("blogDir not found");
                    list.add(-1);
                    blogMap.put(blogName, list);
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "PS --> [COMPONENTS_BLOG][Exception Caught]", e);
            for(String blogName : BLOG_LIST) {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add("Exception caught");
                list.add(-1);
                blogMap.put(blogName, list);
            }
        }

        blogInfoMap = new Hashtable<String, Object>();
        // The per-file map is serialized first and stored as a string under one key, and that
        // wrapper map is then serialized again.
        blogInfoMap.put("__components_blog", HttpDataWraper.getString(blogMap));
        componentBlogInfo = HttpDataWraper.getString(blogInfoMap);
        LOGGER.info("PS --> [COMPONENTS_BLOG : "+componentBlogInfo+"]");
    }

    public static String getComponentsBlogInfo() {
        return componentBlogInfo;
    }

    @Override
    public Hashtable getInfo(Hashtable prams) {
        Hashtable<String, Object> resultMap = new Hashtable<>();
        resultMap.put("ServerCommon", getBlog(SERVERCOMMON));
        resultMap.put("Common", getBlog(COMMON));
        resultMap.put("AWSFramework", getBlog(AWSFRAMEWORK));
        resultMap.put("EAR", getBlog(EAR));
        resultMap.put("WCPCommon", getBlog(WCP_COMMON));
        resultMap.put("NIOClient", getBlog(NIO_CLIENT));
        return resultMap;
    }

    /**
     * Returns the blog value of the given component
     * @param componentIndex index of the component
     * @return String
     */
    public static String getBlog(int componentIndex) {

        // Any index outside the six constants falls to the default case and returns "not_found"
        // instead of indexing BLOG_LIST.
        switch (componentIndex) {
            case SERVERCOMMON:
                return COMPONENT_BLOG_MAP.getOrDefault(BLOG_LIST.get(SERVERCOMMON), "not_found");
            case COMMON:
                return COMPONENT_BLOG_MAP.getOrDefault(BLOG_LIST.get(COMMON), "not_found");
            case AWSFRAMEWORK:
                return COMPONENT_BLOG_MAP.getOrDefault(BLOG_LIST.get(AWSFRAMEWORK), "not_found");
            case EAR:
                return COMPONENT_BLOG_MAP.getOrDefault(BLOG_LIST.get(EAR), "not_found");
            case WCP_COMMON:
                return COMPONENT_BLOG_MAP.getOrDefault(BLOG_LIST.get(WCP_COMMON), "not_found");
            case NIO_CLIENT:
                return COMPONENT_BLOG_MAP.getOrDefault(BLOG_LIST.get(NIO_CLIENT), "not_found");
            default:
                return "not_found";
        }

    }
}
