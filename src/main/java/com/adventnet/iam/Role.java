/*
 * Describes a role within a service: its numeric id or zarid, service id, name, description,
 * default flag, creation time and permitted operations. It is built either from explicit values or
 * from a column map. initialize reads ROLE_OPERATIONS as one comma-joined string and splits it
 * into the list that getRoleOperations returns. setRoleOperations replaces that list without
 * touching the raw string field.
 */
package com.adventnet.iam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Role extends VO {

    public static final String IAM_SERVICE_ADMIN = "IAMServiceAdmin";

    /**
     * The value -1 marks a role with no numeric id, as happens when it is built through the zarid
     * constructor.
     */
    private int roleId = -1;

    private String zarid = null;

    private int serviceId = -1;

    private String roleName = "";

    private String roleDescription = "";

    private boolean isDefault = false;

    private List<String> roleOperationList = null;
    
    private String roleOperations  = null;

    private long createdTime = -1;

    public Role() {
        super();
    }

    public Role(int roleId, int serviceId, String roleName, String roleDescription, boolean isDefault) {
        super();
        this.roleId = roleId;
        this.setServiceId(serviceId);
        this.roleName = roleName;
        this.roleDescription = roleDescription;
        this.isDefault = isDefault;
    }
    
    /**
     * Sets zarid instead of roleId, so getRoleId returns -1 for roles built this way.
     */
    public Role(String zarid, int serviceId, String roleName, String roleDescription, boolean isDefault) {
        super();
        this.zarid = zarid;
        this.setServiceId(serviceId);
        this.roleName = roleName;
        this.roleDescription = roleDescription;
        this.isDefault = isDefault;
    }

    public Role(Map<String, Object> data) {
        super(data);
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        super.initialize(data);
        roleId = getIntValue(data.get("ROLE_ID"));
        serviceId = getInteger(data.get("SERVICE_ID"));
        // ROLE_NAME, ROLE_DESCRIPTION, ZARID and ROLE_OPERATIONS are cast directly, so a
        // non-String value under any of these keys throws ClassCastException.
        roleName = (String) data.get("ROLE_NAME");
        roleDescription = (String) data.get("ROLE_DESCRIPTION");
        isDefault = getBoolean(data.get("IS_DEFAULT"));
        zarid = (String) data.get("ZARID");
        createdTime = getLongValue(data.get("CREATED_TIME"));
        roleOperations = (String) data.get("ROLE_OPERATIONS");
        // With no ROLE_OPERATIONS entry the list keeps its previous value, which is null on a
        // fresh object. For example, "read,write" becomes [read, write], and an empty string
        // becomes a list with one empty element. Arrays.asList gives a fixed-size list, so entries
        // cannot be added to it or removed from it.
        if(roleOperations != null)
        {
            this.setRoleOperations(Arrays.asList(this.roleOperations.split(",")));
        }
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleDescription() {
        return roleDescription;
    }

    public void setRoleDescription(String roleDescription) {
        this.roleDescription = roleDescription;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getZarid()
    {
        return zarid;
    }

    public List<String> getRoleOperations() {
        return roleOperationList;
    }

    public void setRoleOperations(List<String> roleOperations) {
        this.roleOperationList = roleOperations;
    }
    
    public long getCreatedTime() {
        return createdTime;
    }

}
