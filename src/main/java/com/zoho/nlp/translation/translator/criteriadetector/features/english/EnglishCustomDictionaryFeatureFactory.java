/*
 * Supplies a new EnglishCustomDictionaryFeature for each request from the XML generator
 * description, calling its initialize once at creation so setup runs before OpenNLP asks it for
 * any features.
 */
package com.zoho.nlp.translation.translator.criteriadetector.features.english;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class EnglishCustomDictionaryFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {
    
    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException {
        EnglishCustomDictionaryFeature gen = new EnglishCustomDictionaryFeature();
        gen.initialize();
        return gen;
    }
    
}
