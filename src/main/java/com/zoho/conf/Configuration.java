package com.zoho.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * This class is used to fetch the configuration (property) values
 * used by ACE/CE during their runtime.
 * The property values are not persisted in memory as Properties object. Rather it is stored in a
 * ConcurrentHashMap
 */
public class Configuration implements WatchFileListener
{
    private static final String PROP_FILE = "configuration.properties";
    private static final String LOCK_FILE_NAME = "configuration.lock";
    private static final String KEY_CONF_PROVIDER = "conf.provider";
    private static final String KEY_DECRYPTER_IMPL = "ce.decrypter";
    private static final String APP_HOME = "app.home";
    private static final String APP_CONTEXT = "app.context";
    private static final String ROOT_CONTEXT_DIR = "ROOT";
    private static final String DEFAULT_CONF_PROVIDER = "com.zoho.sas.container.ConfProcessor";

    private static final String DEFAULT_OBFUSCATE_KEYS_PATTERN = "password,passphrase,authtoken,iscticket,client.id,secret,refreshtoken,privatekey";
    private static final String KEY_OBFUSCATE_KEYS_PATTERN = "obfuscate.keys.pattern";
    private static final String KEY_PRODUCTION_MODE = "production";

    private static final String KEY_ENABLE_CE = "enable.ce";

    // Configuration for the CE encryption implementation
    private static final String KEY_CE_ENCRYPTION_ENABLED = "ce.encryption";
    private static final String KEY_CE_VALUE_UPPER_BOUND = "ce.decrypter.value.upper.bound";
    private static final int DEFAULT_CE_VALUE_UPPER_BOUND = 10048;

    private static File serverHome;
    private static File confFile;
    private static File lockFile;
    private static WatchFile watchFile = null;
    private static ConcurrentHashMap<String, String> confProps = new ConcurrentHashMap<String, String>();
    private static ConcurrentHashMap<String, String> reloadedProps = null;

    private static Decrypter decrypter = null;

    private static Map<String, List<ConfigurationListener>> keyVsListeners = new HashMap<>();
    private static Map<String, List<ConfigurationListener>> keyPatternVsListeners = new HashMap<>();
    private static volatile Set<String> sensitiveKeys = new HashSet<>();
    private static Set<String> obfuscateKeysPattern = new HashSet<>();

    private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());

    static {
        try {
            serverHome = getServerHome();
            confFile = new File(serverHome, File.separator + "conf" + File.separator + PROP_FILE);
            lockFile = new File(serverHome, File.separator + "conf" + File.separator + LOCK_FILE_NAME);
        }
        catch (URISyntaxException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding out the classloader path:", e);
        }
        catch (UnsupportedEncodingException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while decoding the server home path:", e);
        }
        loadProperties();

        if (getBoolean(KEY_PRODUCTION_MODE, true) || getBoolean(KEY_ENABLE_CE, false)) {
            watchFile = new WatchFile(lockFile, new Configuration());
            watchFile.setDaemon(true);
            watchFile.start();
        }

        if (lockFile != null && lockFile.exists()) {
            lockFile.delete();
        }
    }

    /**
     * Decrypt the value associated with the key and throw an exception if it failed to decrypt
     *
     * @param key the configuration key
     * @return the decrypted value
     * @throws RuntimeException if the value cannot be decrypted
     */
    public static String decrypt(String key) {
        String encryptedValue = confProps.get(key);

        if (decrypter == null) {
            throw new RuntimeException("No suitable Decrypter implementation found.");
        }

        try {
            return decrypter.decrypt(encryptedValue);
        } catch (RuntimeException re) {
            String valueMessage = encryptedValue != null ? "length is: " + encryptedValue.length() : "is null";
            String errorMessage = String.format("Unable to decrypt value for key: %s; value %s.", key, valueMessage);
            throw new RuntimeException(errorMessage, re);
        }
    }

    /**
     * Decrypt the value associated with the key. Return the original encrypted value in case it was not really an
     * encrypted value.
     *
     * @param key the configuration key
     * @return the decrypted value, or the unencrypted value if is was not encrypted
     */
    private static String decrypt(String key, String encryptedValue) {
        if (decrypter == null) {
            return encryptedValue;
        }
        try {
            return decrypter.decrypt(encryptedValue);
        } catch (RuntimeException re) {
            String valueMessage = encryptedValue != null ? "length is: " + encryptedValue.length() : "is null";
            String errorMessage =
                    String.format("Failed to decrypt value for key: %s as value %s.", key, valueMessage);
            LOGGER.log(Level.INFO, errorMessage);
        }
        return encryptedValue;
    }

    /**
     * Fetch the String associated with the key from the internal configuration properties HashMap
     *
     * @param key the configuration key
     * @return the value of the key
     */
    public static String getString(String key) {
        // Sensitive keys are decrypted when CE encryption is enabled
        if (getBoolean(KEY_CE_ENCRYPTION_ENABLED,false) && sensitiveKeys.contains(key)) {
            return decrypt(key);
        }
        return confProps.get(key);
    }

    /**
     * Fetch the String associated with the key. If the key not found, the default value will be used.
     *
     * @param key          the configuration key
     * @param defaultValue the default value
     * @return the string associated with the key, or the default value if not found
     */
    public static String getString(String key, String defaultValue) {
        if (shouldDecrypt(key)) {
            return decrypt(key);
        }
        return confProps.getOrDefault(key, defaultValue);
    }

    private static boolean shouldDecrypt(String key) {
        boolean isCeEncryptionEnabled = Boolean.parseBoolean(confProps.getOrDefault(KEY_CE_ENCRYPTION_ENABLED, "false"));
        return isCeEncryptionEnabled && confProps.containsKey(key) && sensitiveKeys.contains(key);
    }

    private static boolean shouldDecryptNewValue(String key) {
        return reloadedProps.containsKey(key) && sensitiveKeys.contains(key);
    }

    private static boolean shouldDecryptOldValue(String key, Properties diffProps, Set<String> oldSensitiveKeys) {
        return diffProps.containsKey(key) && oldSensitiveKeys.contains(key);
    }

    /**
     * Fetch the boolean value associated with the key. If the key is not found, false will be used as default.
     *
     * @param key the configuration key
     * @return the boolean value of the key
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Fetch the boolean value associated with the key. If the key is not found, the default value will be used.
     *
     * @param key          the configuration key
     * @param defaultValue the default value
     * @return the boolean value of the key
     * @deprecated use {@link #getBoolean(String, boolean)} instead
     */
    @Deprecated
    public static boolean getBoolean(String key, String defaultValue) {
        String value;
        if (shouldDecrypt(key)) {
            value = decrypt(key);
        } else {
            value = confProps.getOrDefault(key, defaultValue);
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Fetch the boolean value associated with the key. If the key is not found, the default value will be used.
     *
     * @param key          the configuration key
     * @param defaultValue the default value
     * @return the boolean value of the key
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value;
        if (shouldDecrypt(key)) {
            value = decrypt(key);
        } else {
            value = confProps.getOrDefault(key, Boolean.toString(defaultValue));
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Fetch the Integer instance associated with the key. If the key is not found, 0 will be used as default.
     *
     * @param key the configuration key
     * @return the integer instance value of the key
     */
    public static int getInteger(String key) {
        return getInteger(key, 0);
    }

    /**
     * Fetch the Integer instance associated with the key. If the key is not found, the default value will be used.
     *
     * @param key          the configuration key
     * @param defaultValue the default value
     * @return the integer value of the key
     */
    public static int getInteger(String key, int defaultValue) {
        String value;
        if (shouldDecrypt(key)) {
            value = decrypt(key);
        } else {
            value = confProps.getOrDefault(key, "" + defaultValue);
        }
        return Integer.parseInt(value);
    }

    /**
     * Fetch the Long instance associated with the key. If the key is not found, 0 will be used as default.
     *
     * @param key the configuration key
     * @return the Long value of the key
     */
    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * Fetch the Long instance associated with the key. If the key is not found, the default value will be used.
     *
     * @param key          the configuration key
     * @param defaultValue the default value
     * @return the Long value of the key
     */
    public static long getLong(String key, long defaultValue) {
        String value;
        if (shouldDecrypt(key)) {
            value = decrypt(key);
        } else {
            value = confProps.getOrDefault(key, "" + defaultValue);
        }
        return Long.parseLong(value);
    }

    /**
     * Check if the specified object is an instance of ConfigurationListener class
     *
     */
    private static void checkIfListenerIsValid(ConfigurationListener listener)
    {
        if( !(listener instanceof  ConfigurationListener))
        {
            throw new IllegalArgumentException("Object :"+ listener +" isn't an instance of "+ConfigurationListener.class.getName());
        }
    }

    private static synchronized void populateListenerForKey(String key, ConfigurationListener listener)
    {
        LOGGER.info("Registering listener for key: "+key);

        List<ConfigurationListener> listeners = keyVsListeners.get(key);
        if(listeners == null || listeners.isEmpty())
        {
            listeners = new ArrayList<>();
            keyVsListeners.put(key,listeners);
        }


        listeners.add(listener);
    }

    private static synchronized void populateListenerForKeyPattern(String pattern, ConfigurationListener listener)
    {
        Enumeration<String> e = confProps.keys();

        List<ConfigurationListener> listeners = keyPatternVsListeners.get(pattern);
        if(listeners == null || listeners.isEmpty())
        {
            listeners = new ArrayList<>();
            keyPatternVsListeners.put(pattern,listeners);
        }
        listeners.add(listener);

        Pattern p = Pattern.compile(pattern);

        while (e.hasMoreElements())
        {
            String key = e.nextElement();

            if (p.matcher(key).matches())
            {
                populateListenerForKey(key,listener);
            }
        }
    }

    /**
     * To register the ConfigurationListener listener instance as a listener for a set of keys. If the keys don't exist yet in the config props, they can be added later and the listener will still get invoked.
     * @param keys Set of configuration keys,the listener must be registered for
     * @param listener The object implementing ConfigurationListener
     */
    public static void registerKeys(Set<String> keys, ConfigurationListener listener)
    {
        if(listener == null || keys == null || keys.isEmpty())
        {
            throw new IllegalArgumentException("Either the listener or the keys are null / empty");
        }

        checkIfListenerIsValid(listener);

        for(String key: keys)
        {
            populateListenerForKey(key,listener);
        }
    }

    /**
     * To register the ConfigurationListener listener instance as a listener for a particular key. If the key doesn't exist yet in the config props, it can be added later and the listener will still get invoked.
     * @param key configuration key, the listener must be registered for
     * @param listener The object implementing ConfigurationListener
     */
    public static void registerKey(String key, ConfigurationListener listener)
    {
        if(listener == null || key==null || key.isEmpty())
        {
            throw new IllegalArgumentException("Either the listener or the key is null / empty");
        }

        checkIfListenerIsValid(listener);

        populateListenerForKey(key,listener);
    }

    /**
     * To register the ConfigurationListener listener instance as a listener for a set of keys that match particular pattern. If the key doesn't exist yet in the config props, it can be added later and the listener will still get invoked for a matching key.
     * @param keyPatterns Set of key patterns, the listener must be registered for
     * @param listener The object implementing ConfigurationListener
     */
    public static void registerKeyPatterns(Set<String> keyPatterns, ConfigurationListener listener) {

        if(listener == null || keyPatterns == null || keyPatterns.isEmpty())
        {
            throw new IllegalArgumentException("Either the listener or the key patterns are null / empty");
        }

        checkIfListenerIsValid(listener);

        for(String keyPattern: keyPatterns)
        {
            populateListenerForKeyPattern(keyPattern, listener);
        }
    }

    /**
     * To register the ConfigurationListener listener instance as a listener for a particular key pattern. If the key doesn't exist yet in the config props, it can be added later and the listener will still get invoked for a matching key.
     * @param keyPattern key pattern, the listener must be registered for
     * @param listener The object implementing ConfigurationListener
     */
    public static void registerKeyPattern(String keyPattern, ConfigurationListener listener)
    {
        if(listener == null || keyPattern == null|| keyPattern.isEmpty())
        {
            throw new IllegalArgumentException("Either the listener or the key patterns are null / empty");
        }

        checkIfListenerIsValid(listener);

        populateListenerForKeyPattern(keyPattern, listener);
    }

    /**
     * Sets the key patterns whose values should be obfuscated when logged and treated as sensitive
     */
    private static void setObfuscateKeysPattern()
    {
        //Add key pattern, separated by commas
        obfuscateKeysPattern = new HashSet<String>(Arrays.asList(reloadedProps.getOrDefault(KEY_OBFUSCATE_KEYS_PATTERN, DEFAULT_OBFUSCATE_KEYS_PATTERN).split(",")));
        obfuscateKeysPattern.removeIf(pattern -> pattern == null || pattern.isEmpty());
    }

    /**
     * trim values and obfuscate sensitive keys for printing
     * remove the deleted property keys
     */
    private static void normalizeValues()
    {
        StringBuilder sb = new StringBuilder("{");

        Enumeration <String> e = confProps.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            String value = confProps.get(key);
            if (value != null) {
                value = value.trim();
                confProps.put(key, value);
            }
            for (String pattern : obfuscateKeysPattern) {
                if (key.contains(pattern)) {
                    value = "***@***";
                }
            }
            if(value != null && reloadedProps.get(key) == null) {
                LOGGER.log(Level.INFO, "Property removed. Key:{0}", key);
            }
            else {
                sb.append(key).append("=").append(value).append(", ");
            }
        }
        LOGGER.log(Level.INFO, "Properties loaded through Configuration API: {0}", sb.append("}").toString());
    }

    private static void setSensitiveKeys() {
        Set<String> keys = new HashSet<String>();
        Enumeration <String> e = reloadedProps.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            for (String pattern : obfuscateKeysPattern) {
                if (key.contains(pattern)) {
                    keys.add(key);
                }
            }
        }
        sensitiveKeys = keys;
    }

    /**
     * Load the corresponding implementation of Processor Interface given in properties file
     */
    private static void loadProviderImplementation()
    {
        String baseClass = getString(KEY_CONF_PROVIDER, DEFAULT_CONF_PROVIDER);

        if(baseClass==null || baseClass.isEmpty())
        {
            return;
        }

        try
        {
            Class<?> c = Class.forName(baseClass);
            Object o = c.getDeclaredConstructor().newInstance();

            if(!(o instanceof Processor))
            {
                LOGGER.log(Level.INFO,"Skipping the plug custom implementation part as class :"+baseClass +" isn't an instance of "+Processor.class.getName());
                return;
            }

            ((Processor)o).process(confProps);
        }
        catch (ClassNotFoundException ce)
        {
            LOGGER.log(Level.INFO,"Provider class {0} to plug custom implementation not found. Skipping the same ... ",baseClass);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO,"Exception occured while plugging custom implementation. Skipping the same ... ", e);
        }
    }

    private static void loadDecrypter() {
        // First of all, check if CE encryption is enabled, if so then instantiate impl, else return
        if (!getBoolean(KEY_CE_ENCRYPTION_ENABLED,false)) {
            LOGGER.log(Level.INFO, "CE encryption is not enabled. Skipping decrypter initialization ...");
            return;
        }
        String baseClass = getString(KEY_DECRYPTER_IMPL);
        if (baseClass == null || baseClass.isEmpty()) {
            return;
        }

        try {
            Class<?> c = Class.forName(baseClass);
            Constructor<?> constructor = c.getConstructor(int.class);
            int maxLength = getInteger(KEY_CE_VALUE_UPPER_BOUND, DEFAULT_CE_VALUE_UPPER_BOUND);
            LOGGER.log(Level.INFO, "Encrypted CE value upper bound: {0}",  maxLength);
            Object o = constructor.newInstance(maxLength);

            if (!(o instanceof Decrypter)) {
                LOGGER.log(Level.INFO, "{0} isn't an instance of {1}", new Object[]{baseClass, Decrypter.class.getName()});
                return;
            }

            decrypter = (Decrypter) o;
            LOGGER.log(Level.INFO, "Loaded Decrypter impl successfully: {0}", baseClass);
        } catch (ClassNotFoundException ce) {
            LOGGER.log(Level.INFO, "Decrypter class {0} to plug custom implementation not found. Skipping the same ... ", baseClass);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occured while loading Decrypter impl. Skipping the same ... ", e);
        }
    }


    /**
     * Load the configuration properties file, parse the properties and store in confProps static map.
     */
    private static void loadProperties() {
        if (confFile != null && confFile.exists()) {
            try (FileInputStream fis = new FileInputStream(confFile)) {
                Properties props = new Properties();
                props.load(fis);

                reloadedProps = new ConcurrentHashMap<String, String>();
                Enumeration<?> elements = props.propertyNames();
                while (elements.hasMoreElements()) {
                    String key = (String) elements.nextElement();
                    String val = props.getProperty(key);
                    reloadedProps.put(key, val);
                }

                // Copying reloaded props to the confProps
                confProps.putAll(reloadedProps);

                setObfuscateKeysPattern();
                setSensitiveKeys();
                normalizeValues();
                String contextPath = serverHome.getParent();
                String contextDir = contextPath.substring(contextPath.lastIndexOf(File.separator) + 1, contextPath.length());
                String context = ROOT_CONTEXT_DIR.equals(contextDir) ? "" : "/" + contextDir;

                String appHome = serverHome.getCanonicalPath();
                confProps.put(APP_HOME, appHome);
                reloadedProps.put(APP_HOME, appHome);
                LOGGER.log(Level.INFO, "app.home - {0}", appHome);

                confProps.put(APP_CONTEXT, context);
                reloadedProps.put(APP_CONTEXT, context);
                LOGGER.log(Level.INFO, "app.context - {0}", context);

                loadProviderImplementation();
                loadDecrypter();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while loading properties from " + PROP_FILE, e);
            }
        }
    }

    /**
     * Get the server home directory based on the location of the main class file of this class. The path is found by
     * collecting the portion of the file path before the lib/conf.jar.
     *
     * @return the retrieved server home location
     * @throws URISyntaxException           if the URI of class file is malformed or has no lib/conf.jar (a directory)
     * @throws UnsupportedEncodingException if unsupported encoding is specified for URL decoding
     */
    private static File getServerHome() throws URISyntaxException, UnsupportedEncodingException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        URL ceMainClassJarURL = classLoader.getResource(System.getProperty("load.resource", "com/zoho/conf/Configuration.class"));

        URI ceMainClassJarURI = ceMainClassJarURL.toURI();

        String ceMainClassFileString = ceMainClassJarURI.getRawSchemeSpecificPart();

        URI ceMainClassFileURI = URI.create(ceMainClassFileString);

        String confClassPath = ceMainClassFileURI.getRawPath();

        //sample conf classpath -- file:/opt/backup_085/Servers/apache-tomcat-8.5.30/webapps/encryptiontest/WEB-INF/lib/conf.jar!/com/zoho/conf/Configuration.class

        int libIndex = confClassPath.lastIndexOf("/lib/conf.jar!/com/zoho/conf/Configuration.class");
        if (libIndex < 0) {
            throw new URISyntaxException(confClassPath, "No lib/conf.jar in the class path");
        }

        String serverHome = confClassPath.substring(0, libIndex);

        String decodedServerHome = URLDecoder.decode(serverHome.replace("+", "%2B"), "UTF-8");

        return new File(decodedServerHome);
    }

    /**
     * Invoke valueChanged() method of ConfigurationListener listener instances, registered for the keys present in the specified Properties object(confProps).
     */
    private static void notify(Properties confProps)
    {
        Enumeration e = confProps.propertyNames();

        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            String value = confProps.getProperty(key);

            List<ConfigurationListener> listeners;
            synchronized (Configuration.class)
            {
                listeners = keyVsListeners.get(key);
                if(listeners != null)
                {
                    listeners = new ArrayList<>(listeners);
                }
            }

            if(listeners != null && !listeners.isEmpty())
            {
                LOGGER.info("Invoking registered listener(s) for the key: "+key);

                for(ConfigurationListener listener : listeners)
                {
                    listener.valueChanged(key,value);
                }
            }
        }
    }

    /**
     * Register the ConfigurationListener listeners of every key pattern matching a newly added key for that key
     * @param newKey Key of the newly added property
     */

    private static synchronized void checkAndAddListeners(String newKey){

        for(Map.Entry<String,List<ConfigurationListener>> entry: keyPatternVsListeners.entrySet()){
            if(Pattern.matches(entry.getKey(),newKey)) {
                LOGGER.info("Populating registered listeners for pattern: "+entry.getKey()+" for newly added key:"+newKey);

                for(ConfigurationListener listener: entry.getValue()){
                    populateListenerForKey(newKey,listener);
                }
            }
        }
    }

    /**
     * Print the changed / added properties in the log
     * Obfuscates sensitive property values
     */
    private static void printPropertyDiff(Properties diffProps){
        StringBuilder sb = new StringBuilder("{");

        Enumeration <Object> e = diffProps.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = diffProps.getProperty(key);
            if (value == null) {
                continue;
            }
            if (sensitiveKeys.contains(key)) {
                value = "***@***";
            }
            sb.append(key).append("=").append(value).append(", ");
        }

        LOGGER.log(Level.INFO, "modified / added properties: {0}", sb.append("}").toString());
    }

    @Override
    public void onModify()
    {
        LOGGER.info(PROP_FILE + " modified");

        // No need to use ConcurrentHashMap here
        Properties diffProps = new Properties();
        diffProps.putAll(confProps);

        // Take current sensitive keys (before reloading).
        // During notification, we will use the old/current sensitive keys to decide
        // if old and new values should be decrypted for comparison
        // No copy is needed: loadProperties() puts a new set in sensitiveKeys and leaves this one as it is
        //
        // Finally, for a removed key, if it was sensitive earlier, we want to mark
        // it as sensitive during removal message printing.
        Set<String> oldSensitiveKeys = sensitiveKeys;
        
        boolean isCeEncryptionEnabledInOld =  Boolean.parseBoolean(diffProps.getProperty(KEY_CE_ENCRYPTION_ENABLED));

        loadProperties();
        
        boolean isCeEncryptionEnabled = Boolean.parseBoolean(reloadedProps.get(KEY_CE_ENCRYPTION_ENABLED));

        Enumeration<String> e = confProps.keys();

        while(e.hasMoreElements()) {
            String newKey = e.nextElement();
            String newValue = confProps.get(newKey);

            if(newKey == null || newValue == null) {
                continue;
            }

            String oldValue = diffProps.getProperty(newKey);
            String prevValue = oldValue;

            if (isCeEncryptionEnabled && shouldDecryptNewValue(newKey)) {
                newValue = decrypt(newKey, newValue);
            }

            if (isCeEncryptionEnabledInOld && shouldDecryptOldValue(newKey, diffProps, oldSensitiveKeys)) {
                oldValue = decrypt(newKey, oldValue);
            }

            if (oldValue == null) {
                // This is a new key
                diffProps.put(newKey, newValue);
                checkAndAddListeners(newKey);
                continue;
            }

            if(oldValue != null && reloadedProps.get(newKey) == null) {
                // Property removed
                confProps.remove(newKey);
                String redactedValue = oldSensitiveKeys.contains(newKey) ? "***@***" : oldValue;
                LOGGER.info("removed property key:" + newKey + ", value:" + redactedValue);
            }

            if (oldValue.equals(newValue))
            {
                diffProps.remove(newKey, prevValue);
            }
            else
            {
                diffProps.replace(newKey, prevValue, newValue);
            }
        }

        printPropertyDiff(diffProps);
        if (!diffProps.isEmpty()) {
            notify(diffProps);
        }
    }

}
