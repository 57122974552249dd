package com.adventnet.iam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OAuthClientVO
 */
public class OAuthClientVO extends VO 
{
	/**
	 * OAuthClientVO
	 */
	public OAuthClientVO() 
	{
		super();
	}

	/**
	 * Constructs an <code>OAuthClientVO</code> out of a
	 * <code>Map</code> object, which holds the DataObject.
	 * 
	 * @param data
	 *            Is a <code>Map</code> containing a DataObject
	 * @see #getData()
	 */
	public OAuthClientVO(Map<String, Object> data) 
	{
		super(data);
		initialize(data);
	}
	
	/**
	 * Constructs <code>OAuthClientVO</code>
	 * 
	 * @param name name
	 * @param id id
	 * @param zid zid
	 * @param secret secret
	 * @param type type
	 * @param urls urls
	 */
	public OAuthClientVO(String name,String id,String zid,String secret,String type,String urls) 
	{
		data=new HashMap<String, Object>();
		data.put("CLIENT_NAME", name);
		data.put("CLIENT_ID",id);
		data.put("CLIENT_ZID",zid);
		data.put("CLIENT_SECRET",secret);
		// The key is mixed case, REDIRECT_URIs. It must match the key read in initialize exactly.
		data.put("REDIRECT_URIs",urls);
		data.put("CLIENT_TYPE",type);
		initialize(data);
	}
	

	/**
	 * client name
	 */
	private String clientName;
	/**
	 * client id
	 */
	private String clientId;
	/**
	 * client zid
	 */
	private String clientZid;
	/**
	 * client secret
	 */
	private String clientSecret;
	/**
	 * redirect url string
	 */
	private String redirectUrlString = null;
	/**
	 * client redirect urls
	 */
	private List<String> redirectUrls;
	/**
	 * jsDomains
	 */
	private String jsDomainsString;
	/**
	 * jsDoms
	 */
	private List<String> jsDoms = null;
	/**
	 * isEnabled
	 */
	private boolean isEnabled;
	/**
	 * isPrimary
	 */
	private boolean isPrimary;
	/**
	 * clientType
	 */
	private String clientType;

	/**
	 * The redirect and JS domain lists are not built here. They are parsed lazily from the comma
	 * strings on first get. A missing IS_PRIMARY gives false and a missing IS_ENABLED gives true.
	 * Both setters write back, so data always holds both keys after this runs.
	 */
	@Override
	public void initialize(Map<String, Object> data)
	{
		super.initialize(data);
		this.setClientName((String)this.data.get("CLIENT_NAME"));
		this.setClientId((String)this.data.get("CLIENT_ID"));
		this.setClientZid((String)this.data.get("CLIENT_ZID"));
		this.setClientSecret((String)this.data.get("CLIENT_SECRET"));
		this.redirectUrlString = (String)this.data.get("REDIRECT_URIs");
		this.jsDomainsString = (String)this.data.get("JS_DOMAINS");
		this.setPrimary((getBooleanValue(this.data, "IS_PRIMARY", false)));
		this.setEnabled((getBooleanValue(this.data, "IS_ENABLED", true)));
		this.setClientType((String)this.data.get("CLIENT_TYPE"));
	}
	
	/**
	 * set js domain string
	 * @param jsDomainString js domain string
	 */
	public void setJSDomainString(String jsDomainString) {
		this.data.put("JS_DOMAINS", jsDomainString);
		this.jsDomainsString = jsDomainString;
		this.jsDoms = null;
	}
	/**
	 * get js domain
	 * @return js domain
	 */
	public List<String> getJSDomain()
	{
		// A null JS_DOMAINS string yields null, not an empty list. The split does not trim, so
		// "a.com, b.com" gives "a.com" and " b.com".
		if(jsDomainsString != null)
		{
			// Built once and cached. Later calls return the same mutable list.
			if(this.getJsDoms() == null)
			{
				String[] jsdoms = jsDomainsString.split(",");
				this.setJsDoms(new ArrayList<String>(jsdoms.length));
				for(String js : jsdoms)
				{
					this.getJsDoms().add(js);
				}
			}
			return this.getJsDoms();
		}
		else
		{
			return null;
		}
	}
	/**
	 * get client redirect urls
	 * @return redirect urls
	 */
	public List<String> getRedirectUrls() 
	{
		if(redirectUrlString!=null)
		{
			// Built once and cached. For example, "x/cb,y/cb" gives [x/cb, y/cb], and callers
			// share that list.
			if(redirectUrls==null)
			{
				String[] urls = redirectUrlString.split(",");
				redirectUrls = new ArrayList<String>(urls.length);
				for(String url : urls)
				{
					redirectUrls.add(url);
				}
			}
			return redirectUrls;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * get client name
	 * @return clientname
	 */
	public String getClientName() 
	{
		return clientName;
	}
	/**
	 * set client name
	 * @param clientName clientName
	 */
	public void setClientName(String clientName) 
	{
		this.clientName = clientName;
	}
	/**
	 * get client id
	 * @return clientId
	 */
	public String getClientId() 
	{
		return clientId;
	}
	/**
	 * set client id
	 * @param clientId clientId
	 */
	public void setClientId(String clientId) 
	{
		this.clientId = clientId;
	}
	/**
	 * get client zid
	 * @return client zid
	 */
	public String getClientZid() 
	{
		return clientZid;
	}
	/**
	 * set client zid
	 * @param clientZid clientZid
	 */
	public void setClientZid(String clientZid) 
	{
		this.clientZid = clientZid;
	}
	/**
	 * get client secret
	 * @return clientSecret
	 */
	public String getClientSecret() 
	{
		return clientSecret;
	}
	/**
	 * set client secret
	 * @param clientSecret clientSecret
	 */
	public void setClientSecret(String clientSecret) 
	{
		this.clientSecret = clientSecret;
	}
	/**
	 * set redirect url
	 * @param redirectUrls redirectUrls
	 */
	public void setRedirectUrls(List<String> redirectUrls) 
	{
		// Only the cached list changes. getRedirectUrls still returns null while no REDIRECT_URIs
		// string is loaded.
		this.redirectUrls = redirectUrls;
	}

	/**
	 * get jsDoms
	 * @return jsDoms
	 */
	public List<String> getJsDoms() 
	{
		return jsDoms;
	}
	/**
	 * set jsDoms
	 * @param jsDoms jsDoms
	 */
	public void setJsDoms(List<String> jsDoms) 
	{
		this.jsDoms = jsDoms;
	}
	/**
	 * return is client app is enabled
	 * @return isEnabled
	 */
	public boolean isEnabled() 
	{
		return isEnabled;
	}
	/**
	 * set is client app enabled
	 * @param isEnabled isEnabled
	 */
	public void setEnabled(boolean isEnabled) 
	{
		this.isEnabled = isEnabled;
		// Writing back keeps the map in step with the field, so the map carries the current flag.
		data.put("IS_ENABLED", isEnabled);
	}
	/**
	 * is primary
	 * @return is primary
	 */
	public boolean isPrimary() 
	{
		return isPrimary;
	}
	/**
	 * set primary
	 * @param isPrimary isPrimary
	 */
	public void setPrimary(boolean isPrimary) 
	{
		this.isPrimary = isPrimary;
		data.put("IS_PRIMARY", isPrimary);
	}

	/**
	 * get client type
	 * @return clientType clientType
	 */
	public String getClientType() {
		return clientType;
	}

	/**
	 * set client type
	 * @param clientType clientType
	 */
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
