package com.adventnet.wms.api.banner.utils;

import com.adventnet.wms.api.banner.Criteria;

import java.util.Objects;
import java.util.Random;

public class BannerIDUtil {

    private static final Random RANDOM = new Random();

    private static final String BANNERID_PART_SPLIT = "-";
    private static final String BANNERID_SUBPART_SPLIT = "_";

    /**
     * Banner ID is generated in the following format {fromPrd}_{toPrd}-{criteriaCheckSum}_{timestamp}-{flags}
     * In CriteriaID we have the hashcode of the criteria and timestamp joined with underscore
     * in flags we will hold the binary digits.
     */

    public static String generateBannerID(String fromPrd, String toPrd, int criteriaCheckSum, boolean allUsers) {
        // Example: fromPrd "p1", toPrd "p2", checksum 42 and allUsers true at 1000 ms give
        // "p1_p2-42_1000-1". The parsers below split on '-' and '_', so neither product value may
        // contain either character.
        return String.format(fromPrd + BANNERID_SUBPART_SPLIT + toPrd + BANNERID_PART_SPLIT +
                Integer.toString(criteriaCheckSum) + BANNERID_SUBPART_SPLIT + Long.toString((System.currentTimeMillis()))
        ) + BANNERID_PART_SPLIT + getFlags(allUsers);
    }

    /**
     * Bit 0 holds allUsers, so the flags part is currently 0 or 1.
     */
    private static long getFlags(boolean allUsers) {
        long flag = 0;
        flag = allUsers ? flag | 1 : flag;
        return flag;
    }

    // BannerID = [fromPrd]_[toPrd]-[criteriaCheckSum]_[timestamp]-[flags]
    public static boolean isAllUsers(String bannerID) {
        // Reads the third '-' part, which is 1 for "p1_p2-42_1000-1".
        long flags = getFlagsFromBannerId(bannerID);
        return (flags & 1) == 1;
    }

    private static long getFlagsFromBannerId(String bannerID) {
        String[] bannerIDParts = bannerID.split(BANNERID_PART_SPLIT);
        return Long.parseLong(bannerIDParts[2]);
    }
    /**
     * Content ID is generated using PRD and timestamp;
     */
    public static String generateContentID(String prdID) {
        return String.format("%s_%s", prdID, System.currentTimeMillis());
    }

    /**
     * Criteria ID - Distinct for duplicate criteria;
     */
    public static String generateCriteriaID() {
        // The random long keeps IDs apart even when they are made in the same millisecond.
        return String.format("%s_%s", Math.abs(RANDOM.nextLong()), System.currentTimeMillis());
    }

    public static String getCriteriaID(String bannerID) {
        // Returns the middle part, checksum and timestamp, such as "42_1000".
        return bannerID.split(BANNERID_PART_SPLIT)[1];
    }

    public static String getUserSegmentStoreId(String bannerId) {
        // Same part as getCriteriaID, so a banner's segment store ID equals its criteria part.
        return bannerId.split(BANNERID_PART_SPLIT)[1];
    }

    //Per User Criteria Object ID - WMSID + CriteriaID
    public static String getWmsCriteriaId(String wmsId, String criteriaId) {
        return String.format("%s_%s", wmsId, criteriaId);
    }

    //UserSegmentObject ID  = UserSegmentStoreID + "_" + BlockID
    public static String getUserSegmentObjectId(String baseUserSegmentStoreId, int blockId) {
        return String.format("%s_%s", baseUserSegmentStoreId, blockId);
    }

    //Hash Key for Criteria Check.
    public static int getCheckSum(Criteria criteria) {
        // Equal field values give equal checksums, so banner IDs for identical criteria differ
        // only by timestamp. The sign is dropped so a leading '-' is not read as a part separator.
        return Math.abs(Objects.hash(
                criteria.getPrd(),
                criteria.getStartTime(),
                criteria.getExpiryTime(),
                criteria.getDcId(),
                criteria.getUserAgent(),
                criteria.isAllUsers()
        ));
    }

    public static String getPrd(String bannerId) {
        // Returns the second product of the first part, the toPrd, which is "p2" for the example
        // above.
        return bannerId.split(BANNERID_PART_SPLIT)[0].split(BANNERID_SUBPART_SPLIT)[1];
    }
}
