/*
 * Holds the cached outcome of validating a conditional access policy for one token type. It is
 * either a full record (matched policy, day and time rules, device enrollment, condition counts
 * and error code) or a null-cache record holding only the token type and the number of validated
 * conditions. toLiteString and parseString convert it to and from a compact tilde-separated string
 * ending in $validatedTime. getData and initialize convert it to and from a column map on top of
 * ConditionalPolicyLite. Day and time strings carry an optional #criteria suffix that their
 * getters split off lazily.
 */
package com.adventnet.iam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConditionalAccessLite extends ConditionalPolicyLite {

    /**
     * Set only by the eleven-argument public constructor and written by neither toLiteString nor
     * getData.
     */
    private String redisKey;
    private int matchedConditions  = -1;
    private long validatedTime = -1;
    private String days;
    private int dayCriteria = -1;
    private String time;
    private int timeCriteria = -1;
    private int mdmEnrollment = -1;
    /**
     * True only for records built through the token-type-and-count constructors, including those
     * from parseString; it selects the short form in toLiteString.
     */
    private boolean isNullCache = false;
    private String tokenType;
    private int validatedConditions = -1;
    private String iamErrorCode;

    public ConditionalAccessLite() {
    }

    @Override
    public void initialize(Map<String, Object> data) {
        super.initialize(data);
        this.tokenType = getString(data.get("TOKEN_TYPE"));
        // The current field value, -1 on a fresh instance, is passed as the fallback to getLong
        // and getInteger; isNullCache, redisKey and the day and time criteria are not read from
        // the map.
        this.validatedTime = getLong(data, "VALIDATED_TIME", this.validatedTime);
        this.matchedConditions = getInteger(data, "MATCHED_CONDITIONS", this.matchedConditions);
        this.days = getString(data.get("DAYS"));
        this.time = getString(data.get("TIME"));
        this.mdmEnrollment = getInteger(data, "MDM_ENROLLMENT", this.mdmEnrollment);
        this.validatedConditions = getInteger(data, "ALL_VALIDATED_CONDITIONS", this.validatedConditions);
        this.iamErrorCode = getString(data.get("IAM_ERROR_CODE"));
    }

    /**
     * Shared by parseString, which supplies the stored validatedTime, and the public full
     * constructor, which supplies the current time.
     */
    private ConditionalAccessLite(String tokenType, String conditionId, int conditionMatch, int accessControl, int matchedContions, String days, String time, int mdm, int validatedConditions, String errorCode, long validatedTime) {
        super(conditionId, conditionMatch, accessControl, null, -1);
        this.tokenType = tokenType;
        this.validatedTime = validatedTime;
        this.matchedConditions = matchedContions;
        this.days = days;
        this.time = time;
        this.mdmEnrollment = mdm;
        this.validatedConditions = validatedConditions;
        this.iamErrorCode = errorCode;
    }

    /**
     * Builds the null-cache form: only token type, condition count and time are set, and the
     * ConditionalPolicyLite state comes from its no-argument constructor.
     */
    private ConditionalAccessLite(String tokenType, int noOfConditions, long validatedTime) {
        this.tokenType = tokenType;
        this.validatedConditions = noOfConditions;
        this.validatedTime = validatedTime;
        this.isNullCache = true;
    }

    public ConditionalAccessLite(String tokenType, int noOfConditions) {
        this(tokenType, noOfConditions, System.currentTimeMillis());
    }

    public ConditionalAccessLite(String conditionId, int conditionMatch, int accessControl) {
        super(conditionId, conditionMatch, accessControl, null, -1);
        this.validatedTime = System.currentTimeMillis();
    }

    public ConditionalAccessLite(String tokenType, String conditionId, int conditionMatch, int accessControl, int matchedContions, String days, String time, int mdm, int validatedConditions, String errorCode, String redisKey) {
        this(tokenType, conditionId, conditionMatch, accessControl, matchedContions, days, time, mdm, validatedConditions, errorCode, System.currentTimeMillis());
        this.redisKey = redisKey;
    }

    public int getValidatedConditions() {
        return this.validatedConditions;
    }

    public void setValidatedConditions(int validatedConditions) {
        this.validatedConditions = validatedConditions;
    }

    public int getMatchedConditions() {
        return matchedConditions;
    }

    public String getIAMErrorCode() {
        return this.iamErrorCode;
    }

    public List<String> getDays() {
        if(IAMUtil.isValid(this.days)) {
            String[] daySplit = this.days.split("#");
            // the criteria suffix is stripped on the first call, so later calls only see the day list
            if(daySplit.length > 1) {
                this.days = daySplit[0];
                this.dayCriteria = IAMUtil.getInt(daySplit[1]);
            }
            return Arrays.asList(this.days.split(","));
        }else {
            return null;
        }
    }

    public int getDayCriteria() {
        // Parses days while the criteria is still -1; if days has no # suffix the criteria stays
        // -1 and days is split again on every call.
        if(dayCriteria == -1) {
            getDays();
        }
        return this.dayCriteria;
    }

    public List<String> getTime() {
        if(IAMUtil.isValid(this.time)) {
            String[] timeSplit = this.time.split("#");
            // the criteria suffix is stripped on the first call, so later calls only see the time list
            if(timeSplit.length > 1) {
                this.time = timeSplit[0];
                this.timeCriteria = IAMUtil.getInt(timeSplit[1]);
            }
            return Arrays.asList(this.time.split(","));
        }else {
            return null;
        }
    }

    public int getTimeCriteria() {
        // Same lazy parse as getDayCriteria, applied to the time string.
        if(timeCriteria == -1) {
            getTime();
        }
        return this.timeCriteria;
    }

    public long getValidatedTime() {
        return this.validatedTime;
    }

    public String getRedisKey() {
        return this.redisKey;
    }

    public int getMDMEnrollment() {
        return mdmEnrollment;
    }

    public boolean getIsNullCache(){
        return this.isNullCache;
    }

    public IAMUtil.TokenType getTokenType() {
        return IAMUtil.TokenType.getTokenType(this.tokenType);
    }

    @Override
    public String toLiteString() {
        // Full form is
        // tokenType~conditionId~match~access~matched~days~time~mdm~validated~errorCode and
        // null-cache form is tokenType~validated, both followed by $validatedTime; a null field is
        // appended as the text null, which parseString reads back as the string "null".
        StringBuilder buff = new StringBuilder();
        buff.append(tokenType);
        buff.append("~");
        if(!getIsNullCache()) {
            buff.append(getConditionalId()).append("~");
            buff.append(getConditionMatch().getValue()).append("~");
            buff.append(getAccessControl().getValue()).append("~");
            buff.append(matchedConditions).append("~");
            buff.append(days).append("~");
            buff.append(time).append("~");
            buff.append(mdmEnrollment).append("~");
            buff.append(validatedConditions).append("~");
            buff.append(iamErrorCode);
        }else {
            buff.append(validatedConditions);
        }
        buff.append("$").append(this.validatedTime);
        return buff.toString();
    }

    public static ConditionalAccessLite parseString(String tokenString) {
        // Without a $ part the result is null. Ten or more tilde fields give a full record.
        // Exactly nine give one with a null error code, which is also what an empty error code
        // yields because String.split drops trailing empty strings. Two to eight give a null-cache
        // record read from the first two fields.
        String[] timeSplit = tokenString.split("\\$");
        if(timeSplit.length > 1) {
            String[] splits = timeSplit[0].split("~");
            if(splits.length > 9) {
                return new ConditionalAccessLite(splits[0], splits[1], IAMUtil.getInt(splits[2]),IAMUtil.getInt(splits[3]) ,IAMUtil.getInt(splits[4]), splits[5], splits[6],IAMUtil.getInt(splits[7]), IAMUtil.getInt(splits[8]), splits[9], IAMUtil.getLong(timeSplit[1]));
            } else if(splits.length > 8) {
                return new ConditionalAccessLite(splits[0], splits[1], IAMUtil.getInt(splits[2]),IAMUtil.getInt(splits[3]) ,IAMUtil.getInt(splits[4]), splits[5], splits[6],IAMUtil.getInt(splits[7]), IAMUtil.getInt(splits[8]), null, IAMUtil.getLong(timeSplit[1]));
            } else if(splits.length > 1) {
                return new ConditionalAccessLite(splits[0], IAMUtil.getInt(splits[1]), IAMUtil.getLong(timeSplit[1]));
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getData() {
        // VALIDATED_CONDITIONS carries matchedConditions, while validatedConditions travels under
        // ALL_VALIDATED_CONDITIONS, the key initialize reads it back from.
        Map<String, Object> data = super.getData();
        data.put("TOKEN_TYPE", this.tokenType);
        data.put("VALIDATED_CONDITIONS", this.matchedConditions);
        data.put("MATCHED_CONDITIONS", this.matchedConditions);
        data.put("DAYS", this.days);
        data.put("TIME", this.time);
        data.put("MDM_ENROLLMENT", this.mdmEnrollment);
        data.put("VALIDATED_TIME", this.validatedTime);
        data.put("ALL_VALIDATED_CONDITIONS", this.validatedConditions);
        data.put("IAM_ERROR_CODE", this.iamErrorCode);
        return data;
    }

}
