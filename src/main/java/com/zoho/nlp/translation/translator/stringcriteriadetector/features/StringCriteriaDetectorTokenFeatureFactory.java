/*
 * Supplies token feature generators to the XML feature configuration, using the default settings
 * and running initialize so the token class training state is set before use.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class StringCriteriaDetectorTokenFeatureFactory extends  GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

	@Override
	public AdaptiveFeatureGenerator create() throws InvalidFormatException  {

		StringCriteriaDetectorTokenFeature gen = new StringCriteriaDetectorTokenFeature();
		gen.initialize();
		return gen;
	}

}
