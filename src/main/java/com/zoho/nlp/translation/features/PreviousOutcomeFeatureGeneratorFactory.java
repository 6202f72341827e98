/*
 * OpenNLP XML feature-generator factory whose create call returns a new
 * PreviousOutcomeFeatureGenerator each time; it reads nothing from the descriptor.
 */
package com.zoho.nlp.translation.features;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.GeneratorFactory;

public class PreviousOutcomeFeatureGeneratorFactory extends GeneratorFactory.AbstractXmlFeatureGeneratorFactory {

    @Override
    public AdaptiveFeatureGenerator create() throws InvalidFormatException {
        return new PreviousOutcomeFeatureGenerator();        
    }
}
