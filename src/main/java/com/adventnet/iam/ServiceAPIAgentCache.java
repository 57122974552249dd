/*
 * Declares the lookups that the interface Javadoc marks as cached with IAMAgent: services by name
 * or id, roles, role names, trusted-IP checks and launcher info, with a restrict RoleConfig on
 * both launcher-info methods.
 */
package com.adventnet.iam;

import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Collection;
import java.util.Map;

/**
 * APIs which are cached with IAMAgent. This interface is extended by {@link ServiceAPI}.
 *
 */
public interface ServiceAPIAgentCache {
  public Collection<Service> getAllServices();

  public Service getService(String serviceName);

  /**
   * Overloads the by-name lookup with a numeric service id.
   */
  public Service getService(int serviceId);

  public String getRoleNames(String serviceName);

  public Role getRole(int roleId);

  public boolean isTrustedIP(String zaid) throws IAMException;

  @IAMAPIAccessHandler.RoleConfig("restrict")
  public Map<String, LauncherInfo> getAllLauncherInfo() throws IAMException;

  @IAMAPIAccessHandler.RoleConfig("restrict")
  public LauncherInfo getLauncherInfo(String appName) throws IAMException;

}
