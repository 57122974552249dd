/*
 * Carries one audit entry for a changed resource. initialize copies the owner, the acting user,
 * the old and new data, the time, the resource type, the IP, the user agent and the operation out
 * of a column-keyed map, and the getters only read those fields back.
 */
package com.adventnet.iam;

import java.util.Map;

public class ResourceAudit extends VO
{
    
    private String zuid;
    private String  newData;
    private String  oldData;
    private long time;
    private String changedBy;
    private String resourceType;
    private String remoteIp;
    private String userAgent;
    private String operation;
	public ResourceAudit()
    {
        super();
    }
    
	public ResourceAudit(Map<String, Object> data)
    {
        super(data);
        initialize(data);
    }
    
    public void initialize(Map<String, Object> data)
    {
        zuid = getString(data.get("OWNER_ZUID"));
        newData = getString(data.get("NEW_DATA"));
        oldData = getString(data.get("OLD_DATA"));
        time = getLongValue(data.get("AUDITED_TIME"));
        // The acting user comes from the ZUID column, while zuid itself holds OWNER_ZUID, so keep
        // these two keys apart when mapping.
        changedBy = getString(data.get("ZUID"));
        resourceType = getString(data.get("RESOURCE_TYPE"));
        remoteIp = getString(data.get("REMOTE_IP"));
        userAgent = getString(data.get("USER_AGENT"));
        operation = getString(data.get("OPERATION"));
        // Here the own fields are filled before the parent's initialize runs, which is the reverse
        // of the order Role uses.
        super.initialize(data);
    }

	public String getZuid() {
		return zuid;
	}

	public String getNewData() {
		return newData;
	}

	public String getOldData() {
		return oldData;
	}

	public long getTime() {
		return time;
	}
    public String getChangedBy()
    {
        return changedBy;
    }
	public String getResourceType() {
		return resourceType;
	}
	
	public String getRemoteIp() {
		return remoteIp;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getOperation() {
		return operation;
	}
}
