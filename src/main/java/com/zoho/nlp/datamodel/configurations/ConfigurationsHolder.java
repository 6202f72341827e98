package com.zoho.nlp.datamodel.configurations;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The configurations of a data model, one per type.
 */
public class ConfigurationsHolder implements Serializable {

	private final Map<ConfigurationType, Configuration> typeVsConfiguration = new EnumMap<ConfigurationType, Configuration>(ConfigurationType.class);

	/**
	 * Null when the data model has no configuration of the type.
	 */
	public Configuration getConfiguration(ConfigurationType configurationType) {
		return typeVsConfiguration.get(configurationType);
	}
}
