/*
 * OpenNLP XML feature-generator factory that returns a new BigramFeatureGenerator on each create
 * call, so a generator descriptor can include the neighbour-class pair features.
 */
package com.zoho.nlp.translation.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class BigramFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException {
        return new BigramFeatureGenerator();
    }
}
