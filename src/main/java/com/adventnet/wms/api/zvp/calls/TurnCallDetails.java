/*
 * Mutable holder for one call's data passed to ZVPTurnAPI: the call id, the caller and callee
 * TurnUserDetails, optional included and excluded country lists, and a geofencing flag; the
 * constructor routes each argument through its setter.
 */
package com.adventnet.wms.api.zvp.calls;

import java.util.ArrayList;

public class TurnCallDetails {
    String callid = null;
    ArrayList<String> selectedGeoFencedCountries = null;
    ArrayList<String> excludedGeoFencedCountries = null;
    TurnUserDetails caller = null;
    TurnUserDetails callee = null;
    boolean isgeofencingenabled = false;

    public TurnCallDetails(String callid, boolean geofencingenabled, ArrayList<String> selectedCountryList, ArrayList<String>excludedCountryList, TurnUserDetails caller, TurnUserDetails callee){
        this.setCallId(callid);
        this.setSelectedGeoFencedCountryList(selectedCountryList);
        this.setExcludedGeoFencedCountryList(excludedCountryList);
        this.setCallerDetails(caller);
        this.setCalleeDetails(callee);
        // The flag starts false and can never be set back once enabled, so passing false leaves it
        // off and only enableGeoFencing can turn it on later.
        if(geofencingenabled){
            this.enableGeoFencing();
        }
    }

    public void setCallId(String callid){
        this.callid = callid;
    }

    public String getCallId(){
        return this.callid;
    }

    public void setCallerDetails(TurnUserDetails caller){
        this.caller = caller;
    }

    public TurnUserDetails getCallerDetails(){
        return this.caller;
    }

    public void setCalleeDetails(TurnUserDetails callee){
        this.callee = callee;
    }

    public TurnUserDetails getCalleeDetails(){
        return this.callee;
    }

    public void enableGeoFencing(){
        this.isgeofencingenabled = true;
    }

    public boolean isGeoFencingEnabled(){
        return this.isgeofencingenabled;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show here; null is
     * allowed, and ZVPTurnAPI then leaves the list out of the request.
     */
    public void setSelectedGeoFencedCountryList(ArrayList<String> selectedGeoFencedCountries){
        this.selectedGeoFencedCountries = selectedGeoFencedCountries;
    }

    public ArrayList<String> getSelectedGeoFencedCountryList(){
        return selectedGeoFencedCountries;
    }

    public void setExcludedGeoFencedCountryList(ArrayList<String> excludedGeoFencedCountries){
        this.excludedGeoFencedCountries = excludedGeoFencedCountries;
    }

    public ArrayList<String> getExcludedGeoFencedCountryList(){
        return this.excludedGeoFencedCountries;
    }
}
