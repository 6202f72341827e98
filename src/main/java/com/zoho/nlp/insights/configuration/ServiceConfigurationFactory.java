/*
 * Builds the ServiceConfiguration implementation by reflection from the class name held in the
 * RAZ_INSIGHTS_SERVICE_CONFIGURATION_PROVIDER_CLASS property.
 */
package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceConfigurationFactory {
    private static final Logger LOGGER = Logger.getLogger(ServiceConfigurationFactory.class.getName());
    /**
     * Creates a new instance on every call, with no caching. It returns null both when the
     * property is unset and when loading, instantiating or casting fails; only the SEVERE log
     * tells the two apart.
     */
    public static ServiceConfiguration getServiceConfiguration(){
        try {
            String className = NLPUtil.getPropertyValue("RAZ_INSIGHTS_SERVICE_CONFIGURATION_PROVIDER_CLASS");
            if(className==null) {
                return null;
            }
            // The named class needs an accessible no-arg constructor and must extend
            // ServiceConfiguration, or the catch below turns the failure into null.
            return (ServiceConfiguration) Class.forName(className).newInstance();
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception occurred while instantiating service configuration provider",e);
        }
        return null;
    }
}
