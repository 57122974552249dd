/*
 * Presents an app service member as a service-org member: the org id is kept in the inherited ZID
 * slot and the role as a string in the inherited role slot. setUserRole stores the number's string
 * form, and getUserRole turns it back into a role number, reading stored role ids through the
 * service API.
 */
package com.adventnet.iam;

import java.util.Map;

public class ServiceOrgMember extends AppServiceMember
{

    public ServiceOrgMember()
    {
        super();
    }

    public ServiceOrgMember(long zuid, int userRole)
    {
        super(getString(zuid), userRole);
    }

    /**
     * super(values) sees the map before initialize adds ZID and IS_APP to it.
     */
    public ServiceOrgMember(Map<String, Object> values)
    {
        super(values);
        initialize(values);
    }

    @Override
    public void initialize(Map<String, Object> values)
    {
        // The caller's map is changed in place, so it must be mutable: ZSOID is copied into ZID
        // when ZID is absent, and IS_APP is always forced to false.
        if (!values.containsKey("ZID")) { // No i18n
            values.put("ZID", getString(values.get("ZSOID"))); // No i18n
        }
        values.put("IS_APP", false); // No i18n
        super.initialize(values);
    }

    /**
     * This method returns the zsoid of the service org
     * @return 
     */
    public long getZSOID()
    {
        return super.getZID();
    }

    public ServiceOrgMember setZSOID(long zsoid)
    {
        super.setZID(zsoid);
        return this;
    }

    public int getUserRole()
    {
        String role = super.getRole();
        // The strings -1, 0, 1, 2 and 5 map straight to their numbers; otherwise a stored role id
        // whose name is "Admin" yields 1 through the lower-cased name, an unknown id yields -1 and
        // an unlisted name yields 0.
        switch (role) {
            case "-1":
                return -1;
            case "0":
                return 0;
            case "1":
                return 1;
            case "2":
                return 2;
            case "5":
                return 5;
            default:
                // Role stored as a role id; map it by role name
                Role ROLE = IAMProxy._getIAMInstance().getServiceAPI().getRole(IAMUtil.getInt(role));
                if (ROLE == null) {
                    return -1;
                }
                switch (ROLE.getRoleName().toLowerCase()) {
                    case "user":
                        return 0;
                    case "admin":
                        return 1;
                    case "superadmin":
                        return 2;
                    case "external_user":
                        return 5;
                    default:
                        return 0;
                }
        }
    }

    /**
     * 
     * @param userRole like 1 for Administrator and 2 for {@link AppServiceMember.UserRole.MODERATOR} and 0 for {@link AppServiceMember.UserRole.NORMAL} and 5 for {@link AppServiceMember.UserRole.EXTERNAL_USER}
     * @return 
     * @see AppServiceMember.UserRole.MODERATOR
     */
    public ServiceOrgMember setUserRole(int userRole)
    {
        super.setRole(getString(userRole));
        return this;
    }

    @Override
    public Map<String, Object> getData()
    {
        // USER_ROLE comes from getUserRole, so building this map can trigger a role lookup.
        Map<String, Object> values = super.getData();
        values.put("ZSOID", super.getZID());
        values.put("USER_ROLE", getUserRole());
        return values;
    }

    public boolean isAdmin()
    {
        return this.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt();
    }

    public boolean isModerator()
    {
        return this.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt();
    }

    public boolean isNormalUser()
    {
        return this.getUserRole() == AppServiceMember.UserRole.NORMAL.getRoleInt();
    }
}
