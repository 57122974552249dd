/*
 * Loads stratus.properties from the conf folder under the server.home system property into static
 * fields, which the static getters then serve. The region comes from the argument to initialize,
 * or from the file's "region" key when the argument is null. The authentication type defaults to
 * ISC_SIGNATURE unless the file names one. The OAuth client id, secret and refresh token are read
 * only when the type is OAUTH. setRefreshToken changes the in-memory token and writes the whole
 * property set back to the file, so it needs a prior initialize that opened the file.
 */
package com.adventnet.wms.servercommon.stratus;

import com.adventnet.wms.servercommon.components.fs.File;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class StratusConf {

    private static Logger logger = Logger.getLogger(StratusConf.class.getName());

    private static String conf_file = (System.getProperty("server.home") + File.separator + "conf" + File.separator + "stratus.properties");

    private static Properties confProperties = null;
    private static StratusConstants.Region region = null;
    /**
     * Static and only overwritten when the file has the key, so a second initialize keeps the
     * earlier type if the key is absent.
     */
    private static StratusConstants.AuthenticationType authType = StratusConstants.AuthenticationType.ISC_SIGNATURE;
    private static String clientID = null;
    private static String clientSecret = null;
    private static String refreshToken = null;

    private static final String REGION = "region";
    private static final String AUTHTYPE = "authenticationtype";
    private static final String CLIENTID = "clientid";
    private static final String CLIENTSECRET = "clientsecret";
    private static final String REFRESHTOKEN = "refreshtoken";

    public static void initialize() {
        initialize(null);
    }

    public static void initialize(StratusConstants.Region initRegion) {
        // Set first so an explicit region holds even when the file can't be loaded; with no
        // argument and no file it stays null.
        region = initRegion;
        confProperties = loadProperties(conf_file);
        if(confProperties != null && confProperties.size() > 0) {

            if(initRegion == null){
                String regionStr = confProperties.getProperty(REGION);
                // valueOf throws NullPointerException when the key is missing and
                // IllegalArgumentException for an unknown name, and either escapes initialize.
                region = StratusConstants.Region.valueOf(regionStr);
            }

            String authTypeStr = confProperties.getProperty(AUTHTYPE);
            if(authTypeStr != null){
                authType = StratusConstants.AuthenticationType.valueOf(authTypeStr);
            }

            // In other modes these fields keep whatever they held before, null on first use.
            if(authType == StratusConstants.AuthenticationType.OAUTH){
                clientID = confProperties.getProperty(CLIENTID);
                clientSecret = confProperties.getProperty(CLIENTSECRET);
                refreshToken = confProperties.getProperty(REFRESHTOKEN);
            }
        }
    }

    public static StratusConstants.Region getRegion() {
        return region;
    }

    public static String getClientId(){
        return clientID;
    }   

    public static String getClientSecret(){
        return clientSecret;
    }   

    public static String getRefreshToken(){
        return refreshToken;
    }
    
    public static StratusConstants.AuthenticationType getAuthenticationType(){
        return authType;
    }

    public static void setRefreshToken(String refreshtoken) throws IOException {
        refreshToken=refreshtoken;
        // confProperties is null if initialize never ran or the file could not be opened, so this
        // line then throws NullPointerException.
        confProperties.setProperty(REFRESHTOKEN, refreshtoken);
        // Rewrites the file from the in-memory properties: any comments in the file are lost, and
        // store writes a timestamp comment line.
        try (FileWriter writer = new FileWriter(conf_file)) {
            confProperties.store(writer, null);
        }
    }

    private static Properties loadProperties(String filePath) {
        Properties properties = null;
        // Returns null when the file can't be opened. If load fails partway, it returns the partly
        // filled object, since it is created before load.
        try(FileInputStream fileInput = new FileInputStream(new File(filePath))) {
            properties = new Properties();
            properties.load(fileInput);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "SM-->[STRATUS][EXCEPTION] Exception in load Properties, FilePath : " + filePath, e);
        }
        return properties;
    }
}
