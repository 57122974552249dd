package com.zoho.conf;

/**
 * This interface should be implemented by classes that intend to fetch callback upon change in value for the registered key(s)
 */
public interface ConfigurationListener
{
        /**
         * This method will be invoked by the Configurations component, when the value for the keys registered by the object implementing this interface changes or a new property gets added
         * @param key the configuration key
         * @param newValue The changed/new value of the registered key
         */
        public void valueChanged(String key,String newValue);
}
