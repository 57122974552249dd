package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps an attribute name either to a SAMLNameID, stored as its int, or to a free-text custom
 * value. Each constructor sets only one of the two.
 */
public class ServiceProviderAttribute extends VO {
  private String attributeName = null, customAttributeValue = null;
  private int attributeValue = -1;
  private long createdTime = -1L, modifiedTime = -1L;

  public ServiceProviderAttribute() {
  }

  public ServiceProviderAttribute(String attributeName, SAMLServiceProvider.SAMLNameID nameIdAttribute) {
    this.attributeName = attributeName;
    // nameIdAttribute must be non-null; a null value throws NullPointerException here.
    this.attributeValue = nameIdAttribute.getNameID();
  }

  public ServiceProviderAttribute(String attributeName, String customAttributeValue) {
    this.attributeName = attributeName;
    // attributeValue stays -1, so getAttributeValue returns null for custom-value attributes.
    this.customAttributeValue = customAttributeValue;
  }
  
  public ServiceProviderAttribute(Map<String, Object> map) {
    super(map);
    initialize(map);
  }

  public void initialize(Map<String, Object> map) {
    if (map != null) {
      attributeName = getString(map.get("ATTRIBUTE_NAME"));
      attributeValue = getInteger(map, "ATTRIBUTE_VALUE", attributeValue);
      customAttributeValue = getString(map.get("CUSTOM_ATTRIBUTE_VALUE"));
      createdTime = getLongValue(map, "CREATED_TIME", createdTime);
      modifiedTime = getLongValue(map, "MODIFIED_TIME", modifiedTime);
    }
    super.initialize(map);
  }

  /**
   * Returns the attribute name.
   *
   * @return Attribute name that is available in IDP mapped to the attribute value.
   */
  public String getAttributeName() {
    return attributeName;
  }

  /**
   * Returns the attribute value.
   *
   * @return Value of the attribute in an enum SAMLNameID type.
   */
  public SAMLServiceProvider.SAMLNameID getAttributeValue() {
    // -1 means no NameID was set and maps to null without calling getSAMLNameID.
    return attributeValue != -1 ? SAMLServiceProvider.SAMLNameID.getSAMLNameID(attributeValue) : null;
  }

  /**
   * Returns the custom attribute value.
   *
   * @return Value of the custom attribute. Eg: The user added/updated value.
   */
  public String getCustomAttributeValue() {
    return customAttributeValue;
  }

  /**
   * Returns the creation time of the service provider attribute entry.
   *
   * @return creation time of the service provider attribute entry.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /**
   * Returns the lastModified time of the service provider attribute entry.
   *
   * @return lastModified time of the service provider attribute entry.
   */
  public long getModifiedTime() {
    return modifiedTime;
  }

  /**
   * Only set fields are written, so a custom-value attribute carries no ATTRIBUTE_VALUE key.
   */
  public Map<String, Object> getData() {
    Map<String, Object> map = new HashMap<String, Object>();
    if (IAMUtil.isValid(attributeName)) {
      map.put("ATTRIBUTE_NAME", attributeName);
    }
    if (attributeValue != -1) {
      map.put("ATTRIBUTE_VALUE", attributeValue);
    }
    if (IAMUtil.isValid(customAttributeValue)) {
      map.put("CUSTOM_ATTRIBUTE_VALUE", customAttributeValue);
    }
    if (createdTime != -1) {
      map.put("CREATED_TIME", createdTime);
    }
    if (modifiedTime != -1) {
      map.put("MODIFIED_TIME", modifiedTime);
    }
    return map;
  }
}
