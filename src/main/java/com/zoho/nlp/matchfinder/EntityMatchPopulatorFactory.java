package com.zoho.nlp.matchfinder;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the entity match populator the host names by the property ENTITYMATCHPOPULATOR_CLASS.
 */
public class EntityMatchPopulatorFactory {

	private static final Logger LOGGER = Logger.getLogger(EntityMatchPopulatorFactory.class.getName());

	/**
	 * A new instance per call. NLPEntityMatchPopulator when the property is unset or its class
	 * cannot be built.
	 */
	public static EntityMatchPopulator getEntityMatchPopulator() {
		try {
			String propertyVal = NLPUtil.getPropertyValue(NLPConstants.APPPROPERTY_ENTITYMATCHPOPULATOR_CLASS);
			if (propertyVal != null) {
				return (EntityMatchPopulator) Class.forName(propertyVal).getDeclaredConstructor().newInstance();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for EntityMatchPopulator", e);
		}
		return new NLPEntityMatchPopulator();
	}
}
