/*
 * Creates a CustomTokenFeature with default settings (no word-and-class feature, lowercased words)
 * on each request and calls initialize after construction, because the constructor resets the
 * token-class state.
 */
package com.zoho.nlp.translation.translator.criteriadetector.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class CustomTokenFeatureFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException {
        CustomTokenFeature gen = new CustomTokenFeature();
        gen.initialize();
        return gen;
    }
}
