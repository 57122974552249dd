package com.zoho.conf;

import java.util.Map;

/**
 * This interface should be implemented to plug your own custom implementation to deal with added property values in Configuration
 */
public interface Processor
{
    /**
     * This method should be used to provide your custom implementation
     * based on values provided in the given map
     * @param confProps : the configuration properties map held by the Configuration class
     * @throws Exception if the processing fails
     */
    public void process(Map<String, String> confProps) throws Exception;
}
