/*
 * Gives the OpenNLP XML feature generator setup a factory whose create() builds a
 * MultiLanguageCustomDictionaryFeature. It calls initialize() on that feature before returning it.
 */
package com.zoho.nlp.translation.translator.datedetector.features.MultiLanguage;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class MultiLanguageCustomDictionaryFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

	public AdaptiveFeatureGenerator create() throws InvalidFormatException {
		MultiLanguageCustomDictionaryFeature gen = new MultiLanguageCustomDictionaryFeature();
		gen.initialize();
		return gen;
	}

}
