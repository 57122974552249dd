/*
 * Holds one app department, built either from explicit ids or from a JSON object, and turns it
 * back into JSON through the inherited addProperty and super.toJSONObject. Subdepartments form a
 * tree that is read and written recursively by the same constructor and toJSONObject. The flags
 * are nullable Boolean fields, so "never set" stays distinct from false until a getter applies its
 * default. The setters return this so calls can be chained.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODAppDepartment extends ZODResourceObject {

    private static final Logger LOGGER = Logger.getLogger(ZODAppDepartment.class.getName());
    private String departmentId;
    private String departmentName;
    private String parentDepartmentId;
    private String roleId;
    private String profileId;
    /**
     * A null flag means unset. getIsChatEnabled, getIsDeveloper and getIsStagingEnabled treat null
     * as false, and getIsActive treats it as true.
     */
    private Boolean isChatEnabled;
    private Boolean isActive;
    private Boolean isDeveloper;
    private Boolean isStagingEnabled;
    private String departmentType;
    private List<ZODAppDepartment> subDepartments;
    private JSONArray stages;

    /**
     * Requires both ids and leaves profileId null. A null id is logged and rejected with
     * INVALID_REQUST_DATA.
     */
    public ZODAppDepartment(String departmentId, String roleId) throws ZohoOneException {
        if (roleId == null || departmentId == null) {
            LOGGER.log(Level.WARNING, "Role ID or Department ID is null. Role ID : {0}, Department ID : {1}", new Object[]{roleId, departmentId});
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.departmentId = departmentId;
        this.roleId = roleId;
    }

    /**
     * Same check as the two-argument constructor, but profileId is required too.
     */
    public ZODAppDepartment(String departmentId, String roleId, String profileId) throws ZohoOneException {
        if (departmentId == null || roleId == null || profileId == null) {
            LOGGER.log(Level.WARNING, "Role ID or Profile ID or Department ID is null. Role ID : {0}, Profile ID : {1}, Department ID : {2}", new Object[]{roleId, profileId, departmentId});
            throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
        }
        this.departmentId = departmentId;
        this.roleId = roleId;
        this.profileId = profileId;
    }

    /**
     * Does no null check, so departmentId may be null here.
     */
    public ZODAppDepartment(String departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Each field is read only when its key is present. Otherwise the right-hand side falls back to
     * the field itself, which is still null during construction, so absent keys leave fields null.
     */
    public ZODAppDepartment(JSONObject json) {
        departmentId = json.has("department_id") ? json.optString("department_id") : departmentId;
        departmentName = json.has("department_name") ? json.optString("department_name") : departmentName;
        parentDepartmentId = json.has("parent_department_id") ? json.optString("parent_department_id") : parentDepartmentId;
        roleId = json.has("role_id") ? json.optString("role_id") : roleId;
        profileId = json.has("profile_id") ? json.optString("profile_id") : profileId;
        departmentType = json.has("department_type") ? json.optString("department_type") : departmentType;
        // optBoolean gives false for a present value it cannot read as a boolean.
        isChatEnabled = json.has("chat_enabled") ? Boolean.valueOf(json.optBoolean("chat_enabled")) : isChatEnabled;
        isActive = json.has("is_active") ? Boolean.valueOf(json.optBoolean("is_active")) : isActive;
        isDeveloper = json.has("is_developer") ? Boolean.valueOf(json.optBoolean("is_developer")) : isDeveloper;
        isStagingEnabled = json.has("is_staging_enabled") ? Boolean.valueOf(json.optBoolean("is_staging_enabled")) : isStagingEnabled;
        // A missing or empty "subdepartments" array leaves subDepartments null, not an empty list.
        if (json.has("subdepartments")) {
            JSONArray subDepartmentsArray = json.optJSONArray("subdepartments");
            if (!ZODUtil.isEmptyUsingJSONArray(subDepartmentsArray)) {
                List<ZODAppDepartment> subDepartmentsList = new ArrayList<>(subDepartmentsArray.length());
                for (int i = 0; i < subDepartmentsArray.length(); i++) {
                    JSONObject subDepartmentJson = subDepartmentsArray.optJSONObject(i);
                    // Recursion builds nesting of any depth. For example, two children that each
                    // hold one grandchild give a list of 2 whose entries each hold a list of 1.
                    ZODAppDepartment subDepartment = new ZODAppDepartment(subDepartmentJson);
                    subDepartmentsList.add(subDepartment);
                }
                subDepartments = subDepartmentsList;
            }
        }
        if (json.has("stages")) {
            JSONArray stagesArray = json.optJSONArray("stages");
            if (!ZODUtil.isEmptyUsingJSONArray(stagesArray)) {
                // Keeps the parsed array object itself, so later changes to that array show
                // through getStages.
                stages = stagesArray;
            }
        }
        // Keeps the source JSON in the inherited field.
        this.json = json;
    }

    @Override
    public String getId() {
        // The department id serves as this resource's identity.
        return departmentId;
    }

    @Override
    public ZODUtil.ZODResource getResource() {
        return ZODUtil.ZODResource.APP_DEPARTMENT;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public ZODAppDepartment setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public ZODAppDepartment setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
        return this;
    }

    public String getParentDepartmentId() {
        return parentDepartmentId;
    }

    public ZODAppDepartment setParentDepartmentId(String parentDepartmentId) {
        this.parentDepartmentId = parentDepartmentId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public ZODAppDepartment setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getProfileId() {
        return profileId;
    }

    public ZODAppDepartment setProfileId(String profileId) {
        this.profileId = profileId;
        return this;
    }

    public boolean getIsChatEnabled() {
        return isChatEnabled == null ? false : isChatEnabled;
    }

    public ZODAppDepartment setIsChatEnabled(boolean isChatEnabled) {
        this.isChatEnabled = isChatEnabled;
        return this;
    }

    public boolean getIsActive() {
        // Unlike the other flags, an unset active state counts as active.
        return isActive == null ? true : isActive;
    }

    public ZODAppDepartment setIsActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public boolean getIsDeveloper() {
        return isDeveloper == null ? false : isDeveloper;
    }

    public ZODAppDepartment setIsDeveloper(boolean isDeveloper) {
        this.isDeveloper = isDeveloper;
        return this;
    }

    public boolean getIsStagingEnabled() {
        return isStagingEnabled == null ? false : isStagingEnabled;
    }

    public ZODAppDepartment setIsStagingEnabled(boolean isStagingEnabled) {
        this.isStagingEnabled = isStagingEnabled;
        return this;
    }

    public String getDepartmentType() {
        return departmentType;
    }

    public ZODAppDepartment setDepartmentType(String departmentType) {
        this.departmentType = departmentType;
        return this;
    }

    public JSONArray getStages() {
        return stages;
    }

    public ZODAppDepartment setStages(JSONArray stages) {
        this.stages = stages;
        return this;
    }

    public List<ZODAppDepartment> getSubDepartments() {
        return subDepartments;
    }

    public ZODAppDepartment setSubDepartments(List<ZODAppDepartment> subDepartments) {
        this.subDepartments = subDepartments;
        return this;
    }

    /**
     * Writes each field under the same key the JSON constructor reads, so a parsed department
     * keeps those keys on output, then returns what the base class builds.
     */
    @Override
    public JSONObject toJSONObject() {
        addProperty("department_id", departmentId);
        addProperty("department_name", departmentName);
        addProperty("parent_department_id", parentDepartmentId);
        addProperty("role_id", roleId);
        addProperty("profile_id", profileId);
        addProperty("department_type", departmentType);
        // Passes the raw Boolean, not the getter's default, so an unset flag reaches addProperty
        // as null.
        addProperty("chat_enabled", isChatEnabled);
        addProperty("is_active", isActive);
        addProperty("is_developer", isDeveloper);
        addProperty("is_staging_enabled", isStagingEnabled);
        addProperty("stages", stages);
        // Each child is serialized with this same method. Nothing is added under "subdepartments"
        // when ZODUtil.isEmpty reports the list empty.
        if (!ZODUtil.isEmpty(subDepartments)) {
            JSONArray subDepartmentArr = new JSONArray();
            for (ZODAppDepartment subDepartment : subDepartments) {
                JSONObject subDepartmentJson = subDepartment.toJSONObject();
                subDepartmentArr.put(subDepartmentJson);
            }
            addProperty("subdepartments", subDepartmentArr);
        }
        return super.toJSONObject();
    }

}
