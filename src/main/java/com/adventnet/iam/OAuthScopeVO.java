package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * OAuth scope vo
 */
public class OAuthScopeVO extends VO
{
	/**
	 * construct oauth scope vo
	 */
	public OAuthScopeVO() 
	{
		super();
	}

	/**
	 * Constructs an <code>OAuthScopeVO</code> out of a
	 * <code>Map</code> object, which holds the DataObject.
	 * 
	 * @param data
	 *            Is a <code>Map</code> containing a DataObject
	 * @see #getData()
	 */
	public OAuthScopeVO(Map<String, Object> data) 
	{
		super(data);
		initialize(data);
	}
	
	/**
	 * Constructs <code>OAuthScopeVO</code>
	 * 
	 * @param scopeName scopeName
	 * @param opr operations
	 * @param exposedType exposedType
	 */
	public OAuthScopeVO(String scopeName,String opr,String exposedType) 
	{
		// The short keys S_N, A_O and S_E_T are the same constants initialize reads, so this map
		// round-trips through the map constructor.
		data=new HashMap<String, Object>();
		data.put(SCOPE_NAME, scopeName);
		data.put(ALLOWED_OPERATIONS,opr);
		data.put(SCOPE_EXPOSED_TYPE,exposedType);
		initialize(data);
	}
	/**
	 * scopeName
	 */
	private String scopeName;
	/**
	 * allowedOperations
	 */
	private String allowedOperations;
	/**
	 * scopeExposedType
	 */
	private String scopeExposedType;
	/**
	 * SCOPE_NAME
	 */
	public static final String SCOPE_NAME="S_N";
	/**
	 * ALLOWED_OPERATIONS
	 */
	public static final String ALLOWED_OPERATIONS = "A_O";
	/**
	 * SCOPE_EXPOSED_TYPE
	 */
	public static final String SCOPE_EXPOSED_TYPE="S_E_T";

	/**
	 * All three fields may be null when a key is absent. A value that is not a String fails the
	 * cast with ClassCastException.
	 */
	@Override
	public void initialize(Map<String, Object> data) 
	{
		super.initialize(data);

		this.scopeName = (String) data.get(SCOPE_NAME);
		this.allowedOperations = (String) data.get(ALLOWED_OPERATIONS);
		this.scopeExposedType = (String) data.get(SCOPE_EXPOSED_TYPE);
	}

	/**
	 * get scope name
	 * @return scopeName
	 */
	public String getScopeName()
	{
		return scopeName;
	}

	/**
	 * get allowed operations
	 * @return allowedOperations
	 */
	public String getAllowedOperations()
	{
		return allowedOperations;
	}

	/**
	 * get scope exposed type
	 * @return scopeExposedType
	 */
	public String getScopeExposedType() 
	{
		return scopeExposedType;
	}

}
