/*
 * Declares the service-level lookup and update contract: service and role listings, named system
 * and firewall configurations, service public keys, geo-code data, per-app allowed methods, stream
 * and pub-sub settings, unique ID ranges and launcher info. It extends ServiceAPIAgentCache, so
 * any implementation must also supply the lookups that interface marks as cached with IAMAgent.
 * Several methods carry LoggableInvokerParam, and the launcher and ID-range methods carry a
 * restrict RoleConfig.
 */
package com.adventnet.iam;

import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.ZIDRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ServiceAPI extends ServiceAPIAgentCache {

  /**
   * Declared beside the cached getAllServices inherited from ServiceAPIAgentCache, with the same
   * Collection of Service return type.
   */
  public Collection<Service> _getAllServices();

  /**
   * The only method here that carries ProxyThreadLocalStore as well as LoggableInvokerParam.
   */
  @IAMProxy.ProxyThreadLocalStore
  @IAMAPIAccessHandler.LoggableInvokerParam
  public Collection<Role> getRoles(int serviceId);

  public ArrayList<Service> getAllServicesByOrder();

  @IAMAPIAccessHandler.LoggableInvokerParam
  public VO getSystemConfiguration(String name) throws IAMException;

  public ArrayList<AppResourceProto.App.Configuration> getAccountsConfigurations() throws IAMException;

  public String getL7IPsConfiguration() throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  public String getAgentCacheExcludeMethods(String serviceName, String indicationType) throws IAMException;

  public Collection<Role> getAllRoles();

  @IAMAPIAccessHandler.LoggableInvokerParam
  public boolean updateAccountsBuildLabelofService(String serviceName, String type, String buildlabel) throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  public String getServicePublicKey(String serviceName, String pkAlgo) throws IAMException;

  public ArrayList<? extends VO> _getGeoCodeDetailsData(String zaid, IAMGeoDetails.GEOType type);

  @IAMAPIAccessHandler.LoggableInvokerParam
  public Collection<Role> getAllServiceRoles(String serviceName, int portalId) throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  public VO getFriewallSystemConfiguration(String name) throws IAMException;

  public List<AppResourceProto.App.AppAllowedMethods> _getAppAllowedMethods(String appName) throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  public String getRedisMessagingPatterns(String appName) throws IAMException;

  public VOMap<VOMap<String>> _getAllStreamConfigurations() throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  public boolean validateServiceAllowedMethods(String service, boolean disableOnException);

  public VOMap<String> _getPubSubNodes() throws IAMException;

  @IAMAPIAccessHandler.LoggableInvokerParam
  public SwitchService getSwitchService(String name, String domain);

  /**
   * Unlike the other restrict entries in this interface, this one sets validateACL to false.
   */
  @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
  public VOMap<ZIDRange> getUniqueIdRanges() throws IAMException;


  /**
   * Underscore-prefixed counterpart of the getAllLauncherInfo declared in ServiceAPIAgentCache,
   * with the same restrict RoleConfig and return type.
   */
  @IAMAPIAccessHandler.RoleConfig("restrict")
  public Map<String, LauncherInfo> _getAllLauncherInfo() throws IAMException;

  @IAMAPIAccessHandler.RoleConfig("restrict")
  public boolean updateLauncherInfo(String appName, LauncherInfo launcherInfo) throws IAMException;

}
