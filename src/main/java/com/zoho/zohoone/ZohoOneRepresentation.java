/*
 * Holds the status, payload and error details of one API reply and turns them into a JSON object.
 * Callers build it with one of the constructors and then chain the setters and add methods, each
 * of which returns the same instance. toJSONObject reads every field at the end. The lists and the
 * property map are created only on their first add, so their getters return null until then, and
 * toJSONObject leaves out the matching keys in that case.
 */
package com.zoho.zohoone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOneRepresentation
{
    private static final Logger LOGGER = Logger.getLogger(ZohoOneRepresentation.class.getName());
    /**
     * Written as the "version" key of every serialized reply; it is an instance constant that no
     * setter changes.
     */
    private final int VERSION = 1;
    /**
     * Stays 200 unless a constructor or setStatusCode sets another value.
     */
    private int statusCode = 200;
    private String zid = null;
    private boolean result;
    private String message;
    private Object data = null;
    private HashMap<String,Object> customProperties;
    private String errorCode = null;
    private String errorMessage = null;
    private String customErrorCode = null;
    private Object errorInfo = null;
    private List<JSONObject> customErrorObject = null;
    /**
     * Filled through addZODReponse and emitted under "response" only when ZODUtil.isEmpty does not
     * report it empty.
     */
    private List<JSONObject> responseList;
    public ZohoOneRepresentation() {
        
    }
    /**
     * Success-style constructor: the error fields stay null, so toJSONObject writes no error keys
     * unless setters add them later.
     */
    public ZohoOneRepresentation(int statusCode, String zid, boolean result, Object data) 
    {
        this.statusCode = statusCode;
        this.zid = zid;
        this.result = result;
        this.data = data;
    }
    /**
     * Error-style constructor: result keeps its default false and zid and data stay null, so only
     * the error keys plus version, status_code and result are written.
     */
    public ZohoOneRepresentation(int statusCode, String errorCode, String errorMessage, Object errorInfo, String customErrorCode)
    {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorInfo = errorInfo;
        this.customErrorCode = customErrorCode;
    }
    
    public ZohoOneRepresentation setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
        return this;
    }
    
    public int getStatusCode()
    {
        return this.statusCode;
    }
    
    public ZohoOneRepresentation setZID(String zid)
    {
        this.zid = zid;
        return this;
    }
    
    public String getZID()
    {
        return this.zid;
    }
    
    public ZohoOneRepresentation setResult(boolean result)
    {
        this.result = result;
        return this;
    }
    
    public boolean getResult()
    {
        return this.result;
    }
    
    public ZohoOneRepresentation setMessage(String message)
    {
        this.message = message;
        return this;
    }
    
    public String getMessage(){
        return this.message;
    }
    
    public ZohoOneRepresentation setData(Object data)
    {
        this.data = data;
        return this;
    }
    
    public Object getData(){
        return this.data;
    }
    
    /**
     * A repeated key replaces the earlier value. Keys become top-level keys in toJSONObject, so a
     * key such as "data" or "status_code" overwrites the built-in value written before it.
     */
    public ZohoOneRepresentation addCustomProperty(String propKey, Object propValue)
    {
        if(this.customProperties == null)
        {
            this.customProperties = new HashMap<>();
        }
        
        this.customProperties.put(propKey, propValue);
        
        return this;
    }
    
    public Object getCustomProperty(String propKey){
        return this.customProperties != null ? this.customProperties.get(propKey) : null;
    }

    /**
     * Returns the live map rather than a copy, or null before the first addCustomProperty.
     */
    public HashMap<String, Object> getCustomProperties() {
        return this.customProperties;
    }
    
    public ZohoOneRepresentation setErrorCode(String errorCode){
        this.errorCode = errorCode;
        return this;
    }
    
    public String getErrorCode() {
        return this.errorCode;
    }
    
    public ZohoOneRepresentation setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
        return this;
    }
    
    public String getErrorMessage(){
        return this.errorMessage;
    }
    
    public ZohoOneRepresentation setCustomErrorCode(String customErrorCode) 
    {
        this.customErrorCode = customErrorCode;
        return this;
    }
    
    public String getCustomErrorCode(){
        return this.customErrorCode;
    }
    
    public ZohoOneRepresentation setErrorInfo(Object errorObject)
    {
        this.errorInfo = errorObject;
        return this;
    }
    
    public Object getErrorInfo(){
        return this.errorInfo;
    }
    
    public ZohoOneRepresentation addCustomError(JSONObject errorObj) 
    {
        if(this.customErrorObject == null)
        {
            this.customErrorObject = new ArrayList<JSONObject>();
        }
        this.customErrorObject.add(errorObj);
        return this;
    }
    public ZohoOneRepresentation addZODReponse(JSONObject responseJSON) 
    {
        if(this.responseList == null)
        {
            this.responseList = new ArrayList<JSONObject>();
        }
        this.responseList.add(responseJSON);
        return this;
    }
    
    /**
     * Keeps the caller's list object itself, so a later addCustomError appends to that same list.
     */
    public ZohoOneRepresentation setCustomErrorObject(List<JSONObject> customErrorList)
    {
        this.customErrorObject = customErrorList;
        return this;
    }
    /**
     * Setting null rather than emptying the list makes toJSONObject drop the customErrorObjects
     * key entirely.
     */
    public ZohoOneRepresentation clearCustomErrors() 
    {
        this.customErrorObject = null;
        return this;
    }
    
    public List<JSONObject> getCustomErrorObjects(){
        return this.customErrorObject;
    }
    
    /**
     * Keys are put in a fixed order: version, status_code and result, then optional zid and data,
     * then custom properties, then error keys. A later put with the same key overwrites an earlier
     * one, so an error key wins over a custom property of the same name. putOpt skips null values,
     * so a custom property added with a null value is omitted.
     */
    public JSONObject toJSONObject() 
    {
        try 
        {
            JSONObject json = new JSONObject();
            json.putOpt("version", VERSION);
            json.putOpt("status_code", statusCode);
            json.putOpt("result", this.result);
            if(this.zid != null)
                json.putOpt("zid", zid);
            if(this.data != null)
                json.putOpt("data", data);
            if(this.getCustomProperties() != null){
                for (Map.Entry<String, Object> property : this.getCustomProperties().entrySet()) {
                    json.putOpt(property.getKey(), property.getValue());
                }
            }
            if(this.errorCode != null)
                json.putOpt("error_code", this.errorCode);
            if(this.errorMessage != null)
                json.putOpt("error_message", this.errorMessage);
            if(this.customErrorCode != null)
                json.putOpt("custom_error_code", this.customErrorCode);
            if(this.errorInfo != null)
                json.putOpt("error_info", errorInfo);
            if(this.customErrorObject != null)
            {
            	JSONArray customErrorObjects = new JSONArray(this.getCustomErrorObjects());
                json.putOpt("customErrorObjects", customErrorObjects);
            }
            if(!ZODUtil.isEmpty(responseList))
            {
                JSONArray responseArr = new JSONArray(responseList);
                json.putOpt("response", responseArr);
            }
            return json;
        } 
        catch ( JSONException ex ) 
        {
            // Any JSON failure is logged as a warning and the method returns null instead of a
            // partial object, so callers must handle a null result.
            LOGGER.log(Level.WARNING, null, ex);
        }
        return null;
    }
}
