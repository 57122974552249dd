/*
 * Defines the fixed set of banner API error codes, each constant holding an immutable code string
 * and default message set once when the enum class initialises.
 */
package com.adventnet.wms.api.banner.utils;

/**
 * Each constant pairs a short code string with a default message, read through getCode and
 * getMessage.
 */
public enum BannerErrorCode {

    /**
     * Generic code with no default message, so getMessage returns null for it.
     */
    EXCEPTION("B000", null),
    /**
     * Codes B001 to B007 cover uninitialised components and failed DB get, put, delete, update and
     * SMap update operations.
     */
    API_NOT_INITIALIZED("B001", "BannerApi Not Initialized"),
    BANNER_DB_NOT_INITIALIZED("B002", "BannerDB Not Initialized"),
    DB_GET_EXCEPTION("B003", "BannerDBImpl Get Failed"),
    DB_PUT_EXCEPTION("B004", "BannerDBImpl Put Failed"),
    DB_DELETE_EXCEPTION("B005", "BannerDBImpl Delete Failed"),
    DB_UPDATE_EXCEPTION("B006", "BannerDBImpl Update Failed"),
    DB_SMAP_UPDATE_EXCEPTION("B007", "BannerDBImpl SMap Update Failed"),

    // Input Validation Codes
    BANNER_ENTRY_NOT_FOUND("B008", "Banner Entry not found for given bannerID"),
    /**
     * Code strings are looked up by constant, not parsed, so values need not be contiguous.
     */
    USER_SEGMENT_STORE_NOT_FOUND("B009", "UserSegmentStore not found with associated bannerID"),
    CRITERIA_NOT_FOUND("B010", "BannerCriteria not found"),
    INVALID_WMSID_FOR_BANNER("B011", "Invalid WMSID For banner"),
    PRD_EMPTY("B013", "Prd should not be empty"),
    BANNER_NAME_EMPTY("B014", "Banner Name should not be empty"),
    BANNER_CONTENT_ID_EMPTY("B015", "Banner ContentId should not be empty"),
    USER_SEGMENT_OBJECT_EMPTY("B016", "User Segment Object empty"),
    WMSAPI_COMMUNICATION_FAILURE("B017", "Failure while sending data to RS"),
    BANNER_CONTENT_NOT_PRESENT("B018", "Banner Content Not present for given contentId"),
    CONTENT_USED_BY_BANNERIDS("B019", "Content is being used by other BannerIds"),

    // DB Init errors
    BANNER_DB_SCHEMA_NOT_LOADED("B020", "Banner DB Schema is not properly loaded"),
    SHAREDDB_CONNECTION_FAILED("B021", "SharedDB Connection Failed"),

    /**
     * The lone semicolon ends the constant list, letting a new constant be appended after the
     * trailing comma.
     */
    ;


    /**
     * Both fields are final, so one constant's code and message never change at runtime.
     */
    private final String code;
    private final String message;

    /**
     * Enum constructors are implicitly private; each constant calls this exactly once.
     */
    BannerErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getCode() {
        return this.code;
    }


}
