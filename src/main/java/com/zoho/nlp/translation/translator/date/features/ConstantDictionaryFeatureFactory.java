/*
 * Returns a new ConstantDictionaryFeature on each request with no setup step, since that generator
 * reads its dictionaries from ConstantDictionary when it sees a new sentence.
 */
package com.zoho.nlp.translation.translator.date.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class ConstantDictionaryFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

	@Override
	public AdaptiveFeatureGenerator create() throws InvalidFormatException {

		return new ConstantDictionaryFeature();

	}

}
