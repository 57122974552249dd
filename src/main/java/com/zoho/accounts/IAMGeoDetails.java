/*
 * Caches geographic reference lists for each language (time zones, compressed time zones,
 * countries) and one language list shared by all languages. Each list is fetched once from the
 * service API and kept unmodifiable. getInstance returns one shared instance per language code,
 * defaulting to en. The list getters load lazily under a class-object lock, with a volatile flag
 * as a fast path so later calls skip locking. clearCache drops all instances and the language list
 * so the next calls fetch again.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAMGeoDetails
{
    
    /**
     * clearCache swaps in a new map instead of clearing this one, so instances already handed out
     * keep their loaded lists while new getInstance calls build fresh ones.
     */
    private static volatile Map<String,IAMGeoDetails> detailsMap=new ConcurrentHashMap<String,IAMGeoDetails>();
    public static enum GEOType{
        ALL_TIMEZONES(0),
        COMPRESSED_TIMEZONES(1),
        COUNTRIES(2),
        LANGUAGES(3);
        private int value=-1;
        GEOType(int value){
            this.value=value;
        }
        public int getValue(){
            return value;
        }
    }
    private String lang=null;
    private List<TimeZoneDetails> timeZoneList=null;
    private List<TimeZoneDetails> compressedTimeZoneList=null;
    private List<CountryDetails> countryList=null;
    /**
     * Fast-path flags stay true until the matching list is loaded; each is volatile and written
     * after its list, so a reader that sees false also sees the list.
     */
    private volatile boolean timeZoneListTemp=true;
    private volatile boolean compressedTimeZoneListTemp=true;
    private volatile boolean countryListTemp=true;
    private static volatile List<LanguageDetails> langaugeDetails=null;
    
    
    private IAMGeoDetails(){
        this("en");
    }
    private IAMGeoDetails(String langCode){
        lang=langCode;
    }
    
    /**
     * Null or invalid codes fall back to en, and computeIfAbsent creates at most one instance per
     * code, e.g. getInstance(null) and getInstance("en") return the same object.
     */
    public static IAMGeoDetails getInstance(String langCode){
        if(!IAMUtil.isValid(langCode)){
            langCode="en";
        }
        return detailsMap.computeIfAbsent(langCode, IAMGeoDetails::new);
    }
    public List<TimeZoneDetails> getTimeZoneDetails(){
        if(timeZoneListTemp){
            // The lock is the TimeZoneDetails class object, shared by every instance and by both
            // time zone getters, so loads for different languages wait on each other; the null
            // check inside prevents a second fetch.
            synchronized (new TimeZoneDetails().getClass())
            {
                if(timeZoneList==null){
                    timeZoneList = Collections.unmodifiableList((List<TimeZoneDetails>) IAMProxy._getIAMInstance().getServiceAPI()._getGeoCodeDetailsData(lang,GEOType.ALL_TIMEZONES));
                    timeZoneListTemp=false;
                }
            }
        }
        return timeZoneList;
    }
    
    public List<TimeZoneDetails> getCompressedTimeZoneDetails(){
        if(compressedTimeZoneListTemp){
            synchronized (new TimeZoneDetails().getClass())
            {
                if(compressedTimeZoneList==null){
                    compressedTimeZoneList = Collections.unmodifiableList((List<TimeZoneDetails>) IAMProxy._getIAMInstance().getServiceAPI()._getGeoCodeDetailsData(lang,GEOType.COMPRESSED_TIMEZONES));
                    compressedTimeZoneListTemp=false;
                }
            }
        }
        return compressedTimeZoneList;
    }

    public List<CountryDetails> getCountryDetails(){
        if(countryListTemp){
            synchronized (new CountryDetails().getClass())
            {
                if(countryList==null){
                    countryList =  Collections.unmodifiableList((ArrayList<CountryDetails>)IAMProxy._getIAMInstance().getServiceAPI()._getGeoCodeDetailsData(lang,GEOType.COUNTRIES));
                    countryListTemp=false;
                }
            }
        }
        return countryList;
    }

    public Map<String,CountryDetails> getCountryDetailsMap(){
       Map<String,CountryDetails> countryDetailsMap=null;
        List<CountryDetails> cdList=getCountryDetails();
        if(cdList!=null){
            // Capacity size+1 with load factor 1 fits every country without rehashing; a repeated
            // ISO2 code keeps the last entry.
            countryDetailsMap=new HashMap<String,CountryDetails>(cdList.size()+1,1);
            for(CountryDetails cd:cdList){
                countryDetailsMap.put(cd.getISO2CountryCode(), cd);
            }
            countryDetailsMap=Collections.unmodifiableMap(countryDetailsMap);
        }
        // Null when the country list is null; otherwise a new unmodifiable map is built on every
        // call.
        return countryDetailsMap;
    }
    public static List<LanguageDetails> getLanguageDetails(){
        // The volatile field is read once into a local and checked again under the lock, so
        // concurrent first callers fetch the list only once.
        List<LanguageDetails> details=langaugeDetails;
        if(details==null){
            synchronized (new LanguageDetails().getClass()){
                details=langaugeDetails;
                if (details == null) {
                    // Languages are fetched with a null language code and shared by every
                    // instance.
                    details= Collections.unmodifiableList((ArrayList<LanguageDetails>)IAMProxy._getIAMInstance().getServiceAPI()._getGeoCodeDetailsData(null,GEOType.LANGUAGES));
                    langaugeDetails=details;
                }
            }
        }
        return details;
    }

    public List<String> getCountryCodeList(){
        if(getCountryDetails()!=null){
            List<String> countries = new ArrayList<>();
            for(CountryDetails country: getCountryDetails()) {
                // Codes are upper-cased, e.g. in becomes IN; a new list is built per call, and
                // null is returned when no country list is available.
                countries.add(country.getISO2CountryCode().toUpperCase());
            }
            return countries;
        }return null;
    }

    public static void clearCache(){
        detailsMap = new ConcurrentHashMap<>();
        langaugeDetails= null;
    }
}
