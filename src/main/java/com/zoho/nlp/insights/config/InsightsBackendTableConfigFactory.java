package com.zoho.nlp.insights.config;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the host's backend table configuration, the class named by the application property
 * APP_PROPERTY_INSIGHTS_BACKEND_TABLE_CLASS.
 */
public class InsightsBackendTableConfigFactory {
    private static final Logger LOGGER = Logger.getLogger(InsightsBackendTableConfigFactory.class.getName());

    /**
     * A new instance on every call; null when the property is unset or the class cannot be built.
     */
    public static InsightsBackendTableConfiguration getInsightsBackendTableConfigInstance() {
        try {
            String className = NLPUtil.getAppPropValue(NLPConstants.APP_PROPERTY_INSIGHTS_BACKEND_TABLE_CLASS);
            if (className == null) {
                return null;
            }
            return (InsightsBackendTableConfiguration) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while instantiating insights backend table configuration", e);
        }
        return null;
    }
}
