/*
 * Holds one app integration, identified by its integ service name, read from a resource JSON
 * object and written back out through toJSONObject. The constructor requires a service name and
 * reads only the plain fields. The secured zsc_key arrives separately through init, so callers
 * construct first and then call init to supply the key. zid and group_id share one field and are
 * written under both keys.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODAnnotation;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

@ZODAnnotation.ZODDependencies
public class ZODAppIntegration extends ZODResourceObject {

    private static final Logger LOGGER = Logger.getLogger(ZODAppIntegration.class.getName());
    private String integServiceName;
    /**
     * The constructor never reads this field. Only init or setZSCKey assign it.
     */
    @ZODAnnotation.Secured
    @ZODAnnotation.SerializedName("zsc_key")
    private String zscKey;
    private String emailId;
    private String dbId;
    private String zid;
    private String portalName;
    private String departmentId;

    public ZODAppIntegration(JSONObject resourceJson) throws ZohoOneException {
        integServiceName = resourceJson.optString("integ_service_name");
        // A missing key makes optString return an empty string, which this check then receives.
        if (!IAMUtil.isValid(integServiceName)) {
            LOGGER.log(Level.WARNING, "Integ Service Name is null. Integ Service Name : {0}", integServiceName);
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        emailId = resourceJson.has("email_id") ? resourceJson.optString("email_id") : emailId;
        dbId = resourceJson.has("db_id") ? resourceJson.optString("db_id") : dbId;
        // When both keys are present, zid wins, because optString gives a non-null value and the
        // group_id fallback below is skipped.
        zid = resourceJson.has("zid") ? resourceJson.optString("zid") : zid;
        // group_id is used as the zid when no zid is given
        zid = zid == null && resourceJson.has("group_id") ? resourceJson.optString("group_id") : zid;
        portalName = resourceJson.has("portal_name") ? resourceJson.optString("portal_name") : portalName;
        departmentId = resourceJson.has("department_id") ? resourceJson.optString("department_id") : departmentId;
        this.json = resourceJson;
    }

    @Override
    public ZODAppIntegration init(JSONObject secureProperties) {
        // Overwrites the key only when secureProperties has it. Otherwise any value set earlier
        // through setZSCKey is kept.
        zscKey = secureProperties.has("zsc_key") ? secureProperties.optString("zsc_key") : zscKey;
        return this;
    }

    public ZODAppIntegration setIntegServiceName(String integServiceName) {
        this.integServiceName = integServiceName;
        return this;
    }

    public String getIntegServiceName() {
        return integServiceName;
    }
    
    public ZODAppIntegration setZSCKey(String zscKey) {
        this.zscKey = zscKey;
        return this;
    }
    
    public String getZSCKey() {
        return zscKey;
    }
    
    public ZODAppIntegration setEmailId(String emailId) {
        this.emailId = emailId;
        return this;
    }
    
    public String getEmailId() {
        return emailId;
    }
    
    public ZODAppIntegration setDBId(String dbId) {
        this.dbId = dbId;
        return this;
    }
    
    public String getDBId() {
        return dbId;
    }
    
    public ZODAppIntegration setZId(String zid) {
        this.zid = zid;
        return this;
    }
    
    public String getZId() {
        return zid;
    }
    
    /**
     * Group id is stored in the zid field, so setGroupId and setZId overwrite each other.
     */
    public ZODAppIntegration setGroupId(String zid) {
        this.zid = zid;
        return this;
    }
    
    public String getGroupId() {
        return zid;
    }
    
    public ZODAppIntegration setPortalName(String portalName) {
        this.portalName = portalName;
        return this;
    }
    
    public String getPortalName() {
        return portalName;
    }
    
    public ZODAppIntegration setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }
    
    public String getDepartmentId() {
        return departmentId;
    }

    @Override
    public String getId() {
        // The service name serves as this resource's identity.
        return integServiceName;
    }

    @Override
    public ZODUtil.ZODResource getResource() {
        return ZODUtil.ZODResource.APP_INTEGRATION;
    }

    @Override
    public JSONObject toJSONObject() {
        addProperty("integ_service_name", integServiceName);
        addProperty("email_id", emailId);
        addProperty("db_id", dbId);
        // The same value goes under both "zid" and "group_id", so a reader of either key sees it.
        addProperty("zid", zid);
        addProperty("group_id", zid);
        addProperty("portal_name", portalName);
        addProperty("department_id", departmentId);
        addProperty("zsc_key", zscKey);
        return super.toJSONObject();
    }

}
