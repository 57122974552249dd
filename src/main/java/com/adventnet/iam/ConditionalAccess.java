/*
 * Models one conditional access rule: a condition type, an IN or NOT_IN criteria and a list of
 * values, plus enums that map stored integer codes back to names, error codes and causes. Rules
 * are built either from enum values, which are first turned into a column map, or from a map
 * directly. Both paths end in initialize, which sets the stored fields. The getters turn the
 * stored integers back into enums on demand.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class ConditionalAccess extends VO {

    private int conditionType;
    private int conditionCriteria;
    private String[] conditionValues;
    private long modifiedTime = -1;
    private ConditionType type;

    public ConditionalAccess() {
    }

    public enum Platform {
        WINDOWS, MAC, ANDROID, IPHONE, LINUX, IPAD;

        /**
         * Lowercases the name and returns the first platform, in declaration order, whose
         * lowercased name occurs anywhere in it, so "Linux; Android 13" gives ANDROID because
         * ANDROID is checked before LINUX; null or no match gives null.
         */
        public static Platform getPlatform(String name) {
            if(name == null) {
                return null;
            }
            name = name.toLowerCase();
            for(Platform type : Platform.values()) {
                if(name.contains(type.name().toLowerCase())) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum MDMEnrollment {
        RESTRICTED(0), SELF_ENROLLMENT(1);

        int value;

        MDMEnrollment(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Any value other than 0 or 1 falls back to RESTRICTED rather than null.
         */
        public static MDMEnrollment getMDMEnrollment(int value) {
            for(MDMEnrollment type : MDMEnrollment.values()) {
                if(type.getValue() == value) {
                    return type;
                }
            }
            return MDMEnrollment.RESTRICTED;
        }

    }

    public enum ConditionType {
        /**
         * Each type carries the IAMErrorCode to report when it fails; only MANAGED_DEVICE,
         * IP_ADDRESS and LOCATION also carry a cause, so getCause returns null for the other four.
         */
        DAY(0, IAMException.IAMErrorCode.CAP103), TIME(1, IAMException.IAMErrorCode.CAP104), PLATFORM(2, IAMException.IAMErrorCode.CAP101), ROUTING_POLICY(3, IAMException.IAMErrorCode.CAP102),
        MANAGED_DEVICE(4, IAMException.IAMErrorCode.MDM003, "DEVICE_NOT_ALLOWED"), IP_ADDRESS(5, IAMException.IAMErrorCode.T102, "IP_NOT_ALLOWED"), LOCATION(6, IAMException.IAMErrorCode.CAP100, "IP_NOT_ALLOWED");

        int value;
        IAMException.IAMErrorCode error;
        String cause;

        ConditionType(int value, IAMException.IAMErrorCode error) {
            this.value = value;
            this.error = error;
        }

        ConditionType(int value, IAMException.IAMErrorCode error, String cause) {
            this(value, error);
            this.cause = cause;
        }

        public int getValue() {
            return this.value;
        }

        public IAMException.IAMErrorCode getIAMErrorCode() {
            return this.error;
        }

        public String getCause() {
            return this.cause;
        }

        /**
         * -1 is the unset marker and, like any code with no matching type, maps to null.
         */
        public static ConditionType getConditionType(int value) {
            if (value == -1) {
                return null;
            }
            for(ConditionType type : ConditionType.values()) {
                if(type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum Criteria {
        IN(0), NOT_IN(1);

        int value;

        Criteria(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static Criteria getCriteria(int value) {
            if(value == -1) {
                return null;
            }
            for(Criteria type : Criteria.values()) {
                if(type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public ConditionalAccess(ConditionType type, Criteria criteria, String[] values) {
        this(type, criteria, values, -1L);
    }

    /**
     * type and criteria must be non-null because their codes are read at once. Values are stored
     * as one comma-joined string and split again in initialize, so an element containing a comma
     * comes back as several elements; null values leave conditionValues null.
     */
    public ConditionalAccess(ConditionType type, Criteria criteria, String[] values, long modifiedTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("CONDITION_TYPE", type.getValue());
        map.put("CONDITION_CRITERIA", criteria.getValue());
        if(values != null){
            map.put("CONDITION_VALUE", String.join(",",values));
        }
        map.put("MODIFIED_TIME", modifiedTime);
        initialize(map);
    }

    public ConditionalAccess(Map<String, Object> data) {
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        super.initialize(data);
        this.conditionType = getIntValue(data.get("CONDITION_TYPE"));
        this.conditionCriteria = getIntValue(data.get("CONDITION_CRITERIA"));
        String values = (String) data.get("CONDITION_VALUE");
        if(values != null) {
            this.conditionValues = values.split(",");
        }
        this.modifiedTime = getLongValue(data.get("MODIFIED_TIME"));
    }

    /**
     * The resolved enum is kept in type after the first successful lookup; an unknown code yields
     * null and is looked up again on every call.
     */
    public ConditionType getConditionType() {
        if(this.type == null){
            type = ConditionType.getConditionType(conditionType);
        }
        return type;
    }

    public Criteria getConditionCriteria() {
        return Criteria.getCriteria(conditionCriteria);
    }

    public String[] getConditionValues() {
        return this.conditionValues;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

}
