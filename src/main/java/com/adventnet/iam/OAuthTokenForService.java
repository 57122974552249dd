package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * oAuth token for service
 */
public class OAuthTokenForService extends VO
{
	/**
	 * scope map
	 */
	private VOMap<Object> scopeMap = null;
	/**
	 * ID type for oauthtoken,SERVICEORG or APPACCOUNT.
	 */
	private OAuthToken.ZIDType orgUserZidType = OAuthToken.ZIDType.NONE;
	/**
	 * if ID type for oauthtoken is "SERVICEORG" then the service org id (Or)if ID type is "APPACCOUNT" then app account zid.
	 */
	private String orgUserZid = null;
	/**
	 * application zid
	 */
	private String applicationZid = null;
	/**
	 * role string
	 */
	private String roleStr = null;
	/**
	 * This will have the scopeinfoList for the multi org scope requested.
	 */
	private List<OAuthScopeVO> scopeVO = null;


	/**
	 * This stays NONE until setOrgUserZid or initialize sets it.
	 */
	public OAuthToken.ZIDType getOrgUserZidType()
	{
		return orgUserZidType;
	}
	/**
     * set org user zid
     * @param orgUserZidType orgUserZidType
     * @param orgUserZid orgUserZid
     */
    public void setOrgUserZid(OAuthToken.ZIDType orgUserZidType, String orgUserZid)
    {
        // A null type throws NullPointerException at the switch. NONE and any unlisted type store
        // nothing.
        switch(orgUserZidType)
        {
	    	case APPACCOUNT:
	    	case SERVICEORG:
	    		// Service org / app account user -- just store it
	    		data.put("ORG_USER_ZIDTYPE", orgUserZidType.name());
	    		data.put("ORG_USER_ZID", orgUserZid);
	    		this.orgUserZidType = orgUserZidType;
	    		this.orgUserZid = orgUserZid;
	    		break;
	    	// Here only applicationZid is set. orgUserZidType and orgUserZid keep their previous
	    	// values.
	    	case APPLICATION_BASED:
	    		// Application based -- store as application zid.
	    		data.put("APPLICATION_ZID", orgUserZid);
	    		this.applicationZid = orgUserZid;
	    		break;
    		default:
    			break;
        }
    }

	/**
	 * get org user zid
	 * @return orgUserZid
	 */
	public String getOrgUserZid()
	{
		return orgUserZid;
	}

	/**
	 * get scope map
	 * @return scopeMap
	 */
	public VOMap<Object> getScopeMap()
	{
		return scopeMap;
	}
	/**
	 * construct oauth token for service
	 */
	public OAuthTokenForService() 
	{
		// Creates an empty map so the setters that write into data work. initialize is not run, so
		// all fields keep their defaults.
		data = new HashMap<String, Object>();
	}
	/**
	 * construct o auth token for service
	 * @param data data
	 */
	public OAuthTokenForService(Map<String, Object> data) 
	{
		super(data);
		initialize(data);
	}

	@Override
	public void initialize(Map<String, Object> data)
	{
		super.initialize(data);

		@SuppressWarnings("unchecked")
		List<VOMap<Object>> scopeList = (List<VOMap<Object>>) data.get("com.adventnet.iam.VOMap");
		// The first element of a list under the class-name key wins over SCOPE_DETAILS. Only
		// element 0 is used, and an empty list throws IndexOutOfBoundsException.
		VOMap<Object> scopeMap = (scopeList!=null) ? scopeList.get(0) : (VOMap<Object>)data.get("SCOPE_DETAILS");
		// Storing through the setter puts the map back under SCOPE_DETAILS, so later reads find it
		// there.
		this.setScopeMap(scopeMap);

		@SuppressWarnings("unchecked")
		List<OAuthScopeVO> scopeVO = (List<OAuthScopeVO>) data.get("com.adventnet.iam.OAuthScopeVO");
		// The class-name key wins over SCOPE_VO. setScopeVO then stores the list under SCOPE_VO.
		List<OAuthScopeVO> scopeObj = (scopeVO!=null)?scopeVO : (List<OAuthScopeVO>)data.get("SCOPE_VO");
		this.setScopeVO(scopeObj);
		
		// A missing type gives NONE.
		orgUserZidType = (data.get("ORG_USER_ZIDTYPE") != null) ? OAuthToken.ZIDType.getzidType((String)data.get("ORG_USER_ZIDTYPE")) : OAuthToken.ZIDType.NONE;
		orgUserZid = (String) data.get("ORG_USER_ZID");
		applicationZid = (String) data.get("APPLICATION_ZID");
		roleStr = (String) data.get("ROLE_STR");
	}
	
	/**
	 * set scope
	 * @param scopeMap scopeMap
	 */
	public void setScope(Map<String, Object> scopeMap) 
	{
		VOMap<Object> voMap = new VOMap<Object>();
		// Entries are copied into a new VOMap, so later changes to the caller's map are not seen
		// here.
		voMap.putAll(scopeMap);
		this.scopeMap = voMap;
		this.data.put("SCOPE_DETAILS", voMap);
	}	
	
	/**
     * set scope map
     * @param scopeMap scopeMap
     */
    public void setScopeMap(VOMap<Object> scopeMap)
    {
		this.data.put("SCOPE_DETAILS", scopeMap);
    	this.scopeMap = scopeMap;
    }
    
    /**
     * set scope vo
     * @param scopeObj scopeObj
     */
    public void setScopeVO(List<OAuthScopeVO> scopeObj)
    {
    	this.data.put("SCOPE_VO", scopeObj);
    	this.scopeVO = scopeObj;
    }
    
    /**
     * get scope vo
     * @return scopeVO
     */
    public List<OAuthScopeVO> getScopeVO()
    {
    	return this.scopeVO;
    }
    /**
     * get application zid
     * @return applicationZid
     */
    public String getApplicationZid() {
		return applicationZid;
	}
    /**
     * set application zid
     * @param applicationZid - app Zid
     */
	public void setApplicationZid(String applicationZid) {
		this.data.put("APPLICATION_ZID", applicationZid);
		this.applicationZid = applicationZid;
	}
	/**
	 * get role string
	 * @return roleStr
	 */
	public String getRoleStr() {
		return roleStr;
	}
	/**
     * set role string
     * @param roleStr - role string
     */
	public void setRoleStr(String roleStr) 
	{
		this.data.put("ROLE_STR", roleStr);
		this.roleStr = roleStr;
	}


    /**
     * set scope vo from scope map if the scope vo not set
	 */
	public void setScpVOFromScpMap()
	{
		// A list already set and non-empty is left as is. The result is assigned to the field
		// only, so SCOPE_VO in data is unchanged.
		if((this.scopeVO == null) ||  this.scopeVO.isEmpty())
		{
			List<OAuthScopeVO> scopeInfoList = null;
			if(scopeMap != null && !scopeMap.isEmpty())
			{
				scopeInfoList = new ArrayList<OAuthScopeVO>(scopeMap.size());
				for(String scp : scopeMap.keySet())
				{
					// Keys are lowercased, and String.valueOf turns a null value into "null". For
					// example, {"Scope.Read": 1} gives name "scope.read", operations "1" and type
					// EXTERNAL.
					OAuthScopeVO scpInfo = new OAuthScopeVO(scp.toLowerCase(), String.valueOf(scopeMap.get(scp)), AccountsConstants.ScopeExposedType.EXTERNAL.getExposedTypeAsString());
					scopeInfoList.add(scpInfo);
				}
			}
			// This stays null when scopeMap is null or empty.
			this.scopeVO = scopeInfoList;
		}
	}
}
