/*
 * Holds one postal address of a contact: the base Address fields plus a second street line, a
 * home/work/other type and an optional owning contact id. Each constructor that receives data puts
 * it into a key map and passes it to initialize. initialize copies the known keys through setters
 * and then hands the same map to the base class. getData and toString turn the fields back into a
 * map or a pipe-joined string, using the same key names and field order the constructors read.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class ContactAddress extends Address {
    private String streetAddr1 = null;
    private String type = null;

    /**
     * These three values are the address types; initialize falls back to otherAddress when the map
     * has no non-null type.
     */
    public static String homeAddress = "home";
    public static String workAddress = "work";
    public static String otherAddress = "other";
    /**
     * -1 means no owning contact; getData leaves CONTACT_ID out while it holds -1.
     */
    private long contactId = -1L;

    public void setContactId(long contactId){
        this.contactId = contactId;
    }

    public long getContactId(){
        return this.contactId;
    }
    
    public ContactAddress() {
    	// empty constructor
    }
    
    /**
     * Creates ContactAddress object with the passed Map values.
     * @param data - a Map with streetAddr,streetAddr1,state,postalCode,city,country,type keys
     */
    public ContactAddress(Map<String, Object> data) {
        super(data);
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        // Each key is applied only when present, so a partial map leaves the other fields as they
        // were; a key present with a null value does set its field to null.
        if (data.containsKey("streetAddr")) {
            setStreetAddr((String) data.get("streetAddr"));
        }
        if (data.containsKey("streetAddr1")) {
            setStreetAddr1((String) data.get("streetAddr1"));
        }
        if (data.containsKey("state")) {
            setState((String) data.get("state"));
        }
        if (data.containsKey("postalCode")) {
            setPostalCode((String) data.get("postalCode"));
        }
        if (data.containsKey("city")) {
            setCity((String) data.get("city"));
        }
        if (data.containsKey("country")) {
            setCountry((String) data.get("country"));
        }
        if (data.containsKey("CONTACT_ID")) {
            setContactId(getLongValue(data, "CONTACT_ID", -1L));
        }
        // Type uses a null check rather than containsKey, so a missing or null type becomes
        // "other"; any other object is stored as its toString.
        if(data.get("type") != null){
            type = data.get("type").toString();
        }
        else{
            type = ContactAddress.otherAddress;
        }
        // The base class gets the same map after the subclass fields are set.
        super.initialize(data);
    }

    /**
     * Initialize a ContactAddress object with the provided values
     *
     * @param streetAddr The first line of street address
     * @param streetAddr1 The second line of street address
     * @param city The city
     * @param state The state
     * @param postalCode The postal code
     * @param country The country
     * @param type The type can any one of {home, work, other}
     */
    public ContactAddress(String streetAddr, String streetAddr1, String city, String state, String postalCode, String country, String type) {
        // The map is built only if at least one of the six address parts passes IAMUtil.isValid;
        // otherwise nothing is initialized and type stays null instead of defaulting to "other".
        if (IAMUtil.isValid(streetAddr) || IAMUtil.isValid(streetAddr1) || IAMUtil.isValid(city) || IAMUtil.isValid(state) || IAMUtil.isValid(postalCode) || IAMUtil.isValid(country)) {
            Map<String, Object> addressMap = new HashMap<>();
            addressMap.put("streetAddr", streetAddr);
            addressMap.put("streetAddr1", streetAddr1);
            addressMap.put("state", state);
            addressMap.put("postalCode", postalCode);
            addressMap.put("city", city);
            addressMap.put("country", country);
            addressMap.put("type", type);
            initialize(addressMap);
        }
    }

    public ContactAddress(String streetAddr, String streetAddr1, String city, String state, String postalCode, String country, String type, long contactId) {
        if (IAMUtil.isValid(streetAddr) || IAMUtil.isValid(streetAddr1) || IAMUtil.isValid(city) || IAMUtil.isValid(state) || IAMUtil.isValid(postalCode) || IAMUtil.isValid(country)) {
            Map<String, Object> addressMap = new HashMap<>();
            addressMap.put("streetAddr", streetAddr);
            addressMap.put("streetAddr1", streetAddr1);
            addressMap.put("state", state);
            addressMap.put("postalCode", postalCode);
            addressMap.put("city", city);
            addressMap.put("country", country);
            addressMap.put("type", type);
            // The -1 sentinel is kept out of the map so initialize leaves contactId at its
            // default.
            if(contactId != -1L){
                addressMap.put("CONTACT_ID", contactId);
            }
            initialize(addressMap);
        }
    }

    /**
     * Initialize a ContactAddress object with the pipe separated values
     *
     * @param address Format: <streetAddress>|<streetAddress1>|<city>|<postalCode>|<state>|<country>|<type>
     */
    public ContactAddress(String address) {
        // Null or empty input gives an address with every field unset, type included.
        if( (address == null) || address.equals("")) {
            return;
        }
        
        // Reuses the inherited data map when one exists, so keys already in it stay unless the
        // split overwrites them.
        data = data == null ? new HashMap<String, Object>() : data;
        // Fields are positional: "12 Main St||City|411001" splits into four parts, filling
        // streetAddr, an empty streetAddr1, city and postalCode. State, country and type stay
        // unset, so type becomes "other". String.split drops trailing empty parts, so "a|b||"
        // behaves like "a|b".
        String []addrValues = address.split("\\|");
        if(addrValues.length > 0){
            data.put("streetAddr", addrValues[0]);
        }
        if(addrValues.length > 1){
            data.put("streetAddr1", addrValues[1]);
        }
        if(addrValues.length > 2){
            data.put("city", addrValues[2]);
        }
        if(addrValues.length > 3){
            data.put("postalCode", addrValues[3]);
        }
        if(addrValues.length > 4){
            data.put("state", addrValues[4]);
        }
        if(addrValues.length > 5){
            data.put("country", addrValues[5]);
        }
        if(addrValues.length > 6){
            data.put("type", addrValues[6]);
        }
        initialize(data);
    }

    /**
     * Copies only the base fields; streetAddr1 is not taken from the source. The type is the one
     * passed in, with null falling back to "other", and there is no validity check, so an
     * all-empty source still gets a type.
     */
    public ContactAddress(Address address, String addressType){
        if (address != null) {
            Map<String, Object> addressMap = new HashMap<>();
            addressMap.put("streetAddr", address.getStreetAddr());
            addressMap.put("city", address.getCity());
            addressMap.put("state", address.getState());
            addressMap.put("country", address.getCountry());
            addressMap.put("postalCode", address.getPostalCode());
            addressMap.put("type", addressType);
            initialize(addressMap);
        }
    }

    @Override
    public String toString() {
        // Joins the fields in the same order the pipe-string constructor reads them.
        return concat("|", getStreetAddr(), getStreetAddr1(), getCity(), getPostalCode(), getState(), getCountry(), type); //No I18N
    }

    public String getStreetAddr1() {
        return streetAddr1 ;
    }
    public void setStreetAddr1(String streetAddr1) {
        this.streetAddr1 = streetAddr1 ;
    }
    public String getType() {
        return type ;
    }

    /**
     * Returns the value just assigned.
     */
    public String setType(String type) {
        return this.type = type ;
    }

    @Override
    public Map<String, Object> getData() {
        // Builds a fresh map from the current getters instead of returning the inherited data map.
        Map<String, Object> data = new HashMap<>();
        data.put("streetAddr", getStreetAddr());
        data.put("streetAddr1", getStreetAddr1());
        data.put("state", getState());
        data.put("postalCode", getPostalCode());
        data.put("city", getCity());
        data.put("country", getCountry());
        data.put("type", getType());
        if(getContactId() != -1){
            data.put("CONTACT_ID", getContactId());
        }
        return data;
    }

    /**
     * True when none of the six text parts is valid; type and contactId are not considered, so an
     * address holding only a type still counts as empty.
     */
    public boolean isEmpty(){
        return !(IAMUtil.isValid(getStreetAddr()) || IAMUtil.isValid(getStreetAddr1()) || IAMUtil.isValid(getCity()) || IAMUtil.isValid(getState())|| IAMUtil.isValid(getCountry()) || IAMUtil.isValid(getPostalCode()));
    }
}
