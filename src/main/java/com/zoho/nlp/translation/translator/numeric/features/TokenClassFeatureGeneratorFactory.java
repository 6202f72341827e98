/*
 * Supplies a new TokenClassFeatureGenerator on each create call for feature generation configured
 * in XML.
 */
package com.zoho.nlp.translation.translator.numeric.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class TokenClassFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {
	
	public AdaptiveFeatureGenerator create() throws InvalidFormatException {
    	return new TokenClassFeatureGenerator();
    }	

}
