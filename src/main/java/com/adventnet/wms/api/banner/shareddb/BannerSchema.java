/*
 * Describes the banner schema as integer positions. BannerColumnFamily gives each column family's
 * index in the loaded schema. One enum per family implements SchemaSDSField, giving each field's
 * owning family and its position within that family. BannerDBImpl turns these numbers into the
 * real family and field names at runtime, so the numbers, not the constant names, must match the
 * schema.
 */
package com.adventnet.wms.api.banner.shareddb;

public class BannerSchema {

    /**
     * Indexes 0 to 5 go to getColumnFamily. Reordering the constants changes nothing because each
     * carries an explicit index, but changing a number points at a different family.
     */
    public enum BannerColumnFamily {
        banner_criteria(0),
        banner_info(1),
        banner_user_segment_store(2),
        user_criteria_mapping(3),
        banner_user_segment(4),
        content_data(5);

        private final int cfIndex;

        BannerColumnFamily(int cfIndex) {
            this.cfIndex = cfIndex;
        }

        public int getCfIndex() {
            return cfIndex;
        }
    }

    /**
     * Lets getFieldName and castAndGetFromWMap accept a field from any of the per-family enums.
     */
    public interface SchemaSDSField {
        BannerColumnFamily getCf();
        int getFieldIndex();
    }

    /* BannerCriteria Schema */
    public enum BannerCriteria implements SchemaSDSField {
        /**
         * Six fields at indexes 0 to 5 of a banner_criteria record, matching Criteria's prd,
         * times, dcId, userAgent and allUsers.
         */
        prd(BannerColumnFamily.banner_criteria, 0),
        start_time(BannerColumnFamily.banner_criteria, 1),
        expiry_time(BannerColumnFamily.banner_criteria, 2),
        dcid(BannerColumnFamily.banner_criteria, 3),
        user_agent(BannerColumnFamily.banner_criteria, 4),
        allusers(BannerColumnFamily.banner_criteria, 5);

        private final BannerColumnFamily cf;
        private final int fieldIndex;

        BannerCriteria(BannerColumnFamily cf, int fieldIndex) {
            this.cf = cf;
            this.fieldIndex = fieldIndex;
        }

        public BannerColumnFamily getCf() {
            return cf;
        }

        public int getFieldIndex() {
            return fieldIndex;
        }
    }

    /* BannerInfo Schema */
    public enum BannerInfo implements SchemaSDSField {
        /**
         * Five fields at indexes 0 to 4 of a banner_info record, as returned by getBannerObject.
         */
        name(BannerColumnFamily.banner_info, 0),
        content_id(BannerColumnFamily.banner_info, 1),
        criteria_id(BannerColumnFamily.banner_info, 2),
        user_segment_id(BannerColumnFamily.banner_info, 3),
        is_active(BannerColumnFamily.banner_info, 4);

        private final BannerColumnFamily cf;
        private final int fieldIndex;

        BannerInfo(BannerColumnFamily cf, int fieldIndex) {
            this.cf = cf;
            this.fieldIndex = fieldIndex;
        }

        public BannerColumnFamily getCf() {
            return cf;
        }

        public int getFieldIndex() {
            return fieldIndex;
        }
    }

    /* BannerUserSegmentStore Schema */
    public enum BannerUserSegmentStore implements SchemaSDSField {
        /**
         * Fields 0 and 1 of a record in banner_user_segment_store.
         */
        start_block_id(BannerColumnFamily.banner_user_segment_store, 0),
        end_block_id(BannerColumnFamily.banner_user_segment_store, 1);

        private final BannerColumnFamily cf;
        private final int fieldIndex;

        BannerUserSegmentStore(BannerColumnFamily cf, int fieldIndex) {
            this.cf = cf;
            this.fieldIndex = fieldIndex;
        }

        public BannerColumnFamily getCf() {
            return cf;
        }

        public int getFieldIndex() {
            return fieldIndex;
        }
    }

    /* UserCriteriaMapping Schema */
    public enum UserCriteriaMapping implements SchemaSDSField {
        /**
         * Five fields at indexes 0 to 4 of a user_criteria_mapping record.
         */
        banner_id(BannerColumnFamily.user_criteria_mapping, 0),
        user_data(BannerColumnFamily.user_criteria_mapping, 1),
        delivered(BannerColumnFamily.user_criteria_mapping, 2),
        seen(BannerColumnFamily.user_criteria_mapping, 3),
        closed(BannerColumnFamily.user_criteria_mapping, 4);

        private final BannerColumnFamily cf;
        private final int fieldIndex;

        UserCriteriaMapping(BannerColumnFamily cf, int fieldIndex) {
            this.cf = cf;
            this.fieldIndex = fieldIndex;
        }

        public BannerColumnFamily getCf() {
            return cf;
        }

        public int getFieldIndex() {
            return fieldIndex;
        }
    }

    /* BannerUserSegment Schema */
    public enum BannerUserSegment implements SchemaSDSField {
        /**
         * Index -1 is not a field position: this family holds a whole WList, read and written
         * through the untyped get and put rather than as a structured record.
         */
        user_segment(BannerColumnFamily.banner_user_segment, -1);

        private final BannerColumnFamily cf;
        private final int fieldIndex;

        BannerUserSegment(BannerColumnFamily cf, int fieldIndex) {
            this.cf = cf;
            this.fieldIndex = fieldIndex;
        }

        public BannerColumnFamily getCf() {
            return cf;
        }

        public int getFieldIndex() {
            return fieldIndex;
        }
    }

    /* ContentData Schema */
    public enum ContentData implements SchemaSDSField {
        /**
         * Fields 0 and 1 of a content_data record; the update helpers change entries of this
         * record without rewriting all of it.
         */
        data(BannerColumnFamily.content_data, 0),
        banner_ids(BannerColumnFamily.content_data, 1);

        private final BannerColumnFamily cf;
        private final int fieldIndex;

        ContentData(BannerColumnFamily cf, int fieldIndex) {
            this.cf = cf;
            this.fieldIndex = fieldIndex;
        }

        public BannerColumnFamily getCf() {
            return cf;
        }

        public int getFieldIndex() {
            return fieldIndex;
        }
    }
}
