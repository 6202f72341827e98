/*
 * Gives the OpenNLP XML feature generator setup a factory whose create() builds an
 * EnglishCustomDictionaryFeature. It calls initialize() on that feature before returning it.
 */
package com.zoho.nlp.translation.translator.datedetector.features.english;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class EnglishCustomDictionaryFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

	public AdaptiveFeatureGenerator create() throws InvalidFormatException {
		EnglishCustomDictionaryFeature gen = new EnglishCustomDictionaryFeature();
		gen.initialize();
		return gen;
	}

}
