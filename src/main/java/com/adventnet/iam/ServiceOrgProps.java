/*
 * Holds one named org property with its value and timestamps, filled only from a map, since the
 * class has no setters.
 */
package com.adventnet.iam;

import java.util.Map;

public class ServiceOrgProps extends VO
{
    private String propertyName = null;
    private String propertyValue = null;
    private long createdTime = -1;
    private long modifiedTime = -1;
    
    public ServiceOrgProps()
    {
        
    }
    
    public ServiceOrgProps(Map<String, Object> valueMap)
    {
        super(valueMap);
        initialize(valueMap);
    }
    
    @Override
    public void initialize(Map<String, Object> valueMap)
    {
        // Name and value are cast to String, so another type under either key throws
        // ClassCastException.
        this.propertyName = (String) valueMap.get("PROP_NAME");
        this.propertyValue = (String) valueMap.get("PROP_VALUE");
        // The current field value, -1 at construction, is passed as the fallback for each
        // timestamp.
        this.createdTime = getLongValue(valueMap, "CREATED_TIME", createdTime);
        this.modifiedTime = getLongValue(valueMap, "MODIFIED_TIME", modifiedTime);
        super.initialize(valueMap);
    }
    
    public String getPropName()
    {
        return this.propertyName;
    }
    
    public String getPropValue()
    {
        return this.propertyValue;
    }
    
    public long getCreatedTime()
    {
        return this.createdTime;
    }
    
    public long getModifiedTime()
    { 
        return this.modifiedTime;
    }
    
}
