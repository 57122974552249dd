package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to perform decoding and OAuth specific jwt token Validations (JSON Web Tokens).
 */
public class OAuthJWTDecoder extends DecodedJWT {
	
	private Map<String, Map<String, Object>> allScopes = null; // {"Docs": {"ALL_LEVEL": true}}
	private Map<String, Map<String, Map<String, Object>>> allScopesInfo = null; //{"Docs": {"ALL_LEVEL": {"S_E_T" : 1, "A_O" : [0]}}}
	private OAuthToken.ZIDType zidType = null;
	private String zid = null;
	private int orgType = -1;
	private Map<String,Map<String,String>> orgInfo = null;

	/**
	 * This constructor used to decode and initialize the incoming jwt (JSON Web Tokens) string.
	 * @param token 
	 * @throws IAMException
	 */
	public OAuthJWTDecoder(String token) throws IAMException {
		// The superclass parses the token first; initialize then reads claims from it.
		super(token);
		initialize();
	}
	
	/**
	 * This method is used to initialize the additional data's for the jwt
	 */
	public void initialize() {
		initScopes();
		initZidTypeAndZid();
		initUserOrgInfo();
	}
	
	/**
	 * This method is used to verify the signature with the sent token and checks that the audience contains the given service.
	 * @param serviceName
	 * @return boolean
	 * @throws IAMException 
	 */
	public boolean validateJWT(String serviceName) throws IAMException {
		// && short-circuits, so the audience is checked only after verification passes; the
		// service must equal one aud entry exactly.
		return JWT.verify(new DefaultJWTVerifier(), this, null) && getPayload().getAudience().contains(serviceName);
	}
	
	/**
	 * This method is used to initialize the scopeName and scopeInfo into maps.
	 */
	private void initScopes() {
		allScopes = getClaim(JWTUtil.OAuthJWTConstants.SCOPES.getName(), new HashMap<>());
		allScopesInfo = getClaim(JWTUtil.OAuthJWTConstants.SCOPESINFO.getName(), new HashMap<>());
	}
	
	/**
	 * This method is used to get zidtype.
	 * @return ZIDType
	 */
	public OAuthToken.ZIDType getZidType() {
		if(zidType == null) {
			// Read once and cached; 1 is passed as the default for an absent z_t claim.
			int zidTypeInt = getClaim(JWTUtil.OAuthJWTConstants.ZID_TYPE.getName(), 1);
			zidType = OAuthToken.ZIDType.getzidType(zidTypeInt);	
		}
		return zidType;
	}
	
	/**
	 * This method is used to initialize the zid and, for app account or service org, the org type.
	 */
	public void initZidTypeAndZid() {
		zid = getPayload().getSubject();
		if(getZidType() == OAuthToken.ZIDType.APPACCOUNT || getZidType() == OAuthToken.ZIDType.SERVICEORG) {
			// o_t is read only for app account and service org tokens; other types keep -1.
			orgType = this.<Integer>getClaim(JWTUtil.OAuthJWTConstants.ORG_TYPE.getName(), orgType);	
		}
	}
	
	/**
	 * This method is used to initialize the user org info.
	 */
	public void initUserOrgInfo() {
		orgInfo = getClaim(JWTUtil.OAuthJWTConstants.USER_ORG_INFO.getName(), new HashMap<>());
	}
	
	/**
	 * This method is get scope which is map format to handle the ScopeNmae vs S_E_T
	 * @param serviceName
	 * @return Map
	 */
	public Map<String, Object> getScopes(String serviceName) {
		// Returns null for a service absent from the s claim.
		return allScopes.get(serviceName);
	}
	
	/**
	 * This method is used get list of OAuthScopeVO by using service name.
	 * @param serviceName
	 * @return List
	 */
	public List<OAuthScopeVO> getScopesVO(String serviceName){
		// The service must be in s_i and each scope entry must hold A_O and S_E_T, else
		// NullPointerException. A_O [0] was turned into the list ["0"] and is passed as "[0]";
		// S_E_T 1 is passed as "1".
		Map<String, Map<String, Object>> scpNameMap = allScopesInfo.get(serviceName);
		List<OAuthScopeVO> scpInfoList = new ArrayList<>(scpNameMap.size());
		for(String scpName : scpNameMap.keySet()) {
			Map<String, Object> opAndSETMap = scpNameMap.get(scpName);
			OAuthScopeVO scpInfoObj = new OAuthScopeVO(scpName, opAndSETMap.get("A_O").toString(), opAndSETMap.get("S_E_T").toString());
			scpInfoList.add(scpInfoObj);
		}
		return scpInfoList;
	}
	
	/**
	 * This getter method is used to get zid.
	 * @return String
	 */
	public String getZid() {
		return zid;
	}
	
	/**
	 * This getter method is used to get orgtype.
	 * @return int
	 */
	public int getOrgType() {
		return orgType;
	}
	
	/**
	 * This method is used to get oid and zoid map by using the map key service name.
	 * @param serviceName 
	 * @return Map
	 */
	public Map<String, String> getUserOrgInfo(String serviceName) {
		if(orgInfo == null) {
			return null;
		}
		return orgInfo.get(serviceName);
	}
}
