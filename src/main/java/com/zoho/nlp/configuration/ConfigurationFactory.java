/*
 * Builds the Configuration provider by reflection from the class named in the
 * RAZ_CONFIGURATION_PROVIDER_CLASS property, returning null when that property is unset or when an
 * Exception is thrown.
 */
package com.zoho.nlp.configuration;

import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationFactory {

	private static final Logger LOGGER = Logger.getLogger(ConfigurationFactory.class.getName());

	public static Configuration getConfiguration() {
		try {
			String className = NLPUtil.getPropertyValue("RAZ_CONFIGURATION_PROVIDER_CLASS");
			if (className == null) {
				return null;
			}
			// Creates a new instance on every call, using the public no-arg constructor; a class
			// that does not extend Configuration fails the cast and is caught below.
			return (Configuration) Class.forName(className).newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while instantiating configuration provider", e);
			return null;
		}
	}
}
