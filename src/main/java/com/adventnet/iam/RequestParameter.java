package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * <P>
 * This class represents the RequestParameter
 * </P>
 *
 */
public class RequestParameter extends VO {

    private int requestType;

    private String paramName;

    private String paramValue;

    public RequestParameter(){

    }

    public RequestParameter(RequestType requestType, String paramName, DynamicParamValue paramValue) {
        // paramValue must not be null. Only its enum name is stored, and getDynamicParamValue on
        // getParamValue recovers the constant.
        this(requestType, paramName, paramValue.name());
    }

    public RequestParameter(RequestType requestType, String paramName, String paramValue) {
        Map<String, Object> map = new HashMap<>();
        map.put("REQUEST_TYPE", requestType.getValue());
        map.put("PARAM_NAME", paramName);
        map.put("PARAM_VALUE", paramValue);
        initialize(map);
    }

    public RequestParameter(RequestType requestType, String paramName) {
        // The cast selects the String overload; a bare null would match both three-argument
        // constructors.
        this(requestType, paramName, (String)null);
    }

    public RequestParameter(Map<String, Object> data) {
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        super.initialize(data);

        // A missing REQUEST_TYPE keeps the current field, which starts at 0, LOGIN_REQUEST.
        this.requestType = getInteger(data, "REQUEST_TYPE", this.requestType);
        this.paramName = getString(data.get("PARAM_NAME"));
        this.paramValue = getString(data.get("PARAM_VALUE"));
    }

    public RequestType getRequestType() {
        // Returns null, not a default, when the stored int matches no RequestType.
        return RequestType.getRequestType(this.requestType);
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    /**
     * <P>
     * This enum denotes the type of request.
     * </P>
     */
    public enum RequestType {

        LOGIN_REQUEST(0),

        LOGOUT_REQUEST(1),

        LOGIN_RESPONSE(2);

        int value = 0;

        RequestType(int value) {
            this.value = value;
        }

        /**
         * <P>
         * Returns the integer type corresponding to RequestType
         * </P>
         *
         * @return int
         */
        public int  getValue() {
            return this.value;
        }

        /**
         * <P>
         * Returns the RequestType denoted by the value provided
         * </P>
         *
         * @param value The value denoting the RequestType
         * @return RequestType
         */
        public static RequestType getRequestType(int value) {
            for (RequestType type : RequestType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * <P>
     * This enum denotes the type of parameter value. {ZLOGINID, ZEMAIL, ZSERVICE_URL}
     * is supported as Dynamic value
     * </P>
     */
    public enum DynamicParamValue {

        ZLOGINID,
        ZEMAIL,
        ZSERVICE_URL;

        /**
         * <P>
         * Returns the DynamicParamValue denoted by the value provided
         * </P>
         *
         * @param paramValue The value denoting the DynamicParamValue
         * @return DynamicParamValue
         */
        public static DynamicParamValue getDynamicParamValue(String paramValue) {
            for (DynamicParamValue param : DynamicParamValue.values()) {
                // Exact, case-sensitive match on the constant name; any other value, or null,
                // returns null.
                if(param.name().equals(paramValue)) {
                    return param;
                }
            }
            return null;
        }
    }
}
