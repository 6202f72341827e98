/*
 * Lets an XML feature-generator descriptor build a BigramFeatureGenerator; each create call
 * returns a new instance.
 */
package com.zoho.nlp.translation.translator.numeric.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class BigramFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {
	
	public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    	return new BigramFeatureGenerator();
    }
}
