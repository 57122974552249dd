/*
 * Holds a web data source as one JSON object: connection id, ZR credential, file credential under
 * "WEBDATASOURCE" and a module list under "WEBMODULES". Getters rebuild typed objects from that
 * JSON on each call, while setWebModules and the credential constructor write into it.
 * getJSONObject returns the same backing object, so edits made through it show up in later getter
 * calls.
 */
package com.zoho.agent.datasource.web;

import com.zoho.agent.datasource.credential.ZRCredential;
import com.zoho.agent.datasource.file.credential.FileCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDataSource
{
    private JSONObject webSourceObject = new JSONObject();
    private static final Logger LOGGER = Logger.getLogger(WebDataSource.class.getName());
    public WebDataSource(JSONObject dbSourceObject)
    {
        // The caller's object is kept by reference, so later changes on either side are shared.
        this.webSourceObject = dbSourceObject;
    }
    public WebDataSource(Long connectionId, FileCredential fileCredential, ZRCredential zrCredential) throws Exception{
        webSourceObject.put("CONNECTIONID", connectionId);
        webSourceObject.put("ZR_CREDENTIAL", new JSONObject(zrCredential.getMap()));
        //File credential
        webSourceObject.put("WEBDATASOURCE", new JSONObject(fileCredential.getMap()));

    }

    public List<WebModule> getWebModules() throws Exception{
        List<WebModule> webModules = new ArrayList<>();
        // Throws if "WEBMODULES" is absent, as after the credential constructor until
        // setWebModules has been called.
        JSONArray webModuleArray = webSourceObject.getJSONArray("WEBMODULES");
        for(int i=0; i<webModuleArray.length(); i++)
        {
            WebModule webModule = new WebModule(webModuleArray.getJSONObject(i));
            webModules.add(webModule);
        }
        return webModules;
    }

    public void setWebModules(List<WebModule> webModuleList) throws Exception{
        JSONArray webModuleArray = new JSONArray();
        webModuleList.stream().map(WebModule::getJsonObject).forEach(webModuleArray::put);
        // Replaces any earlier module array as a whole rather than appending to it.
        webSourceObject.put("WEBMODULES", webModuleArray);
    }

    public Long getConnectionId() throws Exception{
        return webSourceObject.getLong("CONNECTIONID");
    }

    public ZRCredential getZRCredential() throws Exception{
        return new ZRCredential(getMap(webSourceObject.getJSONObject("ZR_CREDENTIAL")));
    }

    public FileCredential getFileCredential()
    {
        try
        {
            return new FileCredential(getMap(webSourceObject.getJSONObject("WEBDATASOURCE")));
        }
        catch ( Exception e )
        {
            // Unlike getZRCredential, a missing or unreadable entry yields null instead of an
            // exception, so callers must check for null.
            LOGGER.log(Level.SEVERE, "Error Occurred while getting File Credential ::: {0}", e.getMessage());
            return null;
        }
    }

    public JSONObject getJSONObject()
    {
        return this.webSourceObject;
    }

    private Map<String,String> getMap(JSONObject mapObject)
    {
        Map<String,String> toReturn = new HashMap<>();
        mapObject.keys().forEachRemaining(key->{
            try
            {
                // A key whose value cannot be read as a string is logged and skipped, so the map
                // may hold fewer entries than the JSON.
                toReturn.put(String.valueOf(key),mapObject.getString(String.valueOf(key)));
            }
            catch ( Exception ex )
            {
                LOGGER.log(Level.SEVERE, "Error Occurred while getting File Credential ::: {0}", ex.getMessage());
            }
        });
        return toReturn;
    }
}
