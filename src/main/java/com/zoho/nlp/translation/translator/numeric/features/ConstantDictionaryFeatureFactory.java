/*
 * Builds a new ConstantDictionaryFeature on each create call, so each generator keeps its own
 * cached sentence and spans.
 */
package com.zoho.nlp.translation.translator.numeric.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class ConstantDictionaryFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {
	
	public AdaptiveFeatureGenerator create() throws InvalidFormatException{
		return new ConstantDictionaryFeature();
	}
	
}
