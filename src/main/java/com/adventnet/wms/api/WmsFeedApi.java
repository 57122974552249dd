/*
 * Provides static entry points that send feed notifications, either to an explicit recipient
 * string or to the members of organisation and group ids. The short overloads fill in defaults
 * (null params, url, urlstring and attachment, skipstorage false) and chain down to a terminal
 * overload. That overload calls dispatchFeed directly, or goes through dispatchBulkFeed, which
 * first turns org and group ids into a merged member set. Every method wraps its body in a
 * trackEntry/trackExit pair, so a chained call produces nested, balanced tracker entries.
 * dispatchFeed packs all fields into a Hashtable and passes it to WebMessanger; the class keeps no
 * state besides its logger.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.constants.FeedConstants;
import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.IAMGroupUtil;
import com.adventnet.wms.api.util.IAMOrgUtil;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WMSTypes;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

public class WmsFeedApi {

    /**
     * Used only by dispatchBulkFeed, to warn about org or group ids that fail to parse or resolve.
     */
    private static Logger logger = Logger.getLogger(WmsFeedApi.class.getName());

    // Records a call in the usage tracker; tracker failures never affect the caller
    private static void trackEntry(String method, String signature) {
        // Logs only when UsageTracker.enter() returns true, but trackExit is still called
        // unconditionally, so every caller pairs this with trackExit in a finally block. Catching
        // Throwable also swallows Errors raised by the tracker.
        try {
            if (UsageTracker.enter()) {
                UsageTracker.log("com.adventnet.wms.api.WmsFeedApi", method, signature);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs from every finally block, including when enter() returned false or threw, and when the
     * body threw.
     */
    private static void trackExit() {
        try {
            UsageTracker.exit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * A call here passes through three sendFeed layers and then dispatchFeed, so four nested
     * tracker entries are opened and closed.
     */
    public static void sendFeed(String recipants, String sender, FeedConstants msg) throws WMSException {
        trackEntry("sendFeed", "com.adventnet.wms.api.WmsFeedApi.sendFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants)");
        try {
            sendFeed(recipants, sender, msg, null, null, null, null);
        } finally {
            trackExit();
        }
    }

    /**
     * params is forwarded unchanged; a null list means dispatchFeed adds no PARAMS entry.
     */
    public static void sendFeed(String recipants, String sender, FeedConstants msg, ArrayList params) throws WMSException {
        trackEntry("sendFeed", "com.adventnet.wms.api.WmsFeedApi.sendFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList)");
        try {
            sendFeed(recipants, sender, msg, params, null, null, null);
        } finally {
            trackExit();
        }
    }

    /**
     * skipstorage defaults to false here, so the SKIPSTORAGE key is left out of the details.
     */
    public static void sendFeed(String recipants, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att) throws WMSException {
        trackEntry("sendFeed", "com.adventnet.wms.api.WmsFeedApi.sendFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object)");
        try {
            sendFeed(recipants, sender, msg, params, url, urlstring, att, false);
        } finally {
            trackExit();
        }
    }

    /**
     * Terminal recipient-list overload: msg must be non-null because getMessage and getCategory
     * are called on it. Null org and group lists are passed, so the details carry no ORGS or
     * GROUPS entries.
     */
    public static void sendFeed(String recipants, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendFeed", "com.adventnet.wms.api.WmsFeedApi.sendFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            dispatchFeed(recipants, null, null, sender, msg.getMessage(), params, msg.getCategory(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    /**
     * Chains through the 8-argument overload to the 9-argument one, which resolves both the org
     * and the group ids into members.
     */
    @Deprecated
    public static void sendOrgGroupFeed(String orgids, String groupids, String sender, FeedConstants msg) throws WMSException {
        trackEntry("sendOrgGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgGroupFeed(java.lang.String,java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants)");
        try {
            sendOrgGroupFeed(orgids, groupids, sender, msg, null, null, null, null);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgGroupFeed(String orgids, String groupids, String sender, FeedConstants msg, ArrayList params) throws WMSException {
        trackEntry("sendOrgGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgGroupFeed(java.lang.String,java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList)");
        try {
            // A null url, urlstring and attachment are forwarded as-is; dispatchFeed skips each
            // null one.
            sendOrgGroupFeed(orgids, groupids, sender, msg, params, null, null, null);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgGroupFeed(String orgids, String groupids, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att) throws WMSException {
        trackEntry("sendOrgGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgGroupFeed(java.lang.String,java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object)");
        try {
            sendOrgGroupFeed(orgids, groupids, sender, msg, params, url, urlstring, att, false);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgGroupFeed(String orgids, String groupids, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att, boolean skipstroage) throws WMSException {
        trackEntry("sendOrgGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgGroupFeed(java.lang.String,java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Both id strings reach dispatchBulkFeed unchanged, so members of every valid org and
            // group are merged into one recipient set.
            dispatchBulkFeed(orgids, groupids, sender, msg.getMessage(), params, msg.getCategory(), url, urlstring, att, skipstroage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgFeed(String orgids, String sender, FeedConstants msg) throws WMSException {
        trackEntry("sendOrgFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants)");
        try {
            // Chains down to the 8-argument sendOrgFeed, adding one tracker layer per overload.
            sendOrgFeed(orgids, sender, msg, null, null, null, null);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgFeed(String orgids, String sender, FeedConstants msg, ArrayList params) throws WMSException {
        trackEntry("sendOrgFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList)");
        try {
            sendOrgFeed(orgids, sender, msg, params, null, null, null);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgFeed(String orgids, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att) throws WMSException {
        trackEntry("sendOrgFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object)");
        try {
            sendOrgFeed(orgids, sender, msg, params, url, urlstring, att, false);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgFeed(String orgids, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att, boolean skipstroage) throws WMSException {
        trackEntry("sendOrgFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // An empty string is passed as the group ids, so only org ids contribute members.
            dispatchBulkFeed(orgids, "", sender, msg.getMessage(), params, msg.getCategory(), url, urlstring, att, skipstroage);
        } finally {
            trackExit();
        }
    }

    /**
     * The first argument reaches the 8-argument overload, which hands it to dispatchBulkFeed as
     * the group-id list.
     */
    public static void sendGroupFeed(String orgids, String sender, FeedConstants msg) throws WMSException {
        trackEntry("sendGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendGroupFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants)");
        try {
            sendGroupFeed(orgids, sender, msg, null, null, null, null);
        } finally {
            trackExit();
        }
    }

    public static void sendGroupFeed(String orgids, String sender, FeedConstants msg, ArrayList params) throws WMSException {
        trackEntry("sendGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendGroupFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList)");
        try {
            // Same chain as above with params supplied; skipstorage is still defaulted to false
            // further down.
            sendGroupFeed(orgids, sender, msg, params, null, null, null);
        } finally {
            trackExit();
        }
    }

    public static void sendGroupFeed(String orgids, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att) throws WMSException {
        trackEntry("sendGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendGroupFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object)");
        try {
            // Supplies skipstorage false and selects the 8-argument overload, whose first
            // parameter is the group ids.
            sendGroupFeed(orgids, sender, msg, params, url, urlstring, att, false);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendGroupFeed(String groupids, String sender, FeedConstants msg, ArrayList params, String url, String urlstring, Object att, boolean skipstroage) throws WMSException {
        trackEntry("sendGroupFeed", "com.adventnet.wms.api.WmsFeedApi.sendGroupFeed(java.lang.String,java.lang.String,com.adventnet.wms.api.constants.FeedConstants,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // An empty string is passed as the org ids, so only group ids contribute members.
            dispatchBulkFeed("", groupids, sender, msg.getMessage(), params, msg.getCategory(), url, urlstring, att, skipstroage);
        } finally {
            trackExit();
        }
    }

    /**
     * Sends raw text under the MESSAGE category with no params, straight to the given recipients
     * and without member resolution.
     */
    public static void sendMessageFeed(String recipants, String sender, String msg, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendMessageFeed", "com.adventnet.wms.api.WmsFeedApi.sendMessageFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            dispatchFeed(recipants, null, null, sender, msg, null, FeedConstants.Category.MESSAGE.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendGroupMessageFeed(String groupids, String sender, String msg, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendGroupMessageFeed", "com.adventnet.wms.api.WmsFeedApi.sendGroupMessageFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Passes null, not an empty string, as the org ids; how a null list is read is left to
            // CommonUtil.getList and getHash.
            dispatchBulkFeed(null, groupids, sender, msg, null, FeedConstants.Category.MESSAGE.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgMessageFeed(String orgids, String sender, String msg, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendOrgMessageFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgMessageFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Org-only message feed: groups are null, the category is MESSAGE and params is null.
            dispatchBulkFeed(orgids, null, sender, msg, null, FeedConstants.Category.MESSAGE.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgGroupMessageFeed(String orgids, String groupids, String sender, String msg, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendOrgGroupMessageFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgGroupMessageFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Members of both the org and the group ids receive the text under the MESSAGE
            // category.
            dispatchBulkFeed(orgids, groupids, sender, msg, null, FeedConstants.Category.MESSAGE.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    public static void sendAnnouncementFeed(String recipants, String sender, String announcement, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendAnnouncementFeed", "com.adventnet.wms.api.WmsFeedApi.sendAnnouncementFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Same path as sendMessageFeed, but tagged with the ANNOUNCEMENTS category.
            dispatchFeed(recipants, null, null, sender, announcement, null, FeedConstants.Category.ANNOUNCEMENTS.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendGroupAnnouncementFeed(String groupids, String sender, String announcement, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendGroupAnnouncementFeed", "com.adventnet.wms.api.WmsFeedApi.sendGroupAnnouncementFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Group-only announcement: org ids are null and members come from the groups alone.
            dispatchBulkFeed(null, groupids, sender, announcement, null, FeedConstants.Category.ANNOUNCEMENTS.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgAnnouncementFeed(String orgids, String sender, String announcement, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendOrgAnnouncementFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgAnnouncementFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Org-only announcement: group ids are null and members come from the orgs alone.
            dispatchBulkFeed(orgids, null, sender, announcement, null, FeedConstants.Category.ANNOUNCEMENTS.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    @Deprecated
    public static void sendOrgGroupAnnouncementFeed(String orgids, String groupids, String sender, String announcement, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("sendOrgGroupAnnouncementFeed", "com.adventnet.wms.api.WmsFeedApi.sendOrgGroupAnnouncementFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Announcement to the members of both orgs and groups, with no params.
            dispatchBulkFeed(orgids, groupids, sender, announcement, null, FeedConstants.Category.ANNOUNCEMENTS.toString(), url, urlstring, att, skipstorage);
        } finally {
            trackExit();
        }
    }

    /**
     * Resolves the sender, then collects members of each group and each org into one table keyed
     * by member. It forwards only the ids that resolved, so one bad id neither stops the others
     * nor appears in ORGS or GROUPS.
     */
    private static void dispatchBulkFeed(String orgids, String groupids, String sender, String msg, ArrayList params, String category, String url, String urlstring, Object att, boolean skipstroage) throws WMSException {
        trackEntry("dispatchBulkFeed", "com.adventnet.wms.api.WmsFeedApi.dispatchBulkFeed(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Recorded before the sender check, so calls later rejected or returning early are
            // still counted. The recipient count is 0 because members are not resolved yet.
            StatsManager.addData("feed_api", ConfManager.getProductId(), "dispatchBulkFeed", 0, CommonUtil.getList(orgids).size(), CommonUtil.getList(groupids).size(), category, skipstroage, ConfManager.getLocalIP(), 1);
            // Only the keys of these tables are read below; each key is one id string.
            Hashtable orgshash = CommonUtil.getHash(orgids);
            Hashtable grpshash = CommonUtil.getHash(groupids);
            Enumeration en = null;
            ArrayList validorgs = new ArrayList();
            ArrayList validgroups = new ArrayList();
            Hashtable members = new Hashtable();
            // Checked before any lookup because every member lookup needs the sender's ZUID.
            if (sender == null) {
                throw new WMSException("Sender can't be null for ORG/Group Feed...");
            }
            // Sits outside the per-id try blocks, so a non-numeric ZUID raises
            // NumberFormatException, which is unchecked and ends the whole call.
            long senderzuid = Long.parseLong(CommonIamUtil.getZUID(sender));
            // Groups are walked before orgs, which decides whose value survives when a member key
            // appears in both.
            en = grpshash.keys();
            while (en.hasMoreElements()) {
                try {
                    // A parse or lookup failure is caught per id and logged; the id is added to
                    // validgroups only after getMembers succeeds. An id is re-rendered from the
                    // parsed long, so "007" is recorded as "7".
                    long grpId = Long.parseLong((String) en.nextElement());
                    // putAll merges into one Hashtable, so a member returned by several groups or
                    // orgs becomes a single key, with later values overwriting earlier ones.
                    members.putAll(IAMGroupUtil.getMembers(grpId, senderzuid));
                    validgroups.add("" + grpId);
                } catch (Exception exp) {
                    logger.warning("sendGroupZohoMessage: Invalid GroupId " + exp.getMessage());
                }
            }
            // Orgs are merged second, so for a member key that appears in both, the org lookup's
            // value replaces the group's.
            en = orgshash.keys();
            while (en.hasMoreElements()) {
                try {
                    long orgId = Long.parseLong((String) en.nextElement());
                    // Same rule as for groups: the org id counts as valid only if
                    // IAMOrgUtil.getMembers returns without throwing.
                    members.putAll(IAMOrgUtil.getMembers(orgId, senderzuid));
                    validorgs.add("" + orgId);
                } catch (Exception exp) {
                    logger.warning("sendOrgZohoMessage: Invalid orgId " + exp.getMessage());
                }
            }
            // With no valid id the method returns silently: no feed is sent and no exception is
            // raised. A valid id whose member table is empty still passes this check.
            if (validorgs.size() == 0 && validgroups.size() == 0) {
                return;
            }
            // The merged member table is flattened into the recipient string that dispatchFeed
            // expects.
            String recipants = CommonUtil.getString(members);
            // Passes the resolved id lists, not the raw input strings, so ORGS and GROUPS list
            // only ids that resolved.
            dispatchFeed(recipants, validorgs, validgroups, sender, msg, params, category, url, urlstring, att, skipstroage);
        } finally {
            trackExit();
        }
    }

    private static void dispatchFeed(String recipants, ArrayList orgs, ArrayList groups, String sender, String msg, ArrayList params, String category, String url, String urlstring, Object att, boolean skipstorage) throws WMSException {
        trackEntry("dispatchFeed", "com.adventnet.wms.api.WmsFeedApi.dispatchFeed(java.lang.String,java.util.ArrayList,java.util.ArrayList,java.lang.String,java.lang.String,java.util.ArrayList,java.lang.String,java.lang.String,java.lang.String,java.lang.Object,boolean)");
        try {
            // Org and group counts fall back to 0 for the direct-recipient path, where both lists
            // are null.
            StatsManager.addData("feed_api", ConfManager.getProductId(), "dispatchFeed", CommonUtil.getList(recipants).size(), orgs != null ? orgs.size() : 0, groups != null ? groups.size() : 0, category, skipstorage, ConfManager.getLocalIP(), 1);
            // Hashtable rejects null values, which is why each optional field below is put only
            // when non-null.
            Hashtable details = new Hashtable();
            // msg is unguarded and must be non-null; its toString() is what gets sent.
            details.put("MSG", msg.toString());
            if (url != null) {
                details.put("URL", url);
            }
            if (urlstring != null) {
                details.put("URLSTRING", urlstring);
            }
            if (att != null) {
                details.put("ATTACHMENTS", att);
            }
            // category is also unguarded; every caller supplies one from FeedConstants.
            details.put("CATEGORY", category.toString());
            if (params != null) {
                // The params list is stored as a single string produced by CommonUtil.getString.
                details.put("PARAMS", CommonUtil.getString(params));
            }
            // Sender may be null on the direct path, in which case neither SENDER nor DNAME is
            // present.
            if (sender != null) {
                details.put("SENDER", sender);
                // getDisplayName must return non-null here, or the Hashtable put throws
                // NullPointerException.
                details.put("DNAME", CommonIamUtil.getDisplayName(sender));
            }
            // An empty list is treated like null, so ORGS appears only when at least one org
            // resolved.
            if (orgs != null && !orgs.isEmpty()) {
                details.put("ORGS", CommonUtil.getString(orgs));
            }
            if (groups != null && !groups.isEmpty()) {
                details.put("GROUPS", CommonUtil.getString(groups));
            }
            // The key is added only when skipstorage is true; its absence means the feed is
            // stored.
            if (skipstorage) {
                details.put("SKIPSTORAGE", "true");
            }
            // All fields travel as one WM_INFO message to the recipient string.
            WebMessanger.sendFeedMessage(recipants, WMSTypes.WM_INFO, details);
        } finally {
            trackExit();
        }
    }
}
