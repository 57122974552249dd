/*
 * Wraps one module's JSON configuration and reads typed settings out of it for the upload task.
 * Each getter reads one key from the shared jsonObject. Most getters turn a missing key into a
 * logged error and a default such as null, false, true, 0 or an empty string instead of throwing.
 * getModuleId and getFileImportParams let exceptions through. getFileImportParams builds a mutable
 * string map of import parameters, which callers extend before uploading.
 */
package com.zoho.agent.datasource.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileModule {

    /**
     * Public and shared: both constructors keep the caller's object itself rather than a copy, so
     * later changes on either side are seen by both.
     */
    public JSONObject jsonObject;
    private static final Logger LOGGER = Logger.getLogger(FileModule.class.getName());
    private static final String ZOHO = "ZOHO_";

    /**
     * To check the module source type
     */
    public enum ModuleType{
        CSV,
        JSON,
        XML,
        EXCEL,
        STATISTICAL,
        HTML,
        PARQUET,
        AVRO
    }

    /**
     * Constructor to intialize filemodule object
     * @param jsonObject
     */
    public FileModule(JSONObject jsonObject){
        this.jsonObject=jsonObject;
    }

    public FileModule(ModuleType moduleType, JSONObject params) throws Exception {
        // Writes the enum constant itself, not its name, under MODTYPE, and does so in the
        // caller's params object, so the caller sees that key too.
        params.put("MODTYPE", moduleType);
        this.jsonObject = params;
    }

    public Long getModuleId() throws Exception {
        // Throws if OBJID is missing or not numeric; the upload task reads this first for each
        // module, so a bad id fails the whole run.
        return this.jsonObject.getLong("OBJID");
    }

    public String getTableNameInReports(){
        try {
            return jsonObject.getString("REPORTSTABLENAME");
        } catch (JSONException e){
            LOGGER.log(Level.SEVERE, "Error occurred while fetching the reports table name", e);
        }
        return null;
    }

    public String getFilePath(){
        try {
            return jsonObject.getString("FILEPATH");
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching the filepath", e);
        }
        return null;
    }

    public String getLocalFileType() {
        try {
            return jsonObject.getString("FILETYPE");
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "JSON Error Occurred while getting FileType ::: {0}", e.getMessage());
        }
        return null;
    }

    public int getMaxFetchSize(){
        try {
            // The limit is read as a string and then parsed, so a missing key gives 0, while a
            // non-numeric value throws a NumberFormatException that this catch does not handle.
            return Integer.parseInt(jsonObject.getString("MAXFETCHLIMIT"));
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Error occurred while fetching the max fetch limit", e);
        }
        return 0;
    }

    public JSONObject getJsonObject(){
        return this.jsonObject;
    }

    public Map<String, String> getFileImportParams() throws Exception{
        Map<String, String> importParams = new HashMap<>();
        Iterator<String> it = jsonObject.keys();
        while(it.hasNext()) {
            String key = it.next();
            // Only keys starting with the ZOHO prefix constant are copied, each through
            // String.valueOf; for example a prefixed key holding the number 5 is stored as "5",
            // and an unprefixed key such as FILEPATH is dropped.
            String value = key.startsWith(ZOHO) ? String.valueOf(jsonObject.get(key)) : null;
            if (value != null){
                importParams.put(key, value);
            }
        }
        // These derived entries are put after the copy loop, so they replace any prefixed key of
        // the same name copied above; an empty matching-columns value is not forwarded.
        if(jsonObject.has("MATCHINGCOLS") && jsonObject.get("MATCHINGCOLS")!=null && !"".equals(jsonObject.get("MATCHINGCOLS"))){
            importParams.put("ZOHO_MATCHING_COLUMNS",jsonObject.getString("MATCHINGCOLS"));
        }
        if(jsonObject.has("CANADDNEWCOLUMN") && jsonObject.get("CANADDNEWCOLUMN")!=null) {
            importParams.put("ZOHO_LOCAL_CANADDNEWCOLUMN", jsonObject.getString("CANADDNEWCOLUMN"));
        }
        if(jsonObject.has("FIRSTROWISFIELDS") && jsonObject.get("FIRSTROWISFIELDS")!=null) {
            importParams.put("ZOHO_LOCAL_FIRSTROWISFIELDS", jsonObject.getString("FIRSTROWISFIELDS"));
        }
        return importParams;
    }

    public String getImportType() throws Exception{
        try {
            // An absent import type is not an error and gives an empty string, as does any failure
            // while reading it.
            if(!jsonObject.has("ZOHO_IMPORT_TYPE")){
                return "";
            }
            return jsonObject.getString("ZOHO_IMPORT_TYPE");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "JSON Error Occurred while getting import type ::: {0}", e.getMessage());
        }
        return "";
    }

    public Boolean getRetainColumns() {
        try {
            // Three outcomes: the stored boolean, false when the key is absent, and null when the
            // value cannot be read as a boolean, so callers get a Boolean that may be null.
            if(jsonObject.has("RETAIN_COLNAMES")){
                return jsonObject.getBoolean("RETAIN_COLNAMES");
            }
        } catch (JSONException je) {
            LOGGER.log(Level.SEVERE, "JSON Error Occurred while getting RetainColumns ::: {0}", je.getMessage());
            return null;
        }
        return false;
    }

    public String getSelectedSheetName() {
        try {
            // Null means no sheet was chosen; the upload task also passes this value as the table
            // to pick from an HTML file.
            return !jsonObject.has("SHEETNAME") ? null : jsonObject.getString("SHEETNAME");
        } catch (JSONException je) {
            LOGGER.log(Level.SEVERE, "JSON Error Occurred while getting RetainColumns ::: {0}", je.getMessage());
            return null;
        }
    }

    public Boolean getHiddenRows() {
        try {
            // Hidden rows default to shown: both an absent key and an unreadable value give true.
            if(jsonObject.has("SHOWHIDDENROWS")){
                return jsonObject.getBoolean("SHOWHIDDENROWS");
            }
        } catch (JSONException je) {
            LOGGER.log(Level.SEVERE, "JSON Error Occurred while getting hidden rows check ::: {0}", je.getMessage());
        }
        return true;
    }

    public Boolean getHiddenCols() {
        try {
            // Same defaulting as getHiddenRows: absent or unreadable means true.
            if(jsonObject.has("SHOWHIDDENCOLS")){
                return jsonObject.getBoolean("SHOWHIDDENCOLS");
            }
        } catch (JSONException je) {
            LOGGER.log(Level.SEVERE, "JSON Error Occurred while getting hidden columns check ::: {0}", je.getMessage());
        }
        return true;
    }

    public ArrayList<String> getAllowedNodes(){
        try {
            if(!jsonObject.has("ALLOWEDNODES")){
                return null;
            }
            // Each element is read as a string; one element that cannot be read makes the whole
            // call log and return null rather than a partial list.
            ArrayList<String> allowedNodes = new ArrayList<>();
            JSONArray arrayNodes = jsonObject.getJSONArray("ALLOWEDNODES");
            for(int i=0; i<arrayNodes.length();i++){
                allowedNodes.add(arrayNodes.getString(i));
            }
            return allowedNodes;
        } catch (Exception je) {
            LOGGER.log(Level.SEVERE, "Error Occurred while getting Allowed nodes ::: {0}", je.getMessage());
        }
        return null;
    }

    public Map<String, String> getNodeDispMap(){
        try {
            if(!jsonObject.has("NODEDISPMAP")){
                return null;
            }
            HashMap< String, String > nodeMap  = new HashMap<String, String>( );
            // Builds a fresh map from the nested object; any nested value that cannot be read as a
            // string makes the method return null instead of a partial map.
            JSONObject nodesObj = jsonObject.getJSONObject("NODEDISPMAP");
            Iterator<String> keys = nodesObj.keys();

            while( keys.hasNext() ) {
                String key = keys.next();
                nodeMap.put(key, nodesObj.getString(key));
            }
            return nodeMap;
        } catch (Exception je) {
            LOGGER.log(Level.SEVERE, "Error Occurred while getting NodeDisplayMap ::: {0}", je.getMessage());
        }
        return null;
    }

}
