/*
 * Hands out a new TokenClassFeatureGenerator on each request; it needs no initialize call because
 * it holds no fields.
 */
package com.zoho.nlp.translation.translator.date.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class TokenClassFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {
				@Override
				public AdaptiveFeatureGenerator create() throws InvalidFormatException {
								return new TokenClassFeatureGenerator();
				}
}
