package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Value object for an address, convertible to and from three forms: a keyed map (initialize,
 * getData), a '|' separated string (String constructor, toString) and the positional constructors.
 * Map keys mostly match field names, but job title, seating location, location name, address type,
 * address kind and ZOID use the keys "jobtitle", "SL", "LN", "AT", "AK" and "ZOID".
 */
public class Address extends VO
{
	
	private String streetAddr		=	null;
	private String city	=	null;
	private String postalCode	=	null;
	private String language		=	null;
	private String state	=	null;
	private String country	=	null;
	private String phone	=	null;
	private String timezone		=	null;
	private String mobile		=	null;
	private String fax		=	null;
	private String websiteUrl		=	null;
	private String blogUrl			=	null;
	private String poBox = null;
	private String companyname = null;
	private String linkedinUrl = null;
	private String amazonUrl	= null;
	private String flickrUrl	= null;
	private String deliciousUrl = null;
	private String jobTitle = null;
	private String seatingLocation = null, locationName = null;
	private AccountsConstants.AddressType addressType = null;
	private AccountsConstants.AddressKind addressKind = null;
	private String zoid = null;
	
	/**
	 * No-arg Constructor
	 */
	public Address()
	{
		
	}
	
	/**
	 * Address constructor using User's detail accepted as HashMap
	 * @param data User's detail to be updated
	 */
	public Address(Map<String,Object> data)
	{
		super(data);
		initialize(data);
	}

	/**
	 * Only keys present in the map overwrite a field; absent keys leave the current value, so a
	 * partial map updates a partial address. A present key with a null value clears the field.
	 * String keys are cast directly, so a non-String value throws ClassCastException.
	 */
	@Override
	public void initialize(Map<String,Object> data)
	{
		if(data.containsKey("streetAddr"))
		{
			streetAddr	=	(String)data.get("streetAddr");
		}
		
		if(data.containsKey("state"))
		{
			state	=	(String)data.get("state");
		}
		
		if(data.containsKey("postalCode"))
		{
			postalCode	=	(String)data.get("postalCode");
		}
		
		if(data.containsKey("phone"))
		{
			phone	=	(String)data.get("phone");
		}
		
		if(data.containsKey("fax"))
		{
			fax	=	(String)data.get("fax");
		}
		
		if(data.containsKey("mobile"))
		{
			mobile	=	(String)data.get("mobile");
		}
		
		if(data.containsKey("language"))
		{
			language	=	(String)data.get("language");
		}
		
		if(data.containsKey("timezone"))
		{
			timezone	=	(String)data.get("timezone");
		}
		
		if(data.containsKey("city"))
		{
			city	=	(String)data.get("city");
		}
		
		if(data.containsKey("country"))
		{
			country	=	(String)data.get("country");
		}
		
		if(data.containsKey("websiteUrl"))
		{
			websiteUrl	=	(String)data.get("websiteUrl");
		}
		
		if(data.containsKey("blogUrl"))
		{
			blogUrl	=	(String)data.get("blogUrl");
		}
		
		if(data.containsKey("poBox"))
		{
			poBox	=	(String)data.get("poBox");
		}
		
		if(data.containsKey("companyname"))
		{
			companyname	=	(String)data.get("companyname");
		}
		
		if(data.containsKey("linkedinUrl"))
		{
			linkedinUrl	=	(String)data.get("linkedinUrl");
		}
		
		if(data.containsKey("amazonUrl"))
		{
			amazonUrl	=	(String)data.get("amazonUrl");
		}
		
		if(data.containsKey("flickrUrl"))
		{
			flickrUrl	=	(String)data.get("flickrUrl");
		}
		
		if(data.containsKey("deliciousUrl"))
		{
			deliciousUrl	=	(String)data.get("deliciousUrl");
		}
		if(data.containsKey("jobtitle"))
		{
			jobTitle=	(String)data.get("jobtitle");
		}
		
		if(data.containsKey("SL"))
		{
			seatingLocation=	(String)data.get("SL");
		}
		
		if(data.containsKey("LN"))
		{
			locationName =	(String)data.get("LN");
		}
		
		if(data.containsKey("AT"))
		{
			// String.valueOf lets "AT" arrive either as a number or as its text, as written by
			// getData and by the String constructor respectively.
			int type = IAMUtil.getInt(String.valueOf(data.get("AT")));
			this.addressType = AccountsConstants.AddressType.getType(type);
		}
		if(data.containsKey("AK"))
		{
			int type = IAMUtil.getInt(String.valueOf(data.get("AK")));
			this.addressKind = AccountsConstants.AddressKind.getKind(type);
		}

        if(data.containsKey("ZOID"))
		{
			// getString is used instead of a cast, so a numeric ZOID is accepted as well as text.
			this.zoid =	getString(data.get("ZOID"));
		}
        
		// The parent initialize runs after this class's own fields are set.
		super.initialize(data);
	}

	/**
	 * Address constructor created with specified User's details
	 * @param streetAddr	Street address of the Address
	 * @param city	City of the Address
	 * @param state	State of the Address
	 * @param postalCode	Postal Code of the Address
	 * @param country	Country of the Address
	 * @param timezone	Timezone of the Address
	 * @param phone	Phone# of the Address
	 * @param fax	Fax# of the Address
	 * @param websiteUrl	Website URL of the Address
	 * @param blogUrl	Blog URL of the Address
	 */
	public Address(String streetAddr,String city,String state,String postalCode,String country,String timezone, String phone,String fax,String websiteUrl,String blogUrl)
	{
		// Companyname defaults to "", not null.
		this(streetAddr,city,state,postalCode, country, timezone, phone,fax,websiteUrl,blogUrl,"");
	}
	
	/**
	 * Address constructor created with specified User's details
	 * @param streetAddr		Street address of the Address
	 * @param city	City of the Address
	 * @param state	State of the Address
	 * @param postalCode	Postal Code of the Address
	 * @param country	Country of the Address
	 * @param timezone	Timezone of the Address
	 * @param phone	Phone# of the Address
	 * @param fax	Fax# of the Address
	 * @param websiteUrl	Website URL of the Address
	 * @param blogUrl	Blog URL of the Address
	 * @param companyname 	Company Name
	 */
	public Address(String streetAddr,String city,String state,String postalCode,String country,String timezone,
		String phone,String fax, String websiteUrl, String blogUrl,String companyname)
	{
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("streetAddr", streetAddr);
		data.put("state", state);
		data.put("postalCode",postalCode);
		data.put("phone",phone);
		data.put("fax",fax);
		data.put("timezone",timezone);
		data.put("city", city);
		data.put("country", country);
		data.put("websiteUrl",websiteUrl);
		data.put("blogUrl",blogUrl);
		// The poBox field is still at its initial null here, so this entry always sets poBox to
		// null. Mobile and language are not put, so they keep their initial null.
		data.put("poBox",poBox);
		data.put("companyname",companyname);
		
		initialize(data);
		
	}
	
	/**
	 * Address constructor initialized with address string
	 * @param address pipe(|) separated address values
	 */
	public Address(String address) {
		// A null or empty string leaves every field null and skips initialize.
		if(address != null && !address.equals("")) {
			// Data is the map inherited from VO; it is created only when still null.
			this.data = this.data == null?new HashMap<>():this.data;
			// The regex escape is needed because a bare "|" is alternation and would split between
			// every character. String.split drops trailing empty strings, so "1 Main
			// St|Springfield||" gives length 2 and the two trailing positions are never put. A '|'
			// inside any value shifts every later position.
			String[] addressArr = address.split("\\|");
			// Positions follow the order written by toString; changing one side without the other
			// misassigns fields.
			if(addressArr.length > 0) {
				data.put("streetAddr", addressArr[0]);
			}
			if(addressArr.length > 1) {
				data.put("city", addressArr[1]);
			}
			if(addressArr.length > 2) {
				data.put("postalCode", addressArr[2]);
			}
			if(addressArr.length > 3) {
				data.put("state", addressArr[3]);
			}
			if(addressArr.length > 4) {
				data.put("country", addressArr[4]);
			}
			if(addressArr.length > 5) {
				data.put("phone", addressArr[5]);
			}
			if(addressArr.length > 6) {
				data.put("mobile", addressArr[6]);
			}
			if(addressArr.length > 7) {
				data.put("fax", addressArr[7]);
			}
			if(addressArr.length > 8) {
				data.put("timezone", addressArr[8]);
			}
			if(addressArr.length > 9) {
				data.put("language", addressArr[9]);
			}
			if(addressArr.length > 10) {
				data.put("websiteUrl", addressArr[10]);
			}
			if(addressArr.length > 11) {
				data.put("blogUrl", addressArr[11]);
			}
			if(addressArr.length > 12) {
				data.put("poBox", addressArr[12]);
			}
			if(addressArr.length > 13) {
				data.put("companyname", addressArr[13]);
			}
			if(addressArr.length > 14) {
				data.put("linkedinUrl", addressArr[14]);
			}
			if(addressArr.length > 15) {
				data.put("amazonUrl", addressArr[15]);
			}
			if(addressArr.length > 16) {
				data.put("flickrUrl", addressArr[16]);
			}
			if(addressArr.length > 17) {
				data.put("deliciousUrl", addressArr[17]);
			}
			if(addressArr.length > 18) {
				data.put("jobtitle", addressArr[18]);
			}
			if(addressArr.length > 19) {
				data.put("SL", addressArr[19]);
			}
			if(addressArr.length > 20) {
				data.put("LN", addressArr[20]);
			}
			if(addressArr.length > 21) {
				// Positions 21 and 22 hold the integer codes of address type and kind. toString
				// writes -1 when these are unset.
				data.put("AT", addressArr[21]);
			}
			if (addressArr.length > 22) {
				data.put("AK", addressArr[22]);
			}

        	initialize(data);
		}
				
	}
	
	/**
	 * Get Address details as String
	 * @return
	 */
	public String toString()
	{
		// Field order here is the parse order of the String constructor. ZOID is not written, so
		// an address rebuilt from this string has a null zoid.
		return concat(
				"|",
				streetAddr,
				city,
				postalCode,
				state,
				country,
				phone,
				mobile,
				fax,
				timezone,
				language,
				websiteUrl,
				blogUrl,
				poBox,
				companyname,
				linkedinUrl,
				amazonUrl,
				flickrUrl,
				deliciousUrl,
				jobTitle,
				seatingLocation,
				locationName,
				this.addressType != null ?this.addressType.getIntType() : -1,
				this.addressKind != null ? this.addressKind.getIntKind() : -1
				);
	}
	
	/**
	 * Get the City value of this address
	 * @return
	 */
	public String getCity()
	{
		return this.city;
	}
	
	/**
	 * Set the city for this address
	 * @param v
	 */
	public void setCity(String v)
	{
		this.city = v;
	}
	
	/**
	 * Get the language of this address
	 * @return
	 */
	public String getLanguage()
	{
		return this.language;
	}
	
	/**
	 * Set the language for this address
	 * @param v
	 */
	public void setLanguage(String v)
	{
		this.language = v;
	}
	
	/**
	 * Get the country of this address
	 * @return
	 */
	public String getCountry()
	{
		return this.country;
	}
	
	/**
	 * Set the country for this address
	 * @param v
	 */
	public void setCountry(String v)
	{
		this.country = v;
	}
	
	/**
	 * Get the mobile of this address
	 * @return
	 */
	public String getMobile()
	{
		return this.mobile;
	}
	
	/**
	 * Set the mobile for this address
	 * @param v
	 */
	public void setMobile(String v)
	{
		this.mobile = v;
	}
	
	/**
	 * Get the fax of this address
	 * @return
	 */
	public String getFax()
	{
		return this.fax;
	}
	
	/**
	 * Set the fax for this address
	 * @param v
	 */
	public void setFax(String v)
	{
		this.fax = v;
	}
	
	/**
	 * Get the blogUrl of this address
	 * @return
	 */
	public String getBlogUrl()
	{
		return this.blogUrl;
	}
	
	/**
	 * Set the blogUrl for this address
	 * @param v
	 */
	public void setBlogUrl(String v)
	{
		this.blogUrl = v;
	}
	
	/**
	 * Get the streetAddr of this address
	 * @return
	 */
	public String getStreetAddr()
	{
		return this.streetAddr;
	}
	
	/**
	 * Set the streetAddr for this address
	 * @param v
	 */
	public void setStreetAddr(String v)
	{
		this.streetAddr = v;
	}
	
	/**
	 * Get the postalCode of this address
	 * @return
	 */
	public String getPostalCode()
	{
		return this.postalCode;
	}
	
	/**
	 * Set the postalCode for this address
	 * @param v
	 */
	public void setPostalCode(String v)
	{
		this.postalCode = v;
	}
	
	/**
	 * Get the state of this address
	 * @return
	 */
	public String getState()
	{
		return this.state;
	}
	
	/**
	 * Set the state for this address
	 * @param v
	 */
	public void setState(String v)
	{
		this.state = v;
	}
	
	/**
	 * Get the phone of this address
	 * @return
	 */
	public String getPhone()
	{
		return this.phone;
	}
	
	/**
	 * Set the phone for this address
	 * @param v
	 */
	public void setPhone(String v)
	{
		this.phone = v;
	}
	
	/**
	 * Get the timezone of this address
	 * @return
	 */
	public String getTimezone()
	{
		return this.timezone;
	}
	
	/**
	 * Set the timezone for this address
	 * @param v
	 */
	public void setTimezone(String v)
	{
		this.timezone = v;
	}
	
	/**
	 * Get the websiteUrl of this address
	 * @return
	 */
	public String getWebsiteUrl()
	{
		return this.websiteUrl;
	}
	
	/**
	 * Set the websiteUrl for this address
	 * @param v
	 */
	public void setWebsiteUrl(String v)
	{
		this.websiteUrl = v;
	}

	/**
	 * Get the POBox value of this address
	 * @return
	 */
	public String getPoBox()
	{
		return this.poBox;
	}
	
	/**
	 * Set the POBox for this address
	 * @param v
	 */
	public void setPoBox(String v)
	{
		this.poBox = v;
	}
	
	/**
	 * Get the Company name of this address
	 * @return
	 */
	public String getCompanyName()
	{
		return this.companyname;
	}
	
	/**
	 * Set the Company name for this address
	 * @param v
	 */
	public void setCompanyName(String v)
	{
		this.companyname = v;
	}
	
	/**
	 * Get the Linkedin URL of this address
	 * @return
	 */
	public String getLinkedinUrl()
	{
		return this.linkedinUrl;
	}
	
	/**
	 * Set the Linkedin URL for this address
	 * @param v
	 */
	public void setLinkedinUrl(String v)
	{
		this.linkedinUrl = v;
	}

	/**
	 * Get the Amazon URL of this address
	 * @return
	 */
	public String getAmazonUrl()
	{
		return this.amazonUrl;
	}
	/**
	 * Set the Amazon URL for this address
	 * @param v
	 */
	public void setAmazonUrl(String v)
	{
		this.amazonUrl = v;
	}
	
	/**
	 * Get the Flickr URL of this address
	 * @return
	 */
	public String getFlickrUrl()
	{
		return this.flickrUrl;
	}
	/**
	 * Set the Flickr URL for this address
	 * @param v
	 */
	public void setFlickrUrl(String v)
	{
		this.flickrUrl = v;
	}
	
	/**
	 * Set Delicious URL for this address
	 * @param v
	 */
	public void setDeliciousUrl(String v)
	{
		this.deliciousUrl = v;
	}
	
	/**
	 * Get Delicious URL of this address
	 * @return
	 */
	public String getDeliciousUrl()
	{
		return this.deliciousUrl;
	}
    /**
     * Returns the Seating Location details of the address.
     * @return SL of location address.
     */
    public String getSeatingLocation() {
		return this.seatingLocation;
	}
    /**
     * Sets the Seating Location details of the address.
     * @param seatingLocation
     */
    public void setSeatingLocation(String seatingLocation) {
		this.seatingLocation = seatingLocation;
	}
    /**
     * Returns the Location name.
     * @return name of the location.
     */
    public String getLocationName() {
		return locationName;
	}
    /**
     * Sets the Location name.
     * @param locationName
     */
    public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	/**
	 * To get the TYPE OF ADRESS
	 * @return
	 */
	public AccountsConstants.AddressType getAddressType() {
		return addressType;
	}
	/**
	 * To set the TYPE OF ADRESS
	 * @param addressType
	 */
	public void setAddressType(AccountsConstants.AddressType addressType) {
		this.addressType = addressType;
	}
	
	public AccountsConstants.AddressKind getAddressKind() {
		return addressKind;
	}
	public void setAddressKind(AccountsConstants.AddressKind addressKind) {
		this.addressKind = addressKind;
	}
	/**
	 * Get the Address details to HashMap
	 * @return
	 */
	public Map<String,Object> getData()
	{
		// Every key is put even when its value is null, so passing this map to initialize
		// overwrites all fields, including clearing ones that were null here. AT and AK hold -1
		// when unset, matching toString.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("streetAddr", streetAddr);
		data.put("state", state);
		data.put("postalCode", postalCode);
		data.put("language", language);
		data.put("phone", phone);
		data.put("fax", fax);
		data.put("mobile", mobile);
		data.put("timezone", timezone);
		data.put("city", city);
		data.put("country", country);
		data.put("websiteUrl", websiteUrl);
		data.put("blogUrl", blogUrl);
		data.put("poBox",poBox);
		data.put("companyname",companyname);
		data.put("linkedinUrl",linkedinUrl);
		data.put("amazonUrl",amazonUrl);
		data.put("flickrUrl",flickrUrl);
		data.put("deliciousUrl",deliciousUrl);
		data.put("jobtitle", jobTitle);
		data.put("SL", seatingLocation);
		data.put("LN", locationName);
		data.put("AT", this.addressType != null ?this.addressType.getIntType() : -1);
		data.put("AK", this.addressKind != null ? this.addressKind.getIntKind() : -1);
		// ZOID is the only source for zoid; there is no setter, so it is set only through
		// initialize.
		data.put("ZOID", zoid);		
		
		return data;
	}
	
	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getZoid() {
		return zoid;
	}
}
