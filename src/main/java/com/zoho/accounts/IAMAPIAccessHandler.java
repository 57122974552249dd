/*
 * Declares annotations kept at runtime, grouped in an interface that has no methods, for tagging
 * API methods and their parameters. Most parameter-level ones are bare markers with no members,
 * while the method-level and untargeted ones carry configuration values with defaults. Runtime
 * retention keeps every one of them readable through reflection.
 */
package com.zoho.accounts;

import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.UnifiedGroupPolicyVO;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface IAMAPIAccessHandler {
    
    /**
     * Parameter markers like this one carry no members, so their presence on a parameter is the
     * only information reflection can read from them.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface secret{
        
    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zuidValidationUsingIdentifier{

    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zsoidAdminValidation{

    }
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface nonOrgTypeAPI{
        /**
         * Defaults to -1 when a use gives no position.
         */
        int orgTypePosition() default -1;
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ReAuth{
        int time() default 300;
    }
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zsoidValidation{

    }
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zuidSelfUsingIdentifier{

    }
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaidValidation{

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaidValidationUsingIdentifier{

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface orgHierarchyUsingIdentifier{

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface orgHierarchySelfUsingIdentifier{

    }
    
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RoleConfig{
        String value() default "allow";
        AccountsConstants.AppRoleOperation operation() default AccountsConstants.AppRoleOperation.DEFAULT_MANAGEMENT;
        String allowedOrgRoles() default "";
        boolean validateACL() default true;
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface EnableTransaction{
        /**
         * Defaults to 300 when the annotated method does not set it.
         */
        int timeOut() default 300;
    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaaidAdminValidation{

    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaidParentAdminUsingzaid{

    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaidParentAdminUsingZgid{

    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaaidMemberValidation{

    }
    
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaidValidationUsingZgid{

    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface UnifiedGroupRoleConfig{
        /**
         * orgPolicies, groupPolicies and apiType have no defaults, so every use must set them;
         * supportedIAMRoles falls back to the two role names listed.
         */
        OrgPolicy.Policy[] orgPolicies();
        UnifiedGroupPolicyVO.UnifiedGroupPolicies[] groupPolicies();
        String[] supportedIAMRoles() default { "IAMAdmininistrator","IAMSupportAdmin"};
        AccountsConstants.UnifiedGroupACLValidationAPIType apiType();
    }
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zgid{

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface zaid{

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface LoggableInvokerParam{
        boolean secretParams() default false;
    }
}
